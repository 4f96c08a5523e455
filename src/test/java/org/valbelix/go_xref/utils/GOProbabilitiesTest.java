package org.valbelix.go_xref.utils;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;
import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;

/**
 * The pseudocount rule of the no-yeast lookups, in the cases the prediction jobs write no row for:
 * a count with no P(F), no count for the pair, and neither.
 */
public class GOProbabilitiesTest {

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
	}

	private static GONode node(String acc) throws Exception {
		return GOCache.getInstance().getGONode(acc);
	}

	@Test
	public void pseudocountsCountWithoutAPriorAndGiveZeroWithNeither() throws Exception {
		GONode hydrolase = node("GO:0016787"), catalytic = node("GO:0003824"), ionTransporter = node("GO:0000201");
		GONode transport = node("GO:0000211"), membrane = node("GO:0000221");
		// hydrolase activity has counts but no P(F): 1 / (6 + 4) and 1 / (3 + 4)
		assertEquals(0.1, GOProbabilities.getPofFGivenGO(hydrolase, transport, GOProbabilities.EXCLUDE_YEAST), 1e-12);
		assertEquals(1.0 / 7, GOProbabilities.getPofFGivenPC_NoYeast(transport, membrane, hydrolase), 1e-12);
		// no counts for proteolysis with cytosol: 4 * 0.1 / (0 + 4)
		assertEquals(0.1, GOProbabilities.getPofFGivenPC_NoYeast(node("GO:0006508"), node("GO:0005829"), ionTransporter), 1e-12);
		assertEquals(0.0, GOProbabilities.getPofFGivenGO(catalytic, transport, GOProbabilities.EXCLUDE_YEAST), 0);
		assertEquals(0.0, GOProbabilities.getPofFGivenPC_NoYeast(transport, membrane, catalytic), 0);
	}

}
