/*
 * Writes one tab-separated ORF and GO accession line to a fixed temporary file for each
 * molecular-function annotation, drawn from the SGD database, of every feature whose name starts
 * with Y. The listed evidence codes and terms containing "unknown" are left out. An outer query
 * lists the distinct ORFs; for each one, an inner prepared query fetches its GOIDs, which are
 * normalised and checked against GOCache before being written. Returns null, so no view is
 * forwarded.
 */
package org.valbelix.www.go_xref;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.db.DBConnectionManager;

public class PrintGoldStandardFunctions extends Action {

public ActionForward execute(ActionMapping mapping, ActionForm form,
							 HttpServletRequest request, HttpServletResponse response) 
		throws Exception {
	
	String sgd_database = "sgd_static_200409";
	Connection conn = DBConnectionManager.getConnection(sgd_database);
	try {
		DBConnectionManager.getConnection("go_xref").close();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String tsql = "SELECT DISTINCT featureName FROM tblGOAnnotation " +
		"WHERE featureName LIKE 'Y%' AND GO_Aspect = 'F' AND " +
		"Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') " +
		"AND GO_TERM NOT LIKE '%unknown%'";
		PreparedStatement tstmt = conn.prepareStatement(tsql);
		ResultSet trs = tstmt.executeQuery();

		File dfile = new File("/tmp/sgd_200409_confident_functions.txt");
		FileWriter fw = new FileWriter(dfile);
		try {
	
			while (trs.next()) {
				String orf = trs.getString(1);
				String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation " +
						"WHERE featureName = ? AND GO_Aspect = 'F' AND " +
						"Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') " +
						"AND GO_TERM NOT LIKE '%unknown%'";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, orf);
				rs = stmt.executeQuery();
				while (rs.next()) {
					String goid = rs.getString(1);
					// GOIDs come back without leading zeros; padding to seven digits and prefixing
					// gives, for example, 123 → 0000123 → GO:0000123.
					while (goid.length() < 7) 
						goid = "0" + goid;
					goid = "GO:" + goid;
					GONode goldStandardFunction = GOCache.getInstance().getGONode(goid);
					// A single GOID the cache can't resolve aborts the whole export, though lines
					// already written are kept because the finally block still closes the writer.
					if (goldStandardFunction == null)
						throw new Exception("Could not create gonode for " + goid);
					fw.write(orf + "\t" + goid + "\n");
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			}
	
			System.out.println("Done.\n");
	
		} finally {
			fw.close();
		}
		fw = null;
		rs = null;
		stmt = null;
		conn.close();
		// Nulling conn after closing it means the outer finally closes it only when an exception
		// skipped this path.
		conn = null;
		trs.close();
		trs = null;
		tstmt.close();
		tstmt = null;
		System.gc();
		conn = null;
		return null;
	} finally {
		if (conn != null) conn.close();
	}

}
	
}
