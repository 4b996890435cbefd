package sip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zayan.ui2.R;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;

import checks.CheckFailedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 35: the other statics of SipMessageUtils (permission check, colours, hashing, transcoder) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class SipMessageUtilsStaticsTest {
    // a 1x1 GIF
    private static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    @Test
    public void permissionIsGrantedDeniedOrRefusedByItsAppOp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(-1, SipMessageUtils.checkPermission(app, Manifest.permission.READ_CONTACTS));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(0, SipMessageUtils.checkPermission(app, Manifest.permission.READ_CONTACTS));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_READ_CONTACTS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, SipMessageUtils.checkPermission(app, Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void colorsComeFromTheViewThemeAndBlendByTheFraction() {
        View view = new View(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light));
        assertEquals(0xFF6200EE, SipMessageUtils.getThemeColor(view, R.attr.colorPrimary));
        assertEquals(0xFF7F7F7F, SipMessageUtils.blendColor(0.5f, 0xFFFFFFFF, 0xFF000000));
        assertEquals(0xFFFFFFFF, SipMessageUtils.blendColor(0f, 0xFFFFFFFF, 0xFF000000));
        try {
            SipMessageUtils.getThemeColor(new TextView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light)), R.attr.colorSurface);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("android.widget.TextView"));
        }
    }

    @Test
    public void hashesMixSumAndPrintAsLowercaseHex() {
        assertEquals(-1017931171, SipMessageUtils.mixHash(1));
        assertEquals(0, SipMessageUtils.mixHash(0));
        assertEquals("a".hashCode(), SipMessageUtils.setHashCode(new HashSet<>(Arrays.asList("a", null))));
        assertEquals("00ab0f", SipMessageUtils.toHex(new byte[] {0, (byte) 0xab, 15}));
    }

    @Test
    public void theGifTranscoderGivesTheGifBytes() throws Exception {
        Resource<GifDrawable> gif = new ByteBufferGifDecoder(RuntimeEnvironment.getApplication()).decode(ByteBuffer.wrap(GIF), 1, 1, new Options());
        assertArrayEquals(GIF, (byte[]) SipMessageUtils.FIRST.transcode(gif, new Options()).get());
    }

    @Test
    public void rulesOfTheSmallHelpers() {
        assertFalse(SipMessageUtils.isUnsafeMethod("GET"));
        assertFalse(SipMessageUtils.isUnsafeMethod("HEAD"));
        assertTrue(SipMessageUtils.isUnsafeMethod("get"));
        SipMessageUtils.require("x", "%s", true);
        try {
            SipMessageUtils.require("REGISTER", "no %s", false);
            fail();
        } catch (CheckFailedException e) {
            assertEquals("no REGISTER", e.getMessage());
        }
        assertEquals(3, SipMessageUtils.valueForOrdinal(2));
        assertEquals(1, SipMessageUtils.valueForOrdinal(7));
        Bundle page = new Bundle();
        page.putInt("android.media.browse.extra.PAGE", 2);
        assertTrue(SipMessageUtils.areSameOptions(null, new Bundle()));
        assertFalse(SipMessageUtils.areSameOptions(page, null));
        assertFalse(SipMessageUtils.areSameOptions(page, new Bundle()));
        assertEquals(4096, SipMessageUtils.FIRST.createPool(100).maxSize);
        assertEquals(1048576, SipMessageUtils.FIRST.createPool(2000000).maxSize);
        StringBuilder identity = new StringBuilder();
        SipMessageUtils.appendObjectIdentity(identity, page);
        assertEquals("Bundle{" + Integer.toHexString(System.identityHashCode(page)), identity.toString());
    }
}
