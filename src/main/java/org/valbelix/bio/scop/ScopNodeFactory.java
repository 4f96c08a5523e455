package org.valbelix.bio.scop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valbelix.db.DBConnectionManager;

/**
 * Builds ScopNodes from scop.scopnode (sunid, type, parent, description, pdbid).
 */
public class ScopNodeFactory {

	/** The SCOP level codes; a node's type is the index of its code. */
	private static final List TYPES = Arrays.asList(new String[] {"cl", "cf", "sf", "fa", "dm", "sp", "px"});

	private ScopNodeFactory() {
		
	}

	public static ScopNodeFactory getInstance() {
		return new ScopNodeFactory();
	}

	/**
	 * The node with the sunid, a ScopDomain for a domain entry, or null if there is none.
	 */
	public ScopNode getScopNode(int sunid) throws Exception {
		List nodes = getNodes("SELECT sunid, type, description, pdbid FROM scopnode WHERE sunid = ?", sunid);
		return nodes.isEmpty() ? null : (ScopNode)nodes.get(0);
	}

	List getChildren(int sunid) throws Exception {
		return getNodes("SELECT sunid, type, description, pdbid FROM scopnode WHERE parent = ?", sunid);
	}

	private List getNodes(String sql, int sunid) throws Exception {
		List nodes = new ArrayList();
		Connection conn = DBConnectionManager.getConnection("scop");
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setInt(1, sunid);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				int type = TYPES.indexOf(rs.getString(2));
				if (type == 6) nodes.add(new ScopDomain(rs.getInt(1), type, rs.getString(3), rs.getString(4)));
				else nodes.add(new ScopNode(rs.getInt(1), type, rs.getString(3)));
			}
			rs.close();
			stmt.close();
		} finally {
			conn.close();
		}
		return nodes;
	}

}
