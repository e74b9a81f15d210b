/*
 * Converts sizes and margins given in design pixels into real pixels, using the screen size that
 * getheightandwidth stores in the static width and height fields, which every other method reads.
 * Until that call both fields hold 0, so every size and margin computed earlier comes out 0. Each
 * method sets the changed params back on the view so that it lays out again.
 */
package app.welnelor.volumebooster.Utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views from a 1080 x 1920 design: a width of 1080 fills the screen. getheightandwidth must
 * run first to read the display.
 */
public class HelperResizer {
    public static int width;
    public static int height;

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * w scales by the width ratio and h by the height ratio.
     */
    public static void setSize(View view, int w, int h) {
        // getLayoutParams is null until the view has params from inflation or a parent, and then
        // this throws.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplying before dividing keeps precision in integer arithmetic: 200 on a 720-wide
        // screen gives 200 * 720 / 1080 = 133.
        params.width = w * width / 1080;
        params.height = h * height / 1920;
        view.setLayoutParams(params);
    }

    /**
     * Both sides scale by the width ratio, so a square stays square.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w * width / 1080;
        // The height uses the width ratio too: 300 on a 720-wide screen gives 200 whatever the
        // screen height.
        params.height = h * width / 1080;
        view.setLayoutParams(params);
    }

    public static void setHeight(Context context, View view, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = h * height / 1920;
        view.setLayoutParams(params);
    }

    public static void setWidth(Context context, View view, int w) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w * width / 1080;
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int l, int t, int r, int b) {
        // The cast needs margin-capable params, such as those of LinearLayout or FrameLayout
        // children, or it throws ClassCastException. All four margins, the vertical ones included,
        // scale by the width ratio.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(l * width / 1080, t * width / 1080, r * width / 1080, b * width / 1080);
        view.setLayoutParams(params);
    }
}
