/*
 * Builds a coverage curve over the ranked predictions in one table. For each distinct orf it loads
 * up to 100 maxFraction values into a double array kept in ORFMAP, ordered by goRank cubed times
 * larsRank, ascending. It then walks i from 1 to 100 and counts the orfs that have a maxFraction
 * of at least 0.5 among their first i values. For each i it prints i, that count and the count
 * over all orfs, tab separated, to standard output.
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

public class EvaluatecombinedRankScoresWithBranches extends Action {

	public ActionForward execute( ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response ) throws Exception {


		String PREDICTION_TABLE = "combinedranks_newabi_componentdoublets";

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
				double tmparr[] = new double[100];
				for(int i = 0; i < tmparr.length; i++) tmparr[i] = -1.0;
				ORFMAP.put( orfName, tmparr );

				// Cubing goRank weights it above larsRank: goRank 2 with larsRank 3 gives 24,
				// which sorts ahead of goRank 3 with larsRank 1, which gives 27.
				sqlStr = "SELECT maxFraction FROM " + PREDICTION_TABLE + " WHERE orfName = ? " +
						"ORDER BY (goRank * goRank * goRank * larsRank) LIMIT 100";
				PreparedStatement stmt2 = conn.prepareStatement( sqlStr );
				stmt2.setString( 1, orfName );
				ResultSet rs2 = stmt2.executeQuery();
				int counter = 0;
				// Slots past the rows returned keep -1.0, which is below the 0.5 threshold, so
				// padding never counts as a hit. LIMIT 100 keeps counter inside the array.
				while( rs2.next() ) {
					tmparr[counter] = rs2.getDouble(1);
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
					double tmparr[] = (double[]) ORFMAP.get( orfName );
					for(int k = 0; k < i; k++) {
						if( tmparr[k] >= 0.5 ) {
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
