/*
 * Supplies the client for an Api registration: buildClient passes every argument unchanged to a
 * new zzap, except the options object, which it first casts to zzr.
 */
package accounttransfer;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.accounttransfer.zzr;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.zzap;

/**
 * Builder for the account transfer API client.
 */

public final class AccountTransferClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object accountTransferOptions,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {

        // The cast throws ClassCastException when the options are of another type, while a null
        // options object passes the cast and reaches zzap as null.
        return new zzap(context, looper, clientSettings, (zzr) accountTransferOptions, connectionCallbacks, onConnectionFailedListener);
    }
}
