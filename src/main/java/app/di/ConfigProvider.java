package app.di;

import com.google.android.gms.common.internal.Preconditions;

import app.core.AppConfig;
import app.inject.InstanceProvider;

/**
 * Provider that defers to the component: every get call asks it for the AppConfig again, and
 * nothing is stored here.
 */
public final class ConfigProvider implements InstanceProvider {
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
