/*
 * Merges two ranked lists of function predictions for each ORF in the go_xref database and writes
 * the merged result to combinedRanksOnlyAbi. It first lists every ORF that has 'abi' structure
 * predictions. For each one it builds a map from predicted function accession to an int triple of
 * structure rank, GO rank and distance, filled by two ordered queries in turn. A second pass
 * inserts one row per ORF/accession pair, looking up each distance from the GO prediction table
 * or, failing that, the structure table. One connection serves every query and is closed in the
 * finally block.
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

public class BuildCombinedRankScores extends Action
{
    

    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response )
            throws Exception {

        
        String STRUC_PREDICTION_TABLE = "funcfromstruc";
        String GO_PREDICTION_TABLE = "gold_standard_test_200409_noyeast";
        

        
        // for each orf, we want to get the predictions from the structure and GO methods,
        // keyed by predicted function accession. we're cycling by orf here
        HashMap ORFMAP = new HashMap();
        // This one connection carries the outer ORF query while the nested per-ORF statements run,
        // so the outer ResultSet stays open across those inner queries.
        Connection conn = DBConnectionManager.getConnection( "go_xref" );
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
        
            String sqlStr = "SELECT DISTINCT orfName FROM " + STRUC_PREDICTION_TABLE + " WHERE method = 'abi'";
            stmt = conn.prepareStatement( sqlStr );
            rs = stmt.executeQuery();
            while( rs.next() ) {
                String orfName = rs.getString( 1 );
                System.out.println( "Parsing " + orfName + "..." );
            
                // DISTINCT already makes each name unique, so this guard only stops an ORF's map
                // from being rebuilt if a name ever repeats.
                if( ORFMAP.containsKey( orfName ) )
                    continue;
            
                HashMap predMap = new HashMap();
                ORFMAP.put( orfName, predMap );
            
                // ordered by larsConfidence and scopPscore, so the counter gives the structure rank
                sqlStr = "SELECT predFuncAcc, distance FROM " + STRUC_PREDICTION_TABLE + " WHERE orfName = ? AND method = 'abi' ORDER BY larsConfidence, scopPscore";
                PreparedStatement stmt2 = conn.prepareStatement( sqlStr );
                stmt2.setString( 1, orfName );
                ResultSet rs2 = stmt2.executeQuery();
                // Ranks start at 1 and advance only when a new accession is stored, so repeats
                // leave no gaps: rows A, A, B give A rank 1 and B rank 2.
                int counter = 1;
                while( rs2.next() ) {
                    String fAcc = rs2.getString( 1 );
                    int distance = rs2.getInt( 2 );
                
                    // skip this prediction if it is already in the map
                    if( predMap.containsKey( fAcc ) )
                        continue;
                
                    // otherwise, add it
                    int[] intarr = new int[3];
                    intarr[0] = counter;        // structure rank
                    // -1 means no GO rank yet; the GO pass below uses it to tell an accession's
                    // first GO hit from a later one.
                    intarr[1] = -1;                // go rank
                    intarr[2] = distance;        // distance, computed from abi preds
                    predMap.put( fAcc, intarr );
                    counter++;
                }
                rs2.close();
                rs2 = null;
                stmt2.close();
                stmt2 = null;

                // now, get the GO predictions...
            
                // ordered by pscore, so the counter gives the GO rank
                sqlStr = "SELECT fAccPred, distance FROM " + GO_PREDICTION_TABLE + " WHERE orfName = ? ORDER BY pscore";
                stmt2 = conn.prepareStatement( sqlStr );
                stmt2.setString( 1, orfName );
                rs2 = stmt2.executeQuery();
                // The counter restarts at 1 so the GO ranking of this ORF is independent of the
                // structure ranking.
                counter = 1;
                while( rs2.next() ) {
                    String fAcc = rs2.getString( 1 );
                    int distance = rs2.getInt( 2 );
                
                    int[] intarr = null;
                    if( predMap.containsKey( fAcc ) ) {
                        intarr = (int[])predMap.get( fAcc );
                        // A GO rank that is already set means this accession appeared earlier in
                        // pscore order, so the later row is skipped without using up a rank.
                        if( intarr[1] != -1 )
                            continue;
                        intarr[1] = counter;
                    }
                    else {
                        // Accession predicted only by GO: its structure rank stays -1 and its
                        // distance comes from this row.
                        intarr = new int[3];
                        intarr[0] = -1;        // structure rank
                        intarr[1] = counter;                // go rank
                        intarr[2] = distance;        // distance, from the GO predictions
                        predMap.put( fAcc, intarr );
                    }
                    // Advances for merged and new entries alike, so GO ranks count distinct
                    // accessions in pscore order whether or not the structure pass saw them.
                    counter++;
                }
                rs2.close();
                rs2 = null;
                stmt2.close();
                stmt2 = null;
            
            }
            rs.close();
            stmt.close();
        
            // add to the database
            sqlStr = "INSERT INTO combinedRanksOnlyAbi (orfName, larsRank, goRank, distance, predFuncAcc) VALUES (?, ?, ?, ?, ?)";
            stmt = conn.prepareStatement( sqlStr);
            // HashMap iteration order is unspecified, so rows are inserted in no particular ORF or
            // rank order.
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
                
                    // get the minimum distance for this orf/prediction from the GO predictions
                    sqlStr = "SELECT orfName, fAccPred, MIN(distance) AS A FROM " + GO_PREDICTION_TABLE + " WHERE orfName = ? AND fAccPred = ? GROUP BY orfName, fAccPred";
                    // The inserted distance comes from this query, not from vals[2]: it is the
                    // minimum GO distance for this ORF and accession, grouped so that at most one
                    // row comes back.
                    PreparedStatement stmt2 = conn.prepareStatement( sqlStr );
                    stmt2.setString( 1, orfName );
                    stmt2.setString( 2, fAcc );
                    ResultSet rs2 = stmt2.executeQuery();
                    // 9999 is only an initial value; every path below either overwrites it or
                    // throws.
                    int distance = 9999;
                    // No GO row means the accession came only from the structure pass, so the
                    // minimum is taken from the structure table; if that table also has no row,
                    // the whole build fails with an exception.
                    if( !rs2.next() ) {
                        // this isn't a GO prediction...get it from the structure predictions...
                        sqlStr = "SELECT orfName, predFuncAcc, MIN(distance) AS A FROM " + STRUC_PREDICTION_TABLE + " WHERE orfName = ? AND predFuncAcc = ? GROUP BY orfName, predFuncAcc";
                        PreparedStatement stmt3 = conn.prepareStatement( sqlStr );
                        stmt3.setString( 1, orfName );
                        stmt3.setString( 2, fAcc );
                        ResultSet rs3 = stmt3.executeQuery();
                        if( !rs3.next() )
                            throw new Exception( "Could not get distance..." );
                        distance = rs3.getInt( 3 );
                        rs3.close();
                        rs3 = null;
                        stmt3.close();
                        stmt3 = null;
                    }
                    else
                        distance = rs2.getInt( 3 );
                    rs2.close();
                    rs2 = null;
                    stmt2.close();
                    stmt2 = null;
                
                    // Parameters 1–3 were set before the lookup and are kept, because the lookup
                    // runs on separate statements; these two fill the remaining placeholders.
                    stmt.setInt( 4, distance );
                    stmt.setString( 5, fAcc );
                    stmt.executeUpdate();
                }
            }
            stmt.close();

        

            // A null forward tells Struts that no page is forwarded to after this action.
            return null;
        }
        finally {
            // Closes the shared connection whether the build finishes or throws.
            conn.close();
        }
    }

}
