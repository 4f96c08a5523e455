/*
 * Starts each function-probability job by its action name and reads back the rows it wrote,
 * compared as pipe-joined strings. The no-yeast jobs count genes 7 to 11 and the all-species job
 * also counts gene 200, which is why P and C have 3 genes in some tests and 4 in others. Tests
 * whose job reads tables that other jobs fill first replace those tables through given. The same
 * inputs are repeated in each such test, so the tests can run in any order. Values are rounded in
 * SQL so that the expected strings stay short.
 */
package org.valbelix.go_xref.probability;

import static org.junit.Assert.assertEquals;
import static org.valbelix.TestDatabase.rows;
import static org.valbelix.TestServer.run;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;

/**
 * The function probability jobs, each started by a request to its action as a user does. In the
 * test data the non-yeast genes with ion transport (P) and nuclear membrane (C) are 7, 8 and 9;
 * ion transporter activity (F, GO:0000201) is on 8 and 10 and, through its child cation
 * transporter activity (GO:0000202), on 7 and 11; the yeast gene 200 has 201, P and C.
 */
public class FunctionProbabilityJobsTest {

	/**
	 * The fAcc, cAcc and pAcc columns of a prediction row, joined the way TestDatabase.rows joins
	 * them: the function, then nuclear membrane and ion transport.
	 */
	private static final String ION = "GO:0000201|GO:0000221|GO:0000211|";
	/**
	 * The same columns as ION, with cation transporter activity as the function.
	 */
	private static final String CATION = "GO:0000202|GO:0000221|GO:0000211|";

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
	}

	/**
	 * Replaces the rows of a table that another job fills.
	 */
	private static void given(String table, String values) throws Exception {
		// The delete comes first, so the job sees exactly these rows. values is a raw SQL VALUES
		// list in the table's own column order.
		TestDatabase.update("DELETE FROM go_xref." + table);
		TestDatabase.update("INSERT INTO go_xref." + table + " VALUES " + values);
	}

	@Test
	public void componentProcessGivenFunctionCountsWithoutAccessions() throws Exception {
		// Both rows come back with a null fAcc, so the ORDER BY on nPLF is what tells them apart:
		// 1 of 3 is 0.3333 and 2 of 3 is 0.6667.
		run("ProbabilityofComponentProcessGivenFunction", "PofFGivenPL");
		// P and C on 7, 8, 9 (not the yeast 200); 201 also on 7 and 8, 202 on 7
		assertEquals(Arrays.asList("null|3|1|0.3333", "null|3|2|0.6667"), rows("SELECT fAcc, nPL, nPLF, ROUND(pFGivenPL, 4) FROM go_xref.PofFGivenPL ORDER BY nPLF"));
	}

	@Test
	public void componentProcessGivenFunctionNoYeast() throws Exception {
		// fractionOfTotal is geneProductCount over the function's gene count: 2 of 4 for 201 and 1
		// of 2 for 202 both give 0.5.
		run("ProbabilityofComponentProcessGivenFunctionNoYeast", "processcomponent_givenfunction_200409_noyeast");
		// 201's genes 7, 8, 10, 11, of which 7 and 8 have P and C; 202's genes 7 and 11
		assertEquals(Arrays.asList("GO:0000201|2|0.5", "GO:0000202|1|0.5"), rows("SELECT fAcc, geneProductCount, fractionOfTotal"
				+ " FROM go_xref.processcomponent_givenfunction_200409_noyeast WHERE pAcc = 'GO:0000211' AND cAcc = 'GO:0000221' ORDER BY fAcc"));
	}

	@Test
	public void functionGivenProcessComponent() throws Exception {
		// Here the ratio is taken over the 3 genes with P and C: 201 on two of them gives 0.6667,
		// and 202 on one gives 0.3333.
		run("ProbabilityofFunctionGivenProcessComponent", "PofFGivenPL");
		assertEquals(Arrays.asList("GO:0000201|3|2|0.6667", "GO:0000202|3|1|0.3333"), rows("SELECT fAcc, nPL, nPLF, ROUND(pFGivenPL, 4)"
				+ " FROM go_xref.PofFGivenPL WHERE pAcc = 'GO:0000211' AND cAcc = 'GO:0000221' ORDER BY fAcc"));
	}

	@Test
	public void functionGOBackgroundThenNormalize() throws Exception {
		given("AllFunctionsForSuperfamilies", "(250,'GO:0000201',2,0.5),(250,'GO:0000202',1,0.25),(260,'GO:0000202',3,0.75),(250,'GO:0005215',1,0.5)");
		given("PofSuperfamily", "(250,4,0.2),(260,5,0.25)");
		given("PofFunctionGivenSuperfamily", "(250,'GO:0000201',0.01,0.4,40),(250,'GO:0000202',0.02,0.2,10),(260,'GO:0000202',0.02,0.6,30)");
		// The prior P(F) values 0.01 and 0.02 are the first factors of the products in the comment
		// below.
		given("goprobabilities_200409_noyeast", "('GO:0000201',1,0.01,'F'),('GO:0000202',2,0.02,'F'),('GO:0005215',5,0.05,'F')");
		// P(P,C) = 0.05 is the divisor of every GO background term.
		given("process_component_probabilities_200409_noyeast", "('GO:0000211','GO:0000221',5,0.05)");
		// P(P,C given F) = 0.5 for each function, the second factor of those products.
		given("processcomponent_givenfunction_200409_noyeast", "('GO:0000201','GO:0000211','GO:0000221',2,0.5),"
				+ "('GO:0000202','GO:0000211','GO:0000221',1,0.5),('GO:0005215','GO:0000211','GO:0000221',1,0.5)");
		run("ProbabilityofFunctionGOBackground", "ProbabilityFunctionPredictions_with_background_NoYeast_NoGeneral");
		// 201: 0.01 * 0.5 / 0.05 * (0.8 * 0.5 / 0.2); SF background 0.8 * 0.4 / 0.2
		// 202: 0.02 * 0.5 / 0.05 * (0.8 * 0.25 / 0.2 + 0.5 * 0.75 / 0.25); 0.8 * 0.2 / 0.2 + 0.5 * 0.6 / 0.25
		// transporter activity (GO:0005215) lies right under molecular_function and is left out
		String table = " FROM go_xref.ProbabilityFunctionPredictions_with_background_NoYeast_NoGeneral ORDER BY fAcc";
		// Only two rows are expected, though GO:0005215 is given in every input table.
		assertEquals(Arrays.asList(ION + "0.6|1.6|0.2|ion transporter activity", CATION + "0.3|2.0|0.5|cation transporter activity"),
				rows("SELECT fAcc, cAcc, pAcc, GOBackground, ROUND(SFBackground, 6), ROUND(PofF, 6), fName" + table));
		// Normalizing divides each column by its sum over the rows. PofF gives 0.2 / 0.7 =
		// 0.285714 and 0.5 / 0.7 = 0.714286, SFBackground gives 1.6 / 3.6 and 2.0 / 3.6, and
		// GOBackground gives 0.6 / 0.9 and 0.3 / 0.9.
		run("NormalizeFunctionPredictions");
		assertEquals(Arrays.asList("0.285714|0.444444|0.666667", "0.714286|0.555556|0.333333"),
				rows("SELECT ROUND(PofFNormalized, 6), ROUND(SFBackground_Normalized, 6), ROUND(GOBackground_Normalized, 6)" + table));
	}

	@Test
	public void fGivenPCCountsAllSpecies() throws Exception {
		// Npc is 4 here because the yeast gene 200 counts. The null-function row keeps Nfpc 0,
		// which gives 0.0.
		run("ProbabilityofFGivenPC_20051017", "PofFGivenPC");
		// P and C on 200, 7, 8, 9; 201 or 202 on 200, 7, 8
		assertEquals(Arrays.asList("null|0|4|0.0", "GO:0000201|3|4|0.75", "GO:0000202|1|4|0.25"), rows("SELECT fAcc, Nfpc, Npc, PofFGivenPC"
				+ " FROM go_xref.PofFGivenPC WHERE pAcc = 'GO:0000211' AND cAcc = 'GO:0000221' ORDER BY fAcc"));
	}

	@Test
	public void functionGivenPCPseudocounts() throws Exception {
		// Clearing both columns means the values read back must have been written by this run.
		TestDatabase.update("UPDATE go_xref.poffgivenpc_noyeast SET PofF = NULL, PofFGivenPC_Pseudocount = NULL");
		run("ProbabilityofFunctionGivenPC_Psuedocounts_NoYeast");
		// (2 + 4 * 0.1) / (3 + 4); hydrolase activity has no P(F)
		assertEquals(Arrays.asList("GO:0000201|0.1|0.342857", "GO:0016787|null|null"),
				rows("SELECT fAcc, PofF, ROUND(PofFGivenPC_Pseudocount, 6) FROM go_xref.poffgivenpc_noyeast ORDER BY fAcc"));
	}

	@Test
	public void functionsGivenAll() throws Exception {
		given("AllFunctionsForSuperfamilies", "(250,'GO:0000201',2,0.5),(250,'GO:0000202',1,0.25),(260,'GO:0000202',3,0.75)");
		given("PofSuperfamily", "(250,4,0.2),(260,5,0.25)");
		given("PofFGivenPC", "(NULL,'GO:0000211','GO:0000221',0,4,0),('GO:0000201','GO:0000211','GO:0000221',3,4,0.75)");
		given("PofGO", "('GO:0000201','F',3,0.1),('GO:0000202','F',2,0.05)");
		// PofF is GOProb times SFSum: 0.425 * 2.0 = 0.85, and 0.025 * 2.5 = 0.0625, where 2.5 =
		// 0.8 * 0.25 / 0.2 + 0.5 * 0.75 / 0.25.
		run("ProbabilityofFunctionsGivenAll", "ProbabilityFunctionPredictions_20051020");
		// 201: (3 + 4 * 0.1) / (4 + 4) and 0.8 * 0.5 / 0.2; 202 has no count: (0 + 4 * 0.05) / (4 + 4)
		assertEquals(Arrays.asList(ION + "0.425|2.0|0.85|ion transporter activity", CATION + "0.025|2.5|0.0625|cation transporter activity"),
				rows("SELECT fAcc, cAcc, pAcc, ROUND(GOProb, 6), ROUND(SFSum, 6), ROUND(PofF, 6), fName FROM go_xref.ProbabilityFunctionPredictions_20051020 ORDER BY fAcc"));
	}

	@Test
	public void functionsGivenAll_20060123() throws Exception {
		// Unlike functionsGivenAll, SFSum here takes one superfamily term rather than a sum. PofF
		// is 0.342857 * 0.4 = 0.137143 and 0.028571 * 0.3 = 0.008571.
		given("PofGOGivenSF_Pseudocounts_Astral95", "('GO:0000201',250,1,2,0.5),('GO:0000202',250,1,2,0.25),('GO:0000202',260,2,3,0.6)");
		run("ProbabilityOfFunctionsGivenAll_20060123", "ProbabilityFunctionPredictions_20060123_noyeast");
		// (2 + 4 * 0.1) / (3 + 4) times 0.8 * 0.5; (0 + 4 * 0.05) / (3 + 4) times the larger of 0.8 * 0.25 and 0.5 * 0.6
		assertEquals(Arrays.asList(ION + "0.342857|0.4|0.137143|ion transporter activity", CATION + "0.028571|0.3|0.008571|cation transporter activity"),
				rows("SELECT fAcc, cAcc, pAcc, ROUND(GOProb, 6), ROUND(SFSum, 6), ROUND(PofF, 6), fName FROM go_xref.ProbabilityFunctionPredictions_20060123_noyeast ORDER BY fAcc"));
	}

	@Test
	public void functionsGivenAll_20060201() throws Exception {
		// The same input rows as the test above are set again, so this test does not depend on the
		// order tests run in.
		given("PofGOGivenSF_Pseudocounts_Astral95", "('GO:0000201',250,1,2,0.5),('GO:0000202',250,1,2,0.25),('GO:0000202',260,2,3,0.6)");
		// The process-only rows leave cAcc null, and the count of 6 gives 3.4 / 10 = 0.34 and 0.2
		// / 10 = 0.02, then times 0.4 and 0.3.
		run("ProbabilityofFunctionsGivenAll_20060201", "ProbabilityFunctionPredictions_Process_20060201_noyeast");
		// (3 + 4 * 0.1) / (6 + 4) times 0.8 * 0.5; (0 + 4 * 0.05) / (6 + 4) times 0.5 * 0.6
		assertEquals(Arrays.asList("GO:0000201|null|GO:0000211|0.34|0.4|0.136|ion transporter activity",
				"GO:0000202|null|GO:0000211|0.02|0.3|0.006|cation transporter activity"),
				rows("SELECT fAcc, cAcc, pAcc, ROUND(GOProb, 6), ROUND(SFSum, 6), ROUND(PofF, 6), fName FROM go_xref.ProbabilityFunctionPredictions_Process_20060201_noyeast ORDER BY fAcc"));
	}

}
