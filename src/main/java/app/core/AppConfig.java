package app.core;

/** A dependency of the {@code app.di} graph. */
public class AppConfig {
}
