/*
 * Maps a RotaryKnob angle to one of twelve enum positions by integer division, with the same
 * 29-degree step the knob snaps to.
 */
package app.welnelor.volumebooster.Utility;

/**
 * Positions of the ear knob (RotaryKnob): 12 positions, each 29 degrees wide, from 0 to 319 degrees.
 */
public class KnobImageViewUtils {

    public enum EarPosition {
        POSITION_0, POSITION_1, POSITION_2, POSITION_3, POSITION_4, POSITION_5,
        POSITION_6, POSITION_7, POSITION_8, POSITION_9, POSITION_10, POSITION_11;

        private static final int STEP = 29;

        /** Position for a knob angle in degrees: angle / 29, clamped to 0..11. */
        public static EarPosition fromAngle(int angle) {
            // Example: 145 / 29 = 5 gives POSITION_5. Negative angles clamp to POSITION_0, and 348
            // and up clamp to POSITION_11.
            int position = Math.max(0, Math.min(values().length - 1, angle / STEP));
            return values()[position];
        }

        public int getPosition() {
            return ordinal();
        }
    }
}
