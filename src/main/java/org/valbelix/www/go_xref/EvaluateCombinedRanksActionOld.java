/*
 * For each rank cutoff from 1 to 10, this takes every distinct orf in the structure prediction
 * table and reads two lists for it: its top structure based predictions and its top GO_XREF
 * predictions, both limited to the cutoff and both leaving out GO:0003674. It then counts the
 * accessions that appear in both lists. For each cutoff it prints one tab-separated row with the
 * cutoff, the number of matches, the number of matches whose structure distance is at most 1, and
 * the ratio of the two. Nothing is written back, and the action returns a null forward.
 */
package org.valbelix.www.go_xref;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.db.DBConnectionManager;

/**
 * Compares the top structure based predictions with the top GO_XREF predictions
 * for rank cutoffs 1 to 10 and prints the agreement counts to standard out.
 */
public class EvaluateCombinedRanksActionOld extends Action {


    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

    	String PREDICTION_TABLE = "funcfromstruc";
    	String GOXREF_TABLE = "gold_standard_test_200409_noyeast";
    	
    	Connection conn = DBConnectionManager.getConnection("go_xref");
    	try {
	    	PreparedStatement stmt = null;
	    	ResultSet rs = null;
    	
	    	// The orf query is run again for every cutoff, so the orfs are read ten times. The
	    	// cutoff i goes straight into each LIMIT, so with i = 3 each source gives at most
	    	// three rows per orf.
	    	for(int i=1; i<=10; i++) {

		    	String sqlStr = "SELECT DISTINCT orfName FROM " + PREDICTION_TABLE;
		    	stmt = conn.prepareStatement(sqlStr);
		    	rs = stmt.executeQuery();
	    	
		    	int total = 0;
		    	int counter = 0;
		    	while(rs.next()) {
	    		
		    		String orfName = rs.getString(1);
		    		HashMap strucMap = new HashMap();
		    		HashMap goMap = new HashMap();
	    		
		    		// DISTINCT applies to the pair of accession and distance, so one accession can
		    		// come back twice with different distances. Both rows count toward LIMIT, and
		    		// the map keeps only the last distance read.
		    		sqlStr = "SELECT DISTINCT predFuncAcc, distance FROM " + PREDICTION_TABLE +
		    						" WHERE orfName = ? " +
		    						"AND predFuncAcc <> 'GO:0003674' " +
		    						"ORDER BY larsConfidence, scopPscore LIMIT " + i;
		    		PreparedStatement stmt2 = conn.prepareStatement(sqlStr);
		    		stmt2.setString(1, orfName);
		    		ResultSet rs2 = stmt2.executeQuery();
		    		while(rs2.next()) {
	    			
		    			String fAcc = rs2.getString(1);
		    			Integer distance = new Integer(rs2.getInt(2));
		    			strucMap.put(fAcc, distance);	
		    		}
		    		rs2.close();
		    		stmt2.close();
	    		
	    		
		    		sqlStr = "SELECT DISTINCT fAccPred, distance FROM " + GOXREF_TABLE +
		    						" WHERE orfName = ? " +
		    						"AND fAccPred <> 'GO:0003674' " +
		    						"ORDER BY pscore LIMIT " + i;
		    		stmt2 = conn.prepareStatement(sqlStr);
		    		stmt2.setString(1, orfName);
		    		rs2 = stmt2.executeQuery();
		    		while(rs2.next()) {
	    			
		    			String fAcc = rs2.getString(1);
		    			Integer distance = new Integer(rs2.getInt(2));
		    			goMap.put(fAcc, distance);
		    		}
		    		rs2.close();
		    		stmt2.close();
	    		
		    		// The map keys are unique, so each accession found in both maps adds exactly
		    		// one to total.
		    		Iterator iter = strucMap.keySet().iterator();
		    		while(iter.hasNext()) {
	    			
		    			String strucAcc = (String)iter.next();
	    			
		    			Iterator iter2 = goMap.keySet().iterator();
		    			while(iter2.hasNext()) {
	    				
		    				String goAcc = (String)iter2.next();
	    				
		    				if(strucAcc.equals(goAcc)) {
	    					
		    					total++;
		    					// Only the structure side's distance decides counter; the GO_XREF
		    					// distance is read but never compared.
		    					if( ((Integer)strucMap.get(strucAcc)).intValue() <= 1)
		    						counter++;
		    				}
		    			}
		    		}

		    	}
		    	rs.close();
		    	stmt.close();
	    	
		    	// If no orf matches at a cutoff, counter and total are both 0, and 0.0/0.0 prints
		    	// NaN instead of throwing. For example, total 40 and counter 30 print 0.75.
		    	System.out.println(i + "\t" + total + "\t" + counter + "\t" + (double)counter/(double)total);
	    	}
    	
	    	return null;
    	} finally {
	    	// The connection is closed here even when a query throws.
	    	conn.close();
    	}
  }
}
