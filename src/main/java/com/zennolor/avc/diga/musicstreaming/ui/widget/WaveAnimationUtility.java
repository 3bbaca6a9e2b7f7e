package com.zennolor.avc.diga.musicstreaming.ui.widget;

import java.util.Random;

/**
 * Smooth 1-D noise for the wave animations: four octaves of value noise with smoothstep
 * interpolation. Values lie in 0..1 and change gradually with the input, so neighbouring wave
 * points get similar heights.
 */
public class WaveAnimationUtility {
    private static final int SIZE = 256;
    private static final int OCTAVES = 4;
    private static final float FALLOFF = 0.5f;

    /** Fixed seed, so every view draws the same wave shapes. */
    private static final float[] VALUES = new float[SIZE];

    static {
        Random random = new Random(0x5EED);
        for (int i = 0; i < SIZE; i++) {
            VALUES[i] = random.nextFloat();
        }
    }

    private WaveAnimationUtility() {
    }

    /**
     * @param x position along the noise; 1.0 is one lattice step of the first octave
     * @return noise value in 0..1
     */
    public static float noise(float x) {
        float sum = 0f;
        float amplitude = FALLOFF;
        float total = 0f;
        for (int octave = 0; octave < OCTAVES; octave++) {
            sum += amplitude * valueNoise(x);
            total += amplitude;
            amplitude *= FALLOFF;
            x *= 2f;
        }
        return sum / total;
    }

    private static float valueNoise(float x) {
        int i = (int) Math.floor(x);
        float t = x - i;
        float a = VALUES[i & (SIZE - 1)];
        float b = VALUES[(i + 1) & (SIZE - 1)];
        float s = t * t * (3f - 2f * t);
        return a + (b - a) * s;
    }
}
