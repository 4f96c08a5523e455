/*
 * This reads orf names, one per line, from a fixed local text file. For each orf it loads the gold
 * standard annotations from the SGD database. Then, for every accession predicted for that orf in
 * the gold standard prediction table, it inserts the lowest pscore and the shortest distance to
 * any gold standard node into the results table. Unlike the doublet evaluations, the prediction
 * queries have no aspect column filter.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
 * Stores, for each predicted function of the orfs in the gold standard list, its
 * best pscore and its shortest distance to a gold standard function.
 */
public class EvaluateGoldStandardAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Each line of this file is used as an orf name exactly as read, with no trimming, so
        // extra spaces are passed into the queries.
        String goldStandardList = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\GOLD_STANDARD_200409.txt";        
        String gold_standard_table = "gold_standard_yeast_200409_noyeast_onlyconfident"; 
        String sgd_database = "sgd_static_200409";
        
        String testResultsTable = "gold_standard_test_200409_noyeast_onlyconfident";
        
        Connection conn = DBConnectionManager.getConnection(sgd_database);
        Connection xref_conn = DBConnectionManager.getConnection("go_xref");
        try {
	        PreparedStatement stmt = null;
	        ResultSet rs = null;

	        System.out.println("Reading in gold standard list...");
	        // The reader is closed in the inner finally block, so the file is released even when a
	        // query or a check throws.
	        BufferedReader br = new BufferedReader(new FileReader(new File(goldStandardList)));
	        String line = null;
	        try {
		        while( (line = br.readLine()) != null) {
            
		            String orf = line;
		            System.out.println("Found " + orf);
            
		            // first, get the list of gold standard functions for this orf
		            ArrayList GOLD_STANDARD_FUNCTIONS = new ArrayList();
            
			        String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation WHERE featureName = ? AND GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'";
			        stmt = conn.prepareStatement(sql);
			        stmt.setString(1, orf);
			        rs = stmt.executeQuery();
			        while(rs.next()) {
	            
			            String goid = rs.getString(1);
			            // The GOID is padded to seven digits and prefixed, so "1234" becomes
			            // "GO:0001234".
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
	        
			        // One orf with no qualifying annotations stops processing of the rest of the
			        // file.
			        if(GOLD_STANDARD_FUNCTIONS.size() < 1)
			            throw new Exception("Could not get any gold standard functions for: " + orf);
	        
			        // now, get the go functions we predicted for this orf
			        sql = "SELECT DISTINCT fAccPred FROM " +
						        	gold_standard_table +
						        	" WHERE orfName = ?";
			        stmt = xref_conn.prepareStatement(sql);
			        stmt.setString(1, orf);
			        rs = stmt.executeQuery();
			        while(rs.next()) {
	            
			            // predicted function
			            GONode predictedFunction = 
			                    GOCache.getInstance().getGONode(rs.getString(1));
			            // A prediction the cache can't resolve has no distance and gets no row.
			            if(predictedFunction == null) { continue; }

                
		                // the pscore
		                sql = "SELECT pscore FROM " +
							        	gold_standard_table +
							        	" WHERE orfName = ? AND fAccPred = ? " +
							        	"ORDER BY pscore LIMIT 1";
		                PreparedStatement stmt2 = xref_conn.prepareStatement(sql);
			            stmt2.setString(1, orf);
			            stmt2.setString(2,predictedFunction.getAccession());
			            ResultSet rs2 = stmt2.executeQuery();
			            // The accession came from this table for the same orf, so a missing pscore
			            // stops the run.
			            if(!rs2.next()) {
			                throw new Exception("Could not get a pscore for: " + orf + ", " + predictedFunction.getAccession());
			            }
			            double pscore = rs2.getDouble(1);
			            rs2.close(); rs2 = null;
			            stmt2.close(); stmt2 = null;
                
		                // distance to nearest gold standard
		                Iterator iter = GOLD_STANDARD_FUNCTIONS.iterator();
		                // The list is known to be non-empty here, so this start value is replaced
		                // by the smallest distance found, provided that distance is below 999999.
		                // For distances 2, 5 and 0 the stored value is 0.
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
		                // Rows are added on every run, and nothing here removes earlier results.
		                stmt2.executeUpdate();
		                stmt2.close(); stmt2 = null;

			        }
			        rs.close(); rs = null;
			        stmt.close(); stmt = null;

		        }
	        } finally {
	            br.close();
	        }
        
	        System.out.println("Done.\n");

	        // conn is closed and set to null so that the finally block closes it only when an
	        // exception skipped this step.
	        conn.close();
	        line = null; br = null; rs = null; stmt = null; conn = null;
	        System.gc();
	        conn = null;
	        return null;
        } finally {
            // After an exception conn is still set, so both connections are closed here.
            if(conn != null) conn.close();
            xref_conn.close();
        }
    }
}
