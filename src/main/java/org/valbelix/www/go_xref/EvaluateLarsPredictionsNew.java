/*
 * Scores predicted GO functions for every feature name starting with Y against that protein's
 * experimental molecular-function annotations, writing one row per distinct predicted term. For
 * each protein with a .list file, the annotation nodes are first collected into a list. The
 * prediction file is then read once: lines with method "abi" or confidence above 1.0 are dropped,
 * and each remaining term is scored by its smallest GOUtils.getShortestDistance value to any
 * collected node. A term that appears on several lines is scored only at its first qualifying
 * occurrence, using that line's method and scores.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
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

public class EvaluateLarsPredictionsNew extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String goldStandardList =  "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\GOLD_STANDARD_200409.txt";
        
        // 1. For each protein, grab its corresponding set 
        //    of GO functional annotations using tblGOAnnotation
        
        // 2. Parse out the predictions for this protein from the
        //    directory of "list" files
        
        //    > Find shortest distances in GO from the gold standard functions to 
        //      each predicted function
        
        String larsPredsDirectory = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\LarsPreds.20050506\\list";
        
        String resultsTable = "funcfromstruc_noabi";
        
        String sgd_database = "sgd_static_200409";
        
        // 3b. DB connection
        Connection conn = DBConnectionManager.getConnection(sgd_database);
        Connection xref_conn = DBConnectionManager.getConnection("go_xref");
        try {
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
	        // 0. Go through every ORF name in tblFeature
	        String xsql = "SELECT DISTINCT name FROM tblFeature WHERE name LIKE 'Y%'";
	        PreparedStatement xstmt = conn.prepareStatement(xsql);
	        ResultSet xrs = xstmt.executeQuery();
	        while( xrs.next() ) {
	            String orf = xrs.getString(1);
	            System.out.println("Found " + orf);

	            
	            // 3. Parse out the predictions for this protein from the
	            //    directory of "list" files
	            File larsFile = new File(larsPredsDirectory + "\\" + orf + ".list");
	            // Proteins without a prediction file are skipped before any annotation query runs.
	            if( !larsFile.exists() ) {
	                System.out.println("No file found, skipping...");
	                continue;
	            }
	                
	            
	            // 2. For each of these proteins, grab their corresponding set 
	            //    of GO functional annotations
	            ArrayList GOLD_STANDARD_FUNCTIONS = new ArrayList();
	            // Same filter as the other evaluators' annotation lookups: aspect F only, the
	            // listed evidence codes excluded, and 'unknown' terms excluded.
	            String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation WHERE featureName = ? AND GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'";
	            
	            String goid = null;
	            stmt = conn.prepareStatement(sql);
	            stmt.setString(1, orf);
	            rs = stmt.executeQuery();
	            while( rs.next() ) {
	                goid = rs.getString(1);
	                // Pads the stored number to seven digits before adding the prefix; for
	                // example, 123 becomes GO:0000123.
	                while( goid.length() < 7 ) {
	                    goid = "0" + goid;
	                }
	                goid = "GO:" + goid;

	                GONode goldStandardFunction = GOCache.getInstance().getGONode(goid);
	                // An accession with no cached node throws and ends the whole run, rather than
	                // just shrinking this protein's comparison list.
	                if(goldStandardFunction == null) throw new Exception("Could not create gonode for " + goid);
	                GOLD_STANDARD_FUNCTIONS.add(goldStandardFunction);
	            }
	            
	            // The annotation query finishes before the file is read, so the list is complete
	            // when predictions are scored.
	            rs.close();
	            rs = null;
	            stmt.close();
	            stmt = null;

	            // Keep a list of function terms we've already assessed since
	            // many prediction provide the same terms
	            HashSet doneFunctions = new HashSet();
	            
	            BufferedReader lbr = new BufferedReader( new FileReader(larsFile) );
	            String predLine = null;
	            
	            
	            // An empty file inserts nothing, and a line that fails number parsing throws out
	            // of execute.
	            while( (predLine = lbr.readLine() ) != null) {
	                String[] fields = predLine.split("\\t");
	                if(fields.length != 5) {
	                    System.out.println("Incorrect # of columns (" + fields.length + "), skipping...");
	                    continue;
	                }
	            
	                String method = fields[0];
	                // Lines from method "abi" are excluded here;
	                // EvaluateLarsPredictionsUsingBranches keeps only those lines.
	                if(method.equals("abi")) continue;
	                
	                int scopID = Integer.parseInt(fields[1]);
	                String predFuncAcc = fields[2];
	                double larsConfidence = Double.parseDouble(fields[3]);
	                // Confidence values above 1.0 are dropped, while exactly 1.0 is kept.
	                if(larsConfidence > 1.0) continue;
	                // The p-score is parsed before the duplicate check, so a repeated term with a
	                // malformed p-score still throws.
	                double scopPscore = Double.parseDouble(fields[4]);
	                
	                
	                // Skip if this is a repeat function 
	                if( doneFunctions.contains(predFuncAcc) ) continue;
	                else doneFunctions.add(predFuncAcc);

	                // 3. Get the GONode for predFuncAcc
	                GONode predictedFunction = GOCache.getInstance().getGONode(predFuncAcc);
	                // The duplicate check runs before this lookup, so each predicted accession is
	                // looked up and scored once per protein.
	                if(predictedFunction == null) throw new Exception("Could not get a gonode for " + predFuncAcc);
	                
	                
	                // 4. Find the shortest distance from predictedFunction to all of the GOLD_STANDARD_FUNCTIONS
	                Iterator iter = GOLD_STANDARD_FUNCTIONS.iterator();
	                // The sentinel is stored as is when the protein has no annotation nodes,
	                // because the loop then never runs. Example: distances 3, 1 and 4 leave 1.
	                int minDistance = 999999;
	                while( iter.hasNext() ) {
	                    GONode goldStandardFunction = (GONode)iter.next();
	                    int distance = GOUtils.getShortestDistance(goldStandardFunction,predictedFunction);
	                    if(distance < minDistance) minDistance = distance;
	                }
	                
	                // 5. Add to table
	                String insertsql = "INSERT INTO " + resultsTable + " (orfName, predFuncAcc, scopPscore, larsConfidence, distance, method) VALUES (?, ?, ?, ?, ?, ?)";
	                // A new statement is prepared and closed for each inserted row.
	                PreparedStatement insertstmt = xref_conn.prepareStatement(insertsql);
	                
	                insertstmt.setString(1, orf);
	                insertstmt.setString(2, predFuncAcc);
	                insertstmt.setDouble(3, scopPscore);
	                insertstmt.setDouble(4, larsConfidence);
	                insertstmt.setInt(5, minDistance);
	                insertstmt.setString(6, method);
	                insertstmt.executeUpdate();
	                
	                insertstmt.close();
	                insertstmt = null;
	                
	            }
	            lbr.close();
	            

	        }
	        
	        System.out.println("Done.\n");
	        
	        
	        rs = null;
	        stmt = null;
	        // Closing and nulling the SGD connection here means the finally block closes it only
	        // when an exception skipped this step.
	        conn.close();
	        conn = null;
	        System.gc();
	        
	        conn = null;

	        return null;
        } finally {
	        if(conn != null) conn.close();
	        // The go_xref connection is closed on every exit path.
	        xref_conn.close();
        }
    }
}
