package app.presentation;

import android.view.LayoutInflater;

import app.core.DataModule;
import app.core.ServiceModule;

import javax.inject.Provider;

/** A factory of the {@code app.di.AppComponent} graph with its three inputs. */
public abstract class GraphFactory<T> implements Provider<T> {
    public final Provider<ServiceModule> services;
    public final Provider<LayoutInflater> inflater;
    public final DataModule data;

    protected GraphFactory(Provider<ServiceModule> services, Provider<LayoutInflater> inflater, DataModule data) {
        this.services = services;
        this.inflater = inflater;
        this.data = data;
    }
}
