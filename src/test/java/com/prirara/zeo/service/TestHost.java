package com.prirara.zeo.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/** The host's part in the screen tests: the real SipService to bind, and waits that let the app's threads and main looper run. */
public final class TestHost {
    private TestHost() {
    }

    /** Robolectric hands the app's bindService the binder of a real, created SipService. */
    public static void bindSipService(Application app) {
        SipService service = Robolectric.buildService(SipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class), service.onBind(new Intent(app, SipService.class)));
    }

    /** Runs the main looper until done holds, at most tries rounds of 20 ms, then asserts it. */
    public static void waitFor(BooleanSupplier done, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
