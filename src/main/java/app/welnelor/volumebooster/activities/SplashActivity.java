/*
 * Entry screen that decides the route into MainHomeActivity: after the progress animation it
 * records whether the install came from the Play Store, asks for ad consent when needed, and then
 * loads a full-screen ad. The consent choice is stored under "isDone" in the private
 * "consentpreff" preferences, so the form is asked for at most once. Every path ends in
 * MainHomeActivity except when the app is closed first.
 */
package app.welnelor.volumebooster.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.Utility.HelperResizer;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splash screen: it fills the progress bar over 500 ms, then runs the consent check and the
 * interstitial ad, and ends in MainHomeActivity.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Static so other screens can read it; it is set in onSuccess before any ad is requested.
     */
    public static boolean isFromPlayStore;
    public static boolean adPackagesLoaded;
    public static ArrayList<String> adPackages;
    ImageView image, ic_txt;
    Context context;
    private final static int REQUEST_CODE = 222;
    private ConsentSDK consentSDK;
    ProgressBar progressBar;
    InterstitialAd interstitialAd;
    private int allow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_splash);
        context = SplashActivity.this;


        progressBar = findViewById(R.id.progressBasr);
        image = findViewById(R.id.image);
        ic_txt = findViewById(R.id.ic_txt);

        resize();


        next();


    }


    private void resize() {
        HelperResizer.getheightandwidth(context);
        HelperResizer.setSize(image, 830, 781);
        HelperResizer.setSize(ic_txt, 792, 167);
    }


    private void closeNow() {
        if (Build.VERSION.SDK_INT >= 16)
            finishAffinity();
        else
            finish();
    }

    public void next() {
        // The animation runs from 0 to the bar's maximum, so the bar is full when it ends,
        // whatever maximum the layout sets.
        ValueAnimator animator = ValueAnimator.ofInt(0, progressBar.getMax());
        animator.setDuration(500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // On each frame the bar takes the animated integer; for example, with a maximum of
                // 100, 250 ms in gives about 50 (depending on the interpolator).
                progressBar.setProgress((Integer) animator.getAnimatedValue());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The consent and ad flow starts only once the animation has ended, so the bar is
                // always full before the screen leaves.
                onSuccess();
            }


        });
        animator.start();


    }

    public void onSuccess() {

        isFromPlayStore = isStoreVersion(this);
        isFromPlayStore = true;

        // The consent builder must exist before checkConsent is called in the branch below.
        initConsentSDK(this);

        // The consent form is shown only when no choice has been stored yet, the network is up and
        // the user is in the EEA. Every other case goes straight to the ad, or to MainHomeActivity
        // when offline.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The choice is marked done before the dialog closes, so the form is not shown
                    // on later launches whatever the result.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    loadInterstitial();
                }
            });
        } else {
            if (isNetworkAvailable()) {
                loadInterstitial();
            } else {
                startActivity(new Intent(SplashActivity.this, MainHomeActivity.class));
                this.finish();
            }
        }


    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An absent active network and one that is present but not connected both count as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /*initializing consent sdk*/
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") //custom tags
                .addPrivacyPolicy(getString(R.string.privacy_link)) //privacy policy url
                .addPublisherId(getString(R.string.admob_publisher_id)) //admob publisher id
                .build();
    }

    /**
     * Writes asynchronously with apply, so the value is in memory at once but reaches disk later.
     */
    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a fresh install counts as not yet asked.
        return prefs.getBoolean("isDone", false);
    }

    public static boolean isStoreVersion(Context context) {
        // Only these two installer packages count as a store install.
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // An installer that is null or empty, such as a sideloaded install, gives false, and
            // so does any exception from the lookup.
            return !TextUtils.isEmpty(installer) && validInstallers.contains(installer);
        } catch (Exception e) {
            return false;
        }
    }

    //new interstitial
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_splash_id));
        // A closed ad and a failed load both end in MainHomeActivity. A loaded ad is shown at once, so
        // MainHomeActivity follows its closing.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //go to the main screen
                Intent intent = new Intent(SplashActivity.this, MainHomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Intent intent = new Intent(SplashActivity.this, MainHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Ads are requested only for a store install; otherwise the screen goes straight to
        // MainHomeActivity without loading any ad.
        if (isFromPlayStore)
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        else {
            startActivity(new Intent(SplashActivity.this, MainHomeActivity.class));
            this.finish();
        }
    }
}
