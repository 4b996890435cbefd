package app.dialpad;

import android.view.View;

/** The key clicks of the dial pad. */
public interface DialpadListener {
    void numberOnClick(View view);
}
