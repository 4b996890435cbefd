package app.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;
import android.util.Base64;
import com.google.android.gms.tasks.Task;
import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatControllerTest
{
	final Context context = RuntimeEnvironment.getApplication();
	final Set<HeartBeatInfo> clients = Collections.singleton(new HeartBeatInfo() {});

	static String await(Task<String> task) throws Exception
	{
		for (int i = 0; i < 500 && !task.isComplete(); i++) Thread.sleep(10);
		return task.getResult();
	}

	static JSONObject decode(String header) throws Exception
	{
		byte[] gz = Base64.decode(header, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		return new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), "UTF-8"));
	}

	@Test
	public void storedHeartBeatsAreSentOnceInTheHeader() throws Exception
	{
		HeartBeatController controller = new HeartBeatController(context, "app", clients, () -> () -> "dialer/1.0");
		controller.storeHeartBeat();
		controller.storeHeartBeat();
		JSONObject payload = decode(await(controller.getHeartBeatsHeader()));
		assertEquals("2", payload.getString("version"));
		JSONObject beat = payload.getJSONArray("heartbeats").getJSONObject(0);
		assertEquals("dialer/1.0", beat.getString("agent"));
		assertEquals(1, beat.getJSONArray("dates").length());
		assertEquals(HeartBeatStorage.day(System.currentTimeMillis()), beat.getJSONArray("dates").getString(0));
		assertEquals(0, decode(await(controller.getHeartBeatsHeader())).getJSONArray("heartbeats").length());
	}

	@Test
	public void withoutClientsNothingIsStored() throws Exception
	{
		HeartBeatController controller = new HeartBeatController(context, "none", Collections.emptySet(), () -> () -> "x");
		controller.storeHeartBeat();
		assertEquals(0, decode(await(controller.getHeartBeatsHeader())).getJSONArray("heartbeats").length());
	}

	@Test
	public void aLockedUserGetsAnEmptyHeader() throws Exception
	{
		shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(false);
		HeartBeatController controller = new HeartBeatController(context, "app", clients, () -> () -> "x");
		assertEquals("", await(controller.getHeartBeatsHeader()));
	}

	@Test
	public void theHeartBeatCodeIsDueOnceADay()
	{
		HeartBeatController controller = new HeartBeatController(context, "code", clients, () -> () -> "x");
		assertEquals(3, controller.getHeartBeatCode());
		assertEquals(1, controller.getHeartBeatCode());
	}
}
