package app.calllog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zayan.ui2.R;

/**
 * Runs when the dialog shows, once the sheet has a measured height. That height becomes the peek height,
 * and the coordinator's parent is then asked to lay out again.
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public BottomSheetShowListener() {
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        View parent = (CoordinatorLayout) bottomSheet.getParent();
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.getHeight());
        parent.getParent().requestLayout();
    }
}
