/*
 * Checks GOCache and GOUtils against the small graph in test_data.sql, sharing one cache across
 * all tests. In that graph GO:0016301 has the parents GO:0003824 and GO:0005488, both under
 * GO:0003674 and then "all". The tests cover ancestor and descendant closures, branch paths, the
 * roots, shortest distances, and equality by accession.
 */
package org.valbelix.bio.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;
import org.valbelix.bio.scop2go.Scop2GONode;

public class GOTest {

	private static GOCache gc;

	@BeforeClass
	public static void loadData() throws Exception {
		// The data must be loaded before getInstance, because the cache reads the tables only once
		// per JVM and would not see rows added later.
		TestDatabase.load();
		gc = GOCache.getInstance();
	}

	@Test
	public void allParentsAndChildrenAreFreshClosures() throws Exception {
		GONode kinase = gc.getGONode("GO:0016301");
		Set parents = GOUtils.getAllParents(kinase);
		assertEquals(TestDatabase.nodes("GO:0003824", "GO:0005488", "GO:0003674", "all"), parents);
		// Clearing the returned set and then getting four ancestors again shows that each call
		// hands back a new copy, not the cached closure.
		parents.clear();
		assertEquals(4, GOUtils.getAllParents(kinase).size());
		assertTrue(GOUtils.getAllParents(GOUtils.getRootNode()).isEmpty());
		assertEquals(TestDatabase.nodes("GO:0016301", "GO:0004672"), GOUtils.getAllChildren(gc.getGONode("GO:0005488")));
		assertTrue(GOUtils.getAllChildren(gc.getGONode("GO:0004672")).isEmpty());
		assertEquals(TestDatabase.nodes("GO:0003824", "GO:0005488"), kinase.getParents());
	}

	@Test
	public void branchSetsHoldOnePathEach() throws Exception {
		// GO:0004672 reaches "all" through both parents of GO:0016301, so it has two branch sets,
		// each holding the start node.
		Set branches = GOUtils.getBranchSets(gc.getGONode("GO:0004672"));
		Set<Set<GONode>> expected = new HashSet<Set<GONode>>(Arrays.asList(
				TestDatabase.nodes("GO:0004672", "GO:0016301", "GO:0003824", "GO:0003674", "all"),
				TestDatabase.nodes("GO:0004672", "GO:0016301", "GO:0005488", "GO:0003674", "all")));
		assertEquals(expected, branches);
	}

	@Test
	public void rootsAreTheTopTermAndTheAspectTops() throws Exception {
		GONode root = GOUtils.getRootNode();
		assertEquals("all", root.getAccession());
		assertTrue(root.isRoot());
		assertEquals("GO:0008150", GOUtils.getAspectRootNode(1).getAccession());
		assertEquals("GO:0005575", GOUtils.getAspectRootNode(2).getAccession());
		GONode function = GOUtils.getAspectRootNode(3);
		assertEquals("GO:0003674", function.getAccession());
		assertFalse(function.isRoot());
		assertEquals(3, function.getAspect());
		assertEquals(0, root.getAspect());
	}

	@Test
	public void shortestDistanceGoesThroughTheNearestCommonAncestor() throws Exception {
		GONode kinase = gc.getGONode("GO:0016301");
		assertEquals(0, GOUtils.getShortestDistance(kinase, gc.getGONode("GO:0016301")));
		assertEquals(1, GOUtils.getShortestDistance(gc.getGONode("GO:0005488"), kinase));
		assertEquals(1, GOUtils.getShortestDistance(kinase, gc.getGONode("GO:0004672")));
		// The distance is the sum of the upward link counts from each term to their nearest shared
		// ancestor, 4 here.
		assertEquals(4, GOUtils.getShortestDistance(gc.getGONode("GO:0004672"), gc.getGONode("GO:0005215")));
		// The obsolete term shares no ancestor with the kinase, so no key matches and the result
		// stays at Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, GOUtils.getShortestDistance(kinase, gc.getGONode("GO:0000005")));
	}

	@Test
	public void cacheGivesNullForUnknownAndEqualsCopies() throws Exception {
		assertNull(gc.getGONode("GO:9999999"));
		assertNull(gc.getGONode(""));
		GONode cached = gc.getGONode("GO:0003824");
		assertEquals("catalytic activity", cached.toString());
		// An object built only through setAccession still equals the cached node, because equals
		// and hashCode go by accession alone.
		Scop2GONode copy = new Scop2GONode();
		copy.setAccession("GO:0003824");
		assertEquals(cached, copy);
		assertEquals(copy, cached);
		assertEquals(cached.hashCode(), copy.hashCode());
		// getParents looks the parents up in the cache by accession, so the copy gets the same
		// parents as the cached node.
		assertEquals(cached.getParents(), copy.getParents());
		assertTrue(gc.getGONode("GO:0000005").isObsolete());
	}

}
