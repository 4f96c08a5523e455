package org.valbelix.go_xref.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.valbelix.TestDatabase.rows;
import static org.valbelix.TestServer.run;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;
import org.valbelix.TestServer;

/**
 * The evaluation jobs, each started by a request to its action, on ORF YAL801W (SGD functions: protein kinase
 * activity, and transporter activity by IEA only) and YBR802C of the test data.
 */
public class EvaluationJobsTest {

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void evaluateFuncsScoresEachPredictionByItsBestBranchOverlap() throws Exception {
		String table = "go_xref.ProbabilityFunctionPredictions_Process_20060201_noyeast";
		TestDatabase.update("DELETE FROM " + table + " WHERE orfName = 'YAL801W'");
		TestDatabase.update("INSERT INTO " + table + " (orfName, fAcc, PofF) VALUES ('YAL801W', 'GO:0016301', 0.4),"
				+ " ('YAL801W', 'GO:0005215', 0.2), ('YAL801W', 'GO:0003674', 0.5), ('YAL801W', 'GO:0016787', 0.1), ('YAL801W', 'GO:0016787', 0.3)");
		TestDatabase.update("DELETE FROM go_xref.PofFEvaluation_SingleDomain_ProcessOnly_combined_20060201");
		run("EvaluateFuncs");
		// the SGD branches less the roots: {protein kinase, kinase, catalytic} and {protein kinase, kinase, binding};
		// kinase shares 2 of 3, hydrolase (under catalytic) 1 of 3, transporter none; the root is left out
		assertEquals(Arrays.asList("GO:0005215|0.2|0.0", "GO:0016301|0.4|0.6667", "GO:0016787|0.3|0.3333"),
				rows("SELECT fAcc, PofF, ROUND(maxFraction, 4) FROM go_xref.PofFEvaluation_SingleDomain_ProcessOnly_combined_20060201 WHERE orfName = 'YAL801W' ORDER BY fAcc"));
	}

	@Test
	public void evaluateProbabilityPredictionsCountsEachPofFBand() throws Exception {
		// PofF 1e-8 is below every band; 0.001 lies in (1e-4, 0.001] and reaches the cutoff
		assertEquals("1.0E-7\t0\t0\t\n1.0E-6\t0\t0\t\n1.0E-5\t0\t0\t\n1.0E-4\t1\t1\t\n0.001\t0\t0\t\n0.01\t2\t1\t\n0.1\t1\t1\t\nDone.\n\n",
				TestServer.printed("/EvaluateProbabilityPredictions.do?cutoff=0.5"));
	}

	@Test
	public void evaluateTopNthPickThenRemoveGeneralFunctions() throws Exception {
		// YBR802C hits at rank 1, YAL801W at rank 2
		String out = TestServer.printed("/EvaluateTopNthPick.do");
		assertTrue(out, out.startsWith("1\t1\t0.5\n2\t2\t1.0\n3\t2\t1.0\n") && out.endsWith("\n25\t2\t1.0\nDone.\n\n"));
		run("RemoveGeneralFunctions");
		assertEquals(Arrays.asList("GO:0005215", "GO:0016301"), rows("SELECT fAcc FROM go_xref.poffevaluation_gobackground_noyeast_20051028 ORDER BY fAcc"));
		assertEquals(Arrays.asList("GO:0005554"), rows("SELECT fAcc FROM go_xref.poffevaluation_sfbackground_noyeast_20051028"));
	}

	@Test
	public void topNPotBuilderCopiesEachORFsTenBestRows() throws Exception {
		TestDatabase.update("DELETE FROM go_xref.poffevaluation_top10_20051028");
		run("TopNPotBuilder");
		// YAL801W has PofF 0.01 to 0.11
		assertEquals(Arrays.asList("YAL801W|10|0.02", "YBR802C|1|0.5"),
				rows("SELECT orfName, COUNT(*), MIN(PofF) FROM go_xref.poffevaluation_top10_20051028 GROUP BY orfName ORDER BY orfName"));
	}

}
