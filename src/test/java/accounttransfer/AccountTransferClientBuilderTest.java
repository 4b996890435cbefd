package accounttransfer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import com.google.android.gms.auth.api.accounttransfer.zzr;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.zzap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTransferClientBuilderTest
{
	@Test
	public void buildsTheAccountTransferClientOnlyFromItsOptions()
	{
		Context context = RuntimeEnvironment.getApplication();
		ClientSettings settings = ClientSettings.createDefault(context);
		GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks()
		{
			@Override public void onConnected(Bundle b) {}
			@Override public void onConnectionSuspended(int cause) {}
		};
		GoogleApiClient.OnConnectionFailedListener failed = result -> {};
		for (Api.AbstractClientBuilder builder : new Api.AbstractClientBuilder[] {new AccountTransferClientBuilder(), new AccountTransferClientBuilderAlt()})
		{
			assertTrue(builder.buildClient(context, Looper.getMainLooper(), settings, zzr.zza, callbacks, failed) instanceof zzap);
			try
			{
				builder.buildClient(context, Looper.getMainLooper(), settings, new Object(), callbacks, failed);
				fail();
			} catch (ClassCastException expected)
			{
			}
		}
	}
}
