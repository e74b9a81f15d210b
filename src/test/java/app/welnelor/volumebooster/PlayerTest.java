/*
 * Covers PlayerActivity, reached by tapping the song title on the home screen: its track list, the
 * panel showing the current track, search, and play and pause through MusicService. Tracks come
 * from host.addTrack, and the last played path is kept under "path" in the "music" preferences.
 * The panel views are static fields of PlayerActivity and are read directly. RecyclerView rows
 * exist only after a layout pass, so rows must run before any row is read or clicked.
 */
package app.welnelor.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.welnelor.volumebooster.activities.PlayerActivity;
import app.welnelor.volumebooster.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final AppHost host = new AppHost();

    private PlayerActivity open() {
        ((TextView) host.launch().get().findViewById(R.id.song_txt)).performClick();
        // The tap only queues the start; startNext creates the PlayerActivity from it.
        return host.startNext(PlayerActivity.class).get();
    }

    private static List<String> rows(PlayerActivity player) {
        RecyclerView list = player.findViewById(R.id.recyclerView);
        // Measures and lays out at a fixed 1080 × 1920 so the adapter binds rows without a real
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes name|artist|duration, with the duration as mm:ss: 61 000 ms gives
            // 01:01 and 185 000 ms gives 03:05.
            rows.add(text(row, R.id.setname) + "|" + text(row, R.id.setartist) + "|" + text(row, R.id.setduratiom));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String lastPath() {
        return host.app.getSharedPreferences("music", Context.MODE_PRIVATE).getString("path", null);
    }

    @Test
    public void listsTracksNewestFirstWithTheLastPlayedInThePanel() {
        String rock = host.addTrack("Rock On.mp3", "Ann", 185_000);
        String blues = host.addTrack("Blues.mp3", "Bob", 61_000);
        host.app.getSharedPreferences("music", Context.MODE_PRIVATE).edit().putString("path", rock).commit();

        PlayerActivity player = open();
        // Lets the list load finish before any row is read.
        AppHost.idle(200);

        // Blues was added after Rock On, so it comes first.
        assertEquals(Arrays.asList("Blues.mp3|Bob|01:01", "Rock On.mp3|Ann|03:05"), rows(player));
        // The panel shows only the saved file's name, with "Unknown" for the artist.
        assertEquals(new File(rock).getName(), PlayerActivity.setname.getText().toString());
        assertEquals("Unknown", PlayerActivity.setartist.getText().toString());
        // Play takes the first of the list CREATE gave the service, not the saved path.
        PlayerActivity.btnplay.performClick();
        host.deliverServices();
        assertEquals(blues, lastPath());
    }

    @Test
    public void searchFiltersByNamePrefixAndCloseRestoresTheList() {
        host.addTrack("Rock On.mp3", "Ann", 185_000);
        host.addTrack("Hard Rock.mp3", "Cy", 90_000);
        host.addTrack("road.mp3", "Bob", 61_000);
        PlayerActivity player = open();
        View bar = player.findViewById(R.id.lay_search);
        EditText search = player.findViewById(R.id.search);

        player.findViewById(R.id.search_ic).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Typed one letter at a time, as from a keyboard, so the filter runs on each change.
        search.append("r");
        search.append("o");
        filtered();
        // "ro" matches names that start with it in any case, so Hard Rock is left out, and the
        // newer road comes first.
        assertEquals(Arrays.asList("road.mp3|Bob|01:01", "Rock On.mp3|Ann|03:05"), rows(player));

        player.findViewById(R.id.ic_close).performClick();
        filtered();
        // Close clears the query, hides the bar and brings back all three tracks.
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, rows(player).size());
    }

    /** Waits for the adapter's Filter thread, then posts its results. */
    private static void filtered() {
        // android.widget.Filter works on a background thread named "Filter"; its looper is idled
        // by name, then the main looper runs the posted results.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("Filter")) {
                shadowOf(looper).idle();
            }
        }
        AppHost.idle(0);
    }

    @Test
    public void recreatedBeforeTheServiceBindsKeepsOneListAndBackStillLeaves() {
        ((TextView) host.launch().get().findViewById(R.id.song_txt)).performClick();
        // The bind never connects, so the recreate below happens before the service is bound.
        shadowOf(host.app).declareComponentUnbindable(new ComponentName(host.app, MusicService.class));
        ActivityController<PlayerActivity> player = host.startNext(PlayerActivity.class);

        player.recreate();
        List<Fragment> fragments = player.get().getSupportFragmentManager().getFragments();
        // Recreation must not add a second fragment on top of the restored one.
        assertEquals(1, fragments.size());
        fragments.get(0).getView().findViewById(R.id.back).performClick();
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void rowTapPlaysThePanelPausesAndResumesAndBackLeaves() {
        String rock = host.addTrack("Rock On.mp3", "Ann", 185_000);
        host.addTrack("Blues.mp3", "Bob", 61_000);
        PlayerActivity player = open();
        // Lays out the list so the rows clicked below exist.
        rows(player);

        ((RecyclerView) player.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        Intent play = shadowOf(host.app).getNextStartedService();
        assertEquals("PLAY", play.getAction());
        assertEquals(1, play.getIntExtra("pos", -1));
        // Delivers exactly this intent rather than every queued one.
        host.deliver(play);

        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals(rock, lastPath());
        assertEquals("Rock On.mp3", PlayerActivity.setname.getText().toString());
        assertEquals("Ann", PlayerActivity.setartist.getText().toString());
        // With no artwork for the track, the thumbnail falls back to music_icon.
        assertEquals(R.drawable.music_icon, shadowOf(PlayerActivity.setthumb.getDrawable()).getCreatedFromResId());

        // The button toggles: the first press pauses and shows play, the second resumes and shows
        // pause.
        PlayerActivity.btnplay.performClick();
        host.deliverServices();
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(PlayerActivity.btnplay.getDrawable()).getCreatedFromResId());
        PlayerActivity.btnplay.performClick();
        host.deliverServices();
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(PlayerActivity.btnplay.getDrawable()).getCreatedFromResId());

        PlayerActivity.back.performClick();
        assertTrue(player.isFinishing());
    }
}
