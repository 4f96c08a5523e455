package org.valbelix.bio.go;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Walks the GO graph held by the GOCache. Every set returned is new, so callers may change it.
 */
public class GOUtils {

	private static final String[] ASPECT_ROOT_NAMES = {null, "biological_process", "cellular_component", "molecular_function"};
	private static final String[] ASPECT_ROOT_ACCS = {null, "GO:0008150", "GO:0005575", "GO:0003674"};

	private GOUtils() {
		
	}

	/**
	 * All ancestors of the node, the aspect root and the GO root included, the node left out.
	 */
	public static Set getAllParents(GONode node) throws Exception {
		return GOCache.getInstance().getAncestors(node == null ? null : node.getAccession());
	}

	/**
	 * All descendants of the node, the node left out.
	 */
	public static Set getAllChildren(GONode node) throws Exception {
		return GOCache.getInstance().getDescendants(node == null ? null : node.getAccession());
	}

	/**
	 * One Set of GONodes per path from the node up to the top of the graph, each holding the node
	 * itself and every term on that path.
	 */
	public static Set getBranchSets(GONode node) throws Exception {
		Set branches = new HashSet();
		Set path = new HashSet();
		path.add(node);
		addBranches(node, path, branches);
		return branches;
	}

	private static void addBranches(GONode node, Set path, Set branches) throws Exception {
		Set parents = node.getParents();
		if (parents.isEmpty()) {
			branches.add(new HashSet(path));
			return;
		}
		Iterator iter = parents.iterator();
		while (iter.hasNext()) {
			GONode parent = (GONode)iter.next();
			Set longer = new HashSet(path);
			longer.add(parent);
			addBranches(parent, longer, branches);
		}
	}

	/**
	 * The single term above the three aspect roots (is_root = 1).
	 */
	public static GONode getRootNode() throws Exception {
		return GOCache.getInstance().getRootNode();
	}

	/**
	 * The top term of an aspect: 1 biological_process, 2 cellular_component, 3 molecular_function.
	 */
	public static GONode getAspectRootNode(int aspect) throws Exception {
		GOCache gc = GOCache.getInstance();
		GONode root = gc.getRootNode();
		if (root != null) {
			Iterator iter = gc.getChildren(root.getAccession()).iterator();
			while (iter.hasNext()) {
				GONode node = (GONode)iter.next();
				if (node.getName().equals(ASPECT_ROOT_NAMES[aspect]) && !node.isObsolete()) {
					return node;
				}
			}
		}
		return gc.getGONode(ASPECT_ROOT_ACCS[aspect]);
	}

	/**
	 * The fewest links between two terms through a common ancestor (either term counts as one):
	 * 0 for the same term, 1 for a parent and child. Integer.MAX_VALUE when they share none.
	 */
	public static int getShortestDistance(GONode a, GONode b) throws Exception {
		Map upA = upwardDistances(a);
		Map upB = upwardDistances(b);
		int best = Integer.MAX_VALUE;
		Iterator iter = upA.keySet().iterator();
		while (iter.hasNext()) {
			GONode common = (GONode)iter.next();
			Integer fromB = (Integer)upB.get(common);
			if (fromB == null) continue;
			int distance = ((Integer)upA.get(common)).intValue() + fromB.intValue();
			if (distance < best) best = distance;
		}
		return best;
	}

	/**
	 * Maps the node and each of its ancestors to the fewest links up to it.
	 */
	private static Map upwardDistances(GONode node) throws Exception {
		Map distances = new HashMap();
		LinkedList queue = new LinkedList();
		distances.put(node, new Integer(0));
		queue.add(node);
		while (!queue.isEmpty()) {
			GONode current = (GONode)queue.removeFirst();
			int next = ((Integer)distances.get(current)).intValue() + 1;
			Iterator iter = current.getParents().iterator();
			while (iter.hasNext()) {
				GONode parent = (GONode)iter.next();
				if (distances.containsKey(parent)) continue;
				distances.put(parent, new Integer(next));
				queue.add(parent);
			}
		}
		return distances;
	}

}
