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
 * Prints, for ranks 1..25, how many ORFs have their first correct prediction at or above that
 * rank.
 */
public class EvaluateTopNthPick extends Action {

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		
		String testResultsTable = "poffevaluation_gobackground_noyeast_20051028";
		String abinitioTable = "AbInitioORFs";
		request.getParameter("cutoff");
		
		Connection conn = DBConnectionManager.getConnection( "go_xref" );
		try {
	        
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
			// get the total number of distinct ORFs
			String sql = "SELECT COUNT(DISTINCT a.orfName) FROM " +
				testResultsTable +
				" AS a ";
			stmt = conn.prepareStatement( sql );
			rs = stmt.executeQuery();
			rs.next();
			
			// Kept as a double so sum/TOTAL_ORFS below is floating-point division. An empty table
			// gives 0 and prints NaN.
			double TOTAL_ORFS = rs.getDouble(1);
			
			// how many ranks to test
			int DEPTH_TO_TEST = 25;
			
			// this array holds, at each index, the number of ORFs whose first hit is at that rank
			int NUMBER_CORRECT_AT_DEPTH[] = new int[DEPTH_TO_TEST];
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			// get the top n for each orf
			sql = "SELECT DISTINCT orfName FROM " + testResultsTable;
			stmt = conn.prepareStatement( sql );
			rs = stmt.executeQuery();
			
			while( rs.next() ) {
				
				String orf = rs.getString(1);
				
				// get the top N predictions for this orf
				sql = "SELECT PofF, maxFraction FROM " +
					testResultsTable + " WHERE orfName = ?" +
					" ORDER BY PofF DESC LIMIT " + DEPTH_TO_TEST;
				
				PreparedStatement tstmt = conn.prepareStatement(sql);
				tstmt.setString( 1, orf );
				ResultSet trs = tstmt.executeQuery();
				
				int i = 1;
				// Rank i is 1-based and stored at index i-1. The i check keeps the index in bounds
				// even if more rows came back.
				while( (i <= DEPTH_TO_TEST) && trs.next() ) {
					double mf = trs.getDouble(2);
					// A prediction counts as correct when maxFraction is 0.5 or more. Only the first
					// such rank per ORF is counted.
					if( mf < 0.5 ) {
						// keep going
					} else {
						// a hit!  increment this depth and continue to the next orf
						NUMBER_CORRECT_AT_DEPTH[i-1]++;
						break;
					}
					i++;
				}
				
				trs.close();
				trs = null;
				tstmt.close();
				tstmt = null;
			
			}
			
			// print it
			int sum = 0;
			// sum is cumulative, so each row is "hit within top i". For example, with 200 ORFs, 50
			// hits at rank 1 and 30 at rank 2, row 2 prints 80 and 0.4.
			for( int i = 0; i < NUMBER_CORRECT_AT_DEPTH.length; i++ ) {
				sum += NUMBER_CORRECT_AT_DEPTH[i];
				System.out.print( (i+1) + "\t" );
				System.out.print( sum + "\t" );
				System.out.print( sum/TOTAL_ORFS + "\n" );
			}
			
			System.out.println("Done.\n");
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			conn.close();
			conn = null;
			return null;
		} finally {
			if( conn != null ) conn.close();
		}
	}

}
