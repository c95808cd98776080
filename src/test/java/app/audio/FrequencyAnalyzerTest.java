package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Random;

/**
 * The speaker and microphone test (SpeakerMicFragment) passes a tone only when the frequency found
 * in one recorded buffer lies in the tone's narrow band.
 */
public class FrequencyAnalyzerTest {
    /** One buffer of a device's AudioRecord at 44100 Hz: 1792 samples, about 41 ms. */
    private static final int SAMPLES = 1792;

    /** 16-bit little-endian PCM: the tones (hz, amplitude pairs) plus Gaussian noise. */
    private static byte[] record(double noise, double... tones) {
        Random random = new Random(7);
        byte[] pcm = new byte[2 * SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            double value = noise * random.nextGaussian();
            for (int t = 0; t < tones.length; t += 2) {
                value += tones[t + 1] * Math.sin(2 * Math.PI * tones[t] * i / FrequencyAnalyzer.SAMPLE_RATE + t);
            }
            short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private static double frequencyOf(byte[] pcm) {
        FrequencyAnalyzer analyzer = new FrequencyAnalyzer();
        analyzer.analyze(pcm);
        return analyzer.getFrequency();
    }

    @Test
    public void eachToneOfTheTestLandsInItsBandThroughNoise() {
        double[][] bands = {{500, 490, 501}, {2000, 1990, 2001}, {8000, 7800, 8001}, {12000, 11800, 12001}};
        for (double[] band : bands) {
            double found = frequencyOf(record(1500, band[0], 3000));
            assertTrue(band[0] + " Hz found as " + found, found > band[1] && found < band[2]);
        }
    }

    @Test
    public void theLouderToneWinsAndSilenceHasNone() {
        assertEquals(8000, frequencyOf(record(0, 500, 1000, 8000, 6000)), 1);
        assertEquals(500, frequencyOf(record(0, 500, 6000, 8000, 1000)), 1);
        assertEquals(0, frequencyOf(new byte[2 * SAMPLES]), 0);
    }
}
