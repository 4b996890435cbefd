package app.presentation;

import android.view.LayoutInflater;

import app.core.DataModule;
import app.core.ServiceModule;

import javax.inject.Provider;

/** Makes the graph's {@link HelperComponent}. */
public final class HelperModule extends GraphFactory<HelperComponent> {
    public HelperModule(Provider<ServiceModule> services, Provider<LayoutInflater> inflater, DataModule data) {
        super(services, inflater, data);
    }

    @Override
    public HelperComponent get() {
        return new HelperComponent();
    }
}
