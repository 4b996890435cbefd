/*
 * Acts as the Android account authenticator for this app and answers account-manager requests in
 * one of two ways: it returns a finished result bundle, or it returns an Intent that opens
 * LoginActivity so the user can sign in. addAccount always takes the Intent route. getAuthToken
 * returns the token already cached by AccountManager, and falls back to the same login Intent when
 * no token is cached. The remaining operations either throw UnsupportedOperationException, return
 * null, or defer to the base class.
 */
package app.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.prirara.zeo.ui.LoginActivity;

public final class LoginAuthenticator extends AbstractAccountAuthenticator {
    public final Context context;

    public LoginAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle bundle) {
        // The Intent goes back to the caller under KEY_INTENT, and the account manager launches
        // it. The response object is attached so that the started activity can report its result
        // back to the waiting caller.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("acc_type", accountType);
        intent.putExtra("full_access", authTokenType);
        // This extra is set only on this path; the getAuthToken fallback sends the same intent
        // without it.
        intent.putExtra("is_adding_new_account", true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account) throws NetworkErrorException {
        // Defers to AbstractAccountAuthenticator, whose default answer allows the account to be
        // removed.
        return super.getAccountRemovalAllowed(accountAuthenticatorResponse, account);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) {
        final AccountManager am = AccountManager.get(context);
        // peekAuthToken only reads the token cache and does no network work; it gives null when no
        // token is stored for this account and token type.
        String authToken = am.peekAuthToken(account, authTokenType);
        TextUtils.isEmpty(authToken);
        // An empty string counts the same as null here, so both lead to the login intent below.
        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            // These three keys form the complete successful answer that AccountManager expects
            // from getAuthToken.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        // No cached token: ask the user to sign in again
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
        // The account type comes from the Account being refreshed, not from a separate parameter
        // as it does in addAccount.
        intent.putExtra("acc_type", account.type);
        intent.putExtra("full_access", authTokenType);
        final Bundle reply = new Bundle();
        reply.putParcelable(AccountManager.KEY_INTENT, intent);
        return reply;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) {
        throw new UnsupportedOperationException();
    }
}
