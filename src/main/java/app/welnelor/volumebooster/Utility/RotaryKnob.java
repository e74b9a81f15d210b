/*
 * Draws a dial ring with a pointer and turns touches into angles snapped to 29-degree steps
 * between 0 and 319. Down and move take the angle clockwise from the top, snap it and store it
 * through setAngle, which clamps and redraws. The listener is told only when the snapped angle
 * changes. Up reports the final step and angle. Listeners get the step as angle / 29, the same
 * index that KnobImageViewUtils.EarPosition.fromAngle gives.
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
 * Round knob turned by touch from 0 to 319 degrees, clockwise from the top, snapping to steps
 * of 29 degrees (steps 0..11). Drawn as a circle with a pointer line.
 */
public class RotaryKnob extends View {
    private static final int STEP = 29;
    /**
     * 319 is the last whole step: 11 * 29 = 319.
     */
    private static final int MAX_ANGLE = 319;

    private Paint circlePaint;
    private Paint linePaint;
    private int angle;
    private RotaryKnobListener listener;

    public interface RotaryKnobListener {
        void onKnobChanged(int progress, int degree);

        void onKnobReleased(int progress, int degree);
    }

    public RotaryKnob(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.LTGRAY);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6f);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(6f);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setAngle(int angle) {
        // Code-set values are clamped but not snapped, so setAngle(100) leaves an angle between
        // steps until a touch rounds it.
        this.angle = Math.max(0, Math.min(MAX_ANGLE, angle));
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    public void setKnobListener(RotaryKnobListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // A ring, so that the volume dial under the knob stays in sight.
        canvas.drawCircle(cx, cy, radius - circlePaint.getStrokeWidth(), circlePaint);
        double rad = Math.toRadians(angle);
        float length = radius * 0.85f;
        // Angle 0 points up and 90 points right: x uses sin, and y subtracts cos because screen y
        // grows downward.
        canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(rad)),
                cy - (float) (length * Math.cos(rad)), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture, so that the down also moves
                // the knob through the move branch.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Angle clockwise from the top (0..360); past 319 it goes to the nearer end.
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                // Passing (dx, -dy) to atan2 measures clockwise from the top in -180..180. Adding
                // 360 and taking the modulo folds this to 0..360, so a touch left of centre goes
                // from -90 to 270.
                degrees = (degrees + 360) % 360;
                if (degrees > MAX_ANGLE) {
                    // The gap is split at 339.5: 330 goes to 319 and 350 goes back to 0.
                    degrees = degrees < (MAX_ANGLE + 360) / 2.0 ? MAX_ANGLE : 0;
                }
                // Rounding picks the nearer step: 100 / 29 = 3.45 rounds to step 3, so 87 degrees
                // is stored and the listener gets (3, 87).
                int snapped = Math.min(MAX_ANGLE, (int) Math.round(degrees / STEP) * STEP);
                if (snapped != angle) {
                    setAngle(snapped);
                    if (listener != null) {
                        listener.onKnobChanged(angle / STEP, angle);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Reported on every up even when the angle didn't change; cancel reports
                    // nothing.
                    listener.onKnobReleased(angle / STEP, angle);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return false;
    }
}
