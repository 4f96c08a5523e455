/*
 * This action builds combined ranks for ORFs found in both an ABI structure prediction table and a
 * component doublet table, pairing each predicted GO accession's structure rank with its component
 * rank. ORFs come from an inner join of the two tables. Each ORF's structure predictions, ordered
 * by larsConfidence, and its component predictions, ordered by pscore, fill one shared map of
 * accession to int[4]. Equal confidence strings share a rank, and -1 marks an absent rank or
 * method. After all ORFs are read, every entry is written with one reused insert.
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
 * A Struts action whose execute method performs the whole batch.
 */
public class BuildCombinedRankScoresWithTies extends Action {

	/**
	 * The Struts arguments are not used, and null is returned after the inserts finish.
	 */
	public ActionForward execute( ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
	throws Exception {

	    // The structure source. It supplies larsConfidence for ranking and a method string per
	    // row.
	    String STRUC_PREDICTION_TABLE = "funcfromstruc_onlyabipreds";
	    // The component source, ranked by pscore.
	    String GO_PREDICTION_TABLE = "doublet_distances_noyeast_component";

        //mapping of method name to the numeric method code saved with each prediction
        /*

              0-ABI
              1-PDB6MSA
              2-PCONS
              3-ORFEUS

        */
        HashMap METHODS = new HashMap();
        // Method strings are mapped to the integer codes stored in slot 3. The intValue call
        // further down needs the method to be one of these keys.
        METHODS.put("abi",new Integer(0));
        METHODS.put("pdb6msa",new Integer(1));
        METHODS.put("pcons",new Integer(2));
        METHODS.put("orfeus",new Integer(3));



        // Maps orfName to a HashMap of accession to int[4] {structure rank, component rank,
        // distance, method code}.
        HashMap ORFMAP = new HashMap();



        Connection conn = DBConnectionManager.getConnection( "go_xref" );
        try {
			
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sqlStr = null;
			
			// The inner join keeps only ORFs that have rows in both tables.
			sqlStr = "SELECT DISTINCT a.orfName FROM " + GO_PREDICTION_TABLE +
			    " AS a INNER JOIN " + STRUC_PREDICTION_TABLE + " AS b ON a.orfName = b.orfName";
			stmt = conn.prepareStatement(sqlStr);
			rs = stmt.executeQuery();
			
			// one time for each protein
			while( rs.next() ) {
				
				// get this orf name
				String orfName = rs.getString(1);

				System.out.println("Parsing " + orfName + "...");

	            // Skips a repeated ORF name so that its ranks are not recomputed into a fresh map.
	            if(ORFMAP.containsKey(orfName)) {

	                //already done, skip it!
	                continue;
	            }
	            
	            HashMap predMap = new HashMap();
	            
	            // The ORF's map is stored before it is filled, and both queries mutate the same
	            // object.
	            ORFMAP.put(orfName,predMap);



	            //get the structure-based preds, in order
	            sqlStr = "SELECT predFuncAcc, distance, larsConfidence, method FROM " + STRUC_PREDICTION_TABLE +
	                    " WHERE orfName = ? ORDER BY larsConfidence";
	            PreparedStatement stmt2 = conn.prepareStatement(sqlStr);
	            stmt2.setString(1,orfName);

	            ResultSet rs2 = stmt2.executeQuery();

	            // Ranks are dense. For example, larsConfidence strings "0.2", "0.2", "0.5", "0.9"
	            // give 1, 1, 2, 3.
	            int counter = 1;
	            String currConfidence = "";
	            while(rs2.next()) {

	                //we expect rs columns to be: 1-> predFuncAcc, 2-> distance, 3-> confidence, 4-> method

	                String fAcc = rs2.getString(1);
	                int distance = rs2.getInt(2);
	                String confidence = rs2.getString(3);
	                String method = rs2.getString(4);

	                // The first row's confidence starts the first tie group.
	                if(currConfidence.equals("")) {
	                    currConfidence = confidence;
	                }

	                //we want to skip over duplicate preds
	                if(predMap.containsKey(fAcc)) {

	                    // A duplicate accession is dropped before the tie check, so it cannot
	                    // advance the rank.
	                    continue;
	                }

	                // if the confidence is different, increment the counter...
	                if(!confidence.equals(currConfidence)) {

	                    counter += 1;
	                    currConfidence = confidence;
	                }

	                int[] intarr = new int[4];
	                intarr[0] = counter;
	                // -1 until the component query supplies a rank for this accession.
	                intarr[1] = -1;
	                intarr[2] = distance;
	                // An unknown method string makes get return null, and this unboxing throws.
	                intarr[3] = ((Integer)METHODS.get(method)).intValue();

	                predMap.put(fAcc,intarr);

	            }

	            // Closes the structure query's resources so that stmt2 and rs2 can be reused.
	            rs2.close();
	            rs2 = null;
	            stmt2.close();
	            stmt2 = null;


	            //now get the component-based preds here, ranked by pscore...
	            sqlStr = "SELECT fAccPred, distance, pscore FROM " + GO_PREDICTION_TABLE +
	                    " WHERE orfName = ? ORDER BY pscore";

	            stmt2 = conn.prepareStatement(sqlStr);
	            stmt2.setString(1, orfName);

	            rs2 = stmt2.executeQuery();


	            // Restarts ranking for the component list.
	            counter = 1;
	            currConfidence = "";
	            // Unlike the structure loop, a repeated accession reaches the tie check before it
	            // is skipped, so it can still move counter and currConfidence.
	            while(rs2.next()) {

	                String fAcc = rs2.getString(1);
	                int distance = rs2.getInt(2);
	                String confidence = rs2.getString(3);
	                //skip method here, since we know it's component

	                if(currConfidence.equals("")) {
	                    currConfidence = confidence;
	                }

	                // if the confidence is different, increment the counter...
	                if(!confidence.equals(currConfidence)) {

	                    counter += 1;
	                    currConfidence = confidence;
	                }

	                int[] intarr = null;


	                // Both tables predicted this accession, so the existing array is completed in
	                // place.
	                if(predMap.containsKey(fAcc)) {

	                    intarr = (int[])predMap.get(fAcc);

	                    // Keeps only the first, lowest-pscore component rank for an accession.
	                    if(intarr[1] != -1) {

	                        //already got a 'safe' position, skip it!
	                        continue;
	                    }
	                    intarr[1] = counter;
	                    // The structure and component rows must agree on distance. The message
	                    // names neither value.
	                    if(distance != intarr[2]) {
	                        //can't have two diff. distances!
	                        throw new Exception("Different distances for same orf/prediction...");
	                    }
	                }
	                else {
	                    // A component-only prediction has no structure rank and no method code, so
	                    // both are -1.
	                    intarr = new int[4];
	                    intarr[0] = -1;
	                    intarr[1] = counter;
	                    intarr[2] = distance;
	                    intarr[3] = -1;
	                    predMap.put(fAcc,intarr);

	                }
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


	        sqlStr = "INSERT INTO combinedranks_abipreds_withcomponentdoublets (orfName, larsRank, goRank, distance, predFuncAcc, method) VALUES (?, ?, ?, ?, ?, ?)";
	        stmt = conn.prepareStatement(sqlStr);

	        // Entries are written in HashMap order, which is unspecified.
	        Iterator iter = ORFMAP.keySet().iterator();
	        while(iter.hasNext()) {

	            String orfName = (String)iter.next();

	            HashMap pMap = (HashMap)ORFMAP.get(orfName);

	            Iterator pIter = pMap.keySet().iterator();

	            while(pIter.hasNext()) {

	                String fAcc = (String)pIter.next();
	                int[] vals = (int[])pMap.get(fAcc);
	                // Values are always non-null arrays when put, so this check only catches an
	                // unexpected mapping.
	                if(vals == null){
	                    throw new Exception("Got null for the array associated with " + orfName + ", " + fAcc);
	                }

	                stmt.setString(1,orfName);
	                stmt.setInt(2,vals[0]);
	                stmt.setInt(3,vals[1]);
	                // Distance is written as an int, matching the getInt reads above.
	                stmt.setInt(4,vals[2]);
	                stmt.setString(5,fAcc);
	                stmt.setInt(6,vals[3]);

	                stmt.executeUpdate();

	            }//end while there are preds to save
	        }//end while there are proteins to save


	        stmt.close();

	        return null;
        }
        finally {
	        // Runs whether or not an exception escaped the try block.
	        conn.close();
        }
    }
	
}

//end BuildCombinedRankScoresWithTies class
