package app.di;

import androidx.core.view.f0_2;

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
        f0_2.t(config, "Cannot return null from a non-@Nullable component method");
        return config;
    }
}
