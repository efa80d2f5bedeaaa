// Stand-in for Minecraft's RandomSource: a random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return of(new Random());
    }

    private static RandomSource of(Random random) {
        return new RandomSource() {
            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }

            @Override
            public void setSeed(long seed) {
                random.setSeed(seed);
            }
        };
    }

    double nextDouble();

    int nextInt(int bound);

    double nextGaussian();

    void setSeed(long seed);
}
