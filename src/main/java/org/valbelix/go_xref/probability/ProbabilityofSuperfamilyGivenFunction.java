/*
 * For every GO accession in AllFunctionsForSuperfamilies, computes each superfamily's share of
 * that accession's total count and writes it into the POfSFGivenF column. An outer cursor walks
 * the distinct accessions; for each one, a sum query gives the denominator, then each (sfID,
 * count) row is divided by it and written back with an update. The Struts action returns no
 * forward, and the finally block closes the connection on every exit path.
 */
package org.valbelix.go_xref.probability;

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

public class ProbabilityofSuperfamilyGivenFunction extends Action{
	
	/* We want to get the probability of each superfamily, given a function.  That is, we want
	 * to get P(Superfamily|Function)
	 */
	public ActionForward execute (ActionMapping mapping, ActionForm form,   HttpServletRequest request, HttpServletResponse response) throws Exception {
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sql = "SELECT DISTINCT goAcc FROM AllFunctionsForSuperfamilies";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String goAcc = rs.getString(1);
				// The sum over every row for this accession is the denominator shared by all its
				// superfamilies.
				sql = "SELECT SUM(count) FROM AllFunctionsForSuperfamilies WHERE goAcc = ?";
				PreparedStatement cStmt = conn.prepareStatement(sql);
				cStmt.setString(1, goAcc);
				ResultSet cRs = cStmt.executeQuery();
				// A missing row aborts the whole run with an exception, but the finally block
				// still closes the connection.
				if (!cRs.next()) throw new Exception("foo.");
				int SUM = cRs.getInt(1);
				cRs.close();
				cRs = null;
				cStmt.close();
				cStmt = null;
				// DISTINCT collapses rows that repeat the same sfID and count; the update keys on
				// goAcc and sfID, so every matching row gets the same ratio.
				sql = "SELECT DISTINCT sfID, count FROM AllFunctionsForSuperfamilies WHERE goAcc = ?";
				cStmt = conn.prepareStatement(sql);
				cStmt.setString(1, goAcc);
				cRs = cStmt.executeQuery();
				while (cRs.next()) {
					int sfID = cRs.getInt(1);
					int count = cRs.getInt(2);
					// For counts 3 and 1 under one accession, SUM is 4, so the two superfamilies
					// get 0.75 and 0.25.
					double ratio = (double)count/(double)SUM;
					sql = "UPDATE AllFunctionsForSuperfamilies SET POfSFGivenF = ? WHERE goAcc = ? AND sfID = ?";
					PreparedStatement uStmt = conn.prepareStatement(sql);
					uStmt.setDouble(1, ratio);
					uStmt.setString(2, goAcc);
					uStmt.setInt(3, sfID);
					uStmt.executeUpdate();
					uStmt.close();
					uStmt = null;
				}
				cRs.close();
				cStmt.close();
			}
			rs.close();
			stmt.close();
			// Null tells Struts that no view forward follows.
			return null;
		} finally {
			conn.close();
		}
	}

}
