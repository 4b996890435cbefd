/*
 * Dialog button handler that only closes the clicked dialog, whichever button index is passed.
 */
package app.dialer;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
  public DismissListener() { }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
