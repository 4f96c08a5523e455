/*
 * For each ORF that has predictions in both the structure table and the component table, this
 * action ranks the ORF's predicted GO accessions within each table and stores both ranks side by
 * side. It reads the ORF list from a join of the two tables. For each ORF it runs the structure
 * query and then the component query, both filling one shared per-ORF map in place. Rows with
 * equal confidence strings share a rank. Nothing is written until every ORF has been read; one
 * prepared insert then saves each accumulated entry.
 */
package org.valbelix.www.go_xref;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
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
 * A Struts action that runs a whole batch job in one call to execute.
 */
public class BuildCombinedRankScoresUsingBranches extends Action {

	/**
	 * Ignores mapping, form, request and response. It returns null rather than a forward once all
	 * rows are inserted.
	 */
	public ActionForward execute( ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
	throws Exception {

	    // The structure-based prediction source. Its ranks come from larsConfidence, and it
	    // supplies the method column.
	    String STRUC_PREDICTION_TABLE = "funcfromstruc_branches_onlyabipreds_good";
	    // The component-based prediction source. Its ranks come from pscore.
	    String GO_PREDICTION_TABLE = "doublet_component_usingbranches";

        //mapping of method name to the numeric method code saved with each prediction
        /*

              0-ABI
              1-PDB6MSA
              2-PCONS
              3-ORFEUS

        */
        HashMap METHODS = new HashMap();
        // Only these four method strings have codes. Any other string yields null from get, and
        // that null is stored in slot 3 of the entry.
        METHODS.put("abi",new Integer(0));
        METHODS.put("pdb6msa",new Integer(1));
        METHODS.put("pcons",new Integer(2));
        METHODS.put("orfeus",new Integer(3));


        // Maps orfName to a HashMap of predicted accession to a four-slot ArrayList: [structure
        // rank, component rank, maxFraction, method code]. -1 marks a slot with no value.
        HashMap ORFMAP = new HashMap();



        Connection conn = DBConnectionManager.getConnection( "go_xref" );
        try {
		
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sqlStr = null;
		
			// The inner join limits the run to ORFs present in both tables. DISTINCT returns each
			// ORF once.
			sqlStr = "SELECT DISTINCT a.orfName FROM " + GO_PREDICTION_TABLE +
			    " AS a INNER JOIN " + STRUC_PREDICTION_TABLE + " AS b ON a.orfName = b.orfName";
			stmt = conn.prepareStatement(sqlStr);
			rs = stmt.executeQuery();
		
			// one time for each protein
			while( rs.next() ) {
			
				// get this orf name
				String orfName = rs.getString(1);

				System.out.println("Parsing " + orfName + "...");

                // Guards against an ORF being processed twice. With DISTINCT it only matters if
                // the result set repeats a name.
                if(ORFMAP.containsKey(orfName)) {

                    //already done, skip it!
                    continue;
                }
            
                HashMap predMap = new HashMap();
            
                // The empty map is registered first and then filled by both queries below, so no
                // further put into ORFMAP is needed.
                ORFMAP.put(orfName,predMap);



                //get the structure-based preds, in order
                sqlStr = "SELECT predFuncAcc, maxFraction, larsConfidence, method FROM " + STRUC_PREDICTION_TABLE +
                        " WHERE orfName = ? ORDER BY larsConfidence";
                PreparedStatement stmt2 = conn.prepareStatement(sqlStr);
                stmt2.setString(1,orfName);

                ResultSet rs2 = stmt2.executeQuery();

                // Dense ranking: the rank rises by one only when the confidence string changes.
                // For example, confidences "0.1", "0.1", "0.3" give ranks 1, 1, 2.
                int counter = 1;
                String currConfidence = "";
                while(rs2.next()) {

                    //we expect rs columns to be: 1-> predFuncAcc, 2-> maxFraction, 3-> confidence, 4-> method

                    String fAcc = rs2.getString(1);
                    double maxFraction = rs2.getDouble(2);
                    String confidence = rs2.getString(3);
                    String method = rs2.getString(4);

                    // Seeds currConfidence from the first row so that the first prediction gets
                    // rank 1.
                    if(currConfidence.equals("")) {
                        currConfidence = confidence;
                    }

                    //we want to skip over duplicate preds
                    if(predMap.containsKey(fAcc)) {

                        // The duplicate check comes before the confidence comparison. A skipped
                        // row therefore never changes counter or currConfidence, so only the first
                        // occurrence of an accession counts.
                        continue;
                    }

                    // if the confidence is different, increment the counter...
                    if(!confidence.equals(currConfidence)) {

                        counter += 1;
                        currConfidence = confidence;
                    }

                    // Slot order must match the setInt/setDouble calls in the insert loop below.
                    ArrayList valArr = new ArrayList(4);
                    valArr.add(0,new Integer(counter));
                    // Placeholder until the component query assigns a rank. It stays -1 if that
                    // table never predicts this accession.
                    valArr.add(1,new Integer(-1));
                    valArr.add(2,new Double(maxFraction));
                    valArr.add(3,(Integer)METHODS.get(method));

                    predMap.put(fAcc,valArr);

                }

                // Closes the per-ORF statement before stmt2 is reused for the second query.
                rs2.close();
                rs2 = null;
                stmt2.close();
                stmt2 = null;


                //now get the component-based preds here, ranked by pscore...
                sqlStr = "SELECT fAccPred, maxFraction, pscore FROM " + GO_PREDICTION_TABLE +
                        " WHERE orfName = ? ORDER BY pscore";

                stmt2 = conn.prepareStatement(sqlStr);
                stmt2.setString(1, orfName);

                rs2 = stmt2.executeQuery();


                // Component ranks restart at 1 and are computed independently of the structure
                // ranks.
                counter = 1;
                currConfidence = "";
                // This loop has no duplicate skip before the tie check. A repeated accession still
                // moves currConfidence and counter before it is skipped below.
                while(rs2.next()) {

                    String fAcc = rs2.getString(1);
                    double maxFraction = rs2.getDouble(2);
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

                    ArrayList valArr = null;


                    // The accession was already ranked by the structure query, so only its
                    // component slot is filled.
                    if(predMap.containsKey(fAcc)) {

                        valArr = (ArrayList)predMap.get(fAcc);

                        // Rows arrive in ascending pscore, so the first rank stored is the one
                        // kept and later repeats are ignored.
                        if(((Integer)valArr.get(1)).intValue() != -1) {

                            //already got a 'safe' position, skip it!
                            continue;
                        }
                        // The rank is set before the maxFraction comparison. Because all inserts
                        // happen after both loops, a mismatch exception leaves the output table
                        // untouched.
                        valArr.set(1,new Integer(counter));
                        // Both tables must give the same maxFraction for an ORF/accession pair.
                        // The comparison is exact double equality.
                        if(maxFraction != ((Double)valArr.get(2)).doubleValue()) {
                            //can't have two diff. maxFractions!
                            throw new Exception("Different maxFractions for same orf/prediction: (" +
                                    maxFraction + "/" + ((Double)valArr.get(2)).doubleValue() + ")");
                        }
                    }
                    else {
                        // A component-only prediction gets -1 for structure rank and -1 for method
                        // code.
                        valArr = new ArrayList(4);
                        valArr.add(0,new Integer(-1));
                        valArr.add(1,new Integer(counter));
                        valArr.add(2,new Double(maxFraction));
                        valArr.add(3,new Integer(-1));
                        predMap.put(fAcc,valArr);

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


            sqlStr = "INSERT INTO combinedranks_newabi_componentdoublets (orfName, larsRank, goRank, maxFraction, predFuncAcc, method) VALUES (?, ?, ?, ?, ?, ?)";
            // One prepared insert is rebound and executed for every ORF/accession pair.
            stmt = conn.prepareStatement(sqlStr);

            // HashMap iteration order is unspecified, so rows are inserted in no particular order.
            Iterator iter = ORFMAP.keySet().iterator();
            while(iter.hasNext()) {

                String orfName = (String)iter.next();

                HashMap pMap = (HashMap)ORFMAP.get(orfName);

                Iterator pIter = pMap.keySet().iterator();

                while(pIter.hasNext()) {

                    String fAcc = (String)pIter.next();
                    ArrayList valArr = (ArrayList)pMap.get(fAcc);
                    // Every value put into the maps is a fresh list, so this check only catches an
                    // unexpected mapping.
                    if(valArr == null){
                        throw new Exception("Got null for the array associated with " + orfName + ", " + fAcc);
                    }

                    stmt.setString(1,orfName);
                    stmt.setInt(2,((Integer)valArr.get(0)).intValue());
                    // A -1 here means the accession appeared only in the structure table.
                    stmt.setInt(3,((Integer)valArr.get(1)).intValue());
                    stmt.setDouble(4,((Double)valArr.get(2)).doubleValue());
                    stmt.setString(5,fAcc);
                    // Unboxing slot 3 requires a non-null method code, so each structure row's
                    // method must be one of the keys in METHODS.
                    stmt.setInt(6,((Integer)valArr.get(3)).intValue());

                    stmt.executeUpdate();

                }//end while there are preds to save
            }//end while there are proteins to save


            stmt.close();

            return null;
        }
        finally {
            // The connection is closed on both the normal and the exception path.
            conn.close();
        }
    }
	
}

//end BuildCombinedRankScoresUsingBranches class
