/*
 * Struts action that renders the GO graph for the ORF named by the "orf" request parameter. It
 * reads each distinct predicted function accession for that ORF and its highest normalised
 * probability. It then adds all GO ancestors of each function, scored by the same query for the
 * ORF. The resulting map goes to FunctionPredictionGOGraphGenerator, and the image is stored as
 * request attribute "image" before forwarding to "Success".
 */
package org.valbelix.www.go_xref.viewers;

import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.bio.go.GOUtils;
import org.valbelix.db.DBConnectionManager;

public class ViewGOTreeAction extends Action {

    
    public ActionForward execute(ActionMapping mapping,
				 ActionForm form,
				 HttpServletRequest request,
				 HttpServletResponse response) throws Exception {

	String gold_standard_table = "probabilityfunctionpredictions_noyeast";
	String sgd_database = "sgd_static_200409";
	String testResultsTable = "primary_evaluation";

	Connection conn = DBConnectionManager.getConnection("go_xref");
	try {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		// A missing parameter binds null, and "orfName = NULL" matches no rows, so the map stays
		// empty.
		String orf = request.getParameter("orf");

		String sql = "SELECT DISTINCT fAcc " +
		    "FROM "+gold_standard_table+" " +
		    "WHERE orfName = ?";

		stmt = conn.prepareStatement(sql);
		stmt.setString(1, orf);
		rs = stmt.executeQuery();

		HashMap goMap = new HashMap();

		while(rs.next()){
	    
		    String fAcc = rs.getString(1);

		    // get the max probability for this function
		    sql = "SELECT MAX(PofFNormalized) " +
			"FROM "+gold_standard_table+" " +
			"WHERE orfName = ? AND fAcc = ?";

		    PreparedStatement tStmt = conn.prepareStatement(sql);
		    tStmt.setString(1, orf);
		    tStmt.setString(2, fAcc);
		    ResultSet tRs = tStmt.executeQuery();

		    // MAX always returns one row, and getDouble reads a NULL result as 0.
		    tRs.next();
		    double pOfF = tRs.getDouble(1);
		    tRs.close();
		    tRs = null;
		    tStmt.close();
		    tStmt = null;

		    goMap.put(GOCache.getInstance().getGONode(fAcc), new Double(pOfF));

		    // get parents
		    Set goSet = new HashSet();
		    // Copying into a HashSet drops repeated ancestors, and sql still holds the MAX query,
		    // now run per ancestor accession.
		    goSet.addAll(GOUtils.getAllParents(GOCache.getInstance().getGONode(fAcc)));
	    
		    Iterator gIter = goSet.iterator();
		    while(gIter.hasNext()){
			GONode pNode = (GONode)gIter.next();
			tStmt = conn.prepareStatement(sql);
			tStmt.setString(1, orf);
			tStmt.setString(2, pNode.getAccession());
		
			tRs = tStmt.executeQuery();
			if (tRs.next())
			    pOfF = tRs.getDouble(1);
			else
			    pOfF = (double)0;

			tRs.close();
			tRs = null;
			tStmt.close();
			tStmt = null;
		
			// An ancestor that is also a predicted function is put again, but the same query gives
			// it the same value.
			goMap.put(pNode, new Double(pOfF));
		    }

		}
		rs.close();
		stmt.close();

		// Every ancestor is already a key, so each direct parent the generator adds has a real
		// score and not the "0.0" fallback.
		FunctionPredictionGOGraphGenerator gen = new FunctionPredictionGOGraphGenerator();
		BufferedImage bi = gen.getGOGraphImage(goMap);
		gen = null;
		System.gc();	

		request.setAttribute("image", bi);
		return mapping.findForward("Success");
	}
	finally {
		// Runs on both success and exception; the per-iteration statements are closed inside the
		// loops.
		conn.close();
	}

    }



}
