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

/**
 * Prints, for each PofF range, the total number of predictions and how many reach the "cutoff"
 * maxFraction.
 */
public class EvaluateProbabilityPredictions extends Action {

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		
		// testResultsTable must hold PofF and maxFraction columns.
		String testResultsTable = "poffevaluation_singledomain_processonly_sf_20060201";
		String cutoff = request.getParameter("cutoff");
		
		Connection conn = DBConnectionManager.getConnection( "go_xref" );
		try {
        
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
        
			// boundaries of the PofF ranges to report
			double[] bounds = {
				0.0000001,
				0.000001,
				0.00001,
				0.0001,
				0.001,
				0.01,
				0.1,
				1
			};
		
			// Ranges are (bounds[k], bounds[k+1]], e.g. k=0 counts 0.0000001 < PofF <= 0.000001. There are
			// seven ranges, and PofF at or below 0.0000001 is never counted.
			for( int k = 0; k < bounds.length-1; k++ ) {
				double i = bounds[k];
				double j = bounds[k+1];
			
				// print the lower bound of this range
				System.out.print( i + "\t" );

				// count all predictions in this range
				String sql = "SELECT count(*) FROM " +
					testResultsTable +
					" WHERE PofF > " +
					i +
					" AND PofF <= " +
					j;
			
				stmt = conn.prepareStatement( sql );
		        rs = stmt.executeQuery();
		        rs.next();

				System.out.print( rs.getInt( 1 ) + "\t" );
			
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			
				// count the predictions in this range that reach the cutoff
				sql = "SELECT count(*) FROM " +
					testResultsTable +
					" WHERE PofF > " +
					i +
					" AND PofF <= " +
					j +
					" AND maxFraction >= ?";
			
				stmt = conn.prepareStatement( sql );
				// The cutoff is bound as a string and compared against maxFraction with ">=".
				stmt.setString( 1, cutoff );
		        rs = stmt.executeQuery();
		        rs.next();

				System.out.print( rs.getInt( 1 ) + "\t" );
			
			
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			
			
				// Each output line is lower bound, total count and count at or above the cutoff,
				// separated by tabs.
				System.out.print( "\n" );
			}
		
			System.out.println("Done.\n");
		
			rs = null;
			stmt = null;
		
			conn.close();
			conn = null;
			return null;
		} finally {
			if( conn != null ) conn.close();
		}
	}

}
