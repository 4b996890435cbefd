package app.di;

import android.app.Application;

import java.util.Map;

import app.core.AppConfig;
import app.core.ServiceModule;
import app.core.SettingsStore;
import javax.inject.Provider;

/**
 * Getters the component exposes; each of the four providers in this package wraps exactly one of
 * them.
 */
public interface AppDependencies {
    AppConfig getConfig();
    Application getApplication();
    Map<String, Provider<ServiceModule>> getServices();
    SettingsStore getSettings();
}
