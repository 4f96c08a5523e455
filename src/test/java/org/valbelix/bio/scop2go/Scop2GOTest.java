/*
 * Runs the SCOP-to-GO code against the test database, loaded once in loadData.
 * Scop2GODatabaseMaker runs as a program and its table is read back. ScopNodeFactory and
 * Scop2GOUtils map SCOP nodes to domains and PDB codes, PDB2GOUtils gives each PDB's terms with
 * their ancestors and counts, and Scop2GOMapMaker scores superfamily 300. The counts checked here
 * (6 PDBs in all, 4 under catalytic activity, 2 under hydrolase) are the ones the p-scores in the
 * other tests divide by.
 */
package org.valbelix.bio.scop2go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;
import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.bio.scop.ScopDomain;
import org.valbelix.bio.scop.ScopNode;
import org.valbelix.bio.scop.ScopNodeFactory;

/**
 * Superfamily 300 holds the domains 701-703 of 1abc, 2def and 3ghi; six PDBs carry function terms.
 */
public class Scop2GOTest {

	/**
	 * GO cache shared by the tests, fetched once after the test data is loaded.
	 */
	private static GOCache gc;

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
		gc = GOCache.getInstance();
	}

	@Test
	public void databaseMakerStoresEveryNodesPScores() throws Exception {
		// Emptying the table first means the row count and p-scores below come from this run
		// alone.
		TestDatabase.update("DELETE FROM scop.scop2go_20050517");
		String out = TestDatabase.runProgram(Scop2GODatabaseMaker.class);
		// The printed output is the only sign of failure, so it must lack the exception text and
		// contain "Done!"; the output becomes the failure message.
		assertTrue(out, !out.contains("Got an exception") && out.contains("Done!"));
		// Counting distinct scopIDs checks how many SCOP nodes got rows, not how many terms each
		// one got.
		assertEquals("[14]", TestDatabase.rows("SELECT COUNT(DISTINCT scopID) FROM scop.scop2go_20050517").toString());
		// domain 702 (2def), A = 1 of T = 6: the p-score of a term is B/6
		assertEquals(Arrays.asList("GO:0003674|1.0", "GO:0003824|0.666667", "GO:0016787|0.333333"),
				TestDatabase.rows("SELECT goAcc, ROUND(pscore, 6) FROM scop.scop2go_20050517 WHERE scopID = 702 ORDER BY goAcc"));
	}

	@Test
	public void scopNodesGiveTheirDomainsAndPDBs() throws Exception {
		ScopNodeFactory factory = ScopNodeFactory.getInstance();
		ScopNode superfamily = factory.getScopNode(300);
		assertEquals(2, superfamily.getType());
		Set<Integer> sunids = new HashSet<Integer>();
		// getDomains hands back untyped Objects, so each one is cast to ScopDomain to read its
		// sunid.
		for (Object domain : superfamily.getDomains()) sunids.add(((ScopDomain)domain).getSunid());
		assertEquals(new HashSet<Integer>(Arrays.asList(701, 702, 703)), sunids);
		ScopNode domain = factory.getScopNode(702);
		assertEquals(6, domain.getType());
		// A domain yields only its own PDB, while node 200 yields four codes: 4jkl besides the
		// three of superfamily 300.
		assertEquals(new HashSet<String>(Arrays.asList("2def")), Scop2GOUtils.getInstance().getPDBFromScop(domain));
		assertEquals(new HashSet<String>(Arrays.asList("1abc", "2def", "3ghi", "4jkl")),
				Scop2GOUtils.getInstance().getPDBFromScop(factory.getScopNode(200)));
		// An unknown sunid gives null, but passing null on to getPDBFromScop throws
		// IllegalArgumentException; assertTrue(false) fails the test if nothing is thrown.
		assertNull(factory.getScopNode(999));
		try {
			Scop2GOUtils.getInstance().getPDBFromScop(null);
			assertTrue(false);
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid Scop ID.", e.getMessage());
		}
	}

	@Test
	public void pdbTermsComeWithTheirAncestorsAndCounts() throws Exception {
		PDB2GOUtils utils = PDB2GOUtils.getInstance();
		assertEquals(TestDatabase.nodes("GO:0004672", "GO:0016301", "GO:0003824", "GO:0005488", "GO:0016787", "GO:0003674"),
				new HashSet(utils.getGONodesForPDB("1abc", 3)));
		// With argument 1, 3ghi has no terms, and the result is an empty collection rather than
		// null.
		assertTrue(utils.getGONodesForPDB("3ghi", 1).isEmpty());
		// catalytic activity: 6pqr itself, 1abc and 2def through hydrolase, 1abc and 4jkl through kinase
		assertEquals(4, utils.getPDBCount(gc.getGONode("GO:0003824")));
		assertEquals(2, utils.getPDBCount(gc.getGONode("GO:0016787")));
		assertEquals(6, utils.getTotalPDBCount(3));
		assertEquals(3, utils.getTotalPDBCount(2));
	}

	@Test
	public void mapMakerScoresWithTheHypergeometricTail() throws Exception {
		// The map's keys are Scop2GONode objects and its values are Double p-scores.
		Map map = Scop2GOMapMaker.getInstance().getGOMap(ScopNodeFactory.getInstance().getScopNode(300), 3);
		assertEquals(TestDatabase.nodes("GO:0004672", "GO:0016301", "GO:0003824", "GO:0005488", "GO:0016787", "GO:0003674"), map.keySet());
		// hydrolase: 2 of the 3 PDBs drawn from 6, of which 2 carry it: C(2,2)C(4,1)/C(6,3) = 4/20
		Iterator iter = map.keySet().iterator();
		// Key order is not fixed, so the loop walks the keys until it reaches hydrolase; next()
		// throws NoSuchElementException if hydrolase is absent.
		Scop2GONode hydrolase = (Scop2GONode)iter.next();
		while (!hydrolase.getAccession().equals("GO:0016787")) hydrolase = (Scop2GONode)iter.next();
		assertEquals("A: 3\nB: 2\nI: 2\nT: 6", hydrolase.getPscoreAttributes());
		assertEquals(0.2, ((Double)map.get(hydrolase)).doubleValue(), 1e-12);
	}

}
