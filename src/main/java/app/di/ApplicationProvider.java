package app.di;

import android.app.Application;

import androidx.core.view.f0_2;

import app.inject.InstanceProvider;

/**
 * Provider that fetches the Application from the component on every get call rather than holding
 * it itself.
 */
public final class ApplicationProvider implements InstanceProvider {
    public final AppDependencies component;

    public ApplicationProvider(AppDependencies appDependencies) {
        this.component = appDependencies;
    }

    @Override
    public final Object get() {
        Application application = this.component.getApplication();
        f0_2.t(application, "Cannot return null from a non-@Nullable component method");
        return application;
    }
}
