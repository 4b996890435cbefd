package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.dialer.AppState;
import app.dialer.NetworkHelper;
import com.prirara.zeo.service.TestHost;
import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.logActivity;
import com.zayan.ui2.R;
import app.log.core.ContactsLogDao;
import app.log.core.SessionLogDao;
import common.AppSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.OperatorServer;

/** Jobs 11 to 13: the dial pad, call-history and contacts tabs, hosted by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    private OperatorServer server;
    private Application app;
    private TestContactsProvider contacts;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new OperatorServer().account("alice", "secret").start();
        app = RuntimeEnvironment.getApplication();
        // the login screen, which always comes first, sets it
        AppState.appContext = app;
        app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit()
                .putString("PREF_USER_NAME", "alice").putString("PREF_USER_PASSWORD", "secret").putString("PREF_OPCODE", "786101")
                .putString("PREF_OUTBOUND_HOST", NetworkHelper.toByteArrayString(server.sipAddress()))
                .putString("PREF_SIP_HOST", NetworkHelper.transformText("127.0.0.1", "encrypt")).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        TestHost.bindSipService(app);
        contacts = Robolectric.setupContentProvider(TestContactsProvider.class, "com.android.contacts");
        // what a fresh process holds
        ContactListFragment.query = null;
        AppSettings.statusCode = 0;
        CallHistoryFragment.selectedContacts.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen's own start-up requests (permissions)
        }
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestHost.waitFor(done, 250);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String field() {
        return ((EditText) main.findViewById(R.id.dailedNumber)).getText().toString();
    }

    private void key(int id) {
        main.findViewById(id).performClick();
    }

    private Intent nextStarted() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dialPadTypesDeletesAndDialsToTheCallScreen() throws Exception {
        startMain();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        key(R.id.num_five);
        key(R.id.num_one);
        key(R.id.num_star);
        main.findViewById(R.id.num_zero).performLongClick();
        assertEquals("51*+", field());
        key(R.id.backDelete);
        assertEquals("51*", field());
        // delete takes the character before the cursor, and a key types at the cursor
        ((EditText) main.findViewById(R.id.dailedNumber)).setSelection(1);
        key(R.id.backDelete);
        key(R.id.num_nine);
        assertEquals("91*", field());
        main.findViewById(R.id.backDelete).performLongClick();
        idle();
        assertEquals("", field());

        // no number and no call yet: nothing is dialled
        key(R.id.phone_dial);
        assertNull(nextStarted());
        assertEquals("", field());

        for (int id : new int[]{R.id.num_five, R.id.num_five, R.id.num_five, R.id.num_hash, R.id.num_one, R.id.num_two}) {
            key(id);
        }
        // no network: refused with a toast
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        key(R.id.phone_dial);
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        shadowOf(cm).setActiveNetworkInfo(network);
        // still registering: refused with a toast
        AppSettings.statusCode = 600;
        key(R.id.phone_dial);
        assertEquals(" Registering ...", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        AppSettings.statusCode = 3010;

        key(R.id.phone_dial);
        Intent call = nextStarted();
        assertEquals(CallLandingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("55512", AppSettings.dialedNumber);
        assertTrue(AppSettings.dialRequested);
        assertFalse(call.hasExtra("number"));

        // the service code *564*362# fetches the plans and opens the main screen again instead of dialling
        main.findViewById(R.id.backDelete).performLongClick();
        for (int id : new int[]{R.id.num_star, R.id.num_five, R.id.num_six, R.id.num_four, R.id.num_star, R.id.num_three, R.id.num_six, R.id.num_two, R.id.num_hash}) {
            key(id);
        }
        key(R.id.phone_dial);
        waitFor(() -> field().isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The call screen the pad started, through the stand-in: answered, hung up, closed (it writes the log). */
    private void callThrough(Intent call) throws Exception {
        assertEquals(CallLandingActivity.class.getName(), call.getComponent().getClassName());
        ActivityController<CallLandingActivity> screen = Robolectric.buildActivity(CallLandingActivity.class, call).setup();
        waitFor(() -> screen.get().timerRunning);
        screen.get().onHangUp(null);
        waitFor(screen.get()::isFinishing);
        screen.pause().stop().destroy();
        idle();
    }

    private String row(CallHistoryFragment history, int i, int id) {
        return ((TextView) history.adapter.getView(i, null, history.listView).findViewById(id)).getText().toString();
    }

    @Test
    public void callHistoryListsGroupedCallsShowsTheLastFiveDeletesAndCallsBack() throws Exception {
        ContactsLogDao log = new ContactsLogDao(app);
        log.insertMasterContact("0551234", "Unknown");
        for (int i = 1; i <= 6; i++) {
            log.updateMasterContact(log.getCallCount("0551234") + 1, "0551234", null);
            log.insertChildCall("0551234", "0:0" + i);
            Thread.sleep(2);
        }
        log.insertMasterContact("alice", "Unknown");
        log.insertChildCall("alice", null);
        startMain();
        waitFor(() -> AppSettings.statusCode == 3010);
        ViewPager pager = main.findViewById(R.id.viewpager);
        CallHistoryFragment history = tab(CallHistoryFragment.class);
        assertEquals(2, history.listView.getCount());
        assertTrue(row(history, 0, R.id.name).startsWith("Unknown\t0:00"));
        assertTrue(row(history, 1, R.id.name).startsWith("Unknown(7)\t0:06"));
        assertTrue(row(history, 1, R.id.number).startsWith("0551234\t"));

        // an empty dial fills in the newest number; a call from the pad lands in the history, newest first
        key(R.id.phone_dial);
        assertEquals("alice", field());
        main.findViewById(R.id.backDelete).performLongClick();
        for (int id : new int[]{R.id.num_five, R.id.num_five, R.id.num_five, R.id.num_one}) {
            key(id);
        }
        key(R.id.phone_dial);
        callThrough(nextStarted());
        assertEquals(3, history.listView.getCount());
        assertEquals("5551", history.callLogs.get(0).number);
        // the row's call icon calls back; the calls of one number make one row
        history.adapter.getView(0, null, history.listView).findViewById(R.id.calling_image).performClick();
        callThrough(nextStarted());
        assertEquals(3, history.listView.getCount());
        assertTrue(row(history, 0, R.id.name).startsWith("Unknown(2)"));

        // a row opens the detail sheet with that number's last five calls; its call button hands the number to the pad
        pager.setCurrentItem(2);
        history.listView.performItemClick(null, 2, 0);
        idle();
        CallLogDetailSheet sheet = (CallLogDetailSheet) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CallLogDetailSheet).findFirst().get();
        assertEquals(5, sheet.phoneListView.getCount());
        assertEquals("0:06", sheet.detailEntries.get(0).name);
        sheet.sheetView.findViewById(R.id.fab_call_history).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("0551234", field());
        assertFalse(sheet.isAdded());

        // delete selected: refused with nothing selected, then the selected rows leave the list and the database
        pager.setCurrentItem(2);
        idle();
        shadowOf(main).clickMenuItem(R.id.action_clear_selected);
        assertEquals("Please select call logs to delete !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        history.adapter.getView(1, null, history.listView).findViewById(R.id.caller_image).performClick();
        history.adapter.getView(2, null, history.listView).findViewById(R.id.caller_image).performClick();
        // a selected row drawn again (scrolled away and back) keeps its highlight
        View selected = (View) history.adapter.getView(1, null, history.listView).findViewById(R.id.caller_image).getParent();
        assertEquals(Color.GRAY, ((ColorDrawable) selected.getBackground()).getColor());
        shadowOf(main).clickMenuItem(R.id.action_clear_selected);
        assertEquals(1, history.listView.getCount());
        history.reload();
        assertEquals(1, history.listView.getCount());
        assertEquals(-1, log.getCallCount("0551234"));
        assertEquals(-1, log.getCallCount("alice"));
        assertFalse(log.database.isOpen());

        // a call to a number in the contacts lists the contact's name; an unknown number keeps "Unknown"
        contacts.add(1, "Priya Nair", "02079460958", 2);
        pager.setCurrentItem(1);
        ((EditText) main.findViewById(R.id.dailedNumber)).setText("02079460958");
        key(R.id.phone_dial);
        callThrough(nextStarted());
        contacts.lookups.clear();
        assertTrue(row(history, 0, R.id.name).startsWith("Priya Nair\t"));
        // the row's photo lookup is closed once drawn
        assertTrue(!contacts.lookups.isEmpty() && contacts.lookups.stream().allMatch(Cursor::isClosed));
        assertTrue(row(history, 1, R.id.name).startsWith("Unknown(2)\t"));

        shadowOf(main).clickMenuItem(R.id.action_clear_all);
        assertEquals(0, history.listView.getCount());
        history.reload();
        assertEquals(0, history.listView.getCount());
        // logging is off: neither the registration nor the calls went into the session log
        assertEquals(0, new SessionLogDao(app).getSessionsJson().length());
    }
    @Test
    public void contactsTabListsSearchesShowsNumbersAndAddsAContact() throws Exception {
        contacts.add(1, "Alice Adams", "5550001", 1, "5550002", 2, "5550003", 3, "5550004", 7);
        contacts.add(2, "Bob Brown");
        contacts.add(3, "Carol Clark", "5550009", 2);
        ActivityController<MainActivity> screen = startMain();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        idle();
        ContactListFragment list = tab(ContactListFragment.class);
        ListView rows = list.getListView();
        waitFor(() -> rows.getCount() == 3);
        assertEquals("Alice Adams", ((TextView) list.cursorAdapter.getView(0, null, rows).findViewById(android.R.id.text1)).getText().toString());

        // search filters the list; closing it lists everyone again
        MenuItem searchItem = list.optionsMenu.findItem(R.id.menu_search);
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery("caro", false);
        waitFor(() -> rows.getCount() == 1);
        assertEquals("Carol Clark", ((TextView) list.cursorAdapter.getView(0, null, rows).findViewById(android.R.id.text1)).getText().toString());
        searchItem.collapseActionView();
        waitFor(() -> rows.getCount() == 3);

        // a contact without numbers: a toast, no sheet
        rows.performItemClick(null, 1, 2);
        idle();
        assertEquals("No phone numbers found !", ShadowToast.getTextOfLatestToast());
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ContactDetailSheet));

        // the detail sheet lists each number with its type; a tapped number goes to the dial pad
        rows.performItemClick(null, 0, 1);
        idle();
        // a sheet re-created with the screen (a rotation) shows the same contact
        screen.recreate();
        main = screen.get();
        pager = main.findViewById(R.id.viewpager);
        idle();
        ContactDetailSheet sheet = (ContactDetailSheet) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactDetailSheet).findFirst().get();
        Map<String, String> types = new HashMap<>();
        int mobile = -1;
        for (int i = 0; i < sheet.list.getCount(); i++) {
            View number = sheet.adapter.getView(i, null, sheet.list);
            String text = ((TextView) number.findViewById(R.id.caller_number)).getText().toString();
            types.put(text, ((TextView) number.findViewById(R.id.type)).getText().toString());
            mobile = text.equals("5550002") ? i : mobile;
        }
        assertEquals(Map.of("5550001", "Home", "5550002", "Mobile", "5550003", "Work", "5550004", "Other"), types);
        sheet.list.performItemClick(null, mobile, 0);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("5550002", field());
        assertFalse(sheet.isAdded());

        // add contact opens the system editor
        pager.setCurrentItem(0);
        idle();
        shadowOf(main).clickMenuItem(R.id.menu_add_contact);
        Intent insert = nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
    }
    @Test
    public void sessionLogKeepsRegistrationsAndInvitesThatTheLogEventSendsAndTheLogScreenShows() throws Exception {
        app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit().putBoolean("PREF_OFF_KEBANA_LOG", true).commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        idle();
        waitFor(() -> AppSettings.statusCode == 3010);
        SessionLogDao sessions = new SessionLogDao(app);
        JSONObject registration = sessions.getSessionsJson().getJSONObject(0);
        assertEquals("alice", registration.getString("un"));
        assertFalse(registration.has("pass"));
        assertEquals(server.sipAddress(), registration.getString("ob") + ":" + registration.getString("obport"));
        assertFalse(registration.has("inv"));

        for (int id : new int[]{R.id.num_five, R.id.num_five, R.id.num_five, R.id.num_one}) {
            key(id);
        }
        key(R.id.phone_dial);
        callThrough(nextStarted());
        JSONObject invite = sessions.getSessionsJson().getJSONObject(0).getJSONArray("inv").getJSONObject(0);
        assertEquals("5551", invite.getString("dn"));
        assertEquals("127.0.0.1", invite.getString("mpip"));
        // the Call-ID and the peer's media port, each in its own field, as the CDR of the same call has them
        assertEquals(server.received("INVITE").get(0).header("Call-ID"), invite.getString("callid"));
        waitFor(() -> !server.posts("/cdr").isEmpty());
        JSONObject cdr = new JSONObject(server.posts("/cdr").get(0)).getJSONObject("cdr");
        assertEquals(cdr.getString("cid"), invite.getString("callid"));
        assertEquals(cdr.getString("mport"), invite.getString("mpport"));
        assertEquals(cdr.getString("mport"), invite.getString("lrp"));
        assertTrue(invite.getLong("starttime183") >= invite.getLong("invtime"));
        assertTrue(invite.getLong("callendtime") >= invite.getLong("starttime183"));

        // leaving the main screen sends the log event with the session log, then keeps only the last registration
        screen.pause();
        waitFor(() -> !server.posts("/log").isEmpty());
        JSONObject sent = new JSONObject(server.posts("/log").get(0)).getJSONObject("klog");
        assertEquals("onpause", sent.getString("ev"));
        assertEquals(invite.toString(), sent.getJSONArray("sess").getJSONObject(0).getJSONArray("inv").getJSONObject(0).toString());
        waitFor(() -> sessions.getSessionsJson().length() == 0);

        logActivity log = Robolectric.buildActivity(logActivity.class).setup().get();
        String shown = ((TextView) log.findViewById(R.id.logtext)).getText().toString();
        assertTrue(shown.contains("\"dn\":\"5551\""));
        assertTrue(shown.contains("\"ev\":\"onpause\""));
    }
}
