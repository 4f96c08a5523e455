/*
 * Builds a hit-rate curve over the ranked predictions in one table. For each distinct orf it loads
 * up to 100 distance values into an int array kept in ORFMAP, in an order shuffled by a seeded
 * RAND so reruns give the same order. It then walks i from 1 to 100 and counts the orfs that have
 * a distance of at most 1 among their first i entries. For each i it prints i, that count and the
 * fraction of all orfs, tab separated, to standard output.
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

public class EvaluatecombinedRankScores extends Action {

	public ActionForward execute( ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response ) throws Exception {


		String PREDICTION_TABLE = "combinedranksabionlypreds_top2bottom";

		HashMap ORFMAP = new HashMap();


		Connection conn = DBConnectionManager.getConnection( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;


			//-- Get orfNames
			String sqlStr = "SELECT DISTINCT orfName FROM " + PREDICTION_TABLE;
			stmt = conn.prepareStatement( sqlStr );
			rs = stmt.executeQuery();
			while( rs.next() ) {
				String orfName = rs.getString( 1 );
				System.out.println( "Parsing " + orfName + "..." );

				//-- Make empty array
				int tmparr[] = new int[100];
				for(int i = 0; i < tmparr.length; i++) tmparr[i] = 99999;
				ORFMAP.put( orfName, tmparr );

				sqlStr = "SELECT distance FROM " + PREDICTION_TABLE + " WHERE orfName = ? " +
						"ORDER BY RAND(1010403) LIMIT 100";
				PreparedStatement stmt2 = conn.prepareStatement( sqlStr );
				stmt2.setString( 1, orfName );
				ResultSet rs2 = stmt2.executeQuery();
				int counter = 0;
				// LIMIT 100 in the query keeps counter at 99 or less, so the writes stay inside
				// the array. Slots not reached keep 99999, which is above 1 and so never counts as
				// a hit.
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


			Set orfSet = ORFMAP.keySet();
			int TOTAL = orfSet.size();

			for( int i = 1; i <= 100; i++ ) {
				//-- How many of these exist in this number?
				int counter = 0;
				Iterator iter = orfSet.iterator();
				while( iter.hasNext() ) {
					String orfName = (String) iter.next();
					int tmparr[] = (int[]) ORFMAP.get( orfName );
					// The break counts each orf at most once per i, so the count never falls as i
					// grows: an orf whose first hit is at index 2 counts from i = 3 on.
					for(int k = 0; k < i; k++) {
						if( tmparr[k] <= 1 ) {
							counter++;
							break;
						}
					}
				}
				System.out.println( i + "\t" + counter + "\t" + ((double) counter/(double)TOTAL) );
			}




			return null;
		} finally {
			conn.close();
		}
	}

}
