/*
 * Test harness that plays the Android system around the app under Robolectric. The constructor
 * resets static state and creates MusicService, registering its binder so that bindService calls
 * reach it. deliver and deliverServices send each started intent, round-tripped through a Parcel,
 * to its service with a rising start id. startNext and launch start the activities the app asked
 * for. Other helpers read notifications and effects, simulate dial touches, run the paused main
 * looper, and seed the media store with tracks.
 */
package app.welnelor.volumebooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.welnelor.volumebooster.Utility.MyStore;
import app.welnelor.volumebooster.Utility.RaiseVolumeService;
import app.welnelor.volumebooster.activities.MainHomeActivity;
import app.welnelor.volumebooster.activities.PlayerActivity;
import app.welnelor.volumebooster.activities.SplashActivity;
import app.welnelor.volumebooster.fragments.EqualizerFragment;
import app.welnelor.volumebooster.model.Settings;
import app.welnelor.volumebooster.services.MusicService;
import app.welnelor.volumebooster.services.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The host's part, which Android does and Robolectric leaves to the run: it creates the bound
 * MusicService, hands every started service its intent, and starts the activities the app asks
 * for. Shared by the launcher and the job tests.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once per host and reused for every MusicService intent, so it keeps its state across
     * commands.
     */
    public final ServiceController<MusicService> music;
    /**
     * Stays null until the first RaiseVolumeService intent creates it, and is reused after that.
     */
    public ServiceController<RaiseVolumeService> boost;
    /**
     * One counter for all three services, so start ids only grow within one host.
     */
    private int startId;

    public AppHost() {
        // Runs before the service is created, so that MusicService starts from the reset statics.
        newProcess();
        music = Robolectric.buildService(MusicService.class).create();
        // Robolectric answers later bindService calls for this component with this binder;
        // onBind(null) is called only once, here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.get().onBind(null));
    }

    /**
     * Each test is a fresh start of the app: the process-wide state of the last one is dropped.
     */
    private static void newProcess() {
        Settings.isEqualizerEnabled = true;
        Settings.isEqualizerReloaded = true;
        Settings.presetPos = 0;
        Settings.reverbPreset = -1;
        Settings.bassStrength = -1;
        Settings.seekbarpos = new int[5];
        Settings.equalizerModel = null;
        EqualizerFragment.firstLedHandler = null;
        EqualizerFragment.secondLedHandler = null;
        PlayerActivity.btnplay = null;
        // These private statics have no setter and are reset by reflection. The field names must
        // match the classes exactly, or ReflectionHelpers throws.
        ReflectionHelpers.setStaticField(MyStore.class, "preferences", null);
        ReflectionHelpers.setStaticField(RaiseVolumeService.class, "initStatus", false);
    }

    public static void idle(long millis) {
        // Moves the paused looper clock forward and runs the tasks due within that time; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A touch at the given angle, clockwise from the top, a third of the width from the view's
     * centre, as a finger turning a dial.
     */
    public static void touch(View view, int action, double degrees) {
        // Example: in a 300 x 300 view, r is 100; 90 degrees gives the point (250, 150), right of
        // centre, and 0 gives (150, 50), straight up.
        float r = view.getWidth() / 3f;
        float x = view.getWidth() / 2f + (float) (r * Math.sin(Math.toRadians(degrees)));
        float y = view.getHeight() / 2f - (float) (r * Math.cos(Math.toRadians(degrees)));
        // Down time and event time are both 0. The event goes through dispatchTouchEvent rather
        // than straight to onTouchEvent, so any touch listener on the view runs as well.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The boost notification that NotificationService posts. */
    public Notification boostNotification() {
        // Returns null when no notification with this id is showing.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1005);
    }

    /** The boost service's LoudnessEnhancer (ShadowAudioEffect lists no effects on SDK 35). */
    public static LoudnessEnhancer boostEnhancer() {
        // Reads the private static field by name.
        return ReflectionHelpers.getStaticField(RaiseVolumeService.class, "loudnessEnhancer");
    }

    /** The resource an ImageView's drawable was made from. */
    public static int drawable(View image) {
        // Relies on Robolectric recording the resource id a drawable was loaded from; the cast
        // fails for any view that isn't an ImageView.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Its text, such as "Boost: 40%". */
    public String boostText() {
        // Throws NullPointerException when no boost notification is showing or it has no text.
        return boostNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Hands each intent started so far (startService, startForegroundService, PendingIntent.send)
     * to its service, as Android would, until none is left.
     */
    public void deliverServices() {
        Intent intent;
        // Loops until the queue is empty because delivering one intent can start further services,
        // and these are handled in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliver(intent);
        }
    }

    /**
     * Hands one intent to its service, through a Parcel as Android does.
     */
    public void deliver(Intent sent) {
        Parcel parcel = Parcel.obtain();
        // The round trip makes extras that can't be parcelled fail here, and it hands the service
        // a copy that shares no objects with the sender.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the test class loader, the app's own Parcelable and Serializable extras could
        // not be unmarshalled when read.
        intent.setExtrasClassLoader(AppHost.class.getClassLoader());
        // Throws NullPointerException for an implicit intent that has no component.
        String name = intent.getComponent().getClassName();
        if (name.equals(MusicService.class.getName())) {
            // withIntent sets the intent that the next startCommand passes to onStartCommand;
            // flags are always 0.
            music.withIntent(intent).startCommand(0, ++startId);
        } else if (name.equals(NotificationService.class.getName())) {
            // Every NotificationService intent gets a fresh service instance, unlike the other two
            // services, which are reused.
            Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, ++startId);
        } else if (name.equals(RaiseVolumeService.class.getName())) {
            if (boost == null) {
                boost = Robolectric.buildService(RaiseVolumeService.class).create();
            }
            boost.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs work that the service posted during the command before returning; intents for any
        // other component are dropped without error.
        idle(0);
    }

    /**
     * Starts the activity that the app asked for last, as Android would.
     */
    public <T extends android.app.Activity> ActivityController<T> startNext(Class<T> type) {
        // Takes one started-activity intent from the queue; a wrong class or no intent at all
        // fails the test, and the message shows the intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // setup runs create, start, post-create, resume and visible with the app's own intent, and
        // the services this start asked for are then delivered before returning.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        deliverServices();
        return controller;
    }

    /**
     * Starts SplashActivity as the launcher icon does and runs the splash, consent and ad steps
     * through to the main screen.
     */
    public ActivityController<MainHomeActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Lets the splash's delayed steps run before MainHomeActivity is expected to have been
        // started.
        idle(1000);
        return startNext(MainHomeActivity.class);
    }

    /**
     * Puts an audio file in the media store and gives the player and the metadata reader its
     * duration, as the device's media scanner would. The provider leaves DATE_MODIFIED empty, so it
     * is set here: each track is newer than the one added before. Returns its path.
     */
    public String addTrack(String displayName, String artist, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        // Example: row id 3 gets 1,700,000,003, so a track inserted later, having a larger id,
        // sorts as newer.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, 1_700_000_000L + ContentUris.parseId(uri));
        app.getContentResolver().update(uri, values, null, null);
        // The DATA column gives the file path the provider assigned, which is the key both shadows
        // below are registered under.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            String path = cursor.getString(0);
            // The duration is cast to int for the player's media info; the second argument is a
            // preparation delay of 0 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
            // The retriever gets the same duration as a string, which is what MyUtils.getDuration
            // parses.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            return path;
        }
    }
}
