/*
 * The host's audio effects. Robolectric's AudioEffect answers a parameter it has no default for with an int 0:
 * the Equalizer's band level range comes out 0..0, which no device reports (the players divide by MAX - MIN), its
 * bands' frequencies come out 0 and it has no presets; BassBoost reports no strength support, and its short
 * strength overflows its 2-byte answer. These report the usual values of a five-band device: levels -1500..1500 mB,
 * each band's frequency range and centre, ten presets (in the order the equalizer panel lists them) that usePreset
 * applies to the band levels, bass strength supported, strength 0. Registered in src/test/resources/robolectric.properties.
 */
package com.ab.video.player.music.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class DeviceAudioEffects {
    // Band frequency ranges and centres in mHz.
    static final int[][] BAND_FREQ_RANGES = {{30000, 120000}, {120001, 460000}, {460001, 1800000}, {1800001, 7000000}, {7000001, 20000000}};
    static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    // Each preset's five band levels in mB.
    static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    static byte[] key(int... ids) {
        byte[] key = new byte[0];
        for (int id : ids) key = AudioEffect.concatArrays(key, AudioEffect.intToByteArray(id));
        return key;
    }

    static boolean is(ByteBuffer parameter, int... ids) {
        return parameter.equals(ByteBuffer.wrap(key(ids)));
    }

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (is(parameter, Equalizer.PARAM_LEVEL_RANGE)) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            }
            if (is(parameter, Equalizer.PARAM_GET_NUM_OF_PRESETS)) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) PRESETS.length)));
            }
            for (int i = 0; i < PRESETS.length; i++) {
                if (is(parameter, Equalizer.PARAM_GET_PRESET_NAME, i)) {
                    return Optional.of(ByteBuffer.wrap((PRESETS[i] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
            for (int band = 0; band < BAND_FREQ_RANGES.length; band++) {
                if (is(parameter, Equalizer.PARAM_BAND_FREQ_RANGE, band)) {
                    return Optional.of(ByteBuffer.wrap(key(BAND_FREQ_RANGES[band])));
                }
                if (is(parameter, Equalizer.PARAM_CENTER_FREQ, band)) {
                    return Optional.of(ByteBuffer.wrap(key(CENTER_FREQS[band])));
                }
            }
            return super.getDefaultParameter(parameter);
        }

        // Using a preset sets its band levels.
        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int status = super.native_setParameter(psize, param, vsize, value);
            if (status == 0 && is(ByteBuffer.wrap(param, 0, psize), Equalizer.PARAM_CURRENT_PRESET)) {
                short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
                for (int band = 0; band < levels.length; band++) {
                    byte[] bandLevel = key(Equalizer.PARAM_BAND_LEVEL, band);
                    byte[] level = AudioEffect.shortToByteArray(levels[band]);
                    super.native_setParameter(bandLevel.length, bandLevel, level.length, level);
                }
            }
            return status;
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
