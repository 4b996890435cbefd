package app.di;

import com.google.android.gms.common.internal.Preconditions;

import app.core.AppConfig;
import javax.inject.Provider;

/**
 * Provider that defers to the component: every get call asks it for the AppConfig again, and
 * nothing is stored here.
 */
public final class ConfigProvider implements Provider {
    public final AppDependencies component;

    public ConfigProvider(AppDependencies appDependencies) {
        this.component = appDependencies;
    }

    @Override
    public final Object get() {
        AppConfig config = this.component.getConfig();
        Preconditions.checkNotNull(config, "Cannot return null from a non-@Nullable component method");
        return config;
    }
}
