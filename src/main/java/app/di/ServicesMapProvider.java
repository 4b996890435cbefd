package app.di;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Map;

import app.core.ServiceModule;
import javax.inject.Provider;

/**
 * Provider for the keyed map of ServiceModule providers; each get call asks the component afresh,
 * so no map is held here.
 */
public final class ServicesMapProvider implements Provider {
    public final AppDependencies component;

    public ServicesMapProvider(AppDependencies appDependencies) {
        this.component = appDependencies;
    }

    @Override
    public final Object get() {
        Map<String, Provider<ServiceModule>> services = this.component.getServices();
        Preconditions.checkNotNull(services, "Cannot return null from a non-@Nullable component method");
        return services;
    }
}
