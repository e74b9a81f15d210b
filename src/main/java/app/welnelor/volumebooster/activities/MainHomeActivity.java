/*
 * Hosts the equalizer screen. onCreate starts loading a full-screen interstitial and adds
 * EqualizerFragment, built for audio session 0, into R.id.main_frame. Back presses are offered to
 * that fragment first. saveEqualizerSettings copies the static Settings values into JSON in the
 * default preferences.
 */
package app.welnelor.volumebooster.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.Utility.EqualizerSettings;
import app.welnelor.volumebooster.fragments.EqualizerFragment;
import app.welnelor.volumebooster.interfaces.IOnBackPressed;
import app.welnelor.volumebooster.model.Settings;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

/**
 * The main screen: it hosts EqualizerFragment on the global output mix (audio session 0).
 */
public class MainHomeActivity extends AppCompatActivity {
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        loadInterstitial();
        // With a saved state the fragment manager restores the fragment itself, so adding it here
        // again would put a second copy in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frame, EqualizerFragment.newBuilder().setAudioSessionId(0).build())
                    .commit();
        }
    }

    public void loadInterstitial() {
        // Each call replaces the field with a new ad object and starts a fresh load.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_splash_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Stores Settings as the JSON that MusicService.loadEqualizerSettings reads back.
     */
    public static void saveEqualizerSettings(Context context) {
        EqualizerSettings settings = new EqualizerSettings();
        settings.bassStrength = Settings.bassStrength;
        settings.presetPos = Settings.presetPos;
        settings.reverbPreset = Settings.reverbPreset;
        // The array is assigned, not copied, so Gson writes whatever Settings holds at the moment
        // of serializing.
        settings.seekbarpos = Settings.seekbarpos;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("equalizer", new Gson().toJson(settings)).apply();
    }

    /**
     * A fragment that handles back (EqualizerFragment swapping its layers) keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Falls back to the normal back action when the frame holds no fragment, holds one that
        // doesn't implement IOnBackPressed, or its onBackPressed returns false.
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
