package app.di;

import android.app.Application;

import com.google.android.gms.common.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provider that fetches the Application from the component on every get call rather than holding
 * it itself.
 */
public final class ApplicationProvider implements Provider {
    public final AppDependencies component;

    public ApplicationProvider(AppDependencies appDependencies) {
        this.component = appDependencies;
    }

    @Override
    public final Object get() {
        Application application = this.component.getApplication();
        Preconditions.checkNotNull(application, "Cannot return null from a non-@Nullable component method");
        return application;
    }
}
