package org.valbelix.go_xref.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.valbelix.bio.go.GONode;
import org.valbelix.bio.go.GOUtils;
import org.valbelix.db.DBConnectionManager;
import org.valbelix.stats.StatUtils;

/**
 * Scores functions against component/process doublet counts; every query here reads DOUBLET_TABLE
 * on the "go_xref" connection.
 */
public class DoubletUtils {


	/**
	 * Public and not final, so reassigning it changes the table used by every later call.
	 */
	public static String DOUBLET_TABLE = "doublets_200409_noyeast_onlyconfident";

	
	/**
	 * Returns a Map where the keys are functions associated with whichever parameter GONode
	 * is either a component or a process.  The value for a particular function is the 
	 * probability that the Component and Process are independent of each other given whichever
	 * function they are keyed with.
	 * 
	 * If the supplied GONode is a component then the returned list of functions will be 
	 * the functions that are associated with the component/process doublets that are found
	 * by joining the supplied GONode with doublets table on gc.comp = GONode.
	 * 
	 * If the supplied GONode is a process then the returned list of functions will be
	 * the functions that are associated with the component/process doublets that are
	 * found by joining the supplied GONode with the doublets table on gc.proc = GONode.
	 * 
	 */
	@SuppressWarnings("unchecked")
    public static Map getFunctions(GONode gnode) throws Exception {
		
    	Map retMap = new HashMap();
    	
    	if (gnode == null) {
    		throw new Exception("Got null for gonode...");
    	}
    	
    	// aspect 2 is component, 1 is process, 3 is function
    	GONode AspectRootNode = null;
    	String searchField = null;
    	// Only aspects 2 and 1 are accepted. searchField names the column, so the same queries
    	// serve both.
    	if (gnode.getAspect() == 2) {
    		searchField = "comp";
    		AspectRootNode = GOUtils.getAspectRootNode(2);
    	} else if (gnode.getAspect() == 1) {
    		searchField = "proc";
    		AspectRootNode = GOUtils.getAspectRootNode(1);    				
    	} else {
    		throw new Exception("Must get a component or process as supplied GO node type.");
    	}
    	
    	// the total doublets for the Aspect    	
    	Connection conn = DBConnectionManager.getConnection("go_xref");
    	try {
	    	PreparedStatement stmt = null;
	    	ResultSet rs = null;
	    	// The largest count on the aspect root's rows is used as the total T for the whole aspect.
	    	String sql = "SELECT MAX(cnt) FROM " + DOUBLET_TABLE + " WHERE " + searchField + " = ?";
	    	stmt = conn.prepareStatement(sql);
	    	stmt.setString(1, AspectRootNode.getAccession());
	    	rs = stmt.executeQuery();
	    	int aspectTotal = 0;
	    	if (rs.next()) {
	    		aspectTotal = rs.getInt(1);	
	    	} else {
	    		throw new Exception("Couldn't get a count for T...");
	    	}
	    	rs.close();
	    	rs = null;
	    	stmt.close();
	    	stmt = null;
	    	
	    	// the total doublets for process xor component and the Function root node
	    	
	    	GONode FunctionRootNode = GOUtils.getAspectRootNode(3);
	    	// The row pairing gnode with the function root gives all doublets for gnode, the first
	    	// margin for the score.
	    	sql = "SELECT cnt FROM " + DOUBLET_TABLE + " WHERE " + searchField + " = ? AND func = ?";
	    	stmt = conn.prepareStatement(sql);
	    	stmt.setString(1, gnode.getAccession());
	    	stmt.setString(2, FunctionRootNode.getAccession());
	    	rs = stmt.executeQuery();
	    	int gnodeCount = 0;
	    	if (rs.next()) {
	    		gnodeCount = rs.getInt(1);
	    	} else {
	    		// With no such row gnode has no doublets. An empty map is returned, and the connection
	    		// is closed here because the close at the end is never reached.
	    		rs.close();
	    		rs = null;
	    		stmt.close();
	    		stmt = null;
	    		conn.close();
	    		conn = null;
	    		return retMap;	
	    	}
	    	rs.close();
	    	rs = null;
	    	stmt.close();
	    	stmt = null;
	    	
	    	
	    	// searches looking for functions that have process/component
	    	// doublets with the supplied process or component.
	    	sql = "SELECT func, cnt FROM " + DOUBLET_TABLE + " WHERE " + searchField + " = ?";
	    	stmt = conn.prepareStatement(sql);
	    	stmt.setString(1, gnode.getAccession());
	    	rs = stmt.executeQuery();
	    	while (rs.next()) {
	    		String fAcc = rs.getString(1);
	    		int pairCount = rs.getInt(2);
	    		
	    		// the total pairs for the Aspect and the function
				sql = "SELECT cnt FROM " + DOUBLET_TABLE + " WHERE " + searchField + " = ? AND func = ?";
				// This runs one extra query per function row while the outer result set stays open on
				// the same connection.
				PreparedStatement tstmt = conn.prepareStatement(sql);
				tstmt.setString(1, AspectRootNode.getAccession());
				tstmt.setString(2, fAcc);
				ResultSet trs = tstmt.executeQuery();
				
				int fAccCount = 0;
				if (trs.next()) {
					fAccCount = trs.getInt(1);
				} else {
					// Each function found for gnode must also have a row with the aspect root, or the
					// whole call fails.
					throw new Exception("Could not get B...");
				}
				trs.close();
				trs = null;
				tstmt.close();
				tstmt = null;
				
				// The arguments are intersection, gnode total, function total and aspect total, the
				// same order XRefNode uses.
				double pValue = StatUtils.PScore(pairCount, gnodeCount, fAccCount, aspectTotal);
				
				// If a function appears on several rows, the last row's score is kept.
				retMap.put(fAcc, new Double(pValue));
	    	}
	    	rs.close();
	    	rs = null;
	    	stmt.close();
	    	stmt = null;
	    	
	    	conn.close();
	    	conn = null;
	    	
	    	return retMap;
    	} finally {
	    	if (conn != null) conn.close();
    	}
    	
	}
		
}
