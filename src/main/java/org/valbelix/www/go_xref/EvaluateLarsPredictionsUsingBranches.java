/*
 * Scores predictions of method "abi" for each protein that has qualifying molecular-function
 * annotations, measuring how much of an annotation branch a predicted term's branch covers. Each
 * annotation term is expanded through GOUtils.getBranchSets, and all resulting sets are pooled
 * into one set per protein. Each distinct predicted term that passes the line filters and is not
 * the node from getAspectRootNode(3) is compared branch against branch. The largest covered
 * fraction is then written together with the prediction's scores. An inner finally closes the
 * prediction file, and the outer finally always closes the go_xref connection.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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

public class EvaluateLarsPredictionsUsingBranches extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String goldStandardList =  "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\GOLD_STANDARD_200409.txt";
        
        // 1. For each annotated protein, grab its corresponding set 
        //    of GO functional annotations using tblGOAnnotation
        
        // 2. Parse out the predictions for this protein from the
        //    directory of "list" files
        
        //    > Find the largest fraction of a gold standard branch that
        //      overlaps a branch of each predicted function
        
        String larsPredsDirectory = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\LarsPredsAbi.20050520\\list";
        
        String resultsTable = "funcfromstruc_branches_onlyabipreds_good";
        
        String sgd_database = "sgd_static_200409";
        
        // 3b. DB connection
        Connection conn = DBConnectionManager.getConnection(sgd_database);
        Connection xref_conn = DBConnectionManager.getConnection("go_xref");
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
        
            // Uses the same filters as the per-protein query, so only proteins with at least one
            // qualifying annotation are visited, each of them once.
            String xsql = "SELECT DISTINCT featureName FROM tblGOAnnotation WHERE featureName LIKE 'Y%' AND GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'";
            PreparedStatement xstmt = conn.prepareStatement(xsql);
            ResultSet xrs = xstmt.executeQuery();
            while( xrs.next() ) {
                String orf = xrs.getString(1);
                System.out.println("Found " + orf);

            
                // 3. Parse out the predictions for this protein from the
                //    directory of "list" files
                File larsFile = new File(larsPredsDirectory + "\\" + orf + ".list");
                // Proteins without a prediction file are skipped before their annotations are
                // fetched.
                if( !larsFile.exists() ) {
                    System.out.println("No file found, skipping...");
                    continue;
                }
                
            
                // 2. For each of these proteins, grab their corresponding set 
                //    of GO functional annotations
                HashSet GOLD_STANDARD_BRANCHES = new HashSet();
                String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation WHERE featureName = ? AND GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'";
            
                String goid = null;
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, orf);
                rs = stmt.executeQuery();
                while( rs.next() ) {
                    goid = rs.getString(1);
                    // Pads to seven digits and adds the prefix; for example, 42 becomes
                    // GO:0000042.
                    while( goid.length() < 7 ) {
                        goid = "0" + goid;
                    }
                    goid = "GO:" + goid;

                    GONode goldStandardFunction = GOCache.getInstance().getGONode(goid);
                    if(goldStandardFunction == null) throw new Exception("Could not create gonode for " + goid);
                
                    // Every branch set returned for each term is added, and sets with equal
                    // contents from different terms collapse into one entry of the HashSet.
                    GOLD_STANDARD_BRANCHES.addAll(GOUtils.getBranchSets(goldStandardFunction));
                }
            
                rs.close();
                rs = null;
                stmt.close();
                stmt = null;

            
                // Keep a list of function terms we've already assessed since
                // many prediction provide the same terms
                HashSet doneFunctions = new HashSet();
            
                BufferedReader lbr = new BufferedReader( new FileReader(larsFile) );
                String predLine = null;
            
            
                // The inner finally closes the prediction file even when parsing, a missing node
                // or an insert throws.
                try {
                    while( (predLine = lbr.readLine() ) != null) {
                        String[] fields = predLine.split("\\t");
                        if(fields.length != 5) {
                            System.out.println("Incorrect # of columns (" + fields.length + "), skipping...");
                            continue;
                        }
            
                        String method = fields[0];
                        // Only "abi" lines are scored here, which are exactly the lines
                        // EvaluateLarsPredictionsNew skips.
                        if(!method.equals("abi")) continue;
                
                        String predFuncAcc = fields[2];
                        double larsConfidence = Double.parseDouble(fields[3]);
                        // Confidence above 1.0 is dropped; the SCOP id column is never read in
                        // this evaluator.
                        if(larsConfidence > 1.0) continue;
                
                        // Parsed before the duplicate check, so a malformed p-score on a repeated
                        // term still throws.
                        double scopPscore = Double.parseDouble(fields[4]);
                
                
                        // Skip if this is a repeat function 
                        if( doneFunctions.contains(predFuncAcc) ) continue;
                        else doneFunctions.add(predFuncAcc);

                        // 3. Get the GONode for predFuncAcc
                        GONode predictedFunction = GOCache.getInstance().getGONode(predFuncAcc);
                        // An unknown predicted accession ends the whole run rather than being
                        // skipped.
                        if(predictedFunction == null) throw new Exception("Could not get a gonode for " + predFuncAcc);
                
                        // Skip root predictions
                        if( predictedFunction.equals( GOUtils.getAspectRootNode(3) ) ) continue;
                
                
                        // 4. Find the maximum fraction of a branch overlapping
                        Iterator iter = GOLD_STANDARD_BRANCHES.iterator();
                        // Stays 0 when there are no gold branches or no non-root node overlaps,
                        // and 0 is then stored.
                        double maxFraction = 0;
                        while( iter.hasNext() ) {
                            Set goldStandardBranch = (Set)iter.next();
                            // Both root nodes are removed from each gold branch in place before
                            // counting, so they never enter the denominator.
                            goldStandardBranch.remove(GOUtils.getRootNode());
                            goldStandardBranch.remove(GOUtils.getAspectRootNode(3));

                            // -- Get the list of branches from the predicted function
                            Set predictedBranches = GOUtils.getBranchSets(predictedFunction);
                            Iterator pIter = predictedBranches.iterator();
                            while( pIter.hasNext() ) {
                                Set predictedBranch = (Set)pIter.next();

                                // Built by hand so that both root nodes are skipped and shared
                                // roots never count as overlap.
                                Set intersection = new HashSet();
                                Iterator ixnIter = predictedBranch.iterator();
                                while( ixnIter.hasNext() ) {
                                    GONode ixnNode = (GONode)ixnIter.next();
                                    if( ixnNode.equals(GOUtils.getRootNode()) ) continue;
                                    else if( ixnNode.equals(GOUtils.getAspectRootNode(3)) ) continue;
                                    else if( goldStandardBranch.contains(ixnNode) ) intersection.add(ixnNode);
                                }
                        
                        
                                double n = intersection.size();
                                double d = goldStandardBranch.size();
                                // Fraction of the gold branch that is covered; for example, 3
                                // shared nodes out of a 4-node gold branch gives 0.75. If a gold
                                // branch is empty after root removal, 0.0/0.0 is NaN, the
                                // comparison below is false, and that branch has no effect.
                                double tmpFraction = (n / d);
                        
                                // Keeps the best fraction over all pairs of gold branch and
                                // predicted branch.
                                if( tmpFraction > maxFraction ) {
                                    maxFraction = tmpFraction;
                                }
                        
                        
                            }
                        }
                
                        // 5. Add to table
                        String insertsql = "INSERT INTO " + resultsTable + " (orfName, predFuncAcc, scopPscore, larsConfidence, maxFraction, method) VALUES (?, ?, ?, ?, ?, ?)";
                        // One statement is prepared and closed per inserted row.
                        PreparedStatement insertstmt = xref_conn.prepareStatement(insertsql);
                
                        insertstmt.setString(1, orf);
                        insertstmt.setString(2, predFuncAcc);
                        insertstmt.setDouble(3, scopPscore);
                        insertstmt.setDouble(4, larsConfidence);
                        insertstmt.setDouble(5, maxFraction);
                        insertstmt.setString(6, method);
                        insertstmt.executeUpdate();
                
                        insertstmt.close();
                        insertstmt = null;
                
                    }
                }
                finally {
                    lbr.close();
                }
            

            }
            // The outer protein query is closed only after every protein has been handled.
            xrs.close();
            xstmt.close();
        
            System.out.println("Done.\n");
        
        
            rs = null;
            stmt = null;
            // Closing and nulling the SGD connection here means the outer finally closes it only
            // when an exception skipped this step.
            conn.close();
            conn = null;
            System.gc();
        
            conn = null;

            // A null forward tells Struts that no view follows.
            return null;
        }
        finally {
            if(conn != null) conn.close();
            xref_conn.close();
        }
    }
}
