package app.di;

import com.google.android.gms.common.internal.Preconditions;

import app.core.SettingsStore;
import javax.inject.Provider;

/**
 * Provider that asks the component for the SettingsStore on every get call; nothing is kept
 * between calls.
 */
public final class ServiceProvider implements Provider {
    public final AppDependencies component;

    public ServiceProvider(AppDependencies appDependencies) {
        this.component = appDependencies;
    }

    @Override
    public final Object get() {
        SettingsStore settings = this.component.getSettings();
        Preconditions.checkNotNull(settings, "Cannot return null from a non-@Nullable component method");
        return settings;
    }
}
