/*
 * Plain holder that MainHomeActivity.saveEqualizerSettings fills from Settings and Gson writes out
 * as JSON.
 */
package app.welnelor.volumebooster.Utility;

/**
 * The saved equalizer, stored as Gson JSON under "equalizer" in the default preferences. The
 * defaults match Settings', so "{}" gives usable values.
 */
public class EqualizerSettings {
    public short bassStrength = -1;
    public int presetPos;
    public short reverbPreset = -1;
    public int[] seekbarpos = new int[5];
}
