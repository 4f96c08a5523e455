/*
 * Deletes every row whose fAcc matches an accession listed in the general_functions table of the
 * mygo_200409 schema, from two evaluation tables, over one go_xref connection. The outer result
 * set stays open while the deletes run on the same connection.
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

public class RemoveGeneralFunctions extends Action {

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		
		request.getParameter("cutoff");
		
		Connection conn = DBConnectionManager.getConnection( "go_xref" );
		try {
	        
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
	        // Only the first column of each row is read, taken as the accession to delete.
	        String sql = "SELECT * FROM mygo_200409.general_functions";
	        stmt = conn.prepareStatement( sql );
	        rs = stmt.executeQuery();

	        // remove each general function from both evaluation tables
	        while( rs.next() ) {
	            String acc = rs.getString(1);
	            // Each accession is deleted from both tables, and an accession absent from a table
	            // simply deletes no rows there.
	            sql = "DELETE FROM poffevaluation_sfbackground_noyeast_20051028 WHERE fAcc = ?";
	            PreparedStatement dStmt = conn.prepareStatement( sql );
	            dStmt.setString( 1, acc );
	            dStmt.executeUpdate();
	            dStmt.close();

	            sql = "DELETE FROM poffevaluation_gobackground_noyeast_20051028 WHERE fAcc = ?";
	            dStmt = conn.prepareStatement( sql );
	            dStmt.setString( 1, acc );
	            dStmt.executeUpdate();
	            dStmt.close();
	            dStmt = null;            
	        }
	        
			
			System.out.println("Done.\n");
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			// Closing and nulling conn here leaves nothing for the finally block, which closes it
			// only when an exception skipped this line.
			conn.close();
			conn = null;
			return null;
		} finally {
			if( conn != null ) conn.close();
		}
	}

}
