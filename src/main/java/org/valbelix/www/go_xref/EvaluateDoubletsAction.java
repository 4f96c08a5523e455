/*
 * For each distinct orf in the doublet pscore table, this loads the orf's gold standard
 * annotations from the SGD database as GO nodes. It then goes through the orf's predicted
 * accessions whose tested aspect column is not null. For each prediction it looks up the lowest
 * pscore and the shortest distance from the prediction to any gold standard node, then inserts the
 * orf, the accession, the pscore and the distance into the results table. The SGD connection is
 * used only for annotations; the go_xref connection serves the predictions, the pscores and the
 * inserts.
 */
package org.valbelix.www.go_xref;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.bio.go.GOUtils;
import org.valbelix.db.DBConnectionManager;

/**
 * Stores, for each predicted function of the doublet orfs, its best pscore and
 * its shortest distance to a gold standard function.
 */
public class EvaluateDoubletsAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // These names fix which tables are read and written. testAspect is placed into both the
        // prediction query and the pscore query, so changing it changes both filters together.
        String gold_standard_table = "doublet_pscores_noyeast_onlyconfident"; 
        String sgd_database = "sgd_static_200409";
        
        String testResultsTable = "doublet_distances_noyeast_component";
         String testAspect = "cAcc";
        
        Connection conn = DBConnectionManager.getConnection(sgd_database);
        Connection xref_conn = DBConnectionManager.getConnection("go_xref");
        try {
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
        
	        // get me all the orfs we have goldstandard information on
	        String xsql = "SELECT DISTINCT orfName FROM " + gold_standard_table;
	        PreparedStatement xstmt = xref_conn.prepareStatement(xsql);
	        ResultSet xrs = xstmt.executeQuery();
	        while(xrs.next()) {
            
	            String orf = xrs.getString(1);
	            System.out.println("Found " + orf);
            
	            // first, get the list of gold standard functions for this orf
	            ArrayList GOLD_STANDARD_FUNCTIONS = new ArrayList();
            
		        // A gold standard here means an aspect F annotation whose evidence code is not in
		        // the excluded list and whose term does not contain "unknown".
		        String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation WHERE featureName = ? AND GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'";
		        stmt = conn.prepareStatement(sql);
		        stmt.setString(1, orf);
		        rs = stmt.executeQuery();
		        while(rs.next()) {
	            
		            String goid = rs.getString(1);
		            // GOID comes back without leading zeros. It is padded to seven digits and then
		            // prefixed, so "1234" becomes "GO:0001234", the form that the cache lookup is
		            // given.
		            while(goid.length() < 7)
		                goid = "0" + goid;
		            goid = "GO:" + goid;
		            GONode goldStandardFunction = GOCache.getInstance().getGONode(goid);
		            if(goldStandardFunction == null)
		                throw new Exception("Could not create gonode for " + goid);
		            GOLD_STANDARD_FUNCTIONS.add(goldStandardFunction);
		        }
		        rs.close(); rs = null;
		        stmt.close(); stmt = null;
	        
		        // Throwing here ends the whole run, so every remaining orf is skipped as well.
		        if(GOLD_STANDARD_FUNCTIONS.size() < 1) {
	            
		            throw new Exception("Could not get any gold standard functions for: " + orf);
		        }
	        
		        // now, get the go functions we predicted for this orf
		        sql = "SELECT DISTINCT fAccPred FROM " +
					        	gold_standard_table +
					        	" WHERE orfName = ? AND " +
					        	testAspect +
					        	" IS NOT NULL";
		        stmt = xref_conn.prepareStatement(sql);
		        stmt.setString(1, orf);
		        rs = stmt.executeQuery();
		        while(rs.next()) {
	            
		            // predicted function
		            GONode predictedFunction = 
		                    GOCache.getInstance().getGONode(rs.getString(1));

                
	                // the pscore
	                sql = "SELECT pscore FROM " +
						        	gold_standard_table +
						        	" WHERE orfName = ? AND fAccPred = ? AND " +
						        	testAspect +
	                                " IS NOT NULL " +
						        	"ORDER BY pscore LIMIT 1";
	                PreparedStatement stmt2 = xref_conn.prepareStatement(sql);
		            stmt2.setString(1, orf);
		            stmt2.setString(2,predictedFunction.getAccession());
		            ResultSet rs2 = stmt2.executeQuery();
		            // The accession came from this same table under the same filter, so a pscore
		            // row is expected. If there is none, the run stops.
		            if(!rs2.next()) {
		                throw new Exception("Could not get a pscore for: " + orf + ", " + predictedFunction.getAccession());
		            }
		            double pscore = rs2.getDouble(1);
		            rs2.close(); rs2 = null;
		            stmt2.close(); stmt2 = null;
                
	                // distance to nearest gold standard
	                Iterator iter = GOLD_STANDARD_FUNCTIONS.iterator();
	                // The size check above guarantees at least one gold standard node, so this
	                // start value is always replaced by a real distance, provided that distance is
	                // below 999999. For distances 3, 1 and 4 the stored value is 1.
	                int minDistance = 999999;
	                while(iter.hasNext()) {
                    
	                    GONode goldStandardFunction = (GONode)iter.next();
	                    int distance = GOUtils.getShortestDistance(goldStandardFunction, predictedFunction);
	                    if(distance < minDistance)
	                        minDistance = distance;
	                }
                
	                // populate the table
	                sql = "INSERT INTO " +
		                		testResultsTable +
		                		" (orfName, fAccPred, pscore, distance) VALUES (?, ?, ?, ?)";
	                stmt2 = xref_conn.prepareStatement(sql);
	                stmt2.setString(1, orf);
	                stmt2.setString(2, predictedFunction.getAccession());
	                stmt2.setDouble(3, pscore);
	                stmt2.setInt(4,minDistance);
	                // Each run inserts one row per prediction, and nothing in this action clears
	                // the results table first.
	                stmt2.executeUpdate();
	                stmt2.close(); stmt2 = null;

		        }
		        rs.close(); rs = null;
		        stmt.close(); stmt = null;

	        }
	        xrs.close(); xrs = null;
	        xstmt.close(); xstmt = null;
        
	        System.out.println("Done.\n");

	        // The SGD connection is closed and set to null here, so the finally block closes it
	        // only when an exception skipped this step.
	        conn.close();
	        rs = null; stmt = null; conn = null;
	        System.gc();
	        conn = null;
	        return null;
        } finally {
            // On an exception conn is still non-null, so both connections are closed.
            if(conn != null) conn.close();
            xref_conn.close();
        }
    }
}
