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

/**
 * For each function in poffgivenpc_noyeast, smooths P(F|P,C) with a pseudocount weighted by P(F).
 * Both values are written back into the same rows the counts were read from.
 */
public class ProbabilityofFunctionGivenPC_Psuedocounts_NoYeast extends Action {
	

	
    public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
			

			
			// Get our database connection
			Connection conn = DBConnectionManager.getConnection( "go_xref" );
			try {
				PreparedStatement stmt = null;
				ResultSet rs = null;
				String sql;
				
				// Select the distinct list of functions
				sql = "SELECT DISTINCT fAcc FROM poffgivenpc_noyeast";
				stmt = conn.prepareStatement( sql );
				rs = stmt.executeQuery();
				
				
				// Process each function
				while( rs.next() ) {
					
					
					// This will hold the current function accession
					String fAcc = rs.getString(1);
					
					// Now, get the probaility of the current node
					sql = "SELECT P FROM pofgo_noyeast WHERE acc = ?";
					PreparedStatement tstmt = conn.prepareStatement( sql );
					tstmt.setString( 1, fAcc );
					ResultSet trs = tstmt.executeQuery();
					
					// If no probability was found for the function, skip it
					if( trs.next() == false ){
						// A function with no row in pofgo_noyeast keeps its PofF and pseudocount
						// columns unchanged.
						trs.close();
						tstmt.close();
						continue;
					}
					 
					// At this point, the result set contains one value, the PofF.
					// Take it, and bring the result set to a close
					double PofF = trs.getDouble(1);
					trs.close();
					trs = null;
					tstmt.close();
					tstmt = null;
					
					
					// Get the process-component pairs associated with this function
					sql = "SELECT pAcc, cAcc, Nfpc, Npc FROM poffgivenpc_noyeast WHERE fAcc = ?";
					tstmt = conn.prepareStatement( sql );
					tstmt.setString( 1, fAcc );
					trs = tstmt.executeQuery();
					
					
					// Process each process-component pair for the function
					while( trs.next() ) {
						
						// This will hold the process and component accession
						String pAcc = trs.getString(1);
						String cAcc = trs.getString(2);
						double Nfpc = trs.getDouble(3);
						double Npc = trs.getDouble(4);
						
						// Calculate the PofFGivenPC as ((N(t,p,c) + 4P(t))/(N(p,c) + 4)
						double pseudocount = ( Nfpc + 4 * PofF )/( Npc + 4 );
						
						// Write the probability back to the database
						sql = "UPDATE poffgivenpc_noyeast SET PofF = ?, PofFGivenPC_Pseudocount = ? WHERE fAcc = ? AND pAcc = ? AND cAcc = ?";
						PreparedStatement iStmt = conn.prepareStatement( sql );
						iStmt.setDouble( 1, PofF );
						iStmt.setDouble( 2, pseudocount );
						iStmt.setString( 3, fAcc );
						iStmt.setString( 4, pAcc );
						iStmt.setString( 5, cAcc );
						iStmt.executeUpdate();
						iStmt.close();
						iStmt = null;
						
						// Print to console
						System.out.println( "F:"+fAcc+" P:"+pAcc+" C:"+cAcc+" P(F):"+pseudocount );
					}
					trs.close();
					trs = null;
					tstmt.close();
					tstmt = null;
				}
				rs.close();
				stmt.close();
				
				
				
			return null;
			} finally {
				conn.close();
			}
	}
	
	
	
	
}
