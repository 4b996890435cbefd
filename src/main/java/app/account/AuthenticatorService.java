package app.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hosts LoginAuthenticator for the AccountManager (manifest: android.accounts.AccountAuthenticator, @xml/authenticator). */
public final class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new LoginAuthenticator(this).getIBinder();
    }
}
