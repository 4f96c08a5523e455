package org.valbelix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;
import org.valbelix.TestServer;

/**
 * The evaluation jobs, each started by a request to its action as a user does. ORF YKL500W has the
 * confident SGD functions GO:0016787 (hydrolase, under GO:0003824) and GO:0005488 (binding); its
 * IEA, "unknown" and process annotations do not count. YKL501C has GO:0005215.
 */
public class EvaluationActionsTest {

	private static final String PROJECT = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\";

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
		dropOrfs();
		TestDatabase.update("INSERT INTO sgd_static_200409.tblGOAnnotation VALUES ('YKL500W',16787,'F','IDA','hydrolase activity'),"
				+ "('YKL500W',5488,'F','IMP','binding'),('YKL500W',16301,'F','IEA','kinase activity'),"
				+ "('YKL500W',5554,'F','IDA','molecular_function unknown'),('YKL500W',8152,'P','IDA','metabolism'),"
				+ "('YKL501C',5215,'F','IDA','transporter activity')");
		TestDatabase.update("INSERT INTO sgd_static_200409.tblFeature VALUES ('YKL500W'),('YKL501C')");
	}

	@AfterClass
	public static void dropOrfs() throws Exception {
		TestDatabase.update("DELETE FROM sgd_static_200409.tblGOAnnotation WHERE featureName LIKE 'YKL50%'");
		TestDatabase.update("DELETE FROM sgd_static_200409.tblFeature WHERE name LIKE 'YKL50%'");
	}

	/**
	 * Writes each file (a name, then its text) in the working directory, runs the action on an
	 * emptied output table and deletes the files again.
	 */
	private static void run(String action, String table, String... files) throws Exception {
		try {
			for (int i = 0; i < files.length; i += 2) {
				Writer out = new FileWriter(files[i]);
				out.write(files[i + 1]);
				out.close();
			}
			TestServer.run(action, table);
		} finally {
			for (int i = 0; i < files.length; i += 2) new File(files[i]).delete();
		}
	}

	/**
	 * Replaces the rows of the table, given with its column list.
	 */
	private static void fill(String table, String values) throws Exception {
		TestDatabase.update("DELETE FROM go_xref." + table.substring(0, table.indexOf(' ')));
		TestDatabase.update("INSERT INTO go_xref." + table + " VALUES " + values);
	}

	private static void assertPrinted(String action, String... lines) throws Exception {
		String printed = "\n" + TestServer.printed("/" + action + ".do");
		for (String line : lines) assertTrue(line + " in " + printed, printed.contains("\n" + line + "\n"));
	}

	@Test
	public void larsPredictionsGiveOneRowPerGoldFunctionAndLine() throws Exception {
		run("EvaluateLarsPredictions", "FuncFromStruc", PROJECT + "GOLD_STANDARD_200409.txt", "YKL500W\nYKL501C\n",
				PROJECT + "LarsPreds.20050420\\list\\YKL500W.list",
				"abi\t12345\tGO:0003824\t0.5\t0.001\nseq\t7\tGO:0004672\t0.9\npcons\t8\tGO:0016301\t0.7\t0.02\n");
		// GO:0003824 is the parent of GO:0016787 and 2 from GO:0005488 (through molecular_function);
		// GO:0016301 is a child of both GO:0003824 and GO:0005488.
		assertEquals(Arrays.asList("YKL500W|GO:0003824|12345|0.001|0.5|GO:0005488|2|abi",
				"YKL500W|GO:0003824|12345|0.001|0.5|GO:0016787|1|abi", "YKL500W|GO:0016301|8|0.02|0.7|GO:0005488|1|pcons",
				"YKL500W|GO:0016301|8|0.02|0.7|GO:0016787|2|pcons"),
				TestDatabase.rows("SELECT orfName, predFuncAcc, scopID, scopPscore, larsConfidence, SGDFunc, distance, method"
						+ " FROM go_xref.funcfromstruc ORDER BY predFuncAcc, SGDFunc"));
	}

	@Test
	public void larsPredictionsNewKeepTheFirstNonAbiLineOfEachTerm() throws Exception {
		run("EvaluateLarsPredictionsNew", "funcfromstruc_noabi", PROJECT + "LarsPreds.20050506\\list\\YKL500W.list",
				"seq\t1\tGO:0004672\t0.5\t0.001\nabi\t2\tGO:0016787\t0.2\t0.01\npcons\t3\tGO:0016301\t1.5\t0.01\n"
				+ "pcons\t4\tGO:0016301\t0.7\t0.02\nseq\t5\tGO:0004672\t0.1\t0.5\n");
		// GO:0004672 is 2 from GO:0005488 (through GO:0016301) and 3 from GO:0016787.
		assertEquals(Arrays.asList("YKL500W|GO:0004672|0.001|0.5|2|seq", "YKL500W|GO:0016301|0.02|0.7|1|pcons"),
				TestDatabase.rows("SELECT orfName, predFuncAcc, scopPscore, larsConfidence, distance, method"
						+ " FROM go_xref.funcfromstruc_noabi ORDER BY predFuncAcc"));
	}

	@Test
	public void larsPredictionsUsingBranchesScoreAbiLinesByBranchOverlap() throws Exception {
		run("EvaluateLarsPredictionsUsingBranches", "funcfromstruc_branches_onlyabipreds_good",
				PROJECT + "LarsPredsAbi.20050520\\list\\YKL500W.list", "abi\t1\tGO:0003824\t0.5\t0.001\nabi\t2\tGO:0004672\t0.6\t0.002\n"
				+ "abi\t3\tGO:0005215\t0.7\t0.003\nseq\t4\tGO:0016787\t0.1\t0.1\nabi\t5\tGO:0003674\t0.1\t0.1\n");
		// Gold branches without the roots: {GO:0016787, GO:0003824} and {GO:0005488}. GO:0003824
		// covers half of the first; GO:0004672's branch through GO:0005488 covers all of the second.
		assertEquals(Arrays.asList("YKL500W|GO:0003824|0.001|0.5|0.5|abi", "YKL500W|GO:0004672|0.002|0.6|1.0|abi",
				"YKL500W|GO:0005215|0.003|0.7|0.0|abi"),
				TestDatabase.rows("SELECT orfName, predFuncAcc, scopPscore, larsConfidence, maxFraction, method"
						+ " FROM go_xref.funcfromstruc_branches_onlyabipreds_good ORDER BY predFuncAcc"));
	}

	private static void doublets() throws Exception {
		fill("doublet_pscores_noyeast_onlyconfident (orfName, fAccPred, pAcc, cAcc, pscore)",
				"('YKL500W','GO:0003824',NULL,'GO:0005737',0.01),('YKL500W','GO:0003824',NULL,'GO:0005634',0.005),"
				+ "('YKL500W','GO:0003824','GO:0008152',NULL,0.002),('YKL500W','GO:0005215',NULL,'GO:0005737',0.05),"
				+ "('YKL500W','GO:0016301','GO:0008152',NULL,0.02),('YKL500W','GO:0016301','GO:0006810',NULL,0.008),"
				+ "('YKL500W','GO:0003674','GO:0008152',NULL,0.1)");
	}

	@Test
	public void doubletsTakeTheComponentRowsLowestPscoreAndDistance() throws Exception {
		doublets();
		run("EvaluateDoubletsAction", "doublet_distances_noyeast_component");
		// GO:0005215 is 2 from GO:0005488 and 3 from GO:0016787.
		assertEquals(Arrays.asList("YKL500W|GO:0003824|0.005|1", "YKL500W|GO:0005215|0.05|2"),
				TestDatabase.rows("SELECT orfName, fAccPred, pscore, distance FROM go_xref.doublet_distances_noyeast_component ORDER BY fAccPred"));
	}

	@Test
	public void doubletsUsingBranchesTakeTheProcessRowsButNotTheRoot() throws Exception {
		doublets();
		run("EvaluateDoubletsUsingBranches", "doublet_process_usingbranches");
		assertEquals(Arrays.asList("YKL500W|GO:0003824|0.002|0.5", "YKL500W|GO:0016301|0.008|1.0"),
				TestDatabase.rows("SELECT orfName, fAccPred, pscore, maxFraction FROM go_xref.doublet_process_usingbranches ORDER BY fAccPred"));
	}

	/**
	 * YKL500W's structure predictions (predFuncAcc, SGDFunc, distance, larsConfidence, scopPscore)
	 * and GO-xref predictions (fAccPred, SGDFunc, pscore, distance); YKL501C has one of each, a hit.
	 */
	private static void structurePredictions() throws Exception {
		String rows = "('YKL500W','GO:0005215','GO:0016787',3,0.1,0.01),('YKL500W','GO:0003824','GO:0016787',1,0.2,0.01),"
				+ "('YKL500W','GO:0003674','GO:0016787',2,0.05,0.01),('YKL501C','GO:0005215','GO:0005215',0,0.3,0.02)";
		String columns = " (orfName, predFuncAcc, SGDFunc, distance, larsConfidence, scopPscore)";
		fill("funcfromstruc" + columns, rows);
		// The first row has no GO-xref partner: the join leaves it out.
		fill("funcfromstrucabinitio" + columns, "('YKL500W','GO:0016301','GO:0016787',0,0.01,0.01)," + rows);
		fill("gold_standard_test_200409_noyeast (orfName, fAccPred, SGDFunc, pscore, distance)",
				"('YKL500W','GO:0005215','GO:0016787',0.5,3),('YKL500W','GO:0003824','GO:0016787',0.1,1),"
				+ "('YKL500W','GO:0003674','GO:0016787',0.01,2),('YKL501C','GO:0005215','GO:0005215',0.2,0)");
	}

	@Test
	public void predictionsHitCurveRanksByConfidenceOverAFixedTotal() throws Exception {
		structurePredictions();
		// By larsConfidence YKL500W's distances come 2, 3, 1: a hit from the third.
		assertPrinted("EvaluatePredictionsAction", "1\t1\t" + 1 / 2407.0, "2\t1\t" + 1 / 2407.0, "3\t2\t" + 2 / 2407.0,
				"100\t2\t" + 2 / 2407.0);
	}

	@Test
	public void combinedPredictionsHitCurveUsesTheJoinedRows() throws Exception {
		structurePredictions();
		assertPrinted("EvaluateCombinedPredictionsAction", "Total size: 2", "1\t1\t0.5", "2\t1\t0.5", "3\t2\t1.0", "100\t2\t1.0");
	}

	@Test
	public void combinedRanksHitCurveRanksByPscoreTimesConfidence() throws Exception {
		structurePredictions();
		// YKL500W: 0.01*0.05 (distance 2), 0.1*0.2 (1), 0.5*0.1 (3): a hit from the second.
		assertPrinted("EvaluateCombinedRanks", "1\t1\t0.5", "2\t2\t1.0", "100\t2\t1.0");
	}

	@Test
	public void combinedRanksOldCountsTermsInBothTopLists() throws Exception {
		structurePredictions();
		// Top 1: YKL500W GO:0005215 against GO:0003824, none shared; YKL501C GO:0005215 shared, a hit.
		// Top 2 and more: YKL500W shares GO:0005215 (distance 3) and GO:0003824 (1).
		assertPrinted("EvaluateCombinedRanksActionOld", "1\t1\t1\t1.0", "2\t3\t2\t" + 2 / 3.0, "10\t3\t2\t" + 2 / 3.0);
	}

	@Test
	public void combinedRankScoresHitCurveCountsOrfsWithADistanceOfOneOrLess() throws Exception {
		fill("combinedranksabionlypreds_top2bottom (orfName, larsRank, goRank, distance, predFuncAcc, method)",
				"('YKL500W',1,1,1,'GO:0003824',0),('YKL501C',1,1,2,'GO:0005215',0),('YKL501C',2,2,3,'GO:0016301',0)");
		assertPrinted("EvaluatecombinedRankScores", "1\t1\t0.5", "100\t1\t0.5");
	}

	@Test
	public void combinedRankScoresWithBranchesRankByGoRankCubedTimesLarsRank() throws Exception {
		fill("combinedranks_newabi_componentdoublets (orfName, larsRank, goRank, maxFraction, predFuncAcc, method)",
				"('YKL500W',2,1,0.2,'GO:0003824',0),('YKL500W',1,2,0.75,'GO:0005215',0),('YKL500W',5,1,0.4,'GO:0016301',0),"
				+ "('YKL501C',1,1,0.5,'GO:0005215',0)");
		// YKL500W's keys 2, 5, 8 give 0.2, 0.4, 0.75: a hit (>= 0.5) from the third.
		assertPrinted("EvaluatecombinedRankScoresWithBranches", "1\t1\t0.5", "2\t1\t0.5", "3\t2\t1.0", "100\t2\t1.0");
	}

}
