/*
 * Robolectric test of AdvicAdapter rows built from SplashActivity.adPackages entries. It checks
 * that the title is parsed from the entry, that the icon view holds a bitmap, and that tapping the
 * row or its install button opens the market page of the package. It then passes the row back as
 * convertView for index 2 and checks that its title is left as "First App".
 */
package app.welnelor.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.welnelor.volumebooster.activities.SplashActivity;
import app.welnelor.volumebooster.adapter.AdvicAdapter;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvicAdapterTest {
    private Activity activity;

    /**
     * Each click must have started one activity, the ACTION_VIEW market link for the first entry.
     * getNextStartedActivity takes that intent out of the queue, so the next check sees only its
     * own.
     */
    private void assertOpensMarket(View view) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.one", intent.getDataString());
    }

    @Test
    public void rowShowsTitleAndFrameAndOpensMarket() {
        // Creating AppHost first resets the app's process-wide statics and binds MusicService.
        new AppHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects "com.example.one_First App.png" to give package com.example.one and
        // title "First App".
        SplashActivity.adPackages = new ArrayList<>(List.of("com.example.one_First App.png", "com.example.two_Second.png", "plain.png"));
        // Glide starts its lifecycle fragment on the next idle; paused after that, it queues the
        // icon's http load instead of running it (there is no network here).
        Glide.with(activity);
        AppHost.idle(0);
        Glide.with(activity).pauseRequests();
        AdvicAdapter adapter = new AdvicAdapter(activity);
        GridView grid = new GridView(activity);

        View row = adapter.getView(0, null, grid);
        TextView title = row.findViewById(R.id.title);
        assertEquals("First App", title.getText().toString());
        // The cast also requires a BitmapDrawable, so any other drawable type fails the test with
        // ClassCastException.
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap());
        assertOpensMarket(row);
        assertOpensMarket(row.findViewById(R.id.btn_install));

        // Reuses the same row as convertView for the third entry; the assertion below pins its
        // title at "First App".
        adapter.getView(2, row, grid);
        assertEquals("First App", title.getText().toString());
    }
}
