/*
 * Builds a combined-rank table of function predictions for ORFs that appear in the
 * structure-prediction table and have function-aspect annotations passing the evidence-code and
 * term filters. For each ORF it fills a map from predicted accession to an int quadruple of
 * structure rank, GO rank, distance and method code. The map is filled first from structure
 * predictions ordered by confidence and graph distance, then from GO predictions ordered by
 * pscore. Both passes give tied rows the same rank and skip the molecular function root. A final
 * pass inserts every ORF/accession quadruple into combinedranksabionlypreds_top2bottom, using the
 * same shared connection.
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
import org.valbelix.bio.go.GOUtils;
import org.valbelix.db.DBConnectionManager;

/**
 * assemble data and store in a new table for combined rank analysis 
 * for the abinitio datasets.
 *
 */
public class BuildCombinedRankScoresForAbInitio extends Action
{
    

    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response )
            throws Exception {

        
        String STRUC_PREDICTION_TABLE = "funcfromstruc_onlyabipreds";
        String GO_PREDICTION_TABLE = "doublet_distances_noyeast_process";

        // Maps each structure-prediction method name to the code stored in the method column; a
        // name missing from this map makes get return null, and the unboxing further down then
        // throws a NullPointerException.
        HashMap METHODS = new HashMap();
        METHODS.put( "abi", new Integer( 0 ) );
        METHODS.put( "pdb6msa", new Integer( 1 ) );
        METHODS.put( "pcons", new Integer( 2 ) );
        METHODS.put( "orfeus", new Integer( 3 ) );

        
        // for each orf, we want to get the predictions from the different methods,
        // keyed by predicted function accession. we're cycling by orf here
        HashMap ORFMAP = new HashMap();
        Connection conn = DBConnectionManager.getConnection( "go_xref" );
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
        
            // The join keeps only ORFs with function-aspect ('F') annotations whose evidence code
            // is not in the excluded list and whose term name does not contain 'unknown'; DISTINCT
            // and the containsKey check below make each ORF be processed once.
            String sqlStr = "SELECT DISTINCT a.orfName FROM " + STRUC_PREDICTION_TABLE + " AS a " +
            "INNER JOIN sgd_static_200409.tblGOAnnotation AS b ON a.orfName = b.featureName " +
            "WHERE b.GO_Aspect = 'F' AND b.Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND b.GO_TERM NOT LIKE '%unknown%'";
            stmt = conn.prepareStatement( sqlStr );
            rs = stmt.executeQuery();
            while( rs.next() ) {
                String orfName = rs.getString( 1 );
                System.out.println( "Parsing " + orfName + "..." );
            
                if( ORFMAP.containsKey( orfName ) )
                    continue;
            
                HashMap predMap = new HashMap();
                ORFMAP.put( orfName, predMap );
            
                // ordered by larsConfidence and graph distance; the rank only advances when that pair changes
                sqlStr = "SELECT a.predFuncAcc, a.distance, a.larsConfidence, a.method, c.distance FROM " + STRUC_PREDICTION_TABLE + " AS a" +
                " INNER JOIN mygo_200409.term AS b ON a.predFuncAcc = b.acc INNER JOIN mygo_200409.graph_path AS c " +
                " ON b.id = c.term2_id " +
                " WHERE c.term1_id = 1468 AND a.orfName = ? ORDER BY a.larsConfidence, c.distance";
                // Joining graph_path adds one graph distance per path row, so a term can come back
                // several times; the duplicate check keeps only its first row in the confidence
                // and graph-distance order.
                PreparedStatement stmt2 = conn.prepareStatement( sqlStr );
                stmt2.setString( 1, orfName );
                ResultSet rs2 = stmt2.executeQuery();
                // Dense ranking: rows that tie on larsConfidence and graph distance share a rank. For
                // pairs (0.1,3), (0.1,3), (0.2,4) the ranks are 1, 1, 2.
                int counter = 1;
                // Holds the last stored confidence and graph distance joined into one string; the
                // empty string means no row has been seen yet, so the first stored row gets rank
                // 1.
                String currConfidence = "";
                while( rs2.next() ) {
                    String fAcc = rs2.getString(1);
                    // skip the molecular function root
                    if( fAcc.equals( GOUtils.getAspectRootNode( 3 ).getAccession() ) )
                        continue;
                    int distance = rs2.getInt( 2 );
                    String confidence = rs2.getString( 3 );
                    String method = rs2.getString( 4 );
                    String gdist = rs2.getString( 5 );
                    // The pair is compared as one joined string, e.g. confidence 0.1 with graph
                    // distance 3 gives "0.13".
                    if( currConfidence.equals( "" ) )
                        currConfidence = confidence + gdist;
                
                    // skip this prediction if it is already in the map
                    if( predMap.containsKey( fAcc ) )
                        continue;
                
                    // otherwise, add it
                    if( !(confidence + gdist).equals( currConfidence) ) {
                        // Repeated accessions are skipped before this test, so they never advance
                        // the rank or update currConfidence; only stored rows move it.
                        counter++;
                        currConfidence = confidence + gdist;
                    }
                    int[] intarr = new int[4];
                    intarr[0] = counter;        // structure rank
                    intarr[1] = -1;                // go rank
                    intarr[2] = distance;        // distance, computed from abi preds
                    // Stores the method's numeric code so the insert can write it as an int
                    // column.
                    intarr[3] = ((Integer)METHODS.get( method )).intValue();
                    predMap.put( fAcc, intarr );
                
                }
                rs2.close();
                rs2 = null;
                stmt2.close();
                stmt2 = null;

                // now, get the GO predictions...
            
                // ordered by pscore; the rank only advances when the pscore changes
                sqlStr = "SELECT fAccPred, distance, pscore FROM " + GO_PREDICTION_TABLE + " WHERE orfName = ? ORDER BY pscore";
                stmt2 = conn.prepareStatement( sqlStr );
                stmt2.setString( 1, orfName );
                rs2 = stmt2.executeQuery();
                counter = 1;
                // Both rank variables reset so this ORF's GO ranking starts at 1 and compares
                // pscores only.
                currConfidence = "";
                while( rs2.next() ) {
                    String fAcc = rs2.getString( 1 );
                    // skip the molecular function root
                    if( fAcc.equals( GOUtils.getAspectRootNode( 3 ).getAccession() ) )
                        continue;
                    int distance = rs2.getInt( 2 );
                    // The pscore is read as text, so ties are found by exact string equality.
                    String confidence = rs2.getString( 3 );
                    if( currConfidence.equals( "" ) )
                        currConfidence = confidence;
                
                    // Unlike the structure pass, the rank is updated before the duplicate check,
                    // so every non-root row, repeated or not, can change it.
                    if( !confidence.equals( currConfidence ) ) {
                        counter++;
                        currConfidence = confidence;
                    }
                
                    int[] intarr = null;
                    if( predMap.containsKey( fAcc ) ) {
                        intarr = (int[])predMap.get( fAcc );
                        // An accession that already has a GO rank keeps the rank from its first,
                        // lower-pscore row.
                        if( intarr[1] != -1 )
                            continue;
                        intarr[1] = counter;
                        // The distance stored by the structure pass must equal the GO table's
                        // distance for the same accession; a mismatch aborts the whole build.
                        if( distance != intarr[2] ) {
                            throw new Exception( "Different distances for same orf/prediction..." );
                        }
                    }
                    else {
                        // Predictions that only GO made get -1 for both the structure rank and the
                        // method code.
                        intarr = new int[4];
                        intarr[0] = -1;        // structure rank
                        intarr[1] = counter;                // go rank
                        intarr[2] = distance;        // distance, from the GO predictions
                        intarr[3] = -1;
                        predMap.put( fAcc, intarr );
                    }
                }
                rs2.close();
                rs2 = null;
                stmt2.close();
                stmt2 = null;
            
            }
            rs.close();
            stmt.close();
        
            // add to the database
            sqlStr = "INSERT INTO combinedranksabionlypreds_top2bottom (orfName, larsRank, goRank, distance, predFuncAcc, method) VALUES (?, ?, ?, ?, ?, ?)";
            // The final pass writes one row per stored quadruple; the distance comes straight from
            // vals[2] with no extra lookup.
            stmt = conn.prepareStatement( sqlStr);
            Iterator iter = ORFMAP.keySet().iterator();
            while( iter.hasNext() ) {
                String orfName = (String)iter.next();
                HashMap pMap = (HashMap)ORFMAP.get( orfName );
                Iterator pIter = pMap.keySet().iterator();
                while( pIter.hasNext() ) {
                    String fAcc = (String)pIter.next();
                    int[] vals = (int[])pMap.get( fAcc );
                    if( vals == null )
                        throw new Exception( "Got null for the array associated with " + orfName + ", " + fAcc );
                    stmt.setString( 1, orfName );
                    stmt.setInt( 2, vals[0] );
                    stmt.setInt( 3, vals[1] );
                    stmt.setInt( 4, vals[2] );
                    stmt.setString( 5, fAcc );
                    // This is the METHODS code, or -1 for accessions that only GO predicted.
                    stmt.setInt( 6, vals[3] );
                    stmt.executeUpdate();
                }
            }
            stmt.close();

            // A null forward means Struts forwards to no page after this action.
            return null;
        } finally {
            // Closes the shared connection on both normal return and exception.
            conn.close();
        }
    }

}
