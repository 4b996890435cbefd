package app.core;

import app.modules.ContextModule;

/** Data input shared by the presentation factories of {@code app.di.AppComponent}. */
public final class DataModule {
    public final ContextModule module;
    public final int id;

    public DataModule(ContextModule module, int id) {
        this.module = module;
        this.id = id;
    }
}
