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
 * For ranks 1 to 100, prints to stdout the number of ORFs with a hit (distance <= 1) among their
 * first i predictions. It also prints that number as a fraction of all ORFs.
 */
public class EvaluateCombinedPredictionsAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String PREDICTION_TABLE = "funcfromstrucabinitio";
		String GOXREF_TABLE = "gold_standard_test_200409_noyeast";
		
		// key = ORF, value = list of distances
		HashMap MASTER_MAP = new HashMap ( );
		
		int TOTAL = 0;
		
		// create the connection
		Connection conn = DBConnectionManager.getConnection ( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
		
			// This table contains our predictions
			String sqlStr = "SELECT DISTINCT orfName FROM " + PREDICTION_TABLE;
			stmt = conn.prepareStatement ( sqlStr );
			rs = stmt.executeQuery ( );
			while ( rs.next ( ) ) {	// loop over ORFs
			
				// get the ORF name
				String orfName = rs.getString ( 1 );
			
				System.out.println ( "Parsing ORF: " + orfName );
			
				// create a new entry in the MASTER_MAP
				MASTER_MAP.put ( orfName, new ArrayList ( 100 ) );
			
				// order predictions by confidence
				sqlStr = "select a.distance from " +
							"funcfromstrucabinitio as a " +
							"inner join gold_standard_test_200409_noyeast as b ";
				sqlStr += "on (a.orfName = b.orfName " +
									"AND a.predFuncAcc = b.fAccPred " +
									"AND a.SGDFunc = b.SGDFunc) ";
				// Rows are in ascending order of larsConfidence, then pscore, then scopPscore. LIMIT
				// keeps each list at 100 entries or fewer.
				sqlStr += "where a.orfName = ? " +
									"order by a.larsConfidence, b.pscore, a.scopPscore " +
									"limit 100";
				PreparedStatement stmt2 = conn.prepareStatement ( sqlStr );
				stmt2.setString ( 1, orfName );
				ResultSet rs2 = stmt2.executeQuery ( );
				while ( rs2.next ( ) ) {	// loop over predictions
			
					// assemble my data structure
					( (ArrayList)MASTER_MAP.get ( orfName ) )
						.add ( new Integer ( rs2.getInt ( 1 ) ) );
				
				}

				rs2.close ( ); stmt2.close ( );
			
			}
			rs.close ( ); stmt.close ( );
		
			// get the total number of ORFs
			TOTAL = MASTER_MAP.keySet ( ).size ( );
			// With no ORFs, TOTAL is 0, and every fraction below prints as NaN.
			System.out.println ( "Total size: " + TOTAL );
		
			// loop over the first 100 ranks
			for ( int i = 1; i <= 100; i++ ) {
			
				// set up the counter
				int counter = 0;
			
				// loop over the ORFs
				Iterator iter = MASTER_MAP.keySet ( ).iterator ( );
				// The count is cumulative. An ORF with distances [3, 1, 5] becomes a hit at rank 2 and
				// stays one for every higher rank. Shorter lists are checked only as far as they go.
				while ( iter.hasNext ( ) ) {
				
					// get name of this ORF
					String orfName = (String)iter.next ( );
				
					// get the ranks for this ORF
					ArrayList list = (ArrayList)MASTER_MAP.get ( orfName );
				
					// loop over the ranks and see if this ORF passes
					for ( int k = 0; k < i && k < list.size ( ); k++ ) {
					
						// is this a hit?
						if ( ((Integer)list.get ( k )).intValue ( ) <= 1 ) { counter++; break; }
					
					}
				
				}
			
				// print the results
				System.out.println ( i + "\t" + counter + "\t" + (double)counter / (double)TOTAL );
			
			}
		
			return null;
		}
		finally {
			conn.close ( );
		}
			
	}

}
