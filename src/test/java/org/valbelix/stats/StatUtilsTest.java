package org.valbelix.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatUtilsTest {

	@Test
	public void pScoreIsTheHypergeometricUpperTail() {
		// 5 draws from 10 with 4 successes: P(X >= 3) = (C(4,3)C(6,2) + C(4,4)C(6,1)) / C(10,5) = 66/252
		assertEquals(66.0 / 252.0, StatUtils.PScore(3, 5, 4, 10), 1e-12);
		assertEquals(1.0, StatUtils.PScore(0, 5, 4, 10), 0);
		assertEquals(0.0, StatUtils.PScore(5, 5, 4, 10), 0);
		// 40 of 40 draws hit the 40 successes among 3000: about 8.7e-92, still above zero
		double tiny = StatUtils.PScore(40, 40, 40, 3000);
		assertTrue(tiny > 0 && tiny < 1e-60);
	}

}
