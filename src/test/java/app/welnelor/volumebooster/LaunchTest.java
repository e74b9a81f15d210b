/*
 * Launches the app through the host twice, once with no network and once on a connected Wi-Fi
 * network. Offline, the main screen comes up directly and is drawn with native graphics into a
 * PNG. Online, the consent flow runs, records that it is done and closes its dialog.
 */
package app.welnelor.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import app.welnelor.volumebooster.activities.MainHomeActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the app launched from its icon, as the README's start command runs it. It prints the
 * screen it reached and writes a picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void offlineGoesStraightToTheMainScreen() throws Exception {
        MainHomeActivity home = new AppHost().launch().get();
        System.out.println("Started: " + home.getClass().getSimpleName());
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the launch must already have
        // measured and laid out the view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(home.findViewById(R.id.vol_layer).isShown());
    }

    @Test
    public void onlineRunsConsentThenTheAdFailsToLoad() {
        AppHost host = new AppHost();
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without this the shadow reports no active network, which is the offline case above.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        host.launch();

        // The consent flow stores isDone in its own preferences file once it finishes.
        assertTrue(host.app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
        assertEquals(false, ConsentSDK.Builder.dialog.isShowing());
    }
}
