/*
 * Raises music loudness by setting the STREAM_MUSIC volume and applying a global effect on audio
 * session 0: an Equalizer with every band lifted below KitKat, otherwise a LoudnessEnhancer.
 * setVolume and changeAudioLevel can be called directly with any Context; both run
 * initializeConstants, which fills the shared static state once, and then changeBoostSetup. While
 * boost is positive, each application sets an alarm that starts this service again five seconds
 * later. onStartCommand then reapplies the stored boost when the "myService" flag is set. The loop
 * ends once boost is zero or the flag is false.
 */
package app.welnelor.volumebooster.Utility;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.activities.MainHomeActivity;

import java.util.Calendar;

/**
 * All state is static and shared between the running service and direct calls to setVolume and changeAudioLevel.
 */
public class RaiseVolumeService extends Service {
    private static AudioManager audioManager;
    private static boolean initStatus;
    private static MyStore myStore;
    private static Context context;
    private static AlarmManager alarmManager;
    private static Calendar calendar;
    private static boolean useEqualizer = true;
    private static Equalizer equalizer;
    private static LoudnessEnhancer loudnessEnhancer;


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * The context is replaced on every call, but the system services, store, calendar and effect
     * are set only on the first call per process, because initStatus stays true afterwards.
     * LoudnessEnhancer needs KitKat, so older devices use the Equalizer.
     */
    public static void initializeConstants(Context context1) {
        context = context1;
        if (!initStatus) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            myStore = MyStore.getInstance(context);

            calendar = Calendar.getInstance();
            useEqualizer = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
            if (useEqualizer) {
                equalizer = getEqualizer();
            } else {
                loudnessEnhancer = getLoudnessEnhancer();
            }
            initStatus = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before showNotification, which builds the notification from the static context
        // set here.
        initializeConstants(this);
        showNotification(true);

    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        stopSelf();
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int start) {

        // myStore is null when getInstance failed. Boost is reapplied only while the flag is on;
        // otherwise no new alarm is set and the five-second loop stops. START_NOT_STICKY leaves
        // restarts to that alarm rather than to the system.
        if (myStore != null && myStore.getBoolean("myService", false)) {
            changeBoostSetup(myStore.getInt("boost", 0));
        }

        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        showNotification(false);
        // On O and later the OFF notification was posted through startForeground, so
        // stopForeground(true) removes it; before O it stays posted through notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }

    @SuppressLint("NewApi")
    private static void changeBoostSetup(int boost) {
        // Zero or negative boost disables, releases and nulls the active effect, so a later
        // positive boost creates a fresh one. This branch also skips setNextUpdate, which ends the
        // re-arm loop.
        if (boost > 0) {
            if (useEqualizer) {
                boostEqualizer(boost);
            } else {
                boostLoudness(boost);
            }
            setNextUpdate();
        } else {
            if (useEqualizer) {
                if (equalizer != null) {
                    equalizer.setEnabled(false);
                    equalizer.release();
                    equalizer = null;
                }
            } else {
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.setEnabled(false);
                    loudnessEnhancer.release();
                    loudnessEnhancer = null;
                }
            }
        }
    }


    @SuppressLint({"WrongConstant", "NewApi"})
    private static void setNextUpdate() {
        try {
            // Request code 0 and the same Intent yield a matching PendingIntent each time, so each
            // set replaces the pending alarm rather than adding one. The shared calendar is reset
            // to now plus 5 s, and RTC_WAKEUP fires the alarm even while the device sleeps. A
            // failure is only printed, which stops the loop.
            PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, new Intent(context.getApplicationContext(), RaiseVolumeService.class), 0);
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, 5);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static LoudnessEnhancer getLoudnessEnhancer() {
        try {
            // Session 0 attaches the effect to the global output mix. Returns null on failure, so
            // callers must check for null.
            return new LoudnessEnhancer(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Equalizer getEqualizer() {
        try {
            // Priority 1 on session 0, the global output mix; returns null on failure.
            return new Equalizer(1, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void boostEqualizer(int percent) {
        if (equalizer == null) {
            equalizer = getEqualizer();
        }

        // If the equalizer could not be created, the boost is skipped without notice.
        if (equalizer != null) {

            // percent is a share of the top band level. For example, 50 with a maximum of 1500 mB
            // sets every band to 750 mB, and equal levels on all bands raise the whole spectrum
            // evenly.
            float range = percent / 100.0F;
            try {
                short[] bandLevelRange = equalizer.getBandLevelRange();
                float scaleFactor = (range * bandLevelRange[1]);
                short bands = equalizer.getNumberOfBands();
                for (short band = 0; band < bands; band++) {
                    // The short cast drops any fraction of the computed level.
                    equalizer.setBandLevel(band, (short) scaleFactor);
                }
                equalizer.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    public static void boostLoudness(int percent) {
        // Target gain is in millibels: 100 gives 8000 mB and 25 gives 2000 mB. Values above 100
        // are not clamped.
        float gain = (percent / 100.0F) * 8000;
        if (loudnessEnhancer == null) {
            loudnessEnhancer = getLoudnessEnhancer();
        }
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.setTargetGain((int) gain);
                loudnessEnhancer.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void changeAudioLevel(int percent, int boost, Context context1) {
        try {

            initializeConstants(context1);
            changeBoostSetup(boost);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales percent to the device's number of volume steps and truncates: with 15 steps,
            // 50 gives 7.5 and sets step 7. Unlike setVolume, this does not store the boost, so
            // the five-second reapply uses whatever "boost" was saved before.
            int current = (int) (percent / 100.0F * maxVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        } catch (Exception e) {
            // Any failure, including a null store or audio manager, is only logged.
            Log.d("msg", "" + e.toString());
        }
    }

    public static void setVolume(int volume, int boost, Context context1) {
        try {

            initializeConstants(context1);
            changeBoostSetup(boost);
            // volume is a stream level; the device keeps it within the stream's range.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            // Kept under "boost" for the boost notification and the 5 s re-arm.
            myStore.putInt("boost", boost);

        } catch (Exception e) {
            Log.d("msg", "" + e.toString());
        }
    }

    public void showNotification(boolean on) {

        String text = "Raise High Volume Service is " + "ON";
        if (!on) {
            text = "Raise High Volume Service is " + "OFF";
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainHomeActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from O on; creating one with an existing id does not add a
            // second channel.
            channel = new NotificationChannel("mychannel", "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);

            }
        }

        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Builds from the static context, not this, so initializeConstants must have run
            // first.
            nb = new Notification.Builder(context, "mychannel")
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(intent);
        } else {
            nb = new Notification.Builder(context)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(intent);
        }
        // Both paths use id 1, so the OFF notification replaces the ON one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, nb.build());
        } else {
            notificationManager.notify(1, nb.build());
        }

        if (!on) {
            super.onDestroy();
        }
    }
}
