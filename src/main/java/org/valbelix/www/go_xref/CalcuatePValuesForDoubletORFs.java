/*
 * For every feature whose name starts with Y and that has a function annotation not backed only by
 * the excluded evidence codes, the action reads its process and component GO terms from the SGD
 * database. For each term it asks DoubletUtils for predicted function accessions with p-values. It
 * writes one row per prediction into the results table over the go_xref connection. Reads and
 * writes use separate connections, both closed in finally, and progress goes to standard output.
 */
package org.valbelix.www.go_xref;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.bio.go.GOCache;
import org.valbelix.db.DBConnectionManager;
import org.valbelix.go_xref.utils.DoubletUtils;

public class CalcuatePValuesForDoubletORFs extends Action {

	public ActionForward execute(ActionMapping mapping,
									ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response) throws Exception {

		// The database name is only a connection key for DBConnectionManager, while resultsTable
		// is concatenated into the INSERT text, so it must be a plain table name.
		String sgd_database = "sgd_static_200409";
		String resultsTable = "doublet_pscores_noyeast_onlyconfident";
		
		Connection conn = DBConnectionManager.getConnection ( sgd_database );
		Connection xref_conn = DBConnectionManager.getConnection ( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
		
			// Only features with at least one qualifying 'F' annotation whose term does not
			// mention "unknown" are processed; their own function terms are not used further.
			String sql = "SELECT DISTINCT featureName FROM tblGOAnnotation " +
							"WHERE featureName LIKE 'Y%' AND GO_Aspect = 'F' " +
							"AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') " +
							"AND GO_TERM NOT LIKE '%unknown%'";

			stmt = conn.prepareStatement ( sql );
			rs = stmt.executeQuery ( );
		
			// The outer result set stays open on conn while the per-feature process and component
			// queries run on the same connection.
			while ( rs.next ( ) ) {	// loop over ORFs
			
				String orf = rs.getString ( 1 );
				System.out.println ( "Processing: " + orf );
			
				// get the processes
				sql = "SELECT DISTINCT GOID FROM tblGOAnnotation " +
							"WHERE featureName = ? " +
							"AND GO_Aspect = 'P' " +
							"AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') " +
							"AND GO_TERM NOT LIKE '%unknown%'";
				PreparedStatement tstmt = conn.prepareStatement ( sql );
				tstmt.setString ( 1, orf );
				ResultSet trs = tstmt.executeQuery ( );
				System.out.println ( "\tPROCESSES... " );
				while ( trs.next ( ) ) {	// loop over 'P' GO terms
				
					// GOID comes back as an integer, so it is left-padded to seven digits and
					// prefixed, e.g. 8150 becomes "0008150" and then "GO:0008150", the accession
					// form passed to GOCache.
					String go_acc = Integer.toString ( trs.getInt ( 1 ) );
					while ( go_acc.length ( ) < 7 ) { go_acc = "0" + go_acc; }
					go_acc = "GO:" + go_acc;
					System.out.println ( "\t\t" + go_acc + "..." );
					// Keys of the returned map are cast to String as function accessions and
					// values to Double as the score; an empty map adds no rows for this term.
					Map functionMap = DoubletUtils.getFunctions ( GOCache.getInstance ( ).getGONode ( go_acc ) );
					Iterator iter = functionMap.keySet ( ).iterator ( );
					while ( iter.hasNext ( ) ) {
					
						String funcAcc = (String)iter.next ( );
						double pValue = ((Double)functionMap.get ( funcAcc )).doubleValue ( );
						System.out.println ( "\t\t\t" + funcAcc + ": " + pValue );
					
						// add results to the "Doublet" table
						sql = "INSERT INTO " + resultsTable + " (orfName, fAccPred, pAcc, pscore) " +
		        		 		"VALUES (?, ?, ?, ?)";
						// Process rows set pAcc and leave cAcc out, while the component loop below
						// sets cAcc instead, so each row names exactly one of the two.
						PreparedStatement istmt = xref_conn.prepareStatement ( sql );
						istmt.setString ( 1, orf );
						istmt.setString ( 2, funcAcc );
						istmt.setString ( 3, go_acc );
						istmt.setDouble ( 4, pValue );
						istmt.executeUpdate ( );
						istmt.close ( );
						istmt = null;
					
					}
				
				}
				trs.close ( );
				trs = null;
				tstmt.close ( );
				tstmt = null;
			
				// get the components
				sql = "SELECT DISTINCT GOID FROM tblGOAnnotation " +
							"WHERE featureName = ? " +
							"AND GO_Aspect = 'C' " +
							"AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') " +
							"AND GO_TERM NOT LIKE '%unknown%'";
				tstmt = conn.prepareStatement ( sql );
				tstmt.setString ( 1, orf );
				trs = tstmt.executeQuery ( );
				System.out.println ( "\tCOMPONENTS... " );
				while ( trs.next ( ) ) {	// loop over 'C' GO terms
				
					String go_acc = Integer.toString ( trs.getInt ( 1 ) );
					while ( go_acc.length ( ) < 7 ) { go_acc = "0" + go_acc; }
					go_acc = "GO:" + go_acc;
					System.out.println ( "\t\t" + go_acc + "..." );
					Map functionMap = DoubletUtils.getFunctions ( GOCache.getInstance ( ).getGONode ( go_acc ) );
					Iterator iter = functionMap.keySet ( ).iterator ( );
					while ( iter.hasNext ( ) ) {
					
						String funcAcc = (String)iter.next ( );
						double pValue = ((Double)functionMap.get ( funcAcc )).doubleValue ( );
						System.out.println ( "\t\t\t" + funcAcc + ": " + pValue );
					
						// add results to the "Doublet" table
						sql = "INSERT INTO " + resultsTable + " (orfName, fAccPred, cAcc, pscore) " +
		        		 		"VALUES (?, ?, ?, ?)";
						PreparedStatement istmt = xref_conn.prepareStatement ( sql );
						istmt.setString ( 1, orf );
						istmt.setString ( 2, funcAcc );
						istmt.setString ( 3, go_acc );
						istmt.setDouble ( 4, pValue );
						istmt.executeUpdate ( );
						istmt.close ( );
						istmt = null;
					
					}
				
				}
				trs.close ( );
				trs = null;
				tstmt.close ( );
				tstmt = null;
			
			}
		
			// These closes run only when every query and insert succeeds.
			rs.close ( );
			rs = null;
			stmt.close ( );
			stmt = null;
		
			System.out.println ( "Done." );
		
			// No forward is returned, so the inserted rows and console log are the only output.
			return null;
		} finally {
			conn.close ( );
			xref_conn.close ( );
		}
		
	}

}
