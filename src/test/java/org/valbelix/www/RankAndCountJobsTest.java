package org.valbelix.www;

import static org.junit.Assert.assertEquals;
import static org.valbelix.TestDatabase.rows;
import static org.valbelix.TestServer.run;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;

/**
 * The count, doublet p-score and rank-building jobs of www/go_xref, each started by a request to its
 * action, on ORF YAL801W (confident SGD functions) and YBR802C (unknown) of the test data. Inputs that
 * other jobs fill are put in here; only these ORFs' rows are cleared, as other jobs read the same tables.
 */
public class RankAndCountJobsTest {

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
	}

	private static void clear(String... tables) throws Exception {
		for (String table : tables) TestDatabase.update("DELETE FROM go_xref." + table + " WHERE orfName IN ('YAL801W', 'YBR802C')");
	}

	private static void insert(String table, String rows) throws Exception {
		TestDatabase.update("INSERT INTO go_xref." + table + " VALUES " + rows);
	}

	@Test
	public void calculateNofGOCountsTheGenesOfEachTermAndItsChildren() throws Exception {
		TestDatabase.update("DELETE FROM go_xref.Ngo");
		run("CalculateNofGO_20060131");
		// catalytic activity: genes 1-4, gene 5 through protein kinase; cytoplasm: gene 1 has only IEA;
		// cytosol has none; 'all' is no aspect
		assertEquals(Arrays.asList("GO:0003824|5", "GO:0005737|4", "GO:0005829|0"),
				rows("SELECT goAcc, N FROM go_xref.Ngo WHERE goAcc IN ('GO:0003824', 'GO:0005737', 'GO:0005829', 'all') ORDER BY goAcc"));
	}

	@Test
	public void calculateNofFGOCountsGenesSharedByAFunctionAndAProcessOrComponent() throws Exception {
		TestDatabase.update("DELETE FROM go_xref.nfgo");
		run("CalculateNofFGO_20060131");
		// only short-spelled terms count; cytosol shares no gene, so no row
		assertEquals(Arrays.asList("GO:0006508|1|hydrolase activity|proteolysis"),
				rows("SELECT goAcc, N, fName, goName FROM go_xref.nfgo WHERE fAcc = 'GO:0016787'"));
	}

	@Test
	public void calcuatePValuesForDoubletORFsScoresTheFunctionsOfEachProcessAndComponent() throws Exception {
		String f = "'GO:0003674'";
		TestDatabase.doublets("(" + f + ", 'GO:0008150', NULL, 10), ('GO:0005215', 'GO:0008150', NULL, 6), (" + f + ", 'GO:0006810', NULL, 4),"
				+ " ('GO:0005215', 'GO:0006810', NULL, 3), (" + f + ", NULL, 'GO:0005575', 8), ('GO:0016301', NULL, 'GO:0005575', 2),"
				+ " (" + f + ", NULL, 'GO:0005737', 5), ('GO:0016301', NULL, 'GO:0005737', 2)");
		clear("doublet_pscores_noyeast_onlyconfident");
		run("CalcuatePValuesForDoubletORFs");
		// PScore(3,4,6,10) = (C(6,3)C(4,1) + C(6,4)) / C(10,4) = 95/210; PScore(2,5,2,8) = C(6,3) / C(8,5) = 20/56;
		// metabolism has no doublets
		assertEquals(Arrays.asList("GO:0003674|GO:0006810|null|1.0", "GO:0005215|GO:0006810|null|0.452381",
				"GO:0003674|null|GO:0005737|1.0", "GO:0016301|null|GO:0005737|0.357143"),
				rows("SELECT fAccPred, pAcc, cAcc, ROUND(pscore, 6) FROM go_xref.doublet_pscores_noyeast_onlyconfident WHERE orfName = 'YAL801W' ORDER BY cAcc, fAccPred"));
	}

	@Test
	public void buildLarsUnknownPredictionsThenCombinedUnknownORFRanks() throws Exception {
		clear("unknown_orf_go_predictions", "funcfromstruc_unknown_20050524", "unknownORFCombinedRanks");
		insert("unknown_orf_go_predictions", "('YBR802C', 'GO:0006810', 'GO:0005634', 'GO:0005488', 0.001), ('YBR802C', 'GO:0006810', 'GO:0005634', 'GO:0016301', 0.01)");
		File list = new File("C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\LarsPreds.20050506\\list\\YBR802C.list");
		FileWriter out = new FileWriter(list);
		// a repeat, the root, a confidence over 1 and a line of four fields are left out
		out.write("abi\t1\tGO:0016301\t0.1\t0.01\npcons\t2\tGO:0016301\t0.2\t0.02\nabi\t1\tGO:0003674\t0.1\t0.1\n"
				+ "abi\t1\tGO:0005215\t1.5\t0.1\norfeus\t3\tGO:0004672\t0.3\t0.001\nx\tGO:0005488\t0.1\t0.1\n");
		out.close();
		try {
			run("BuildLarsUnknownPredictions");
		} finally {
			list.delete();
		}
		assertEquals(Arrays.asList("GO:0004672|0.001|0.3|orfeus", "GO:0016301|0.01|0.1|abi"),
				rows("SELECT predFuncAcc, scopPscore, larsConfidence, method FROM go_xref.funcfromstruc_unknown_20050524 WHERE orfName = 'YBR802C' ORDER BY predFuncAcc"));
		run("BuildCombinedUnknownORFRankScores");
		assertEquals(Arrays.asList("GO:0004672|2|9999|19998", "GO:0005488|9999|1|9999", "GO:0016301|1|2|2"),
				rows("SELECT predFuncAcc, larsRank, goRank, rankProduct FROM go_xref.unknownORFCombinedRanks WHERE orfName = 'YBR802C' ORDER BY predFuncAcc"));
	}

	@Test
	public void buildCombinedRankScoresRanksAbiAndGoldStandardPredictions() throws Exception {
		clear("funcfromstruc", "gold_standard_test_200409_noyeast", "combinedRanksOnlyAbi");
		TestDatabase.update("INSERT INTO go_xref.funcfromstruc (orfName, predFuncAcc, distance, larsConfidence, scopPscore, method) VALUES"
				+ " ('YAL801W', 'GO:0016301', 2, 0.1, 0.01, 'abi'), ('YAL801W', 'GO:0005488', 1, 0.2, 0.01, 'abi'),"
				+ " ('YAL801W', 'GO:0016301', 5, 0.3, 0.01, 'abi'), ('YAL801W', 'GO:0005215', 0, 0.05, 0.01, 'pcons')");
		TestDatabase.update("INSERT INTO go_xref.gold_standard_test_200409_noyeast (orfName, fAccPred, distance, pscore) VALUES"
				+ " ('YAL801W', 'GO:0005488', 1, 0.001), ('YAL801W', 'GO:0004672', 3, 0.01), ('YAL801W', 'GO:0005488', 0, 0.05)");
		run("BuildCombinedRankScores");
		// the pcons row takes no rank; distances are the least in the GO table, else in the structure table
		assertEquals(Arrays.asList("GO:0004672|-1|2|3", "GO:0005488|2|1|0", "GO:0016301|1|-1|2"),
				rows("SELECT predFuncAcc, larsRank, goRank, distance FROM go_xref.combinedRanksOnlyAbi WHERE orfName = 'YAL801W' ORDER BY predFuncAcc"));
	}

	@Test
	public void buildCombinedRankScoresForAbInitioTiesOnConfidenceAndDepth() throws Exception {
		clear("combinedranksabionlypreds_top2bottom");
		run("BuildCombinedRankScoresForAbInitio");
		// binding and transporter are both at 0.1 and one below the root, kinase two below; the root is left out
		assertEquals(Arrays.asList("GO:0004672|-1|1|2|-1", "GO:0005215|1|-1|0|3", "GO:0005488|1|-1|1|0",
				"GO:0016301|2|1|1|2", "GO:0016787|-1|2|3|-1"),
				rows("SELECT predFuncAcc, larsRank, goRank, distance, method FROM go_xref.combinedranksabionlypreds_top2bottom WHERE orfName = 'YAL801W' ORDER BY predFuncAcc"));
	}

	@Test
	public void buildCombinedRankScoresUsingBranchesKeepsMaxFraction() throws Exception {
		clear("funcfromstruc_branches_onlyabipreds_good", "combinedranks_newabi_componentdoublets");
		insert("funcfromstruc_branches_onlyabipreds_good", "('YAL801W', 'GO:0016301', 0.01, 0.1, 0.5, 'abi'),"
				+ " ('YAL801W', 'GO:0005488', 0.01, 0.2, 1, 'orfeus'), ('YAL801W', 'GO:0016301', 0.01, 0.3, 0.5, 'pcons')");
		run("BuildCombinedRankScoresUsingBranches");
		assertEquals(Arrays.asList("GO:0005215|-1|2|0.0|-1", "GO:0005488|2|1|1.0|3", "GO:0016301|1|-1|0.5|0"),
				rows("SELECT predFuncAcc, larsRank, goRank, maxFraction, method FROM go_xref.combinedranks_newabi_componentdoublets WHERE orfName = 'YAL801W' ORDER BY predFuncAcc"));
	}

	@Test
	public void buildCombinedRankScoresWithTiesRanksOnConfidenceOnly() throws Exception {
		clear("doublet_distances_noyeast_component", "combinedranks_abipreds_withcomponentdoublets");
		insert("doublet_distances_noyeast_component", "('YAL801W', 'GO:0016301', 0.02, 1), ('YAL801W', 'GO:0005554', 0.03, 4)");
		run("BuildCombinedRankScoresWithTies");
		assertEquals(Arrays.asList("GO:0003674|1|-1|0|0", "GO:0005215|2|-1|0|3", "GO:0005488|2|-1|1|0",
				"GO:0005554|-1|2|4|-1", "GO:0016301|2|1|1|2"),
				rows("SELECT predFuncAcc, larsRank, goRank, distance, method FROM go_xref.combinedranks_abipreds_withcomponentdoublets WHERE orfName = 'YAL801W' ORDER BY predFuncAcc"));
	}

}
