// Stand-in for the device's bass boost effect, a Robolectric shadow listed in robolectric.properties.
// Robolectric's own BassBoost throws on getProperties (an unset strength comes back as 4 bytes);
// this one supports strength and answers 0 until it is set.
package audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(BassBoost.class)
public class DeviceBassBoost extends ShadowAudioEffect {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        switch (param.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
            case BassBoost.PARAM_STRENGTH_SUPPORTED:
                return DeviceEqualizer.answer(AudioEffect.intToByteArray(1));
            case BassBoost.PARAM_STRENGTH:
                return DeviceEqualizer.answer(AudioEffect.shortToByteArray((short) 0));
            default:
                return super.getDefaultParameter(param);
        }
    }
}
