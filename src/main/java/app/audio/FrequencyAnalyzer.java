package app.audio;

/**
 * Finds the dominant frequency of a buffer of 16-bit little-endian mono PCM recorded at
 * SAMPLE_RATE. The buffer (mean removed, Hann windowed) goes through an FFT; the strongest bin is
 * then refined to a fraction of a hertz by searching the windowed spectrum's peak between its two
 * neighbouring bins. A buffer with no signal (every sample within SILENCE of the mean) has
 * frequency 0.
 */
public class FrequencyAnalyzer {
    public static final int SAMPLE_RATE = 44100;
    /** Amplitude (in 16-bit sample units) below which a buffer counts as silence. */
    static final double SILENCE = 8;
    private static final int REFINE_STEPS = 40;

    private double frequency;

    public void analyze(byte[] pcm) {
        int count = pcm.length / 2;
        double[] samples = new double[count];
        double mean = 0;
        for (int i = 0; i < count; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            mean += samples[i];
        }
        mean = count == 0 ? 0 : mean / count;
        double peak = 0;
        for (int i = 0; i < count; i++) {
            samples[i] -= mean;
            peak = Math.max(peak, Math.abs(samples[i]));
            samples[i] *= 0.5 - 0.5 * Math.cos(2 * Math.PI * i / Math.max(1, count - 1));
        }
        if (count < 4 || peak < SILENCE) {
            frequency = 0;
            return;
        }
        int size = Integer.highestOneBit(count - 1) << 1;
        double[] re = new double[size];
        double[] im = new double[size];
        System.arraycopy(samples, 0, re, 0, count);
        fft(re, im);
        int best = 1;
        for (int k = 2; k < size / 2; k++) {
            if (re[k] * re[k] + im[k] * im[k] > re[best] * re[best] + im[best] * im[best]) {
                best = k;
            }
        }
        double binWidth = (double) SAMPLE_RATE / size;
        frequency = refine(samples, (best - 1) * binWidth, (best + 1) * binWidth);
    }

    /** The dominant frequency in Hz of the last buffer analysed, 0 for silence. */
    public double getFrequency() {
        return frequency;
    }

    /** The frequency between low and high where the spectrum is strongest (golden-section search). */
    private static double refine(double[] samples, double low, double high) {
        double ratio = (Math.sqrt(5) - 1) / 2;
        double a = high - ratio * (high - low);
        double b = low + ratio * (high - low);
        double powerA = power(samples, a);
        double powerB = power(samples, b);
        for (int i = 0; i < REFINE_STEPS; i++) {
            if (powerA < powerB) {
                low = a;
                a = b;
                powerA = powerB;
                b = low + ratio * (high - low);
                powerB = power(samples, b);
            } else {
                high = b;
                b = a;
                powerB = powerA;
                a = high - ratio * (high - low);
                powerA = power(samples, a);
            }
        }
        return (low + high) / 2;
    }

    /** The power of the samples at one frequency (the Goertzel recurrence). */
    private static double power(double[] samples, double hz) {
        double coefficient = 2 * Math.cos(2 * Math.PI * hz / SAMPLE_RATE);
        double previous = 0;
        double beforePrevious = 0;
        for (double sample : samples) {
            double current = sample + coefficient * previous - beforePrevious;
            beforePrevious = previous;
            previous = current;
        }
        return previous * previous + beforePrevious * beforePrevious - coefficient * previous * beforePrevious;
    }

    /** In-place radix-2 FFT; the length is a power of two. */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int length = 2; length <= n; length <<= 1) {
            double angle = -2 * Math.PI / length;
            for (int start = 0; start < n; start += length) {
                for (int k = 0; k < length / 2; k++) {
                    double cos = Math.cos(angle * k);
                    double sin = Math.sin(angle * k);
                    int even = start + k;
                    int odd = even + length / 2;
                    double oddRe = re[odd] * cos - im[odd] * sin;
                    double oddIm = re[odd] * sin + im[odd] * cos;
                    re[odd] = re[even] - oddRe;
                    im[odd] = im[even] - oddIm;
                    re[even] += oddRe;
                    im[even] += oddIm;
                }
            }
        }
    }
}
