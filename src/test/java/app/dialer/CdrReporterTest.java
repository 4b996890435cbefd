package app.dialer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class CdrReporterTest
{
	@Test
	public void theCallRecordIsPostedToTheOperator() throws Exception
	{
		try (OperatorServer server = new OperatorServer().start())
		{
			AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
			activity.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit().putString("PREF_OPCODE", "101")
					.putString("PREF_ACCOUNT_MODE", "sip").putString("PREF_USER_NAME", "alice")
					.putString("PREF_USER_PASSWORD", "pw").putString("PREF_APP_ID", "uid-1").commit();
			AppState.locationInfo = new NetworkInfo2();
			new CdrReporter(activity).sendCdr("971501234567", " 97150 1234567 ", "10.0.0.5:4000,77", "127.0.0.1:5060",
					"ANSWERED", "app", "1:02:03");
			List<String> posts = server.posts("/cdr");
			for (int i = 0; i < 500 && posts.isEmpty(); i++, posts = server.posts("/cdr")) Thread.sleep(10);
			JSONObject cdr = new JSONObject(posts.get(0)).getJSONObject("cdr");
			assertEquals("101 ANSWERED alice pw 971501234567 971501234567 127.0.0.1 5060 4101 uid-1 10.0.0.5 4000 sip 3723 77",
					String.join(" ", cdr.getString("op"), cdr.getString("st"), cdr.getString("un"), cdr.getString("pa"),
							cdr.getString("dn"), cdr.getString("sp"), cdr.getString("ob"), cdr.getString("obport"),
							cdr.getString("bd"), cdr.getString("uid"), cdr.getString("mip"), cdr.getString("mport"),
							cdr.getString("src"), cdr.getString("sps"), cdr.getString("cid")));
		}
	}

	@Test
	public void callTimesAreReadAsSeconds()
	{
		assertEquals(125, CdrReporter.parseTimeToSeconds("2:05"));
		assertEquals(0, CdrReporter.parseTimeToSeconds("soon"));
	}
}
