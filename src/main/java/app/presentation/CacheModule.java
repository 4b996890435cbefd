package app.presentation;

import android.view.LayoutInflater;

import app.core.DataModule;
import app.core.ServiceModule;

import javax.inject.Provider;

/** Makes the graph's {@link ContactsRepository}. */
public final class CacheModule extends GraphFactory<ContactsRepository> {
    public CacheModule(Provider<ServiceModule> services, Provider<LayoutInflater> inflater, DataModule data) {
        super(services, inflater, data);
    }

    @Override
    public ContactsRepository get() {
        return new ContactsRepository();
    }
}
