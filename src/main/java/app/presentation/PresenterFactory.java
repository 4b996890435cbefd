package app.presentation;

import android.view.LayoutInflater;

import app.core.DataModule;
import app.core.ServiceModule;

import javax.inject.Provider;

/** Makes the graph's {@link ViewModelFactory}. */
public final class PresenterFactory extends GraphFactory<ViewModelFactory> {
    public PresenterFactory(Provider<ServiceModule> services, Provider<LayoutInflater> inflater, DataModule data) {
        super(services, inflater, data);
    }

    @Override
    public ViewModelFactory get() {
        return new ViewModelFactory();
    }
}
