/*
 * This follows the same orf-by-orf flow as the distance evaluation, but it scores each prediction
 * by overlap between branch sets instead of by distance. The branch sets that
 * GOUtils.getBranchSets returns for every gold standard annotation are pooled into one set per
 * orf. For each predicted accession with a non-null pAcc, other than the node from
 * getAspectRootNode(3), it reads the lowest pscore. It then finds the largest fraction of any gold
 * standard branch whose non-root nodes all appear in one predicted branch. The orf, accession,
 * pscore and fraction go into the results table.
 */
package org.valbelix.www.go_xref;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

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
 * the largest fraction of a gold standard branch covered by one of its branches.
 */
public class EvaluateDoubletsUsingBranches extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // testAspect is placed into both the prediction query and the pscore query, so the two
        // always filter on the same column.
        String gold_standard_table = "doublet_pscores_noyeast_onlyconfident"; 
        String sgd_database = "sgd_static_200409";
        
        String testResultsTable = "doublet_process_usingbranches";
        String testAspect = "pAcc";
        
        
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
            
	            // first, get the branches of the gold standard functions for this orf
	            HashSet GOLD_STANDARD_BRANCHES = new HashSet();
            
		        String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation WHERE featureName = ? AND GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'";
		        stmt = conn.prepareStatement(sql);
		        stmt.setString(1, orf);
		        rs = stmt.executeQuery();
		        while(rs.next()) {
	            
		            String goid = rs.getString(1);
		            // The GOID is left-padded to seven digits and prefixed, so "1234" becomes
		            // "GO:0001234".
		            while(goid.length() < 7)
		                goid = "0" + goid;
		            goid = "GO:" + goid;
		            GONode goldStandardFunction = GOCache.getInstance().getGONode(goid);
		            if(goldStandardFunction == null) {
		                throw new Exception("Could not create gonode for " + goid);
		            }

		            // Branches are pooled in a HashSet, so a branch set equal to one already added
		            // is not stored twice.
		            GOLD_STANDARD_BRANCHES.addAll(GOUtils.getBranchSets(goldStandardFunction));
		        }
		        rs.close(); rs = null;
		        stmt.close(); stmt = null;
	        
		        // The check is on pooled branches rather than on annotations, and an empty pool
		        // stops the whole run.
		        if(GOLD_STANDARD_BRANCHES.size() < 1) {
	            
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

		            // A prediction equal to this node is skipped before any pscore query, so it
		            // gets no row.
		            if(predictedFunction.equals(GOUtils.getAspectRootNode(3)))
	                    continue;
                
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
		            // The accession came from this table under the same filter, so a missing
		            // pscore stops the run.
		            if(!rs2.next()) {
		                throw new Exception("Could not get a pscore for: " + orf + ", " + predictedFunction.getAccession());
		            }
		            double pscore = rs2.getDouble(1);
		            rs2.close(); rs2 = null;
		            stmt2.close(); stmt2 = null;
                
	                // fraction of gold standard function branches we contain
	                Iterator iter = GOLD_STANDARD_BRANCHES.iterator();
	                // The fraction starts at 0, so a prediction that shares no non-root node with
	                // any gold standard branch is stored as 0.
	                double maxFraction = 0;
	                while(iter.hasNext()) {
                    
	                    Set goldStandardBranch = (Set)iter.next();
                    
	                    // remove the root nodes from consideration here
	                    goldStandardBranch.remove(GOUtils.getRootNode());
	                    goldStandardBranch.remove(GOUtils.getAspectRootNode(3));
                    
	                    // This call sits inside the gold standard loop, so it runs once for each
	                    // gold standard branch of each prediction.
	                    Set predictedBranches = GOUtils.getBranchSets(predictedFunction);
	                    Iterator pIter = predictedBranches.iterator();
	                    while(pIter.hasNext()) {
                        
	                        Set predictedBranch = (Set)pIter.next();
                        
	                        // get the set intersection
	                        Set intersection = new HashSet();
	                        Iterator ixnIter = predictedBranch.iterator();
	                        while(ixnIter.hasNext()) {
                            
	                            GONode ixnNode = (GONode)ixnIter.next();
                            
	                            // Roots are skipped on the predicted side too, so they count
	                            // neither in the shared nodes nor in the branch size.
	                            if(ixnNode.equals(GOUtils.getRootNode()))
	                                continue;
	                            if(ixnNode.equals(GOUtils.getAspectRootNode(3)))
	                                continue;
                            
	                            if(goldStandardBranch.contains(ixnNode)) {
                                
	                                intersection.add(ixnNode);
	                            }
	                        }
                        
	                        // The fraction is the number of shared nodes divided by the size of
	                        // the gold standard branch. Example: 2 shared nodes in a 5-node branch
	                        // give 0.4. If a branch held only roots, both counts are 0 and 0.0/0.0
	                        // is NaN. Because NaN > maxFraction is false, such a branch never
	                        // raises the maximum.
	                        double n = intersection.size();
	                        double d = goldStandardBranch.size();
	                        double tmpFraction = n/d;
	                        // The maximum is taken over every pair of a gold standard branch and a
	                        // predicted branch.
	                        if(tmpFraction > maxFraction)
	                            maxFraction = tmpFraction;
	                    }
	                }
                
	                // populate the table
	                sql = "INSERT INTO " +
		                		testResultsTable +
		                		" (orfName, fAccPred, pscore, maxFraction) VALUES (?, ?, ?, ?)";
	                stmt2 = xref_conn.prepareStatement(sql);
	                stmt2.setString(1, orf);
	                stmt2.setString(2, predictedFunction.getAccession());
	                stmt2.setDouble(3, pscore);
	                stmt2.setDouble(4,maxFraction);
	                stmt2.executeUpdate();
	                // Each run inserts one row per prediction that was not skipped, and nothing
	                // here clears the table first.
	                stmt2.close(); stmt2 = null;

		        }
		        rs.close(); rs = null;
		        stmt.close(); stmt = null;

	        }
	        xrs.close(); xrs = null;
	        xstmt.close(); xstmt = null;
        
	        System.out.println("Done.\n");

	        // conn is closed and set to null so that the finally block does not close it a second
	        // time.
	        conn.close();
	        rs = null; stmt = null; conn = null;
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
