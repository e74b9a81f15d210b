/*
 * Checks the volume boost from the outside. A stored "boost" percentage drives both the boost
 * notification's text and a LoudnessEnhancer whose target gain is that percentage times 80. Each
 * test writes MyStore, starts NotificationService or RaiseVolumeService, then calls
 * host.deliverServices so the queued starts run before anything is asserted. Taps go through the
 * notification's real PendingIntents, so every send must also be followed by deliverServices.
 */
package app.welnelor.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;

import app.welnelor.volumebooster.Utility.MyStore;
import app.welnelor.volumebooster.Utility.RaiseVolumeService;
import app.welnelor.volumebooster.activities.MainHomeActivity;
import app.welnelor.volumebooster.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    private final AppHost host = new AppHost();
    /**
     * Taken from the host's application, so the test and the services read and write the same
     * stored values.
     */
    private final MyStore store = MyStore.getInstance(host.app);

    /**
     * Rewrites the stored boost and reposts the notification through ACTION_INIT; the text is only
     * read after that start is delivered.
     */
    private void init(int boost) {
        store.putInt("boost", boost);
        NotificationService.start(host.app, NotificationService.ACTION_INIT);
        host.deliverServices();
    }

    private static void assertGain(float gain, LoudnessEnhancer enhancer) {
        assertEquals(gain, enhancer.getTargetGain(), 0);
        assertTrue(enhancer.getEnabled());
    }

    @Test
    public void notificationShowsBoostAndItsTapStartsThenStopsIt() throws Exception {
        init(40);
        assertEquals("Boost: 40%", host.boostText());
        init(0);
        assertEquals("Boost: OFF", host.boostText());

        // Tapping while boost is 0 turns it on at 100, so the gain is 100 × 80 = 8000.
        host.boostNotification().contentIntent.send();
        host.deliverServices();
        assertEquals(100, store.getInt("boost", 0));
        LoudnessEnhancer enhancer = AppHost.boostEnhancer();
        assertGain(8000, enhancer);
        assertEquals("Boost: 100%", host.boostText());

        // A second tap turns boost off; the old enhancer then throws IllegalStateException on use,
        // which shows it was released rather than just disabled.
        host.boostNotification().contentIntent.send();
        host.deliverServices();
        assertEquals(0, store.getInt("boost", -1));
        assertThrows(IllegalStateException.class, enhancer::getEnabled);
        assertEquals("Boost: OFF", host.boostText());
    }

    @Test
    public void muteNormalBoostActionsChangeTextAndNotifyMute() throws Exception {
        init(40);
        List<Boolean> updates = new ArrayList<>();
        // The hook is a static field, so it is cleared at the end to keep it out of later tests in
        // the same run.
        NotificationService.notificationUpdate = updates::add;
        // The loop expects the actions at indexes 0, 1 and 2 in exactly this order; reordering
        // them in the notification breaks it.
        String[] actions = {NotificationService.ACTION_MUTE, NotificationService.ACTION_NORMAL, NotificationService.ACTION_BOOST};
        String[] texts = {"Boost: OFF", "Boost: OFF", "Boost: 100%"};
        for (int i = 0; i < 3; i++) {
            Notification.Action action = host.boostNotification().actions[i];
            assertEquals(actions[i], shadowOf(action.actionIntent).getSavedIntent().getAction());
            action.actionIntent.send();
            host.deliverServices();
            assertEquals(texts[i], host.boostText());
        }
        assertEquals(List.of(true, true, true), updates);
        // The three actions change the sound and the text but leave the stored boost at its
        // earlier 40.
        assertEquals(40, store.getInt("boost", 0));
        NotificationService.notificationUpdate = null;
    }

    @Test
    public void boostServiceAppliesSavedBoostAndRearmsEveryFiveSeconds() throws Exception {
        store.putInt("boost", 40);
        // The service reads this flag together with the saved boost; 40 gives a gain of 40 × 80 =
        // 3200.
        store.putBoolean("myService", true);
        host.app.startService(new Intent(host.app, RaiseVolumeService.class));
        host.deliverServices();
        LoudnessEnhancer enhancer = AppHost.boostEnhancer();
        assertGain(3200, enhancer);

        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < 2; i++) {
            ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            // The alarm is expected five seconds ahead, with one second of slack for the time
            // spent running the service.
            assertEquals(System.currentTimeMillis() + 5000, alarm.getTriggerAtMs(), 1000);
            assertEquals(RaiseVolumeService.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // The clock is moved on and the alarm fired twice: each run must schedule the next
            // one, or the second getNextScheduledAlarm finds nothing.
            AppHost.idle(5000);
            alarm.operation.send();
            host.deliverServices();
        }

        Notification foreground = shadowOf(host.boost.get()).getLastForegroundNotification();
        assertEquals(MainHomeActivity.class.getName(),
                shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());

        // The second argument lands in the enhancer as 25 × 80 = 2000, on the same scale as the
        // stored boost.
        RaiseVolumeService.changeAudioLevel(50, 25, host.app);
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertGain(2000, enhancer);
    }
}
