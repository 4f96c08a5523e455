/*
 * Tests XRefSearcher and XRefNode over the xref table built once in buildTable. The searcher takes
 * two of the three aspect terms and returns the terms of the third aspect, each with its gene
 * count. XRefNode combines the same counts into a hypergeometric p-score, and compareTo orders
 * nodes by that score. The expected maps are built by the counts helper from accession and count
 * pairs.
 */
package org.valbelix.go_xref.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;
import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;

/**
 * XRefSearcher and XRefNode over the xref table that XRefDBNoSGDOnlyConfident builds.
 */
public class XRefTest {

	/**
	 * GO cache shared by the helpers, set once after the table is built.
	 */
	private static GOCache gc;

	@BeforeClass
	public static void buildTable() throws Exception {
		TestDatabase.buildXrefTable();
		gc = GOCache.getInstance();
	}

	/**
	 * Takes alternating accession Strings and Integer counts. An odd number of arguments would end
	 * in ArrayIndexOutOfBoundsException.
	 */
	private static Map<GONode, Integer> counts(Object... accAndCount) throws Exception {
		Map<GONode, Integer> map = new HashMap<GONode, Integer>();
		for (int i = 0; i < accAndCount.length; i += 2) map.put(gc.getGONode((String)accAndCount[i]), (Integer)accAndCount[i + 1]);
		return map;
	}

	@Test
	public void searcherGivesTheThirdTermWithItsCounts() throws Exception {
		XRefSearcher searcher = new XRefSearcher();
		searcher.setProcess(gc.getGONode("GO:0008152"));
		searcher.setComponent(gc.getGONode("GO:0005737"));
		assertEquals(counts("GO:0003674", 3, "GO:0003824", 2, "GO:0005488", 2, "GO:0016301", 1, "GO:0004672", 1), searcher.search());

		searcher = new XRefSearcher();
		searcher.setFunction(gc.getGONode("GO:0005488"));
		searcher.setComponent(gc.getGONode("GO:0005737"));
		assertEquals(counts("GO:0008150", 2, "GO:0008152", 2), searcher.search());

		// Setting a third aspect on the same searcher makes search throw, not return.
		searcher.setProcess(gc.getGONode("GO:0008152"));
		try {
			searcher.search();
			fail("all three set");
		} catch (Exception e) {
			assertEquals("All 3 types were set...", e.getMessage());
		}

		// With only one aspect set, search returns null rather than an empty map.
		searcher = new XRefSearcher();
		searcher.setProcess(gc.getGONode("GO:0008152"));
		assertNull(searcher.search());
	}

	@Test
	public void nodeScoresFromTheFourCountsAndSortsByPScore() throws Exception {
		XRefNode kinase = node("GO:0016301");
		// a 3 genes with the pair, b 1 with the function, i 1 with all three, T 9: C(8,2) / C(9,3)
		assertEquals(28.0 / 84.0, kinase.getPScore(), 1e-12);
		XRefNode catalytic = node("GO:0003824");
		// b 2, i 2: C(7,1) / C(9,3)
		assertEquals(7.0 / 84.0, catalytic.getPScore(), 1e-12);
		// Catalytic has the lower p-score (7/84 against 28/84), so it compares as -1 and sorts
		// first.
		assertEquals(-1, catalytic.compareTo(kinase));
		assertEquals(1, kinase.compareTo(catalytic));
	}

	/**
	 * Every node is scored against the same process and component pair, metabolism with cytoplasm.
	 */
	private static XRefNode node(String function) throws Exception {
		XRefNode node = new XRefNode();
		node.setGONode(gc.getGONode(function));
		node.setProcess(gc.getGONode("GO:0008152"));
		node.setComponent(gc.getGONode("GO:0005737"));
		return node;
	}

}
