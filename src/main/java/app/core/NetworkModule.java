package app.core;

import app.modules.ContextModule;

import javax.inject.Provider;

/** Makes the service module of the {@code app.di.AppComponent} graph. */
public final class NetworkModule implements Provider<ServiceModule> {
    public final ContextModule module;
    public final int id;

    public NetworkModule(ContextModule module, int id) {
        this.module = module;
        this.id = id;
    }

    @Override
    public ServiceModule get() {
        return new ServiceModule();
    }
}
