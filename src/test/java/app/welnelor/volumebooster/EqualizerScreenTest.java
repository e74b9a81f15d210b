/*
 * Drives the equalizer tab of MainHomeActivity as a user would, through clicks, SeekBar drags and
 * touches on rotary views, then reads the effects kept in EqualizerFragment's static fields.
 * Before each test the home screen is launched and switched to the equalizer tab. A change applies
 * to the Equalizer, BassBoost or PresetReverb and also starts MusicService with an "EQ" intent.
 * deliverEq checks that intent and runs it, so it is called after such a change before the next
 * one is inspected. Saved settings are read back as JSON from the default SharedPreferences.
 */
package app.welnelor.volumebooster;

import static app.welnelor.volumebooster.fragments.EqualizerFragment.bassBoost;
import static app.welnelor.volumebooster.fragments.EqualizerFragment.mEqualizer;
import static app.welnelor.volumebooster.fragments.EqualizerFragment.presetReverb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.welnelor.volumebooster.Utility.EqualizerSettings;
import app.welnelor.volumebooster.activities.MainHomeActivity;
import app.welnelor.volumebooster.services.MusicService;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {
    private AppHost host;
    private MainHomeActivity home;

    @Before
    public void showEqualizer() {
        host = new AppHost();
        home = host.launch().get();
        home.findViewById(R.id.ic_eq).performClick();
        // The tab switch posts work; a short idle lets it finish before the tests touch the views.
        AppHost.idle(100);
    }

    @Test
    public void switchTurnsAllEffectsOffThenOn() {
        ImageView toggle = home.findViewById(R.id.eq_switch);
        // The equalizer starts enabled, so the first click turns everything off and the second
        // turns it back on.
        for (boolean on : new boolean[]{false, true}) {
            toggle.performClick();
            assertEquals(on, mEqualizer.getEnabled());
            assertEquals(on, bassBoost.getEnabled());
            assertEquals(on, presetReverb.getEnabled());
            for (int band = 0; band < 5; band++) {
                assertEquals(on, bar(band).isEnabled());
            }
            // The default is the opposite of the expected value, so a missing key fails instead of
            // passing.
            assertEquals(on, home.getSharedPreferences("mypref", 0).getBoolean("myswitch", !on));
            assertEquals(on ? R.drawable.toggle_on : R.drawable.toggle_off, AppHost.drawable(toggle));
            assertEquals(on, home.findViewById(R.id.txt_preset).isEnabled());
            // The layone_off overlay covers the controls while the effects are off and is gone
            // while they are on.
            assertEquals(on ? View.GONE : View.VISIBLE, home.findViewById(R.id.layone_off).getVisibility());
            deliverEq();
            assertEquals(on, mEqualizer.getEnabled());
        }
    }

    @Test
    public void bandDragSetsLevelCustomLabelAndSavesIt() {
        drag(1, 2000);
        // Band level is progress minus 1500: 2000 − 1500 = 500, and the same value is saved in
        // seekbarpos.
        assertEquals(500, mEqualizer.getBandLevel((short) 1));
        assertEquals("Custom", ((TextView) home.findViewById(R.id.txt_preset)).getText().toString());
        assertEquals(500, saved().seekbarpos[1]);
        // A manual band change selects Custom, which is saved as position 0.
        assertEquals(0, saved().presetPos);
        deliverEq();
    }

    @Test
    public void bandLevelsSnapAwayFromTheEnds() {
        ImageView dot = home.findViewById(R.id.seek_dot5);
        // Progress near the ends is pulled inward: 100 becomes 240, giving level 240 − 1500 =
        // −1260, and the dot turns red for a cut.
        drag(4, 100);
        assertEquals(240, bar(4).getProgress());
        assertEquals(-1260, mEqualizer.getBandLevel((short) 4));
        assertEquals(R.drawable.red_dot, AppHost.drawable(dot));
        // At the top, 2600 becomes 2730, giving level 2730 − 1500 = 1230, and the dot turns purple
        // for a raise.
        drag(4, 2600);
        assertEquals(2730, bar(4).getProgress());
        assertEquals(1230, mEqualizer.getBandLevel((short) 4));
        assertEquals(1230, saved().seekbarpos[4]);
        assertEquals(R.drawable.purple_dot, AppHost.drawable(dot));
    }

    @Test
    public void presetDialogAppliesRockAndBackLeavesTheEqualizer() {
        Dialog dialog = openPresets();
        dialog.findViewById(R.id.ic_rock).performClick();
        // Rock is equalizer preset 8 but is saved as presetpos 9, one above it, with 0 kept for
        // Custom.
        assertEquals(8, mEqualizer.getCurrentPreset());
        int[] bars = new int[5];
        for (int band = 0; band < 5; band++) {
            bars[band] = bar(band).getProgress();
        }
        // Read through the same offset of 1500, these bars are levels 500, 300, −100, 300 and 500.
        assertArrayEquals(new int[]{2000, 1800, 1400, 1800, 2000}, bars);
        assertEquals("Rock", ((TextView) home.findViewById(R.id.txt_preset)).getText().toString());
        assertEquals(9, home.getSharedPreferences("mypref", 0).getInt("presetpos", 0));
        assertFalse(dialog.isShowing());
        deliverEq();

        dialog = openPresets();
        // Reopening the dialog highlights the preset in use.
        assertEquals(R.drawable.rock_pressed, AppHost.drawable(dialog.findViewById(R.id.ic_rock)));
        // The dialog's back button also leaves the equalizer tab and shows the volume tab.
        dialog.findViewById(R.id.back).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.eq_layer).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.vol_layer).getVisibility());
    }

    @Test
    public void bassControllerKnobAndCircleSetStrength() {
        // A touch down alone on the controller already sets the strength; 90 degrees lands on 16
        // of 19 steps, scaled to 0..1000.
        turn(R.id.controllerBass, 90, false);
        assertEquals(16 * 1000 / 19, bassBoost.getRoundedStrength());
        // On the knob, 58 degrees is the first angle of position 2, 325 is in position 11 and 10
        // is in position 0, giving 100, 1000 and 0.
        turn(R.id.bass_rotaryKnobEars, 58, true);
        assertEquals(100, bassBoost.getRoundedStrength());
        turn(R.id.bass_rotaryKnobEars, 325, true);
        assertEquals(1000, bassBoost.getRoundedStrength());
        turn(R.id.bass_rotaryKnobEars, 10, true);
        assertEquals(0, bassBoost.getRoundedStrength());
        // 45 degrees on the circle gives 13 of 19 steps: 13 × 1000 / 19 = 684.
        turn(R.id.circular_bass, 45, true);
        assertEquals(13 * 1000 / 19, bassBoost.getRoundedStrength());
    }

    @Test
    public void reverbControllerKnobAndCircleSetPreset() {
        // The same 19-step scale maps onto presets 0..6, so 16 × 6 / 19 truncates to 5.
        turn(R.id.controller3D, 90, false);
        assertEquals(16 * 6 / 19, presetReverb.getPreset());
        turn(R.id.vir_rotaryKnobEars, 325, true);
        assertEquals(6, presetReverb.getPreset());
        // 174 degrees is the first angle of knob position 6, which gives preset 3.
        turn(R.id.vir_rotaryKnobEars, 174, true);
        assertEquals(3, presetReverb.getPreset());
        turn(R.id.circular_vir, 45, true);
        assertEquals(13 * 6 / 19, presetReverb.getPreset());
    }

    private SeekBar bar(int band) {
        // Each band's SeekBar has an id equal to its band index 0..4 inside eq_layer.
        return home.findViewById(R.id.eq_layer).findViewById(band);
    }

    /**
     * Wraps setProgress in the listener's start and stop callbacks as a real drag would, so code
     * run at either end of the drag is exercised.
     */
    private void drag(int band, int progress) {
        SeekBar bar = bar(band);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private EqualizerSettings saved() {
        // Reads what the fragment saved; a missing key gives null JSON, and Gson returns null for
        // it.
        return new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(home)
                .getString("equalizer", null), EqualizerSettings.class);
    }

    private void deliverEq() {
        // Peeks instead of taking, so deliverServices still finds and runs this intent.
        Intent eq = shadowOf(host.app).peekNextStartedService();
        assertEquals("EQ", eq.getAction());
        assertEquals(MusicService.class.getName(), eq.getComponent().getClassName());
        host.deliverServices();
    }

    private Dialog openPresets() {
        home.findViewById(R.id.txt_preset).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Touches the view at the given angle, clockwise from the top, and lifts if asked. */
    private void turn(int id, double degrees, boolean release) {
        View view = home.findViewById(id);
        AppHost.touch(view, MotionEvent.ACTION_DOWN, degrees);
        if (release) {
            AppHost.touch(view, MotionEvent.ACTION_UP, degrees);
        }
    }
}
