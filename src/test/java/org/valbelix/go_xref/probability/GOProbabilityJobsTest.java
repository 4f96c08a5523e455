package org.valbelix.go_xref.probability;

import static org.junit.Assert.assertEquals;
import static org.valbelix.TestServer.run;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;

/**
 * The PofGO, Astral95 and process/component jobs, each started by a request to its action, on
 * isomerase activity (gene products 2 yeast, 3), generation of energy (2, 4) and vacuole (2, 4, 5),
 * and on the Astral95 rows of the test data.
 */
public class GOProbabilityJobsTest {

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
	}

	private static String rows(String sql) throws Exception {
		return TestDatabase.rows(sql).toString();
	}

	@Test
	public void astralPofGOThenGivenSFThenPseudocounts() throws Exception {
		// catalytic activity holds 2xyz and, through hydrolase activity, 1abc: 2 PDB entries under the
		// function root, 1 under the process root, though no entry is annotated to a root itself
		run("PofGO_Astral", "PofGO_Astral95");
		assertEquals("[GO:0003824|3|1.0|2|2, GO:0008152|1|1.0|1|1, GO:0016787|3|0.5|1|2]",
				rows("SELECT goAcc, aspect, ROUND(PofGO, 4), Ngo, Taspect FROM go_xref.PofGO_Astral95 ORDER BY goAcc"));
		run("PofGOGivenSF_Astral", "PofGOGivenSF_Astral95");
		assertEquals("[GO:0003824|1000|2|2|1.0, GO:0008152|2000|1|1|1.0, GO:0016787|1000|1|2|0.5]",
				rows("SELECT goAcc, sfID, Ngosf, Nsf, ROUND(PofGOGivenSF, 4) FROM go_xref.PofGOGivenSF_Astral95 ORDER BY goAcc"));
		// (Ngosf + 4 PofSF) / (Nsf + 4): (2 + 2) / 6 and (0 + 1) / 5 for catalytic activity
		run("PofGOGivenSF_Pseudocounts_Astral", "PofGOGivenSF_Pseudocounts_Astral95");
		assertEquals("[1000|2|0|0.6667, 2000|0|0|0.2]",
				rows("SELECT sfID, Ngosf, Nsf, ROUND(PofGOGivenSF, 4) FROM go_xref.PofGOGivenSF_Pseudocounts_Astral95 WHERE goAcc = 'GO:0003824' ORDER BY sfID"));
		assertEquals("[6]", rows("SELECT COUNT(*) FROM go_xref.PofGOGivenSF_Pseudocounts_Astral95"));
	}

	@Test
	public void probabilityOfGOThenProcessComponent() throws Exception {
		// binding counts gene product 6 and, through protein kinase activity, 5
		run("ProbabilityofGO", "PofGO");
		assertEquals("[GO:0005488|F|2, GO:0005773|C|3, GO:0006091|P|2, GO:0016853|F|2]",
				rows("SELECT acc, aspect, N FROM go_xref.PofGO WHERE acc IN ('GO:0005488', 'GO:0016853', 'GO:0006091', 'GO:0005773') ORDER BY acc"));
		assertEquals("[0]", rows("SELECT COUNT(*) FROM go_xref.PofGO WHERE acc IN ('all', 'GO:0005554', 'GO:0000005')"));
		// Npc 2 (gene products 2 and 4), Nc 3, Ppc = 0.3 * 2 / 3
		TestDatabase.update("UPDATE go_xref.PofGO SET P = 0.3 WHERE acc = 'GO:0006091'");
		run("ProbabilityofProcessComponent_20051013", "PofPC");
		assertEquals("[GO:0006091|GO:0005773|2|3|0.3|0.2]",
				rows("SELECT pAcc, cAcc, Npc, Nc, ROUND(Pp, 4), ROUND(Ppc, 4) FROM go_xref.PofPC WHERE cAcc = 'GO:0005773'"));
	}

	@Test
	public void functionGeneratorLeavesOutYeast() throws Exception {
		run("ProbabilityofFunctionGenerator", "goprobabilities_200409_noyeast");
		assertEquals("[1|7.784361E-7|F]", rows("SELECT geneProductCount, ROUND(fractionOfTotal, 13), aspect"
				+ " FROM go_xref.goprobabilities_200409_noyeast WHERE goAcc = 'GO:0016853'"));
	}

	@Test
	public void componentProcessCountsSharedGeneProducts() throws Exception {
		run("ProbabilityofComponentProcess", "process_component_probabilities_200409");
		assertEquals("[2|1.521028E-6]", rows("SELECT geneProductCount, ROUND(fractionOfTotal, 12) FROM go_xref.process_component_probabilities_200409"
				+ " WHERE pAcc = 'GO:0006091' AND cAcc = 'GO:0005773'"));
	}

	@Test
	public void componentProcessNoYeastLeavesOutYeast() throws Exception {
		run("ProbabilityofComponentProcessNoYeast", "process_component_probabilities_200409_noyeast");
		assertEquals("[1|7.784361E-7]", rows("SELECT geneProductCount, ROUND(fractionOfTotal, 13) FROM go_xref.process_component_probabilities_200409_noyeast"
				+ " WHERE pAcc = 'GO:0006091' AND cAcc = 'GO:0005773'"));
	}

}
