/*
 * Draws a vertical level meter of 16 coloured segments. onSizeChanged records the view size and
 * decodes one lit and one dark bitmap per segment. onDraw scales those bitmaps to the view width
 * and stacks them: first every dark segment, then the lit segments for the current level on top.
 * The height is split into 173 units, with each segment 8 units tall and 3-unit gaps between them
 * (16 × 8 + 15 × 3 = 173). Bitmaps exist only between a size change and detachment, and level is
 * read only when drawing.
 */
package app.welnelor.volumebooster.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import app.welnelor.volumebooster.R;

public class LedView extends View {
    /**
     * Indexed like litResources, with 0 at the top; filled by onSizeChanged and replaced by scaled
     * copies on every draw.
     */
    Bitmap[] litBitmaps = new Bitmap[16];
    Bitmap[] darkBitmaps = new Bitmap[16];
    public static final int[] LedView = new int[]{R.attr.isLeftMode};
    private Context context;
    /**
     * Read by onDraw, whose lit loop skips i = 0, so a level of 5 lights four segments and any
     * value of 17 or more lights all 16.
     */
    public int level;
    public int viewHeight;
    public int viewWidth;

    /**
     * Index 0 is the top segment and index 15 the bottom, so red is at the top and green at the
     * bottom. darkResources must keep the same length and colour order.
     */
    private int[] litResources = new int[]{R.drawable.bg_spectrum_light_red, R.drawable.bg_spectrum_light_red,
            R.drawable.bg_spectrum_light_orange, R.drawable.bg_spectrum_light_orange, R.drawable.bg_spectrum_light_yellow,
            R.drawable.bg_spectrum_light_yellow, R.drawable.bg_spectrum_light_yellow, R.drawable.bg_spectrum_light_blue,
            R.drawable.bg_spectrum_light_blue, R.drawable.bg_spectrum_light_blue, R.drawable.bg_spectrum_light_blue,
            R.drawable.bg_spectrum_light_green, R.drawable.bg_spectrum_light_green, R.drawable.bg_spectrum_light_green,
            R.drawable.bg_spectrum_light_green, R.drawable.bg_spectrum_light_green};

    private int[] darkResources = new int[]{R.drawable.bg_spectrum_dark_red, R.drawable.bg_spectrum_dark_red,
            R.drawable.bg_spectrum_dark_orange, R.drawable.bg_spectrum_dark_orange, R.drawable.bg_spectrum_dark_yellow,
            R.drawable.bg_spectrum_dark_yellow, R.drawable.bg_spectrum_dark_yellow, R.drawable.bg_spectrum_dark_blue,
            R.drawable.bg_spectrum_dark_blue, R.drawable.bg_spectrum_dark_blue, R.drawable.bg_spectrum_dark_blue,
            R.drawable.bg_spectrum_dark_green, R.drawable.bg_spectrum_dark_green, R.drawable.bg_spectrum_dark_green,
            R.drawable.bg_spectrum_dark_green, R.drawable.bg_spectrum_dark_green};

    /**
     * Scales to the exact size with filtering, then copies the result through an identity Matrix
     * into a new bitmap of the same size.
     */
    private static Bitmap scaleBitmap(Bitmap sourceBitmap, int width, int height) {
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
        return Bitmap.createBitmap(resizedBitmap, 0, 0, width, height, new Matrix(), true);
    }

    public LedView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        context.obtainStyledAttributes(attributeSet, LedView).recycle();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();


        if (darkBitmaps != null) {
            for (int i = 0; i < darkBitmaps.length; i++) {
                // Entries are dropped on detach, and only onSizeChanged decodes them again.
                litBitmaps[i] = null;
                darkBitmaps[i] = null;
            }
        }
    }




    @Override
    public void onDraw(Canvas canvas) {

        // Both sizes are set only in onSizeChanged, together with the bitmap decode, so this check
        // also keeps drawing from running before the bitmaps exist.
        if (viewWidth > 0 && viewHeight > 0) {
            // Dark (background) segments for all 16 levels
            for (int i = 0; i <= 16; i++) {
                if (i > 0 && i <= 16) {

                    // Segment height is 8 of 173 units: with viewHeight 346 it is 16 px. Below 22
                    // px the cast gives 0, which is raised to 1 because a bitmap cannot be scaled
                    // to zero height.
                    int h = (int) ((1.0f * viewHeight / 173F) * 8);
                    if (h == 0) {
                        h = 1;
                    }
                    // i counts segments upward from the bottom: i = 1 uses index 15 at y = 165
                    // units, and i = 16 uses index 0 at y = 0. The scaled result replaces the
                    // array entry, so each draw rescales the bitmap left by the previous draw.
                    darkBitmaps[16 - i] = scaleBitmap(darkBitmaps[16 - i], viewWidth, h);
                    canvas.drawBitmap(darkBitmaps[16 - i], 0.0f, (1.0f * viewHeight / 173F) * (173 - (i * 8) - ((i - 1) * 3)), null);
                }
            }
            // Lit segments up to the current level
            for (int i = 0; i < level; i++) {
                // The guard skips i = 0, so this loop lights segments 1 to level − 1 and never
                // goes past 16.
                if (i > 0 && i <= 16) {

                    int h = (int) ((1.0f * viewHeight / 173F) * 8);
                    if (h == 0) {
                        h = 1;
                    }
                    litBitmaps[16 - i] = scaleBitmap(litBitmaps[16 - i], viewWidth, h);
                    canvas.drawBitmap(litBitmaps[16 - i], 0.0f, (1.0f * viewHeight / 173F) * (173 - (i * 8) - ((i - 1) * 3)), null);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        viewWidth = w;
        viewHeight = h;

        // Decoding here ties bitmap lifetime to the view having a size; the resource and bitmap
        // arrays share one index order.
        for (int i = 0; i < litResources.length; i++) {
            litBitmaps[i] = BitmapFactory.decodeResource(getResources(), litResources[i]);
        }

        for (int i = 0; i < darkResources.length; i++) {
            darkBitmaps[i] = BitmapFactory.decodeResource(getResources(), darkResources[i]);
        }
    }
}
