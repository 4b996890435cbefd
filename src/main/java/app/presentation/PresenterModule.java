package app.presentation;

import android.view.LayoutInflater;

import app.core.DataModule;
import app.core.ServiceModule;

import javax.inject.Provider;

/** Makes the graph's {@link FragmentComponent}. */
public final class PresenterModule extends GraphFactory<FragmentComponent> {
    public PresenterModule(Provider<ServiceModule> services, Provider<LayoutInflater> inflater, DataModule data) {
        super(services, inflater, data);
    }

    @Override
    public FragmentComponent get() {
        return new FragmentComponent();
    }
}
