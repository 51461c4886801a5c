/*
 * The host's audio effects. Robolectric's AudioEffect answers a parameter it has no default for with an int 0:
 * the Equalizer's band level range comes out 0..0, which no device reports (the players divide by MAX - MIN),
 * BassBoost reports no strength support, and its short strength overflows its 2-byte answer. These report the
 * usual device values: levels -1500..1500 mB, bass strength supported, strength 0. Registered in src/test/resources/robolectric.properties.
 */
package com.ab.video.player.music.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

public class DeviceAudioEffects {
    static boolean is(ByteBuffer parameter, int id) {
        return parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(id)));
    }

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (is(parameter, Equalizer.PARAM_LEVEL_RANGE)) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (is(parameter, BassBoost.PARAM_STRENGTH)) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
            }
            if (is(parameter, BassBoost.PARAM_STRENGTH_SUPPORTED)) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(1)));
            }
            return super.getDefaultParameter(parameter);
        }
    }
}
