package org.valbelix.stats;

import org.apache.commons.math3.distribution.HypergeometricDistribution;

public class StatUtils {

	private StatUtils() {
		
	}

	/**
	 * The hypergeometric upper tail P(X >= i): the chance of i or more hits when a items are drawn
	 * from t, of which b are successes. Smaller means more over-represented. i of 0 or less gives
	 * 1, and i above min(a, b) gives 0.
	 */
	public static double PScore(int i, int a, int b, int t) {
		if (i <= 0 || t <= 0) {
			return 1.0;
		}
		if (i > Math.min(a, b)) {
			return 0.0;
		}
		HypergeometricDistribution dist = new HypergeometricDistribution(null, t, b, a);
		return dist.upperCumulativeProbability(i);
	}

}
