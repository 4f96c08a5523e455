/*
 * Runs each superfamily probability job through TestServer.run and reads the tables it filled back
 * through rows, which gives one string per row with the selected columns joined by '|'. The data
 * is loaded once for the whole class, so a test that adds rows removes them in a finally block and
 * leaves the shared tables as loaded. Tests that write the same table, such as
 * PofFunctionGivenSuperfamily, each run their own job before asserting on it. Only the first test
 * chains two jobs, because the second reads the counts the first one writes.
 */
package org.valbelix.www;

import static org.junit.Assert.assertEquals;
import static org.valbelix.TestDatabase.rows;
import static org.valbelix.TestServer.run;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;

/**
 * The superfamily probability jobs, each started by a request to its action as a user does, on
 * superfamily 300 (domains 1abc, 2def, 3ghi) and 310 (4jkl) of the test data.
 */
public class SuperfamilyActionsTest {

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void allFunctionsThenProbabilityOfSuperfamilyGivenFunction() throws Exception {
		// a function of 1abc that GO does not know is not counted
		TestDatabase.update("INSERT INTO scop.pdb2go_20041028 VALUES ('1abc','GO:9999999',3)");
		// The finally removes the row for GO:9999999 even when the job throws, so the other tests
		// see only the loaded pdb2go rows.
		try {
			run("AllFunctionsForSuperfamilies", "AllFunctionsForSuperfamilies");
		} finally {
			TestDatabase.update("DELETE FROM scop.pdb2go_20041028 WHERE goAcc = 'GO:9999999'");
		}
		// Catalytic activity is counted for three domains of superfamily 300 and for the one
		// domain of superfamily 310.
		assertEquals(Arrays.asList("300|3", "310|1"), rows("SELECT sfID, count FROM go_xref.AllFunctionsForSuperfamilies WHERE goAcc = 'GO:0003824' ORDER BY sfID"));
		assertEquals(Collections.singletonList("8"), rows("SELECT COUNT(*) FROM go_xref.AllFunctionsForSuperfamilies"));
		run("ProbabilityofSuperfamilyGivenFunction");
		// Each count is divided by the function's count over all superfamilies: 3 / (3 + 1) = 0.75
		// and 1 / (3 + 1) = 0.25.
		assertEquals(Arrays.asList("300|0.75", "310|0.25"), rows("SELECT sfID, ROUND(POfSFGivenF, 4) FROM go_xref.AllFunctionsForSuperfamilies WHERE goAcc = 'GO:0003824' ORDER BY sfID"));
		assertEquals(Collections.singletonList("0.6667"), rows("SELECT ROUND(POfSFGivenF, 4) FROM go_xref.AllFunctionsForSuperfamilies WHERE sfID = 300 AND goAcc = 'GO:0005488'"));
	}

	@Test
	public void probabilityOfSuperfamilyCountsDomainPDBs() throws Exception {
		run("ProbabilityofSuperfamily", "PofSuperfamily");
		// Each superfamily's share of the 4 domain PDBs: 3 / 4 = 0.75 and 1 / 4 = 0.25.
		assertEquals(Arrays.asList("300|3|0.75", "310|1|0.25"), rows("SELECT sfID, PDBCount, ROUND(FractionofTotal, 4) FROM go_xref.PofSuperfamily ORDER BY sfID"));
	}

	@Test
	public void probabilityOfFunctionGivenSuperfamily() throws Exception {
		run("ProbabilityofFunctionGivenSuperfamily", "PofFunctionGivenSuperfamily");
		// The third column is the ratio of the other two: 0.6667 / 0.125 = 5.3333.
		assertEquals(Arrays.asList("0.125|0.6667|5.3333"), rows("SELECT ROUND(PofFunction, 4), ROUND(pOfFunctionGivenSF, 4), ROUND(PofFunctionGivenSFOVERPofFunction, 4) FROM go_xref.PofFunctionGivenSuperfamily WHERE sfID = 300 AND fAcc = 'GO:0016787'"));
	}

	@Test
	public void probabilityOfProcessGivenSuperfamily() throws Exception {
		run("ProbabilityofProcessGivenSuperfamily", "PofProcessGivenSuperfamily");
		assertEquals(Arrays.asList("0.125|0.6667|5.3333"), rows("SELECT ROUND(PofProcess, 4), ROUND(pOfProcessGivenSF, 4), ROUND(PofProcessGivenSFOVERPofProcess, 4) FROM go_xref.PofProcessGivenSuperfamily WHERE sfID = 300 AND pAcc = 'GO:0006508'"));
	}

	@Test
	public void probabilityOfComponentGivenSuperfamily() throws Exception {
		run("ProbabilityofComponentGivenSuperfamily", "PofComponentGivenSuperfamily");
		// Here the ratio is 1.0 / 0.125 = 8.0, and the table must hold exactly 4 rows.
		assertEquals(Arrays.asList("0.125|1.0|8.0"), rows("SELECT ROUND(PofComponent, 4), ROUND(pOfComponentGivenSF, 4), ROUND(PofComponentGivenSFOVERPofComponent, 4) FROM go_xref.PofComponentGivenSuperfamily WHERE sfID = 310 AND cAcc = 'GO:0005829'"));
		assertEquals(Collections.singletonList("4"), rows("SELECT COUNT(*) FROM go_xref.PofComponentGivenSuperfamily"));
	}

	@Test
	public void pseudocountOfFunctionGivenSuperfamily() throws Exception {
		run("PseudocountOfPofFunctionGivenSF", "PofFunctionGivenSuperfamily");
		// With pseudocounts the background probability rises to 0.25 and the conditional one falls
		// to 0.428571, so the ratio is 0.428571 / 0.25 = 1.714286.
		assertEquals(Arrays.asList("0.25|0.428571|1.714286"), rows("SELECT ROUND(PofFunction, 4), ROUND(pOfFunctionGivenSF, 6), ROUND(PofFunctionGivenSFOVERPofFunction, 6) FROM go_xref.PofFunctionGivenSuperfamily WHERE sfID = 300 AND fAcc = 'GO:0016787'"));
		assertEquals(Collections.singletonList("12"), rows("SELECT COUNT(*) FROM go_xref.PofFunctionGivenSuperfamily"));
	}

	@Test
	public void pseudocountOfProcessGivenSuperfamily() throws Exception {
		run("PseudocountOfPofProcessGivenSF", "PofProcessGivenSuperfamily");
		assertEquals(Arrays.asList("0.25|0.428571|1.714286"), rows("SELECT ROUND(PofProcess, 4), ROUND(pOfProcessGivenSF, 6), ROUND(PofProcessGivenSFOVERPofProcess, 6) FROM go_xref.PofProcessGivenSuperfamily WHERE sfID = 300 AND pAcc = 'GO:0006508'"));
	}

	@Test
	public void pseudocountOfComponentGivenSuperfamily() throws Exception {
		run("PseudocountOfPofComponentGivenSF", "PofComponentGivenSuperfamily");
		// The same ratio for components: 0.4 / 0.25 = 1.6.
		assertEquals(Arrays.asList("0.25|0.4|1.6"), rows("SELECT ROUND(PofComponent, 4), ROUND(pOfComponentGivenSF, 4), ROUND(PofComponentGivenSFOVERPofComponent, 4) FROM go_xref.PofComponentGivenSuperfamily WHERE sfID = 310 AND cAcc = 'GO:0005829'"));
	}

	@Test
	public void pseudocountsPassOverBackgroundTermsThatGODoesNotKnow() throws Exception {
		// Adds one unknown term per aspect, each with count 0. The pseudocount jobs must add no
		// rows for them, so the function table keeps the same 12 rows it has without them.
		TestDatabase.update("INSERT INTO go_xref.goprobabilities_200409 VALUES ('GO:9999997',0,'F'),('GO:9999998',0,'P'),('GO:9999999',0,'C')");
		try {
			run("PseudocountOfPofFunctionGivenSF", "PofFunctionGivenSuperfamily");
			assertEquals(Collections.singletonList("12"), rows("SELECT COUNT(*) FROM go_xref.PofFunctionGivenSuperfamily"));
			run("PseudocountOfPofProcessGivenSF", "PofProcessGivenSuperfamily");
			assertEquals(Collections.singletonList("0"), rows("SELECT COUNT(*) FROM go_xref.PofProcessGivenSuperfamily WHERE pAcc LIKE 'GO:99999%'"));
			run("PseudocountOfPofComponentGivenSF", "PofComponentGivenSuperfamily");
			assertEquals(Collections.singletonList("0"), rows("SELECT COUNT(*) FROM go_xref.PofComponentGivenSuperfamily WHERE cAcc LIKE 'GO:99999%'"));
		} finally {
			// The delete sits in the finally so that a failing assert does not leave the made-up
			// terms behind for later tests.
			TestDatabase.update("DELETE FROM go_xref.goprobabilities_200409 WHERE goAcc LIKE 'GO:99999%'");
		}
	}

}
