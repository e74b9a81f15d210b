/*
 * Draws a circular seek bar with steps 0..19 on the same 270-degree arc as AnalogController and
 * reuses its progressAt, so both controls map a touch to the same step. A touch down reports that
 * tracking has started. Down and move both update the step, and up or cancel report that tracking
 * has stopped. onPointsChanged fires only when the step really changes, and always with fromUser
 * true. setProgressDisplayAndInvalidate is the path for code: it clamps and redraws but never
 * calls the listener.
 */
package app.welnelor.volumebooster.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular seek bar with progress 0..19: a track arc, a coloured progress arc and a thumb
 * drawable at the progress position, dragged by touch.
 */
public class CircleSeekBar extends View {
    private static final int MAX = 19;
    private static final float START = 135f;
    private static final float SWEEP = 270f;

    private Paint trackPaint;
    private Paint progressPaint;
    private Drawable thumb;
    private int progress;
    private OnSeekBarChangedListener listener;
    /**
     * Reused by every onDraw instead of being allocated on each frame.
     */
    private final RectF oval = new RectF();

    public interface OnSeekBarChangedListener {
        void onPointsChanged(CircleSeekBar bar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircleSeekBar bar);

        void onStopTrackingTouch(CircleSeekBar bar);
    }

    public CircleSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8f);
        trackPaint.setColor(Color.DKGRAY);
        progressPaint = new Paint(trackPaint);
        progressPaint.setColor(Color.CYAN);
    }

    public void setThumbDrawable(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    /**
     * Only the colour is applied; the progress arc picks it up on the next draw.
     */
    public void setProgressColor(Context context, int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setSeekBarChangeListener(OnSeekBarChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the whole-number step widened to float.
     */
    public float getCurrentProgress() {
        return progress;
    }

    public void setProgressDisplayAndInvalidate(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // half is half the thumb's larger intrinsic side, or 4 with no thumb. The ring is inset by
        // at least 4 so the 8-pixel stroke and the thumb stay inside the view. Example: a 48 x 40
        // thumb gives half 24, so a 300 x 300 view gets radius 150 - 24 = 126.
        int half = thumb == null ? 4 : Math.max(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()) / 2;
        float radius = Math.min(cx, cy) - Math.max(half, 4);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Step 19 gives the full 270 degrees, so at the top step the progress arc covers the track
        // exactly.
        float sweep = progress * SWEEP / MAX;
        canvas.drawArc(oval, START, SWEEP, false, trackPaint);
        canvas.drawArc(oval, START, sweep, false, progressPaint);
        if (thumb != null) {
            // The thumb is centred on the ring at the end of the progress arc, using the same
            // angle convention as AnalogController's pointer.
            double angle = Math.toRadians(START + sweep);
            int x = (int) (cx + radius * Math.cos(angle));
            int y = (int) (cy + radius * Math.sin(angle));
            thumb.setBounds(x - half, y - half, x + half, y + half);
            thumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from intercepting, then reports the start before the
                // first update so the listener sees start, changes and stop in that order.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        // Actions not listed, such as extra pointers, are not consumed.
        return false;
    }

    private void updateFromTouch(MotionEvent event) {
        // A change of step is the only thing that fires onPointsChanged, so a drag within one step
        // reports nothing.
        int newProgress = AnalogController.progressAt(this, event);
        if (newProgress != progress) {
            setProgressDisplayAndInvalidate(newProgress);
            if (listener != null) {
                listener.onPointsChanged(this, progress, true);
            }
        }
    }
}
