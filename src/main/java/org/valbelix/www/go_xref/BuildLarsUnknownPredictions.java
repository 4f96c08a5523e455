/*
 * This action loads per-ORF prediction files into the unknown-ORF structure table. It takes the
 * ORF list from the unknown-ORF GO predictions table and, for each ORF, opens a matching
 * tab-separated .list file if one exists. Lines are filtered for column count, confidence above
 * 1.0, repeated accessions within the ORF and the root node of aspect 3. Unknown GO accessions
 * abort the run. Each kept line is inserted immediately through the go_xref connection, so rows
 * inserted before a failure remain.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;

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
 * A Struts action whose execute method performs the whole import.
 */
public class BuildLarsUnknownPredictions extends Action {

	/**
	 * Uses none of its arguments and returns null.
	 */
	public ActionForward execute( ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
	throws Exception {

		String goldStandardList = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\GOLD_STANDARD_200409.txt";
		String larsPredsDirectory = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\LarsPreds.20050506\\list";
		// The destination table, which BuildCombinedUnknownORFRankScores later reads as its
		// structure source.
		String resultsTable = "funcfromstruc_unknown_20050524";

	    String sgd_database="sgd_static_200409";

        // Two connections are used: conn only lists ORFs, and xref_conn receives the inserts.
        Connection conn = DBConnectionManager.getConnection( sgd_database );
        Connection xref_conn = DBConnectionManager.getConnection("go_xref");
        try {

			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sqlStr = null;


	/*
     our list of orfs to check out
	*/
            sqlStr = "SELECT DISTINCT orfName FROM go_xref.unknown_orf_go_predictions";
            // The ORF query runs on the SGD connection but names its table with the go_xref
            // database prefix.
            PreparedStatement xstmt = conn.prepareStatement(sqlStr);
            ResultSet xrs = xstmt.executeQuery();

            while(xrs.next()){

                String orf = xrs.getString(1);

                System.out.println("Found " + orf);

                // The file name is the ORF name plus ".list" inside the predictions directory.
                File larsFile = new File(larsPredsDirectory + "\\" + orf + ".list");

                // ORFs without a file are skipped and get no structure rows.
                if(!larsFile.exists()){
                    System.out.println("No file found, skipping...");
                    continue;
                }

                //there's a file- get the info from it
                //keep track of functions we're done with, to avoid using the same one twice
                HashSet doneFunctions = new HashSet();

                BufferedReader lbr = new BufferedReader(new FileReader(larsFile));
                String predLine = null;

                try {
                    while((predLine = lbr.readLine()) != null){

                        //fields: 1-method, 3-function GO acc., 4-confidence, 5-scopPscore

                        String[] fields = predLine.split("\\t");

                        // String.split drops trailing empty strings, so a line whose last field is
                        // empty has fewer than five fields and is skipped.
                        if(fields.length != 5){
                            System.out.println("Incorrect # of columns (" + fields.length + "), skipping...");
                            continue;
                        }

                        String method = fields[0];
                        String predFuncAcc = fields[2];
                        // A non-numeric confidence throws NumberFormatException, which ends the
                        // whole run.
                        double larsConfidence = Double.parseDouble(fields[3]);

                        // This check precedes the duplicate check, so a skipped line does not mark
                        // its accession done. A later line for the same accession can still be
                        // inserted.
                        if(larsConfidence > 1.0){
                            //skip confidences over 1.0
                            continue;
                        }
                        double scopPscore = Double.parseDouble(fields[4]);

                        // The first kept line for an accession wins, so line order in the file
                        // decides which method is recorded.
                        if(doneFunctions.contains(predFuncAcc)){
                            //a case of the different method types pred. the same thing....use only once!
                            continue;
                        }
                        // The accession is marked done before validation, so a root-node line also
                        // blocks later lines with that accession.
                        doneFunctions.add(predFuncAcc);

                        //make sure it's a valid function
                        GONode predictedFunction = GOCache.getInstance().getGONode(predFuncAcc);
                        // An accession missing from the GO cache throws and stops the import. Rows
                        // already inserted stay in place.
                        if(predictedFunction == null){
                            throw new Exception("Could not get a gonode for " + predFuncAcc);
                        }

                        // Predictions equal to GOUtils' root node for aspect 3 are not stored.
                        if(predictedFunction.equals(GOUtils.getAspectRootNode(3))){
                            //skip this prediction, as it is the aspect's root node
                            continue;
                        }

                        String insertsql = "INSERT INTO " + resultsTable +
                            " (orfName, predFuncAcc, scopPscore, larsConfidence, method) VALUES (?, ?, ?, ?, ?)";

                        // A new statement is prepared and closed for each inserted line.
                        PreparedStatement insertstmt = xref_conn.prepareStatement(insertsql);
                        insertstmt.setString(1,orf);
                        insertstmt.setString(2,predFuncAcc);
                        insertstmt.setDouble(3,scopPscore);
                        insertstmt.setDouble(4,larsConfidence);
                        insertstmt.setString(5,method);

                        insertstmt.executeUpdate();
                        insertstmt.close();
                        insertstmt = null;

                    }//end while there are lines
                }
                finally {
                    // The reader is closed even if parsing or an insert throws.
                    lbr.close();
                }
            }//end while there are orfs
            xrs.close();
            xstmt.close();


            System.out.println("Done.\n");

		
			rs = null;
			stmt = null;
			// conn is closed here and set to null so that the finally block does not close it
			// again.
			conn.close();
			conn = null;
			// System.gc only requests a garbage collection; it does not force one.
			System.gc();
		
			conn = null;
			return null;
        }
        finally {
            // On the exception path conn is still non-null and gets closed here. xref_conn is
            // closed in every case.
            if(conn != null) conn.close();
            xref_conn.close();
        }
	}
	
}

//end BuildLarsUnknownPredictions class
