package org.valbelix.bio.go;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.valbelix.db.DBConnectionManager;

/**
 * Holds every term of mygo_200409 and the direct parent/child links from its graph_path, loaded
 * once. Sets handed out are new copies, so callers may change them.
 */
public class GOCache {

	public static final String GO_DATABASE = "mygo_200409";

	private static GOCache instance = null;

	private Map accMap = new HashMap(); // accession -> GONode
	private Map parentMap = new HashMap(); // accession -> Set of direct parent GONodes
	private Map childMap = new HashMap(); // accession -> Set of direct child GONodes
	private Map ancestorMap = new HashMap(); // accession -> Set of all ancestors, filled on demand
	private Map descendantMap = new HashMap(); // accession -> Set of all descendants, filled on demand
	private GONode rootNode = null;

	private GOCache() {
		
	}

	public static synchronized GOCache getInstance() throws Exception {
		if (instance == null) {
			GOCache gc = new GOCache();
			gc.load();
			instance = gc;
		}
		return instance;
	}

	private void load() throws Exception {
		Connection conn = DBConnectionManager.getConnection(GO_DATABASE);
		try {
			Statement stmt = conn.createStatement();
			Map idMap = new HashMap();
			ResultSet rs = stmt.executeQuery("SELECT id, acc, name, term_type, is_obsolete, is_root FROM term");
			while (rs.next()) {
				GONode node = new GONode();
				node.setId(rs.getInt(1));
				node.setAccession(rs.getString(2));
				node.setName(rs.getString(3));
				node.setAspect(aspectOf(rs.getString(4)));
				node.setObsolete(rs.getInt(5) != 0);
				node.setRoot(rs.getInt(6) != 0);
				accMap.put(node.getAccession(), node);
				idMap.put(new Integer(node.getId()), node);
				if (node.isRoot() && (rootNode == null || rootNode.isObsolete())) {
					rootNode = node;
				}
			}
			rs.close();
			// term1_id is the ancestor and term2_id the descendant; distance 1 is a direct link.
			rs = stmt.executeQuery("SELECT term1_id, term2_id FROM graph_path WHERE distance = 1 AND term1_id <> term2_id");
			while (rs.next()) {
				GONode parent = (GONode)idMap.get(new Integer(rs.getInt(1)));
				GONode child = (GONode)idMap.get(new Integer(rs.getInt(2)));
				if (parent == null || child == null) continue;
				links(parentMap, child).add(parent);
				links(childMap, parent).add(child);
			}
			rs.close();
			stmt.close();
		} finally {
			conn.close();
		}
	}

	private static int aspectOf(String termType) {
		if ("process".equals(termType) || "biological_process".equals(termType)) return 1;
		if ("component".equals(termType) || "cellular_component".equals(termType)) return 2;
		if ("function".equals(termType) || "molecular_function".equals(termType)) return 3;
		return 0;
	}

	private static Set links(Map map, GONode node) {
		Set set = (Set)map.get(node.getAccession());
		if (set == null) {
			set = new HashSet();
			map.put(node.getAccession(), set);
		}
		return set;
	}

	/**
	 * The cached node for the accession, or null for an unknown or blank one.
	 */
	public GONode getGONode(String accession) throws Exception {
		if (accession == null) return null;
		return (GONode)accMap.get(accession);
	}

	GONode getRootNode() {
		return rootNode;
	}

	Set getParents(String accession) {
		return copy((Set)parentMap.get(accession));
	}

	Set getChildren(String accession) {
		return copy((Set)childMap.get(accession));
	}

	synchronized Set getAncestors(String accession) {
		return copy(closure(accession, parentMap, ancestorMap));
	}

	synchronized Set getDescendants(String accession) {
		return copy(closure(accession, childMap, descendantMap));
	}

	/**
	 * Every node reached by following the links from the accession, the node itself left out.
	 */
	private Set closure(String accession, Map linkMap, Map doneMap) {
		Set done = (Set)doneMap.get(accession);
		if (done != null || accession == null) return done;
		done = new HashSet();
		Set direct = (Set)linkMap.get(accession);
		if (direct != null) {
			Iterator iter = direct.iterator();
			while (iter.hasNext()) {
				GONode node = (GONode)iter.next();
				done.add(node);
				Set further = closure(node.getAccession(), linkMap, doneMap);
				if (further != null) done.addAll(further);
			}
		}
		doneMap.put(accession, done);
		return done;
	}

	private static Set copy(Set set) {
		return set == null ? new HashSet() : new HashSet(set);
	}

}
