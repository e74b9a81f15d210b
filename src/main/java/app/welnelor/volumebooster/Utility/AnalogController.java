/*
 * Draws a 20-step knob and turns touch points into a step from 0 to 19 through progressAt, which
 * CircleSeekBar also calls so both controls place steps alike. A down or move asks the parent not
 * to intercept and maps the point to a step. Only when the step differs is it stored through
 * setProgress, which clamps and redraws, and only then is the listener told. onDraw turns the
 * stored step back into a pointer angle from the same START and SWEEP, so drawing and touch agree
 * on where each step lies.
 */
package app.welnelor.volumebooster.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round knob with 20 steps (progress 0..19), drawn as an outer ring, an inner circle and a
 * pointer line, and turned by touch.
 */
public class AnalogController extends View {
    /**
     * MAX is the highest step, not the count of steps, so each step spans SWEEP / MAX, about 14.2
     * degrees.
     */
    private static final int MAX = 19;
    private static final float START = 135f;
    private static final float SWEEP = 270f;

    private Paint circlePaint;
    public Paint circlePaint2;
    public Paint linePaint;
    private int progress;
    private onProgressChangedListener listener;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public AnalogController(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.DKGRAY);
        circlePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint2.setColor(Color.CYAN);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.CYAN);
        linePaint.setStrokeWidth(6f);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        canvas.drawCircle(cx, cy, radius * 0.8f, circlePaint2);
        // Step 0 points at 135 degrees, lower left on screen because y grows downward, and step 19
        // at 405, that is lower right; step 10 gives 135 + 142.1 = 277.1 degrees, near the top.
        double angle = Math.toRadians(START + progress * SWEEP / MAX);
        float length = radius * 0.9f;
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)),
                cy + (float) (length * Math.sin(angle)), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking over the drag once the knob is touched.
            getParent().requestDisallowInterceptTouchEvent(true);
            int newProgress = progressAt(this, event);
            if (newProgress != progress) {
                setProgress(newProgress);
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
            }
            return true;
        }
        // Up and cancel are consumed without changing the step; any other action is left
        // unhandled.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    /**
     * Screen angle of the touch (0 = right, clockwise) measured from the bottom-left (135
     * degrees): 0..270 degrees map to progress 0..19; the gap at the bottom snaps to the nearer end.
     */
    static int progressAt(View view, MotionEvent event) {
        double degrees = Math.toDegrees(Math.atan2(event.getY() - view.getHeight() / 2f,
                event.getX() - view.getWidth() / 2f));
        // atan2 gives -180..180, so adding 720 keeps the value positive before the modulo.
        // Example: a touch straight above the centre gives -90, and (-90 - 135 + 720) % 360 = 135,
        // half the sweep.
        double swept = (degrees - START + 720) % 360;
        if (swept > SWEEP) {
            // The 90-degree gap at the bottom is split at 315 swept degrees: 290 snaps to SWEEP,
            // which is step 19, and 340 snaps to 0.
            swept = swept < (SWEEP + 360) / 2 ? SWEEP : 0;
        }
        // 135 swept degrees gives round(0.5 * 19) = round(9.5) = 10.
        return (int) Math.round(swept / SWEEP * MAX);
    }
}
