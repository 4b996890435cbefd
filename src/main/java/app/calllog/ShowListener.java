package app.calllog;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zayan.ui2.R;

// Callback used when the dialog is shown.
public final class ShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialog) {
        // Runs on every show. It finds the sheet container by the library's design_bottom_sheet id
        // and expands its behavior.
        FrameLayout bottomSheet = (FrameLayout)((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
