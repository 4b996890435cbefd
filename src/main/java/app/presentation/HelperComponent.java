package app.presentation;

/** A product of the {@code app.di.AppComponent} graph. */
public class HelperComponent {
}
