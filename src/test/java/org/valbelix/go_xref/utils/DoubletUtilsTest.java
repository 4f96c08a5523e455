package org.valbelix.go_xref.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.valbelix.TestDatabase;
import org.valbelix.bio.go.GOCache;

/**
 * The rule CalcuatePValuesForDoubletORFs rests on: each function found with a process or component needs
 * its row with the aspect root, which gives the function's total.
 */
public class DoubletUtilsTest {

	@Test
	public void aFunctionWithoutItsAspectRootRowIsAnError() throws Exception {
		TestDatabase.load();
		TestDatabase.doublets("('GO:0003674', 'GO:0008150', NULL, 10), ('GO:0003674', 'GO:0006810', NULL, 4), ('GO:0005215', 'GO:0006810', NULL, 3)");
		try {
			DoubletUtils.getFunctions(GOCache.getInstance().getGONode("GO:0006810"));
			fail("no row for GO:0005215 with the process root");
		} catch (Exception e) {
			assertEquals("Could not get B...", e.getMessage());
		}
	}

}
