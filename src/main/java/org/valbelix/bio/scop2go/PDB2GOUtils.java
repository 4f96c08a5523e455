package org.valbelix.bio.scop2go;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.bio.go.GOUtils;
import org.valbelix.db.DBConnectionManager;

/**
 * The GO annotations of PDB entries, from scop.pdb2go_20041028 (pdbID, goAcc, goAspect), with
 * aspects 1 process, 2 component and 3 function.
 */
public class PDB2GOUtils {

	private PDB2GOUtils() {
		
	}

	public static PDB2GOUtils getInstance() {
		return new PDB2GOUtils();
	}

	/**
	 * The number of distinct PDB entries with at least one term of the aspect.
	 */
	public int getTotalPDBCount(int aspect) throws Exception {
		Set pdbIDs = new HashSet();
		select("SELECT DISTINCT pdbID FROM pdb2go_20041028 WHERE goAspect = ?", new Object[] {new Integer(aspect)}, pdbIDs);
		return pdbIDs.size();
	}

	/**
	 * The PDB entry's terms of the aspect and all their ancestors of that aspect, as GOCache
	 * nodes. Empty if it has none.
	 */
	public Collection getGONodesForPDB(String pdbID, int aspect) throws Exception {
		Set accs = new HashSet();
		select("SELECT goAcc FROM pdb2go_20041028 WHERE pdbID = ? AND goAspect = ?", new Object[] {pdbID, new Integer(aspect)}, accs);
		Set nodes = new HashSet();
		Iterator iter = accs.iterator();
		while (iter.hasNext()) {
			GONode node = GOCache.getInstance().getGONode((String)iter.next());
			if (node == null) continue;
			nodes.add(node);
			nodes.addAll(GOUtils.getAllParents(node));
		}
		// Terms of another aspect, such as the GO root, are left out.
		iter = nodes.iterator();
		while (iter.hasNext()) {
			if (((GONode)iter.next()).getAspect() != aspect) iter.remove();
		}
		return nodes;
	}

	/**
	 * The number of distinct PDB entries annotated to the term or to one of its descendants.
	 */
	public int getPDBCount(GONode node) throws Exception {
		Set terms = GOUtils.getAllChildren(node);
		terms.add(node);
		StringBuffer sql = new StringBuffer("SELECT DISTINCT pdbID FROM pdb2go_20041028 WHERE goAcc IN (?");
		Object[] accs = new Object[terms.size()];
		Iterator iter = terms.iterator();
		for (int i = 0; iter.hasNext(); i++) {
			accs[i] = ((GONode)iter.next()).getAccession();
			if (i > 0) sql.append(", ?");
		}
		sql.append(")");
		Set pdbIDs = new HashSet();
		select(sql.toString(), accs, pdbIDs);
		return pdbIDs.size();
	}

	/**
	 * Adds the first column of every row to the collection.
	 */
	private void select(String sql, Object[] params, Collection values) throws Exception {
		Connection conn = DBConnectionManager.getConnection("scop");
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) values.add(rs.getString(1));
			rs.close();
			stmt.close();
		} finally {
			conn.close();
		}
	}

}
