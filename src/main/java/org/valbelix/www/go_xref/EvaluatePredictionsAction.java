/*
 * Builds a top-N hit curve from the distances stored in the funcfromstruc table. For each protein,
 * it loads up to 100 distances, ordered by confidence and then p-score, into a 100-slot array.
 * Then, for each N from 1 to 100, it counts the proteins whose first N distances include a value
 * of 1 or less. It prints N, that count, and the count divided by a fixed total.
 */
package org.valbelix.www.go_xref;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.db.DBConnectionManager;

public class EvaluatePredictionsAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String PREDICTION_TABLE = "funcfromstruc";
        HashMap ORFMAP = new HashMap();
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            String sqlStr = null;
        
            // Get all ORF names and go through them
            sqlStr = "SELECT DISTINCT orfName FROM " + PREDICTION_TABLE;
            stmt = conn.prepareStatement(sqlStr);
            rs = stmt.executeQuery();
            while( rs.next() ) {
                String orfName = rs.getString(1);
                System.out.println("Parsing " + orfName + "...");
            
                // Create the array as we find the ORF
                int[] tmparr = new int[100];
                // Unfilled slots hold 99999, so a protein with fewer than 100 predictions never
                // scores a hit from empty positions.
                for(int i = 0; i < tmparr.length; i++) {
                    tmparr[i] = 99999;
                }
                // The array is put into the map before it is filled; the later writes still reach
                // it through the same reference.
                ORFMAP.put(orfName, tmparr);
            

                // Both sort keys are ascending, and LIMIT 100 keeps counter within the bounds of
                // the 100-slot array.
                sqlStr = "SELECT distance FROM " + PREDICTION_TABLE + " WHERE orfName = ? ORDER BY larsConfidence, scopPscore LIMIT 100";
                PreparedStatement stmt2 = conn.prepareStatement(sqlStr);
                stmt2.setString(1, orfName);
                ResultSet rs2 = stmt2.executeQuery();
                int counter = 0;
                while( rs2.next() ) {
                    tmparr[counter] = rs2.getInt(1);
                    counter++;
                }
                rs2.close();
                rs2 = null;
                stmt2.close();
                stmt2 = null;
            }

            rs.close();
            stmt.close();

        
            // Now that we have parsed all of the distances into cells, run through
            // each position in the arrays and count the number of hits assuming we
            // take that many predictions
            Set orfSet = ORFMAP.keySet();
            // Fixed denominator for the printed fraction, independent of how many proteins the map
            // holds.
            final int TOTAL = 2407;
        
            // The break makes each protein count at most once per N. Example: distances 3, 0, 5
            // count as a hit for N of 2 and above.
            for(int i = 1; i <= 100; i++) {
                int counter = 0;
                Iterator iter = orfSet.iterator();
                while( iter.hasNext() ) {
                    String orfName = (String)iter.next();
                    int[] tmparr = (int[])ORFMAP.get(orfName);
                    for(int k = 0; k < i; k++) {
                        if(tmparr[k] <= 1) {
                            counter++;
                            break;
                        }
                    }
                }
            
                System.out.println(i + "\t" + counter + "\t" + ((double)counter/(double)TOTAL));
            
            }
        

        
            return null;
        } finally {
            // The connection is closed on every exit path.
            conn.close();
        }
    }
}
