/*
 * For each distinct ORF in the evaluation table, copies its ten rows with the highest PofF into a
 * second table, using one INSERT ... SELECT per ORF. The copy uses SELECT *, so the target needs
 * the same column layout as the source. Rows already in the target are kept, so a second run
 * stores each ORF's rows again.
 */
package org.valbelix.go_xref.evaluation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.db.DBConnectionManager;

public class TopNPotBuilder extends Action {

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		
		String testResultsTable = "poffevaluation_noyeast_20051028";
		String TEMP_TABLE = "poffevaluation_top10_20051028";
		request.getParameter("cutoff");
		
		Connection conn = DBConnectionManager.getConnection( "go_xref" );
		try {
	        
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
			// get the distinct ORFs
			String sql = "SELECT DISTINCT orfName FROM " + testResultsTable;
			stmt = conn.prepareStatement( sql );
			rs = stmt.executeQuery();
			
			// copy the top 10 predictions of each ORF into the temp table
			while( rs.next() ) {
				String orf = rs.getString(1);
				sql = "INSERT INTO " +
					TEMP_TABLE +
					" SELECT * FROM " +
					testResultsTable +
					" WHERE orfName = ?" +
					" ORDER BY PofF DESC LIMIT 10";
				// An ORF with fewer than ten rows copies all it has, and a tie at the tenth PofF
				// is resolved by the database in no guaranteed order.
				PreparedStatement tstmt = conn.prepareStatement( sql );
				tstmt.setString( 1, orf );
				tstmt.executeUpdate();
				tstmt.close();
				tstmt = null;
			}
			
			
			System.out.println("Done.\n");
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			// Nulling conn here means the finally block closes it only when an exception came
			// first.
			conn.close();
			conn = null;
			return null;
		} finally {
			if( conn != null ) conn.close();
		}
	}

}
