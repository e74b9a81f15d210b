/*
 * Serializable equalizer state, so the whole object, its int array included, can travel in one
 * Intent extra.
 */
package app.welnelor.volumebooster.model;

import java.io.Serializable;

/**
 * The equalizer state sent to MusicService as the "eq" extra. seekbarpos holds the five absolute
 * band levels in millibels and is written in place by the band listener.
 */
public class EqualizerModel implements Serializable {
    private boolean isEqualizerEnabled = true;
    /**
     * getSeekbarpos hands out this array itself, not a copy, so writes through it change the model
     * directly. It starts with five slots and has no setter.
     */
    private int[] seekbarpos = new int[5];
    private int presetPos;
    private short reverbPreset = -1;
    private short bassStrength = -1;

    public void setEqualizerEnabled(boolean equalizerEnabled) {
        isEqualizerEnabled = equalizerEnabled;
    }

    public int[] getSeekbarpos() {
        return seekbarpos;
    }

    public void setPresetPos(int presetPos) {
        this.presetPos = presetPos;
    }

    public short getReverbPreset() {
        return reverbPreset;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }

    public short getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }
}
