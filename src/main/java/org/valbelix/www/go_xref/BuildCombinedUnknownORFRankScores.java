/*
 * This action combines two rankings for each ORF in the unknown-ORF structure table: a structure
 * rank ordered by larsConfidence and then scopPscore, and a GO rank ordered by pscore. Unlike the
 * tie-aware builders, each accepted row gets the next rank, so there are no shared ranks. The two
 * queries fill one per-ORF map of accession to rank array, with 9999 marking a rank not supplied
 * by one side. All entries are inserted with the product of their two ranks.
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
 * A Struts action that performs the whole job inside execute.
 */
public class BuildCombinedUnknownORFRankScores extends Action {

	/**
	 * The Struts arguments are not read, and null is returned after saving.
	 */
	public ActionForward execute( ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
	throws Exception {

	    // The same table that BuildLarsUnknownPredictions fills.
	    String STRUC_PREDICTION_TABLE = "funcfromstruc_unknown_20050524";
	    String GO_PREDICTION_TABLE = "unknown_orf_go_predictions";


        // Maps orfName to a HashMap of accession to int[] {structure rank, GO rank}.
        HashMap ORFMAP = new HashMap();



        Connection conn = DBConnectionManager.getConnection( "go_xref" );
        try {
		
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sqlStr = null;
		
			// ORFs come from the structure table alone. An ORF without GO predictions still gets
			// rows, each with GO rank 9999.
			sqlStr = "SELECT DISTINCT orfName FROM " + STRUC_PREDICTION_TABLE;
			stmt = conn.prepareStatement(sqlStr);
			rs = stmt.executeQuery();
		
			// one time for each protein
			while( rs.next() ) {
			
				// get this orf name
				String orfName = rs.getString(1);

				System.out.println("Parsing " + orfName + "...");

                // Skips an ORF already processed so that its map is not replaced.
                if(ORFMAP.containsKey(orfName)) {

                    //already done, skip it!
                    continue;
                }
            
                HashMap predMap = new HashMap();
            
                ORFMAP.put(orfName,predMap);



                //get the structure-based preds, in order
                sqlStr = "SELECT predFuncAcc FROM " + STRUC_PREDICTION_TABLE +
                        " WHERE orfName = ? ORDER BY larsConfidence, scopPscore";
                PreparedStatement stmt2 = conn.prepareStatement(sqlStr);
                stmt2.setString(1,orfName);

                ResultSet rs2 = stmt2.executeQuery();

                // Strict ranking: counter advances once per kept row, so rows with equal
                // larsConfidence and scopPscore still get different ranks.
                int counter = 1;
                while(rs2.next()) {

                    //we expect rs columns to be: 1-> predFuncAcc

                    String fAcc = rs2.getString(1);

                    //we want to skip over duplicate preds
                    if(predMap.containsKey(fAcc)) {

                        // Duplicates skip the increment, so ranks stay contiguous. For example, A,
                        // B, A, C gives A=1, B=2, C=3.
                        continue;
                    }

                    // 9999 marks a rank that is not yet known
                    int[] intarr = new int[2];
                    intarr[0] = counter;
                    // Placeholder GO rank. It stays 9999 if the GO table never predicts this
                    // accession.
                    intarr[1] = 9999;

                    predMap.put(fAcc,intarr);

                    counter += 1;

                }

                rs2.close();
                rs2 = null;
                stmt2.close();
                stmt2 = null;


                //now get the GO-based preds here, ranked by pscore...
                sqlStr = "SELECT fAccPred FROM " + GO_PREDICTION_TABLE +
                        " WHERE orfName = ? ORDER BY pscore";

                stmt2 = conn.prepareStatement(sqlStr);
                stmt2.setString(1, orfName);

                rs2 = stmt2.executeQuery();


                // GO ranks restart at 1 for each ORF.
                counter = 1;
                while(rs2.next()) {

                    String fAcc = rs2.getString(1);
                    int[] intarr = null;


                    if(predMap.containsKey(fAcc)) {

                        intarr = (int[])predMap.get(fAcc);

                        // Only the first, lowest-pscore GO row fills the slot. Later repeats skip
                        // the increment, as in the structure loop.
                        if(intarr[1] != 9999) {

                            //already got a 'safe' position, skip it!
                            continue;
                        }
                        intarr[1] = counter;

                    }
                    else {
                        // Only slots 0 and 1 are read when saving.
                        intarr = new int[3];
                        // A GO-only prediction gets 9999 as its structure rank.
                        intarr[0] = 9999;
                        intarr[1] = counter;
                        predMap.put(fAcc,intarr);

                    }

                    // Advances only for rows that were not skipped as repeats.
                    counter += 1;
                }

                rs2.close();
                rs2 = null;
                stmt2.close();
                stmt2 = null;
            }//end while there are results (orfs)

            rs.close();
            stmt.close();
            sqlStr = null;


            /*

              done compiling ranks! now save the results

            */


            sqlStr = "INSERT INTO unknownORFCombinedRanks (orfName, larsRank, goRank, predFuncAcc, rankProduct) VALUES (?, ?, ?, ?, ?)";
            stmt = conn.prepareStatement(sqlStr);

            // Rows are inserted in unspecified HashMap order.
            Iterator iter = ORFMAP.keySet().iterator();
            while(iter.hasNext()) {

                String orfName = (String)iter.next();

                HashMap pMap = (HashMap)ORFMAP.get(orfName);

                Iterator pIter = pMap.keySet().iterator();

                while(pIter.hasNext()) {

                    String fAcc = (String)pIter.next();
                    int[] vals = (int[])pMap.get(fAcc);
                    if(vals == null){
                        throw new Exception("Got null for the array associated with " + orfName + ", " + fAcc);
                    }

                    stmt.setString(1,orfName);
                    stmt.setInt(2,vals[0]);
                    stmt.setInt(3,vals[1]);
                    stmt.setString(4,fAcc);
                    // The rank product of two present ranks, for example 2 * 3 = 6. A missing side
                    // makes it large, for example 9999 * 3 = 29997, so one-sided predictions sort
                    // after most paired ones.
                    stmt.setInt(5,vals[0]*vals[1]);

                    stmt.executeUpdate();

                }//end while there are preds to save
            }//end while there are proteins to save


            stmt.close();

            return null;
        }
        finally {
            // Closes the connection whether or not an exception occurred.
            conn.close();
        }
    }
	
}

//end BuildCombinedUnknownORFRankScores class
