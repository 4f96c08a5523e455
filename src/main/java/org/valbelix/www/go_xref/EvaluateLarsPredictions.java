/*
 * Loads experimental molecular-function GO annotations for each protein listed in a gold-standard
 * text file and scores every line of that protein's tab-separated prediction file against each of
 * them. Proteins are read one per line, and a protein with no matching .list file is skipped
 * before the database is queried. For every annotation term, the prediction file is reread from
 * the start and one row per valid line is written to the results table over the go_xref
 * connection. A protein with 3 terms and 10 valid lines therefore yields 30 rows.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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

public class EvaluateLarsPredictions extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // 1. Read in a list of proteins
        
        String goldStandardList =  "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\GOLD_STANDARD_200409.txt";
        
        // 2. For each of these proteins, grab their corresponding set 
        //    of GO functional annotations using tblGOAnnotation
        
        // 3. Parse out the predictions for this protein from the
        //    directory of "list" files
        
        //    > Find shortest distances in GO from each gold standard function to 
        //      each predicted function
        
        String larsPredsDirectory = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\LarsPreds.20050420\\list";
        // Concatenated into the INSERT text rather than bound as a parameter, so it must be a
        // plain table name.
        String resultsTable = "FuncFromStruc";
        
        String sgd_database = "sgd_static_200409";
        
        // 3b. DB connection
        Connection conn = DBConnectionManager.getConnection(sgd_database);
        Connection xref_conn = DBConnectionManager.getConnection("go_xref");
        try {
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
	        // 0. Read in the gold standard list
	        System.out.println("Reading in gold standard list...");
	        // Each line is used verbatim as the protein name, with no trimming, so it must match
	        // the .list file name exactly.
	        BufferedReader br = new BufferedReader( new FileReader(new File(goldStandardList)));
	        String line = null;
	        while( (line = br.readLine() ) != null) {
	            String orf = line;
	            System.out.println("Found " + orf);

	            
	            // 3. Parse out the predictions for this protein from the
	            //    directory of "list" files
	            File larsFile = new File(larsPredsDirectory + "\\" + orf + ".list");
	            if( !larsFile.exists() ) {
	                System.out.println("No file found, skipping...");
	                continue;
	            }
	                
	            
	            // 2. For each of these proteins, grab their corresponding set 
	            //    of GO functional annotations
	            String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation WHERE featureName = ? AND GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'";
	            
	            String goid = null;
	            // Keeps only aspect F annotations, drops the listed evidence codes and any term
	            // text containing 'unknown', and uses DISTINCT to collapse repeated GO IDs for the
	            // same protein.
	            stmt = conn.prepareStatement(sql);
	            stmt.setString(1, orf);
	            rs = stmt.executeQuery();
	            while( rs.next() ) {
	                goid = rs.getString(1);
	                // Stored IDs lack the prefix and may lack leading zeros, so they are padded to
	                // seven digits first; for example, 123 becomes 0000123 and then GO:0000123.
	                while( goid.length() < 7 ) {
	                    goid = "0" + goid;
	                }
	                goid = "GO:" + goid;
	                

	                GONode goldStandardFunction = GOCache.getInstance().getGONode(goid);
	            
	                // The prediction file is opened anew for every annotation term, so each
	                // prediction line is compared with each term in turn.
	                BufferedReader lbr = new BufferedReader( new FileReader(larsFile) );
	                String predLine = null;
	                
	                String insertsql = "INSERT INTO " + resultsTable + " (orfName, predFuncAcc, scopID, scopPscore, larsConfidence, SGDFunc, distance, method) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	                PreparedStatement insertstmt = xref_conn.prepareStatement(insertsql);
	                
	                while( (predLine = lbr.readLine() ) != null) {
	                    
	                    // Expected columns are method, SCOP id, predicted GO accession, confidence
	                    // and p-score. Any other column count skips the line, while a non-numeric
	                    // second, fourth or fifth column throws and stops the whole run.
	                    String[] fields = predLine.split("\\t");
	                    if(fields.length != 5) {
	                        System.out.println("Incorrect # of columns (" + fields.length + "), skipping...");
	                        continue;
	                    }
	                
	                    String method = fields[0];
	                    
	                    int scopID = Integer.parseInt(fields[1]);
	                    String predFuncAcc = fields[2];
	                    double larsConfidence = Double.parseDouble(fields[3]);
	                    double scopPscore = Double.parseDouble(fields[4]);
	                    
	                    // The bind order differs from the file's column order: the p-score is
	                    // bound before the confidence.
	                    insertstmt.setString(1, orf);
	                    insertstmt.setString(2, predFuncAcc);
	                    insertstmt.setInt(3, scopID);
	                    insertstmt.setDouble(4, scopPscore);
	                    insertstmt.setDouble(5, larsConfidence);
	                    insertstmt.setString(6, goldStandardFunction.getAccession());
	                    // The distance is whatever GOUtils.getShortestDistance returns for this
	                    // annotation term and the cached node of the predicted accession.
	                    insertstmt.setInt(7,GOUtils.getShortestDistance(goldStandardFunction,GOCache.getInstance().getGONode(predFuncAcc)));
	                    insertstmt.setString(8, method);
	                    insertstmt.execute();
	                    
	                }
	                
	                insertstmt.close();
	                insertstmt = null;
	                lbr.close();
	                lbr = null;

	            }
	            // Closed once per protein, because stmt and rs are created again for every listed
	            // protein that has a prediction file.
	            rs.close();
	            stmt.close();
	            
	        }
	        
	        System.out.println("Done.\n");
	        
	        
	        line = null;
	        br.close();
	        br = null;
	        rs = null;
	        stmt = null;
	        // Closing and nulling the SGD connection here means the finally block closes it only
	        // when an exception skipped this step.
	        conn.close();
	        conn = null;
	        System.gc();
	        
	        conn = null;

	        // A null forward tells Struts that no view follows.
	        return null;
        } finally {
	        if(conn != null) conn.close();
	        // The go_xref connection is closed on every exit path.
	        xref_conn.close();
        }
    }
}
