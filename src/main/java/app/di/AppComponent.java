package app.di;

import android.view.LayoutInflater;

import app.core.DataModule;
import app.core.NetworkModule;
import app.core.ServiceModule;
import app.modules.ContextModule;
import app.modules.ResourceModule;
import app.presentation.CacheModule;
import app.presentation.ContactsRepository;
import app.presentation.FragmentComponent;
import app.presentation.HelperComponent;
import app.presentation.HelperModule;
import app.presentation.PresenterFactory;
import app.presentation.PresenterModule;
import app.presentation.ViewModelFactory;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class AppComponent {
    public Provider<FragmentComponent> factoryProvider;
    public Provider<ContactsRepository> cacheHelperProvider;
    public Provider<HelperComponent> helperProvider;
    public Provider<ViewModelFactory> presenterFactoryProvider;

    public Provider<ServiceModule> configProvider;
    public Provider<LayoutInflater> inflaterProvider;
    public DataModule dataModule;

    /**
     * Order matters: configProvider, inflaterProvider and dataModule must be assigned first. The
     * four providers below are built from them and would otherwise capture nulls.
     */
    public AppComponent(ContextModule contextModule) {
        this.configProvider = DoubleCheck.provider(new NetworkModule(contextModule, 1));
        this.inflaterProvider = DoubleCheck.provider(new ResourceModule(contextModule, 1));
        this.dataModule = new DataModule(contextModule, 1);
        // All four of these take the same three inputs and are each wrapped with
        // DoubleCheck.provider.
        this.factoryProvider = DoubleCheck.provider(new PresenterModule(this.configProvider, this.inflaterProvider, this.dataModule));
        this.presenterFactoryProvider = DoubleCheck.provider(new PresenterFactory(this.configProvider, this.inflaterProvider, this.dataModule));
        this.cacheHelperProvider = DoubleCheck.provider(new CacheModule(this.configProvider, this.inflaterProvider, this.dataModule));
        this.helperProvider = DoubleCheck.provider(new HelperModule(this.configProvider, this.inflaterProvider, this.dataModule));
    }
}
