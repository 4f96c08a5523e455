package org.valbelix.www;

import static org.junit.Assert.assertEquals;
import static org.valbelix.TestDatabase.rows;
import static org.valbelix.TestServer.run;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;

/**
 * The gold-standard and unknown-ORF jobs, each started by a request to its action as a user does,
 * on the xref table of the test data: gold-standard ORF YIX901C (process metabolism, component
 * cytoplasm, function kinase activity) and unknown ORF YIX902W (process transport, component
 * nucleus). The files the code names by Windows paths are made in the working directory.
 */
public class GoldStandardJobsTest {

	private static final String DESKTOP = "C:\\Documents and Settings\\Administrator\\Desktop\\";
	private static final List<File> files = new ArrayList<File>();

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.buildXrefTable();
		// GO does not know GO:9999999, and YIX903W has no structure prediction file
		write(DESKTOP + "CURRENT UNKNOWN ORF ASSIGNMENTS.txt", "YIX902W\tP\tGO:0006810\tIDA\nYIX902W\tC\tGO:0005634\tIDA\nYIX902W\tP\tGO:9999999\tIDA\n"
				+ "YIX903W\tP\tGO:0006810\tIDA\nYIX903W\tC\tGO:0005634\tIDA\n");
	}

	@AfterClass
	public static void deleteFiles() {
		for (File file : files) file.delete();
	}

	private static File write(String name, String text) throws Exception {
		File file = new File(name);
		files.add(file);
		if (text != null) {
			FileWriter out = new FileWriter(file);
			out.write(text);
			out.close();
		}
		return file;
	}

	@Test
	public void runGoldStandardThenEvaluateItsPredictions() throws Exception {
		write(DESKTOP + "GO_XREF PROJECT\\GOLD_STANDARD_200409.txt", "YIX901C\n");
		// an annotation to a process that GO does not know is left out
		TestDatabase.update("INSERT INTO sgd_static_200409.tblGOAnnotation VALUES ('YIX901C',9999999,'P','IDA','made-up process')");
		try {
			run("RunGoldStandardAction", "gold_standard_yeast_200409_noyeast_onlyconfident");
		} finally {
			TestDatabase.update("DELETE FROM sgd_static_200409.tblGOAnnotation WHERE GOID = 9999999");
		}
		// metabolism and cytoplasm: genes 4, 5 and 6 of 9; catalytic activity on 2 of them and on 2
		// genes in all: C(2,2) C(7,1) / C(9,3) = 7/84
		assertEquals(Arrays.asList("GO:0003674|1.0", "GO:0003824|0.083333", "GO:0004672|0.333333", "GO:0005488|0.083333", "GO:0016301|0.333333"),
				rows("SELECT fAccPred, ROUND(pscore, 6) FROM go_xref.gold_standard_yeast_200409_noyeast_onlyconfident WHERE orfName = 'YIX901C' AND pAcc = 'GO:0008152' AND cAcc = 'GO:0005737' ORDER BY fAccPred"));
		assertEquals(Arrays.asList("5"), rows("SELECT COUNT(*) FROM go_xref.gold_standard_yeast_200409_noyeast_onlyconfident"));

		run("EvaluateGoldStandardAction", "gold_standard_test_200409_noyeast_onlyconfident");
		// distances to kinase activity, the only confident function
		assertEquals(Arrays.asList("GO:0003674|1.0|2", "GO:0003824|0.083333|1", "GO:0004672|0.333333|1", "GO:0005488|0.083333|1", "GO:0016301|0.333333|0"),
				rows("SELECT fAccPred, ROUND(pscore, 6), distance FROM go_xref.gold_standard_test_200409_noyeast_onlyconfident WHERE orfName = 'YIX901C' ORDER BY fAccPred"));

		run("EvaluateTripletsUsingBranches", "triplets_noyeast_usingbranches");
		// kinase activity's branches without the roots: {kinase, catalytic activity}, {kinase, binding}
		assertEquals(Arrays.asList("GO:0003824|0.083333|0.5", "GO:0004672|0.333333|1.0", "GO:0005488|0.083333|0.5", "GO:0016301|0.333333|1.0"),
				rows("SELECT fAccPred, ROUND(pscore, 6), maxFraction FROM go_xref.triplets_noyeast_usingbranches WHERE orfName = 'YIX901C' ORDER BY fAccPred"));
	}

	@Test
	public void runUnknownORFsGO() throws Exception {
		TestDatabase.update("DELETE FROM go_xref.unknown_orf_go_predictions WHERE orfName IN ('YIX902W', 'YIX903W')");
		run("RunUnknownORFsGO");
		// transport and nucleus: the 6 genes 7 to 12 of 9, all transporters: C(6,6) C(3,0) / C(9,6) = 1/84;
		// ion transporters 7, 8, 10, 11: C(6,4) / C(9,4) = 15/126; cation transporters 7, 11: C(6,2) / C(9,2) = 15/36
		assertEquals(Arrays.asList("GO:0006810|GO:0005634|GO:0000201|0.119048", "GO:0006810|GO:0005634|GO:0000202|0.416667",
				"GO:0006810|GO:0005634|GO:0003674|1.0", "GO:0006810|GO:0005634|GO:0005215|0.011905"),
				rows("SELECT pAcc, cAcc, fAccPred, ROUND(pscore, 6) FROM go_xref.unknown_orf_go_predictions WHERE orfName = 'YIX902W' ORDER BY fAccPred"));
	}

	@Test
	public void predictAllFunctionsWritesTheFunctionsFoundBothWays() throws Exception {
		write(DESKTOP + "larsLists\\YIX902W.list", "GO:0005215\t0.9\n\n");
		File out = write(DESKTOP + "predictions.txt", null);
		run("PredictAllFunctionsAction");
		// from structure: transporter activity and its parents molecular_function and all
		assertEquals("-----\nGot 2 ORFs.\n-----\nORF: YIX902W\nProcess: GO:0006810 (transport)\nComponent: GO:0005634 (nucleus)\n"
				+ "Found 4 functions from GO.\nFound 3 functions from Structure.\nFound 2 functions in BOTH.\n"
				+ "GO:0005215 (transporter activity): 1.19E-2\nGO:0003674 (molecular_function): 1E0\n-----\n",
				new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	@Test
	public void parseLarsUnknownORFFilesLoadsTheFiveFieldLines() throws Exception {
		write(DESKTOP + "GO_XREF PROJECT\\StrucUnknownPreds\\uchar\\YIX902W.list", "abi\t12345\tGO:0016787\t0.5\t0.001\nabi\t12345\n");
		run("ParseLarsUnknownORFFiles", "UnknownORFFuncFromStruc");
		assertEquals(Arrays.asList("YIX902W|GO:0016787|12345|0.001|0.5|abi"),
				rows("SELECT orfName, predFuncAcc, scopID, scopPscore, larsConfidence, method FROM go_xref.UnknownORFFuncFromStruc"));
	}

	@Test
	public void printGoldStandardFunctionsWritesTheConfidentFunctions() throws Exception {
		File out = write("/tmp/sgd_200409_confident_functions.txt", null);
		run("PrintGoldStandardFunctions");
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(out.toPath())) if (line.startsWith("YIX901C")) lines.add(line);
		assertEquals(Arrays.asList("YIX901C\tGO:0016301"), lines);
	}

}
