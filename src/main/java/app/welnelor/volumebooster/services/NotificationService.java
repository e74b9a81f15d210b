/*
 * Turns boost notification actions into saved boost levels and notification updates. START and
 * STOP save 100 or 0, start RaiseVolumeService, and call the listener with false. INIT shows the
 * saved level without changing it. MUTE, NORMAL and BOOST change only the text and serviceOn, and
 * call the listener with true. Every command rebuilds the notification; its tap action is STOP
 * while serviceOn is true and START otherwise.
 */
package app.welnelor.volumebooster.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.Utility.RaiseVolumeService;

/**
 * Started once per action. It posts the boost notification and stops itself after every command;
 * state between runs lives in static fields and the preferences file that MyStore shares with
 * RaiseVolumeService.
 */
public class NotificationService extends Service
{

    public static final String ACTION_START = "action_start";
    public static final String ACTION_STOP = "action_stop";

    /**
     * A fixed id, so each post replaces the previous boost notification.
     */
    private static final int NotificationID = 1005;
    public static final String ACTION_INIT = "action_init";

    public static final String ACTION_MUTE = "action_mute";
    public static final String ACTION_NORMAL = "action_normal";
    public static final String ACTION_BOOST = "action_boost";

    private static Notification notification;
    private static NotificationCompat.Builder mBuilder;
    private static NotificationManager notificationManager;

    /**
     * Static, so it survives between the service's short runs; it selects the tap action and the
     * Start/Stop label.
     */
    private static boolean serviceOn = false;
    private static String notifyText;

    /**
     * Optional listener; it receives false after START and STOP and true after MUTE, NORMAL and
     * BOOST.
     */
    public static NotificationUpdate notificationUpdate;

    /**
     * Preferences file named after the package, opened in private mode 0.
     */
    private SharedPreferences mySettings = null;

    @Override
    public void onCreate()
    {
        mySettings = getSharedPreferences(getPackageName(), 0);
    }

    private void saveBoost(int boost)
    {
        SharedPreferences.Editor editor = mySettings.edit();
        editor.putInt("boost", boost);
        // RaiseVolumeService applies the saved boost only while this flag is set.
        editor.putBoolean("myService", true);
        // commit writes synchronously, so the value is stored before RaiseVolumeService is
        // started below.
        editor.commit();
    }

    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (action != null)
            {
                // Read for every action but used only by INIT: a stored 60 gives "Boost: 60%", and
                // 0 gives "Boost: OFF".
                int boost = mySettings.getInt("boost", 0);
                if (action.equalsIgnoreCase(ACTION_START))
                {
                    serviceOn = true;
                    // START saves boost 100 and STOP saves 0; both then start
                    // RaiseVolumeService.
                    saveBoost(100);
                    notifyText = "Boost: 100%";
                    sendNotification();

                    if (notificationUpdate != null)
                        notificationUpdate.onNotificationUpdate(false);

                    startService(new Intent(this, RaiseVolumeService.class));
                }
                else if (action.equalsIgnoreCase(ACTION_STOP))
                {
                    serviceOn = false;
                    saveBoost(0);
                    notifyText = "Boost: OFF";
                    sendNotification();

                    if (notificationUpdate != null)
                        notificationUpdate.onNotificationUpdate(false);

                    startService(new Intent(this, RaiseVolumeService.class));
                }
                else if (action.equalsIgnoreCase(ACTION_INIT))
                {
                    serviceOn = boost > 0;
                    notifyText = "Boost: " + (serviceOn ? boost + "%" : "OFF");
                    sendNotification();
                }
                else if (action.equalsIgnoreCase(ACTION_MUTE))
                {
                    serviceOn = false;
                    notifyText = "Boost: OFF";
                    sendNotification();

                    if (notificationUpdate != null)
                        notificationUpdate.onNotificationUpdate(true);
                }
                else if (action.equalsIgnoreCase(ACTION_NORMAL))
                {
                    serviceOn = false;
                    notifyText = "Boost: OFF";
                    sendNotification();

                    if (notificationUpdate != null)
                        notificationUpdate.onNotificationUpdate(true);
                }
                else if (action.equalsIgnoreCase(ACTION_BOOST))
                {
                    // serviceOn becomes false, so the next tap sends START, even though the text
                    // reads 100%; no boost value is saved here.
                    serviceOn = false;
                    notifyText = "Boost: 100%";
                    sendNotification();

                    if (notificationUpdate != null)
                        notificationUpdate.onNotificationUpdate(true);
                }

            }
        }

        // Runs after every command, including null intents; the posted notification stays, because
        // this service never enters the foreground.
        stopSelf();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; callers use start instead.
        return null;
    }


    @SuppressLint({"InlinedApi", "WrongConstant"})
    private void sendNotification()
    {
        // Builds a notification with a tap action, a wearable action and three service actions
        // (Mute, Normal, Boost). It posts a first version at once, then sets the channel on
        // Android O and up and re-posts under the same id.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this, "notify_001");
        Intent intent = new Intent(this, NotificationService.class);
        // Tapping sends STOP while boost is on and START while it is off.
        intent.setAction(serviceOn ? ACTION_STOP : ACTION_START);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder( this )
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setLargeIcon( BitmapFactory.decodeResource( this.getResources(), R.drawable.ic_launcher_background) )
                .setContentTitle( getString(R.string.app_name) )
                .setContentText(notifyText)
                .setContentIntent(pendingIntent)
                .extend(new NotificationCompat.WearableExtender()
                        .addAction(new NotificationCompat.Action(R.drawable.ic_launcher_background, serviceOn ? "Stop" : "Start", pendingIntent))
                        .setBackground( BitmapFactory.decodeResource( this.getResources(), R.drawable.dialog_bcg)) )

                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notifyText))
                .setDefaults(Notification.DEFAULT_LIGHTS);

        // create the intents
        Intent actionIntentMute = new Intent( this, NotificationService.class );
        actionIntentMute.setAction(ACTION_MUTE);
        Intent actionIntentNormal = new Intent( this, NotificationService.class );
        actionIntentNormal.setAction(ACTION_NORMAL);
        Intent actionIntentBoost = new Intent( this, NotificationService.class );
        actionIntentBoost.setAction(ACTION_BOOST);
        // Request codes 1 to 3 and distinct actions keep these three PendingIntents separate from
        // each other and from the tap intent, which uses code 0.
        builder.addAction(R.drawable.ic_launcher_background, "Mute", PendingIntent.getService(this, 1, actionIntentMute, 0));
        builder.addAction(R.drawable.ic_launcher_background, "Normal", PendingIntent.getService(this, 2, actionIntentNormal, 0));
        builder.addAction(R.drawable.ic_launcher_background, "Boost", PendingIntent.getService(this, 3, actionIntentBoost, 0));

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify( NotificationID, builder.build() );

        mBuilder.setSmallIcon(R.drawable.ic_launcher_background);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        notification = mBuilder.build();
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_NO_CLEAR;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = "notify_001";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            // The builder gets the channel id only here, so only the final post carries it.
            builder.setChannelId(channelId);
        }

        notification = builder.build();
        // Replaces the earlier post because it uses the same NotificationID.
        notificationManager.notify(NotificationID, notification);
    }

    /**
     * Convenience helper that starts this service with the given action.
     */
    public static void start(Context context, String action)
    {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onDestroy()
    {
    }

    /**
     * Implemented by whoever sets notificationUpdate; the flag is true for the MUTE, NORMAL and
     * BOOST actions.
     */
    public interface NotificationUpdate
    {
        void onNotificationUpdate(boolean mute);
    }
}
