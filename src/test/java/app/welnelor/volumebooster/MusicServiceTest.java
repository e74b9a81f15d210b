/*
 * Exercises MusicService through intents and through the buttons of its foreground notification.
 * send aims an intent at the service and delivers it. tap inflates the notification's RemoteViews
 * and clicks a button, which fires its PendingIntent back into the service. The track that plays
 * is checked by the "path" the service saves and by the static media player, and the equalizer
 * state by the static fields it fills.
 */
package app.welnelor.volumebooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import app.welnelor.volumebooster.fragments.EqualizerFragment;
import app.welnelor.volumebooster.model.AudioModel;
import app.welnelor.volumebooster.model.Settings;
import app.welnelor.volumebooster.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final AppHost host = new AppHost();

    private void send(Intent intent) {
        host.app.startService(intent.setClass(host.app, MusicService.class));
        host.deliverServices();
    }

    /** Taps a button of the service's notification. */
    private void tap(int button) {
        // The RemoteViews are applied to a throwaway parent so their click intents can be fired as
        // on a device.
        shadowOf(host.music.get()).getLastForegroundNotification().contentView
                .apply(host.app, new FrameLayout(host.app)).findViewById(button).performClick();
        host.deliverServices();
    }

    private void assertPlays(String path) {
        assertEquals(path, host.app.getSharedPreferences("music", Context.MODE_PRIVATE).getString("path", null));
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void nextAndPrevWrapAndCompletionAdvances() {
        host.launch();
        ArrayList<AudioModel> list = new ArrayList<>();
        for (String name : new String[]{"A.mp3", "B.mp3", "C.mp3"}) {
            AudioModel track = new AudioModel();
            // Each track gets a 60-second length, which the completion step below relies on.
            track.setPath(host.addTrack(name, "Ann", 60_000));
            track.setName(name);
            list.add(track);
        }
        // Starting at the last index makes the first next wrap around to index 0.
        send(new Intent("PLAY").putParcelableArrayListExtra("all", list).putExtra("pos", 2));
        assertPlays(list.get(2).getPath());
        Equalizer previous = EqualizerFragment.mEqualizer;

        tap(R.id.btnnext);
        assertPlays(list.get(0).getPath());
        // Changing tracks releases the old Equalizer, so using it throws.
        assertThrows(IllegalStateException.class, previous::getEnabled);
        // Previous from index 0 wraps back to index 2.
        tap(R.id.btnprev);
        assertPlays(list.get(2).getPath());
        assertEquals("C.mp3", EqualizerFragment.song_txt.getText().toString());

        // 60.5 seconds passes the end of the 60-second track, so completion moves from index 2 to
        // 0.
        AppHost.idle(60_500);
        assertPlays(list.get(0).getPath());

        // An error also advances, here from index 0 to 1.
        shadowOf(MusicService.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertPlays(list.get(1).getPath());

        // As on a device, a player used in a wrong state reports an error.
        shadowOf(MusicService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Close resets the player; TOGGLE must then prepare it again rather than start it in the
        // wrong state, which EMULATE would report as an error.
        tap(R.id.btnclose);
        send(new Intent("TOGGLE"));
        assertPlays(list.get(1).getPath());
    }

    @Test
    public void toggleReplaysTheSavedPathAndStopEndsPlayback() {
        String saved = host.addTrack("A.mp3", "Ann", 60_000);
        // commit writes at once, so the launch below already sees the saved path.
        host.app.getSharedPreferences("music", Context.MODE_PRIVATE).edit().putString("path", saved).commit();
        host.launch();

        tap(R.id.btnplay);
        assertPlays(saved);

        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist and must not be blocked for the notification to show.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel("channelid").getImportance());

        tap(R.id.btnclose);
        // Close resets the player to IDLE, leaves the foreground and cancels notification 1234.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(MusicService.mediaPlayer).getState());
        assertTrue(shadowOf(host.music.get()).isForegroundStopped());
        assertNull(shadowOf(notifications).getNotification(1234));
    }

    @Test
    public void eqLoadsTheSavedSettings() {
        host.launch();
        // Written after launch, so only the EQ intent can have loaded these values.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("equalizer",
                "{\"bassStrength\":700,\"presetPos\":4,\"reverbPreset\":3,\"seekbarpos\":[1,2,3,4,5]}").commit();

        send(new Intent("EQ").putExtra("eq", Settings.equalizerModel));

        assertEquals(700, Settings.bassStrength);
        assertEquals(4, Settings.presetPos);
        assertEquals(3, Settings.reverbPreset);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, Settings.seekbarpos);
    }
}
