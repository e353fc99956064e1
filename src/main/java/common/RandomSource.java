package common;

import java.util.Random;

/**
 * Source of random numbers for RandomGenerator. next() is never negative.
 */
public class RandomSource {
	private final Random random;

	public RandomSource() {
		random = new Random();
	}

	public RandomSource(int seed) {
		random = new Random(seed);
	}

	/** A random value in 0..Long.MAX_VALUE. */
	public long next() {
		// The unsigned shift drops the sign bit, so the result is never negative.
		return random.nextLong() >>> 1;
	}
}
