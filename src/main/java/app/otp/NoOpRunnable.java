/*
 * Runnable that does nothing. VerifyOtpTask posts it to the UI thread for status "201".
 */
package app.otp;

public final class NoOpRunnable implements Runnable {
    @Override
    public void run(){
    }
}
