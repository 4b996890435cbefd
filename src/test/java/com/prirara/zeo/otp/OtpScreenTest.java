package com.prirara.zeo.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.OperatorServer;

/** Job 17: the OTP screen checks the number, requests a code and verifies it against the server. */
@RunWith(RobolectricTestRunner.class)
public class OtpScreenTest {
    private OperatorServer server;
    private otpScreenActivity screen;

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit()
                .putString("PREF_OPCODE", "786101").putString("PREF_USER_NAME", "alice").commit();
        server = new OperatorServer().otp("4321").start();
        screen = open();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static otpScreenActivity open() {
        otpScreenActivity screen = Robolectric.buildActivity(otpScreenActivity.class).setup().get();
        screen.countryCodePicker.setCountryForNameCode("US");
        return screen;
    }

    /** Clicks the button with this label. */
    private static void click(otpScreenActivity screen, String label) {
        button(screen.findViewById(android.R.id.content), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the number and goes "Next" (which also ties the field to the country picker). */
    private static void enterNumber(otpScreenActivity screen, String number) {
        screen.phoneNumberField.setText(number);
        click(screen, "Next");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean progressClosed() {
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void nextMarksAnEmptyOrInvalidNumberAndOpensTheChatForAValidOne() {
        enterNumber(screen, " ");
        assertEquals("This field can not be empty", String.valueOf(screen.phoneNumberField.getError()));
        enterNumber(screen, "12345");
        assertEquals("Enter Valid Mobile Number", String.valueOf(screen.phoneNumberField.getError()));
        assertEquals("", screen.spamText.getText().toString());

        enterNumber(screen, "2015550123");
        assertEquals(null, screen.phoneNumberField.getError());
        assertEquals("we will not share your information or send spam", screen.spamText.getText().toString());
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    @Test
    public void codeIsRequestedThenVerifiedAndTheNumberKept() throws Exception {
        enterNumber(screen, "2015550123");
        click(screen, "Resend code");
        assertTrue(ShadowDialog.getLatestDialog() != null); // the progress, which the task may already have closed
        waitFor(() -> screen.otpLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.phoneLayout.getVisibility());
        assertTrue(screen.smsText.getText().toString().contains("+12015550123"));
        assertTrue(progressClosed());
        JSONObject request = new JSONObject(server.posts("/otprequest/mobileno").get(0));
        assertEquals("12015550123", request.getString("mobileno"));
        assertEquals("786101", request.getString("opcode"));
        assertEquals("alice", request.getString("username"));

        screen.otpField.setText("12");
        click(screen, "Verify");
        assertTrue(toasted("Enter Valid Otp !"));
        assertTrue(server.posts("/otpverify/mobileno").isEmpty());

        screen.otpField.setText("1111");
        click(screen, "Verify");
        waitFor(() -> toasted("Invalid OTP"));
        assertFalse(screen.isFinishing());

        screen.otpField.setText("4321");
        click(screen, "Verify");
        waitFor(screen::isFinishing);
        assertEquals("12015550123", screen.prefs.getString("PREF_DISPLAY_NAME", null));

        // a number already verified is kept at once
        screen.prefs.edit().remove("PREF_DISPLAY_NAME").commit();
        otpScreenActivity again = open();
        enterNumber(again, "2015550123");
        click(again, "Resend code");
        waitFor(again::isFinishing);
        assertEquals("12015550123", again.prefs.getString("PREF_DISPLAY_NAME", null));
    }

    @Test
    public void serverRefusalsAreToastedAndAnUnreachableServerClosesTheProgress() throws Exception {
        server.otp(null);
        enterNumber(screen, "2015550123");
        click(screen, "Resend code");
        waitFor(() -> toasted("OTP service unavailable"));
        assertTrue(progressClosed());
        assertEquals(View.GONE, screen.otpLayout.getVisibility());

        server.close();
        screen.otpField.setText("4321");
        click(screen, "Verify");
        waitFor(() -> toasted("unexpected error"));
        waitFor(OtpScreenTest::progressClosed);

        click(screen, "Resend code");
        waitFor(OtpScreenTest::progressClosed);
        assertTrue(toasted("unexpected error"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void codeFieldCentresEachCharacterOnItsSlotAndKeepsTheCursorAtTheEnd() {
        OtpEditText field = (OtpEditText) screen.otpField;
        field.setText("1W");
        field.layout(0, 0, 400, 100);
        List<Float> centres = new ArrayList<>();
        field.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                centres.add(x + paint.measureText(text, start, end) / 2);
            }
        });
        float step = (400 - field.getPaddingLeft() - field.getPaddingRight() - 3 * field.spacing) / 4 + field.spacing;
        assertEquals(step, centres.get(1) - centres.get(0), 1);

        View.OnClickListener[] forwarded = new View.OnClickListener[1];
        field.setOnClickListener(v -> forwarded[0] = field.clickListener);
        field.setSelection(0);
        field.performClick();
        assertEquals(2, field.getSelectionStart());
        assertTrue(forwarded[0] != null);
    }
}
