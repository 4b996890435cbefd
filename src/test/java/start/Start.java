package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.zeo.service.SipService;
import com.prirara.zeo.service.TestHost;
import com.prirara.zeo.ui.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.OperatorServer;

/**
 * The start (README): the operator server stand-in on 127.0.0.1 with a sample opcode (101),
 * account (alice / secret) and balance, and LoginActivity in Robolectric; the screen is saved
 * as target/login.png and its texts are printed. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        try (OperatorServer server = new OperatorServer().account("alice", "secret").balance("alice", "12.50")
                .opcode("101", "127.0.0.1", "Nova Phone", "Welcome to Nova", "{}", "3", "{\"m\":\"kam\",\"swu\":\"$u,$p\"}")
                .start()) {
            Application app = RuntimeEnvironment.getApplication();
            // the host's part: the fixed SMOUT address points at the stand-in, and bindService reaches SipService
            app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit().putString("PREF_SM_FETCH_OUT_FROM_TING", server.sipAddress()).commit();
            TestHost.bindSipService(app);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View root = login.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/login.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("operator server stand-in: SIP " + server.sipAddress() + ", opcode 101, user alice, password secret");
            System.out.println("screen saved: target/login.png");
            printTexts(root);
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
