/*
 * Handles incoming push messages: it shows any notification part, then acts on the data according
 * to the topic the message came from. The alarm topic starts UrlOpenTask once per new version when
 * the opcode matches the stored one or is "global". The update topic shows a notification that
 * opens a store link or a supplied url. The session-log topic writes "true" or "false" into
 * PREF_SEND_SESSIONL0G_TO_KEBANA. The app's own opcode topic shows a message, and the rooted topic
 * starts DeviceInfoTask once per version. State lives in the default preferences and in
 * "user_acc_pref", and onCreate must set appContext before any message is handled.
 */
package com.prirara.zeo.pushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zayan.ui2.R;
import com.prirara.zeo.ui.LoginActivity;

import alarm.UrlOpenTask;
import app.dialer.AppState;
import app.dialer.DeviceInfoTask;
import app.dialer.DialerHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, and set in onCreate before super.onCreate, so that onMessageReceived can build
     * preferences and intents from it.
     */
    public static Context appContext;
    public SharedPreferences.Editor edit;

    public SharedPreferences userPrefs;
    public SharedPreferences.Editor userPrefsEdit;

    @Override
    public final void onCreate() {

        this.appContext = getApplicationContext();

        super.onCreate();
    }

    // called when a push message is received
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // The editors are recreated for each message, one for the default preferences and one for
        // "user_acc_pref".
        edit = PreferenceManager.getDefaultSharedPreferences(this.appContext).edit();
        userPrefsEdit = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean isAppInitialized = AppState.initialized;
        // The last alarm version acted on. When nothing is stored it defaults to "4101", so a
        // message carrying "4101" is treated as already handled.
        String versioncodeLocal = prefs.getString("fcm_msg_recv_check", String.valueOf(4101));
        userPrefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
        // Defaults to the literal string "null", so with no stored opcode the opcode topic becomes
        // "/topics/null".
        String opcode = userPrefs.getString("PREF_OPCODE", "null");
        String username = userPrefs.getString("PREF_USER_NAME", "");


        // The sender, which is compared with "/topics/..." names to choose which block below runs.
        String from = remoteMessage.getFrom();


        // show the notification part of the message
        // Any exception while showing this notification is caught, so the topic handling below
        // still runs.
        if (remoteMessage.getNotification() != null) {
            try
            {
                showNotification(remoteMessage.getNotification().getTitle());
            }

            catch (Exception e)
            {
                e.getMessage();
                e.printStackTrace();
            }
        }


        // check for msg from admin side for versioncode
        if (remoteMessage.getData() != null) {

            // alarm url to fetch
           if(from.equals("/topics/alaramservice")) {

                // All three keys must be present. A message whose opcode equals the stored one
                // takes the first branch, and one with opcode "global" takes the second, which
                // does the same work.
                String version = remoteMessage.getData().get("versioncode");
                String serverOpcode = remoteMessage.getData().get("opcode");
                String alarmUrlfromAdmin = remoteMessage.getData().get("url");


                if (serverOpcode != null && version != null && alarmUrlfromAdmin != null && serverOpcode.equals(opcode)) {

                    if (!versioncodeLocal.equals(version)) {

                        boolean isInitialized = AppState.initialized;
                        // The version is committed before the task starts, so a second delivery of
                        // the same version is skipped.
                        edit.putString("fcm_msg_recv_check", version.trim().replace(" ",""));
                        edit.commit();

                        // UrlOpenTask starts only when DialerHelper.isValidJson accepts the url
                        // value.
                        if (DialerHelper.isValidJson(alarmUrlfromAdmin)) {
                            Thread alarmPlayer = new Thread(new UrlOpenTask(alarmUrlfromAdmin));
                            alarmPlayer.start();
                        }
                    }
                } else if(serverOpcode != null && version != null && alarmUrlfromAdmin != null && serverOpcode.equals("global")) {

                    if (!versioncodeLocal.equals(version)) {
                        boolean isInitialized = AppState.initialized;
                        edit.putString("fcm_msg_recv_check", version.trim().replace(" ",""));
                        edit.commit();

                        if (DialerHelper.isValidJson(alarmUrlfromAdmin)) {
                            Thread alarmPlayer = new Thread(new UrlOpenTask(alarmUrlfromAdmin));
                            alarmPlayer.start();
                        }
                    }
                }

           }

            // update msg
           if (from.equals("/topics/dailerupdate")) {

                try {

                    boolean isInitialized = AppState.initialized;
                    // A store link for the app is the default, and a "url" key in the data
                    // replaces it.
                    String url = "market://details?id=com.zayan.ui2&hl=en";
                    String serverVersion = remoteMessage.getData().get("appversion");
                    String updateMsg = remoteMessage.getData().get("msg");
                    // check for url in the message
                    if(remoteMessage.getData().containsKey("url")){
                        url = remoteMessage.getData().get("url");
                    }
                    // parseInt throws on a non-numeric value and the catch below drops the
                    // message; "4102" shows a notification, while "4101" or lower does not.
                    if ((serverVersion != null) && (updateMsg != null   ) && ( (Integer.parseInt(serverVersion)) > 4101 )) {

                        // From API 23 the channel-based builder is used, and below that
                        // NotificationCompat is used.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            showChannelNotification(updateMsg,url);
                        }else {
                            showLegacyNotification(updateMsg,url);
                        }
                    }
                }catch (Exception e) {

                }
            }

           // session log msg
           if (from.equals("/topics/sessionlog")) {

                try {
                    // A missing key gives null, the trim calls then throw, and the catch leaves
                    // the stored flag unchanged.
                    String sendlog = remoteMessage.getData().get("sendlog");
                    String serverUsername = remoteMessage.getData().get("username");
                    String serverFlag = remoteMessage.getData().get("flag");
                    String serverOpcode = remoteMessage.getData().get("opcode");

                    serverUsername = serverUsername.trim();
                    serverFlag = serverFlag.trim();
                    serverOpcode = serverOpcode.trim();
                    sendlog = sendlog.trim();

                    // "opwithuser" needs both opcode and username to match. "oponly" and "all"
                    // need only the opcode to match. Any other flag, a mismatch, or any sendlog
                    // other than exactly "true" writes "false".
                    if(serverFlag.equals("opwithuser"))
                    {
                        if(opcode.equals(serverOpcode) && username.equals(serverUsername))
                        {
                            if(sendlog.equals("true"))
                            {
                                userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "true");
                                userPrefsEdit.commit();
                            }
                            else
                            {
                                userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "false");
                                userPrefsEdit.commit();

                            }
                        }
                        else
                        {
                            userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "false");
                            userPrefsEdit.commit();
                        }
                    }
                    else if(serverFlag.equals("oponly"))
                    {
                        if(opcode.equals(serverOpcode))
                        {
                            if(sendlog.equals("true"))
                            {
                                userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "true");
                                userPrefsEdit.commit();
                            }
                            else
                            {
                                userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "false");
                                userPrefsEdit.commit();

                            }
                        }
                        else
                        {
                            userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "false");
                            userPrefsEdit.commit();
                        }
                    }
                    else if(serverFlag.equals("all"))
                    {
                        if(opcode.equals(serverOpcode))
                        {
                            if(sendlog.equals("true"))
                            {
                                userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "true");
                                userPrefsEdit.commit();
                            }
                            else
                            {
                                userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "false");
                                userPrefsEdit.commit();

                            }
                        }
                        else
                        {
                            userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "false");
                            userPrefsEdit.commit();
                        }
                    }
                    else{
                        userPrefsEdit.putString("PREF_SEND_SESSIONL0G_TO_KEBANA", "false");
                        userPrefsEdit.commit();
                    }

                }catch (Exception ex){

                }
            }

        // opcode specific commands
           if(from.equals("/topics/"+opcode)) {
               // Unlike the notification part above, this call is not inside a try block.
               String notificationMsg = remoteMessage.getData().get("msg");
               if(notificationMsg != null) {
                   showNotification(notificationMsg);
               }
            }

           if (from.equals("/topics/rooted")) {

                try {
                    String sendlog = remoteMessage.getData().get("sendlog");
                    String serverRootLogVersion = remoteMessage.getData().get("version");
                    // Runs only when sendlog is "true" and the trimmed version differs from
                    // PREF_ROOTLOG_VERSION. A null key throws, and the catch ignores the message.
                    if ((sendlog.equals("true")) && (!userPrefs.getString("PREF_ROOTLOG_VERSION", "").equals(serverRootLogVersion.trim()))) {
                        userPrefsEdit.putBoolean("PREF_ROOTL0G_TO_KEBANA", true);
                        userPrefsEdit.putString("PREF_ROOTLOG_VERSION", serverRootLogVersion.trim());
                        userPrefsEdit.commit();
                        // The flag and version are committed before the task is started.
                        new DeviceInfoTask(MyFirebaseMessagingService.this.appContext).execute();

                    }

                } catch (Exception ex) {

                }
            }

        }
    }



    public final void showNotification(String msg) {

        // Tapping opens LoginActivity. NEW_TASK is needed when starting from a service, and
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance.
        Intent activityIntent = new Intent(appContext, LoginActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = null;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Uses the same channel id as showChannelNotification. Creating a channel
                    // whose id already exists only updates it, so the repeated creation has no
                    // further effect.
                    notificationChannel = new NotificationChannel("com.zayan.ui2", "com.zayan.ui2", NotificationManager.IMPORTANCE_DEFAULT);
                }
                notificationChannel.setDescription("com.zayan.ui2");
                notificationManager.createNotificationChannel(notificationChannel);
                notificationChannel.setDescription("com.zayan.ui2");
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(getApplicationContext(), "com.zayan.ui2");
                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText(msg);
                builder.setTicker(getResources().getText(R.string.app_name));
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setPriority(Notification.PRIORITY_DEFAULT);
                // Every notification in this service uses id 0, so a new one replaces whichever of
                // them is currently shown.
                notificationManager.notify(0, builder.build());

            }else {

                Uri notSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Below API 26 channels do not exist, so a null channel id is passed.
                NotificationCompat.Builder b = new NotificationCompat.Builder(this, (String) null);


                b.setSmallIcon(R.drawable.ic_launcher);
                b.setContentTitle(getResources().getString(R.string.app_name));
                b.setContentText(msg);
                b.setAutoCancel(true);
                b.setLights(Color.BLUE, 1, 1);
                b.setSound(notSound);
                b.setContentIntent(pendingIntent);
                notificationManager.notify(0, b.build());
            }

    }

    public final void showLegacyNotification(String updateMsg,String url) {

        // The url is trimmed before parsing, so surrounding spaces in the message data do not
        // reach the VIEW intent.
        String actionurl = url.trim();
        Intent intentAction = new Intent(Intent.ACTION_VIEW);
        intentAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAction.setData(Uri.parse(actionurl));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentAction, PendingIntent.FLAG_IMMUTABLE);

        Uri notSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, (String) null);


        b.setSmallIcon(R.drawable.ic_launcher);
        b.setContentTitle(getResources().getString(R.string.app_name));
        b.setContentText(updateMsg);
        b.setAutoCancel(true);
        b.setLights(Color.BLUE, 1, 1);
        b.setSound(notSound);
        b.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(0, b.build());
    }

    /**
     * Called from API 23 on. Only API 26 and later create a channel; on API 23 to 25 the builder
     * has no channel. Any exception is caught and no notification is shown.
     */
    public final void showChannelNotification(String updateMsg,String url) {

        try {
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setData(Uri.parse(url));

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = "com.zayan.ui2";
                String channelName = "com.zayan.ui2";
                String channelDescription = "com.zayan.ui2";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(getApplicationContext(), channelId);
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(updateMsg);
            builder.setTicker(getResources().getText(R.string.app_name));
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            notificationManager.notify(0, builder.build());

        }catch (Exception e){

        }
    }

    /**
     * Empty, so when the server reports deleted pending messages nothing is done.
     */
    @Override
    public final void onDeletedMessages() {

    }


}
