// Stand-in for the device's preset reverb effect, a Robolectric shadow listed in
// robolectric.properties: preset 0 until one is set.
package audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.PresetReverb;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(PresetReverb.class)
public class DevicePresetReverb extends ShadowAudioEffect {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        if (param.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == PresetReverb.PARAM_PRESET) {
            return DeviceEqualizer.answer(AudioEffect.shortToByteArray((short) 0));
        }
        return super.getDefaultParameter(param);
    }
}
