// Stand-in for the device's equalizer effect, a Robolectric shadow listed in robolectric.properties.
// Robolectric's own Equalizer has a level range of 0..0 and no presets; this one answers as a
// 5-band device: levels -1500..1500 mB, centre frequencies 60 Hz to 14 kHz, and ten presets whose
// band levels usePreset applies.
package audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    static final int[] CENTER_FREQ_HZ = {60, 230, 910, 3600, 14000};
    static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock", "Flat"};
    static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500},
            {0, 0, 0, 0, 0}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        ByteBuffer key = param.duplicate().order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                return answer(AudioEffect.shortToByteArray((short) 5));
            case Equalizer.PARAM_LEVEL_RANGE:
                return answer(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
                        AudioEffect.shortToByteArray((short) 1500)));
            case Equalizer.PARAM_BAND_LEVEL:
                return answer(AudioEffect.shortToByteArray((short) 0));
            case Equalizer.PARAM_CENTER_FREQ:
                // Centre frequencies are answered in milliHertz, the unit Equalizer.getCenterFreq
                // returns, so band 1 answers 230000.
                return answer(AudioEffect.intToByteArray(CENTER_FREQ_HZ[key.getInt(4)] * 1000));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return answer(AudioEffect.shortToByteArray((short) PRESET_NAMES.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                return answer((PRESET_NAMES[key.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1));
            case Equalizer.PARAM_CURRENT_PRESET:
                return answer(AudioEffect.shortToByteArray((short) 0));
            default:
                return super.getDefaultParameter(param);
        }
    }

    /**
     * Choosing a preset also sets its five band levels, as a device does.
     */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (psize == 4 && AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
            for (int band = 0; band < levels.length; band++) {
                byte[] bandParam = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL),
                        AudioEffect.intToByteArray(band));
                // Each band level goes into the superclass store under an 8-byte key (the
                // parameter id, then the band), so later band-level reads find it instead of the
                // default 0; choosing preset 2 makes band 0 read 600.
                super.native_setParameter(8, bandParam, 2, AudioEffect.shortToByteArray(levels[band]));
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }

    static Optional<ByteBuffer> answer(byte[] value) {
        return Optional.of(ByteBuffer.wrap(value));
    }
}
