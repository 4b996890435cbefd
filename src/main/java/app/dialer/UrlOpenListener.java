/*
 * Dialog button handler that closes the dialog first, then opens the stored URL through an
 * ACTION_VIEW intent.
 */
package app.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prirara.zeo.ui.MainActivity;

public class UrlOpenListener implements DialogInterface.OnClickListener {
  public final String url;
  public UrlOpenListener(String url) {
    this.url = url;
  }
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    try {
      Intent openBrowser = new Intent(Intent.ACTION_VIEW);
      openBrowser.setData(Uri.parse(url));
      // Started from the static MainActivity.instance; if that is unset, or no app handles the
      // URL, the exception is swallowed.
      MainActivity.instance.startActivity(openBrowser);
    } catch (Exception e) {}
  }
}
