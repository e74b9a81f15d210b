/*
 * Process-wide equalizer state kept in static mutable fields. MusicService overwrites the bass,
 * preset, reverb and seekbar values from the saved equalizer JSON.
 */
package app.welnelor.volumebooster.model;

public class Settings {
    public static boolean isEqualizerEnabled = true;
    public static boolean isEqualizerReloaded = true;
    public static boolean isEditing=false;
    public static int presetPos;
    public static int seek_pos;
    /**
     * -1 marks that no reverb preset or bass strength has been loaded yet.
     */
    public static short reverbPreset = -1;
    public static short bassStrength = -1;
    public static int[] seekbarpos = new int[5];
    public static double ratio=1.0;
    public static EqualizerModel equalizerModel;
}
