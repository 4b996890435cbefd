package tasks;

import android.os.Build;

import java.io.File;

import com.prirara.zeo.utils.zeoinstance;

/** The checks run at each start of the login screen: a su binary (rooted), test-keys (suspected), an emulator build. */
public final class StartupTask implements Runnable {
    @Override
    public void run() {
        boolean su = false;
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            su |= new File(dir + "su").exists();
        }
        zeoinstance.rootDetected = su;
        zeoinstance.isRooted = su;
        zeoinstance.rootSuspected = Build.TAGS != null && Build.TAGS.contains("test-keys");
        zeoinstance.isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK");
    }
}
