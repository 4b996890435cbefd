package app.modules;

import android.content.Context;

/** The context that the {@code app.di.AppComponent} graph is built from. */
public final class ContextModule {
    public final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }
}
