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

/**
 * Same rank evaluation as EvaluateCombinedPredictionsAction, but on funcfromstruc joined to the
 * gold-standard table and ordered by a combined score. Only ORFs with a matched prediction whose
 * predFuncAcc is not 'GO:0003674' are included.
 */
public class EvaluateCombinedRanks extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String STRUC_PREDICTION_TABLE = "funcfromstruc";
		String GO_PREDICTION_TABLE = "gold_standard_test_200409_noyeast";
		
		// key = ORF, value = integer array
		HashMap ORFMAP = new HashMap ( );
					
		// create the connection
		Connection conn = DBConnectionManager.getConnection ( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
		
			// This table contains our predictions
			String sqlStr = "SELECT DISTINCT a.orfName FROM " +
								STRUC_PREDICTION_TABLE + " AS a " +
								"INNER JOIN " + GO_PREDICTION_TABLE + " AS b " +
								"ON (a.orfName = b.orfName " +
											"AND a.predFuncAcc = b.fAccPred " +
											"AND a.SGDFunc = b.SGDFunc) " +
								"WHERE a.predFuncAcc <> 'GO:0003674'";
			stmt = conn.prepareStatement ( sqlStr );
			rs = stmt.executeQuery ( );
			while ( rs.next ( ) ) {	// loop over ORFs
		
				// get the ORF name
				String orfName = rs.getString ( 1 );
				System.out.println ( "Parsing " + orfName + "..." );
		
				// create a new entry in the ORFMAP
				int tmparr[] = new int[100];
				// 99999 fills slots with no prediction. Because it is above 1, empty slots never count
				// as a hit, so the rank loop can scan all 100 slots.
				for ( int i = 0; i < tmparr.length; i++ ) { tmparr[i] = 99999; }
				ORFMAP.put ( orfName, tmparr );
			
				// order predictions by combined score
				sqlStr = "SELECT a.distance FROM " +
								STRUC_PREDICTION_TABLE + " AS a " +
								"  INNER JOIN " + GO_PREDICTION_TABLE + " AS b " +
								"  ON (a.orfName = b.orfName " +
											"AND a.predFuncAcc = b.fAccPred " +
											"AND a.SGDFunc = b.SGDFunc) " +
								" WHERE a.orfName = ? " +
											"ORDER BY (b.pscore * a.larsConfidence), b.pscore, a.larsConfidence " +
										"LIMIT 100";
				// Ascending order by pscore * larsConfidence, with ties broken by pscore and then
				// larsConfidence. For example, 0.01 * 2 = 0.02 ranks before 0.05 * 1 = 0.05.
				PreparedStatement stmt2 = conn.prepareStatement ( sqlStr );
				stmt2.setString ( 1, orfName );
				ResultSet rs2 = stmt2.executeQuery ( );
				int counter = 0;
				while ( rs2.next ( ) ) {	// loop over predictions
		
					// LIMIT 100 keeps counter below tmparr.length. Raising the limit without enlarging
					// the array throws ArrayIndexOutOfBoundsException.
					tmparr[counter] = rs2.getInt ( 1 );
					counter++;
				
				}
				rs2.close ( ); rs2 = null;
				stmt2.close ( ); stmt2 = null;
			
			}
			rs.close ( ); stmt.close ( );
		
			// get the total number of ORFs
			Set orfSet = ORFMAP.keySet ( );
			// With no ORFs, TOTAL is 0, and every fraction below prints as NaN.
			int TOTAL = orfSet.size ( );
		
			// loop over the first 100 ranks
			for ( int i = 1; i <= 100; i++ ) {
			
				// set up the counter
				int counter = 0;
			
				// loop over the ORFs
				Iterator iter = orfSet.iterator ( );
				// The count is cumulative. Once an ORF has a hit within its first i slots, it counts
				// for every higher rank.
				while ( iter.hasNext ( ) ) {
				
					// get name of this ORF
					String orfName = (String)iter.next ( );
				
					// get the ranks for this ORF
					int tmparr[] = (int[])ORFMAP.get ( orfName );
							
					// loop over the ranks and see if this ORF passes
					for ( int k = 0; k < i; k++ ) {
					
						// is this a hit?
						if ( tmparr[k] <= 1 ) { counter++; break; }
					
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
