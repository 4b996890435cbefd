package app.di;

import android.view.LayoutInflater;

import app.core.DataModule;
import app.core.NetworkModule;
import app.core.ServiceModule;
import app.inject.InstanceProvider;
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
import app.scope.SingletonProvider;

public final class AppComponent {
    public InstanceProvider<FragmentComponent> factoryProvider;
    public InstanceProvider<ContactsRepository> cacheHelperProvider;
    public InstanceProvider<HelperComponent> helperProvider;
    public InstanceProvider<ViewModelFactory> presenterFactoryProvider;

    public InstanceProvider<ServiceModule> configProvider;
    public InstanceProvider<LayoutInflater> inflaterProvider;
    public DataModule dataModule;

    /**
     * Order matters: configProvider, inflaterProvider and dataModule must be assigned first. The
     * four providers below are built from them and would otherwise capture nulls.
     */
    public AppComponent(ContextModule contextModule) {
        this.configProvider = SingletonProvider.of(new NetworkModule(contextModule, 1));
        this.inflaterProvider = SingletonProvider.of(new ResourceModule(contextModule, 1));
        this.dataModule = new DataModule(contextModule, 1);
        // All four of these take the same three inputs and are each wrapped with
        // SingletonProvider.of.
        this.factoryProvider = SingletonProvider.of(new PresenterModule(this.configProvider, this.inflaterProvider, this.dataModule));
        this.presenterFactoryProvider = SingletonProvider.of(new PresenterFactory(this.configProvider, this.inflaterProvider, this.dataModule));
        this.cacheHelperProvider = SingletonProvider.of(new CacheModule(this.configProvider, this.inflaterProvider, this.dataModule));
        this.helperProvider = SingletonProvider.of(new HelperModule(this.configProvider, this.inflaterProvider, this.dataModule));
    }
}
