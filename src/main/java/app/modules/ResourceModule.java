package app.modules;

import android.view.LayoutInflater;

import javax.inject.Provider;

/** Gives the layout inflater of the module's context. */
public final class ResourceModule implements Provider<LayoutInflater> {
    public final ContextModule module;
    public final int id;

    public ResourceModule(ContextModule module, int id) {
        this.module = module;
        this.id = id;
    }

    @Override
    public LayoutInflater get() {
        return LayoutInflater.from(module.context);
    }
}
