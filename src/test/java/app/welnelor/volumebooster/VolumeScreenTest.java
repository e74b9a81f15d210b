/*
 * Tests the volume tab and the parts of MainHomeActivity around it: the preset buttons, slider,
 * knob and dial, the tab switch and back key, the side drawer and the mini player. launch fixes
 * the music stream's maximum before starting, and the volume numbers depend on it. The helpers
 * read state as a user sees it: button drawables, the music stream volume, the boost service's
 * enhancer gain and the boost notification's text. Service starts stay queued until delivered, so
 * helpers that click peek or assert first and then deliver, leaving the queue empty for the next
 * step.
 */
package app.welnelor.volumebooster;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.drawerlayout.widget.DrawerLayout;

import app.welnelor.volumebooster.Utility.KnobImageViewUtils.EarPosition;
import app.welnelor.volumebooster.Utility.LedView;
import app.welnelor.volumebooster.activities.MainHomeActivity;
import app.welnelor.volumebooster.activities.PrivacyPolicyActivity;
import app.welnelor.volumebooster.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


/** Jobs 2, 3, 4, 10 and 11: the volume screen of EqualizerFragment in MainHomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class VolumeScreenTest {
    /**
     * All eight preset buttons are scanned each time pressed() runs.
     */
    private static final int[] PRESETS = {R.id.ic_mute, R.id.ic_normal_btn, R.id.ic_sixty_btn, R.id.ic_hun,
            R.id.ic_onthree, R.id.ic_onfifty, R.id.ic_onsix, R.id.ic_max};
    private static final String PKG = "app.welnelor.volumebooster";

    private final AppHost host = new AppHost();

    /** Starts the app on a device whose music stream has maxVolume steps (vol_seek gets half). */
    private MainHomeActivity launch(int maxVolume) {
        // Set before launch so the screen starts against this maximum.
        shadowOf(host.app.getSystemService(AudioManager.class)).setStreamMaxVolume(maxVolume);
        return host.launch().get();
    }

    private static int drawable(Activity a, int id) {
        return AppHost.drawable(a.findViewById(id));
    }

    /** Names of the highlighted preset buttons. */
    private static String pressed(Activity a) {
        StringBuilder names = new StringBuilder();
        for (int id : PRESETS) {
            String name = a.getResources().getResourceEntryName(drawable(a, id));
            // Buttons whose drawable name contains "unpress" are skipped, so a single highlighted
            // button yields just its name and none yields an empty string.
            if (!name.contains("unpress")) names.append(name);
        }
        return names.toString();
    }

    private static int stream(Activity a) {
        return a.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Gain of the boost service's LoudnessEnhancer, 0 if none, -1 if disabled (getAudioEffects() is empty on SDK 35). */
    private static int gain() {
        LoudnessEnhancer enhancer = AppHost.boostEnhancer();
        return enhancer == null ? 0 : enhancer.getEnabled() ? (int) enhancer.getTargetGain() : -1;
    }

    private String clickSendsToService(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent sent = shadowOf(host.app).peekNextStartedService();
        host.deliverServices();
        // Returns the target class and action separated by a space, such as MusicService's class
        // name followed by TOGGLE.
        return sent.getComponent().getClassName() + " " + sent.getAction();
    }

    private static String clickStarts(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent started = shadowOf(a.getApplication()).getNextStartedActivity();
        // Explicit intents report their target class; implicit ones give the action, a space, then
        // the data URI.
        return started.getComponent() != null ? started.getComponent().getClassName()
                : started.getAction() + " " + started.getDataString();
    }

    /** Hands over the action_init just sent and reads the boost notification it posts. */
    private String boostNotice() {
        // The action is checked before delivery, so a different queued start fails here instead of
        // being run.
        assertEquals("action_init", shadowOf(host.app).peekNextStartedService().getAction());
        host.deliverServices();
        return host.boostText();
    }

    @Test
    public void maxPresetBoostsAndNotifiesThenMuteSilencesAndReleases() throws Exception {
        MainHomeActivity home = launch(15);

        home.findViewById(R.id.ic_max).performClick();
        // The max preset sets the stream to its maximum of 15 and a gain of 1280, which is 16 × 80
        // and matches "Boost: 16%".
        assertEquals(15, stream(home));
        assertEquals(1280, gain());
        assertEquals("max_pressed", pressed(home));
        assertEquals("Boost: 16%", boostNotice());

        home.findViewById(R.id.ic_mute).performClick();
        // Mute drops the stream to 0, and gain() returns 0, so the boost enhancer is gone rather
        // than just disabled.
        assertEquals(0, stream(home));
        assertEquals(0, gain());
        assertEquals("mute_pressed", pressed(home));
        assertEquals("Boost: OFF", boostNotice());
    }

    @Test
    public void sliderKnobAndDialSetTheVolume() throws Exception {
        MainHomeActivity home = launch(15);

        ((SeekBar) home.findViewById(R.id.vol_seek)).setProgress(5);
        // With a maximum of 15, slider progress maps one to one onto the stream: 5 gives 5.
        assertEquals(5, stream(home));

        // 3 × 29 = 87 degrees is the first angle of knob position 3, which sets the stream to 11.
        AppHost.touch(home.findViewById(R.id.rotaryKnobEars), ACTION_DOWN, 3 * 29);
        assertEquals(11, stream(home));

        // Clockwise from the top, -107 degrees is 28 degrees into the dial's sweep: progress 2.
        AppHost.touch(home.findViewById(R.id.circular), ACTION_DOWN, -107);
        assertEquals(10, stream(home));
        // 800 is 10 × 80, the same boost scale as the max preset.
        assertEquals(800, gain());
    }

    @Test
    public void knobReleaseHighlightFollowsTheBands() {
        // This test uses a maximum of 16, and the slider is set to 8 first.
        MainHomeActivity home = launch(16);
        ((SeekBar) home.findViewById(R.id.vol_seek)).setProgress(8);
        View knob = home.findViewById(R.id.rotaryKnobEars);
        // Each angle n × 29 is the first angle of position n; positions 2 and 3 share one
        // highlight, as do 4 and 6, and 7 and 10.
        int[] positions = {1, 2, 3, 4, 6, 7, 10, 11};
        String[] bands = {"hun_pressed", "ontwentyfive_pressed", "ontwentyfive_pressed", "onefifty_pressed",
                "onefifty_pressed", "onesevfive_pressed", "onesevfive_pressed", "max_pressed"};
        for (int i = 0; i < positions.length; i++) {
            // The highlight is chosen on release, so each step sends a down and then an up at the
            // same angle.
            AppHost.touch(knob, ACTION_DOWN, positions[i] * 29);
            AppHost.touch(knob, ACTION_UP, positions[i] * 29);
            assertEquals("position " + positions[i], bands[i], pressed(home));
        }
    }

    @Test
    public void earPositionStepEdges() {
        // Positions are 29 degrees wide from 0: 28 is still position 0, 29 starts 1, 58 starts 2,
        // 318 is the end of 10 and 319 = 11 × 29 starts 11.
        int[] angles = {0, 28, 29, 57, 58, 318, 319};
        int[] positions = {0, 0, 1, 1, 2, 10, 11};
        for (int i = 0; i < angles.length; i++) {
            assertEquals("angle " + angles[i], positions[i], EarPosition.fromAngle(angles[i]).getPosition());
        }
    }

    @Test
    public void tabsSwapLayersAndBackLeavesTheEqualizerThenTheScreen() {
        MainHomeActivity home = launch(15);
        View eq = home.findViewById(R.id.eq_layer);
        View vol = home.findViewById(R.id.vol_layer);

        home.findViewById(R.id.ic_eq).performClick();
        assertTrue(eq.isShown());
        assertFalse(vol.isShown());
        assertEquals(R.drawable.equalizer_pressed, drawable(home, R.id.ic_eq));
        assertEquals(R.drawable.volume_unpressed, drawable(home, R.id.ic_vol));

        home.findViewById(R.id.ic_vol).performClick();
        assertTrue(vol.isShown());
        assertFalse(eq.isShown());
        assertEquals(R.drawable.equalizer_unpressed, drawable(home, R.id.ic_eq));
        assertEquals(R.drawable.volume_pressed, drawable(home, R.id.ic_vol));

        // Back from the equalizer returns to the volume tab and keeps the activity open; only a
        // back on the volume tab finishes it.
        home.findViewById(R.id.ic_eq).performClick();
        back(home);
        assertTrue(vol.isShown());
        assertFalse(eq.isShown());
        assertEquals(R.drawable.volume_pressed, drawable(home, R.id.ic_vol));
        assertFalse(home.isFinishing());

        back(home);
        assertTrue(home.isFinishing());
    }

    private static void back(Activity a) {
        // Back is sent as a key down and up pair, since Activity acts on the key up of a back
        // press it tracked from the down.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void openDrawer(Activity a) {
        // The drawer opens with an animation; each pass advances the clock one frame and lets the
        // drawer settle further, for at most 200 frames.
        a.findViewById(R.id.equalizer_back_btn).performClick();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 200 && !drawer.isDrawerOpen(Gravity.START); i++) {
            AppHost.idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerTogglesVibrateAndVisualizer() {
        MainHomeActivity home = launch(15);
        SharedPreferences prefs = home.getSharedPreferences("mypref", 0);
        openDrawer(home);

        home.findViewById(R.id.layone).performClick();
        // The setting is stored as the strings "true" and "false", not as booleans, so it is read
        // with getString.
        assertEquals("false", prefs.getString("vibrate", null));
        assertEquals(R.drawable.toggle_off, drawable(home, R.id.ic_enable));
        home.findViewById(R.id.layone).performClick();
        assertEquals("true", prefs.getString("vibrate", null));
        assertEquals(R.drawable.toggle_on, drawable(home, R.id.ic_enable));

        home.findViewById(R.id.laytwo).performClick();
        assertEquals("false", prefs.getString("visu", null));
        assertEquals(R.drawable.toggle_off, drawable(home, R.id.ic_visulizer));
        // The laytwo_off overlay appears when the visualizer is off.
        assertEquals(View.VISIBLE, home.findViewById(R.id.laytwo_off).getVisibility());
    }

    @Test
    public void drawerSharesRatesAndShowsThePrivacyPolicy() {
        MainHomeActivity home = launch(15);
        openDrawer(home);

        home.findViewById(R.id.laythree).performClick();
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store page for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("play.google.com/store/apps/details?id=" + PKG));

        // The rate entry first tries the market URI.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + PKG, clickStarts(home, R.id.layfour));

        home.findViewById(R.id.layfive).performClick();
        ActivityController<PrivacyPolicyActivity> privacy = host.startNext(PrivacyPolicyActivity.class);
        // The privacy page's WebView is the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) privacy.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(home.getString(R.string.privacy_link), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void rateFallsBackToTheWebWithoutAMarketApp() {
        MainHomeActivity home = launch(15);
        String web = "http://play.google.com/store/apps/details?id=" + PKG;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only the web URL has a handler, and checkActivities makes starting the unresolved market
        // intent throw ActivityNotFoundException, so the web URL is what gets started.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(host.app).checkActivities(true);
        openDrawer(home);

        assertEquals(Intent.ACTION_VIEW + " " + web, clickStarts(home, R.id.layfour));
    }

    @Test
    public void miniPlayerSendsCommandsAndOpensThePlayer() {
        ActivityController<MainHomeActivity> screen = host.launch();
        MainHomeActivity home = screen.get();

        String toggle = clickSendsToService(home, R.id.play);
        // With no saved track, play still sends TOGGLE but also shows this toast.
        assertEquals("Please Select Music First", ShadowToast.getTextOfLatestToast());
        assertEquals(MusicService.class.getName() + " TOGGLE", toggle);
        assertEquals(MusicService.class.getName() + " PREV", clickSendsToService(home, R.id.iv_previous));
        assertEquals(MusicService.class.getName() + " NEXT", clickSendsToService(home, R.id.iv_next));

        String player = PKG + ".activities.PlayerActivity";
        assertEquals(player, clickStarts(home, R.id.song_txt));
        // Both the song title and equalizer_switch open PlayerActivity.
        assertEquals(player, clickStarts(home, R.id.equalizer_switch));

        // Destroying the screen must unbind every service connection it made.
        screen.destroy();
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void playLightsTheMetersAndPauseClearsThem() {
        MainHomeActivity home = launch(15);
        String track = "/sdcard/Music/song.mp3";
        home.getSharedPreferences("music", 0).edit().putString("path", track).commit();
        // Registers a 60-second media entry for the path so the shadow player can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(60000, 0));
        int[] meters = {R.id.led_left_1, R.id.led_right_1, R.id.led_left_2, R.id.led_right_2};

        clickSendsToService(home, R.id.play);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        // 200 ms of clock lets the meter updates run before their levels are read.
        AppHost.idle(200);
        for (int id : meters) {
            assertTrue(((LedView) home.findViewById(id)).level > 0);
        }
        assertEquals(R.drawable.pause_button, drawable(home, R.id.play));

        // The meters and the button change on the click itself; the queued start is delivered only
        // at the end.
        home.findViewById(R.id.play).performClick();
        AppHost.idle(200);
        for (int id : meters) {
            assertEquals(0, ((LedView) home.findViewById(id)).level);
        }
        assertEquals(R.drawable.play_button, drawable(home, R.id.play));
        // Delivers the pause's start so nothing is left queued.
        host.deliverServices();
    }
}
