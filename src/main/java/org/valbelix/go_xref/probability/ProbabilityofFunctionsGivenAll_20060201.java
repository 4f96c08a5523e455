package org.valbelix.go_xref.probability;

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
import org.valbelix.db.DBConnectionManager;
import org.valbelix.go_xref.utils.GOProbabilities;

/**
 * Find the probability of the function given all the information we have in the db.
 */

public class ProbabilityofFunctionsGivenAll_20060201 extends Action {

	public ProbabilityofFunctionsGivenAll_20060201() {
		super();

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Grab connection for doing queries
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			PreparedStatement insertStmt = null;
			ResultSet rs = null;

			/*
			 * Query the domains table to find all orfs which have domains
			 */

			String sql = "SELECT DISTINCT ORF FROM yeastsfprediction_20060131 AS a INNER JOIN SingleDomainProtein AS b ON a.ORF = b.orfName";
			// Only ORFs present both in the prediction table and in SingleDomainProtein are processed.
			stmt = conn.prepareStatement(sql);

			// Get the matching orfs
			rs = stmt.executeQuery();


			int i =0;
			// Process each protein
			while (rs.next()) {

				// Prints a running count of ORFs as progress output.
				i++;
				System.out.println(i);

				String orfName = rs.getString(1);

				/*
				 * Query GO to find the process, component, function of the ORF
				 */

				Set pSet = new HashSet(); // P
				Set cSet = new HashSet(); // C
				Set fSet = new HashSet(); // F

				buildORFGO(orfName, cSet, pSet, fSet);

				// This version scores function against process only. ORFs need function and process
				// annotations, and the component set is filled but unused.
				if (fSet.size() < 1)
					continue;
				if (pSet.size() < 1)
					continue;

				// Get all domains for orf
				sql = "SELECT DISTINCT DOMAIN FROM yeastSFpredictionNoBgMike WHERE ORF = ?";
				// Domains come from the NoBg prediction table, not the table used to pick the ORFs.
				PreparedStatement dStmt = conn.prepareStatement(sql);
				dStmt.setString(1, orfName);
				ResultSet dRs = dStmt.executeQuery();

				while (dRs.next()) {

					// Grab domainName
					String domainName = dRs.getString(1);

					// Every known function is tried, not just those linked to the domain's
					// superfamilies, so rows are limited only by the zero checks below.
					Set functions = GOProbabilities.getAllFunctions();
					Iterator funcIter = functions.iterator();
					while (funcIter.hasNext()) {

						GONode funcNode = (GONode) funcIter.next();

						Iterator pIter = pSet.iterator();
						while (pIter.hasNext()) {
							GONode pNode = (GONode) pIter.next();

								// Calculate P(F | LP)
								double GO_PROBABILITY = GOProbabilities.getPofFGivenGO(funcNode, pNode, 0);
								// Zero GO or superfamily probability means a zero product, so no row
								// is written.
								if (GO_PROBABILITY == 0)
									continue;

								double SUPERFAMILY_SUM = getSuperFamilyProbability(orfName, domainName, funcNode);
								if (SUPERFAMILY_SUM == 0)
									continue;

								// Execute query to insert into db
								double TOTAL_PROBABILITY = GO_PROBABILITY * SUPERFAMILY_SUM;

								// cAcc is always NULL here, so each parameter index is one lower than
								// its column's position in the list.
								sql = "INSERT INTO ProbabilityFunctionPredictions_Process_20060201_noyeast (orfName, domainName, fAcc, cAcc, pAcc, GOProb, SFSum, PofF, fName) VALUES (?, ?, ?, NULL, ?, ?, ?, ?, ?)";
								insertStmt = conn.prepareStatement(sql);
								insertStmt.setString(1, orfName);
								insertStmt.setString(2, domainName);
								insertStmt.setString(3, funcNode.getAccession());
								insertStmt.setString(4, pNode.getAccession());
								insertStmt.setDouble(5, GO_PROBABILITY);
								insertStmt.setDouble(6, SUPERFAMILY_SUM);
								insertStmt.setDouble(7, TOTAL_PROBABILITY);
								insertStmt.setString(8, funcNode.getName());
								insertStmt.executeUpdate();
								insertStmt.close();
								insertStmt = null;


						} // end for each pNode

					} // end for each fUNode

				} // end for each domain of orf

				// Cleanup db
				dRs.close();
				dRs = null;
				dStmt.close();
				dStmt = null;

			} // end for each ORF
			rs.close();
			stmt.close();

			return null;
		} finally {
			conn.close();
			if (SFPConnection != null) {
				SFPConnection.close();
				SFPConnection = null;
			}
		}
	}

	/**
	 * Opened on first use in a run and reused by its later calls until execute closes it.
	 */
	private Connection SFPConnection = null;
	private double getSuperFamilyProbability(String orfname, String domainName, GONode funcNode) throws Exception{
		String sql = "SELECT DISTINCT SUPERFAMILY_ID, PROB FROM yeastsfpredictionNoBgmike WHERE ORF = ? AND DOMAIN = ?";
		// Grab connection for doing queries
		PreparedStatement stmt;
		if (SFPConnection == null)
			SFPConnection = DBConnectionManager.getConnection("go_xref");

		stmt = SFPConnection.prepareStatement(sql);
		stmt.setString(1, orfname);
		stmt.setString(2, domainName);

		// Returns the largest PROB × P(GO | SF) over the domain's superfamilies, not a sum. For
		// example, superfamilies with 0.8 × 0.25 = 0.2 and 0.5 × 0.5 = 0.25 give 0.25. If no
		// superfamily has a row for the function, the result is 0.
		double PofSF = 0;
		double PofGOGivenSF = 0;
		double max_probability = 0;
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
			int sfid = rs.getInt(1);
			PofSF = rs.getDouble(2);

			Integer sfIDInteger = new Integer(sfid);
			PofGOGivenSF = 0;

			sql = "SELECT PofGOGivenSF FROM pofgogivensf_pseudocounts_astral95 WHERE goAcc = ? AND sfID = ?";
			PreparedStatement stmt2 = SFPConnection.prepareStatement(sql);
			stmt2.setString(1, funcNode.getAccession());
			stmt2.setInt(2, sfid);
			ResultSet rs2 = stmt2.executeQuery();
			// A superfamily with no row for this function is skipped entirely.
			if (rs2.next()) {
				PofGOGivenSF = rs2.getDouble(1);
			} else {
				rs2.close();
				rs2 = null;
				stmt2.close();
				stmt2 = null;
				continue;
			}

			// Cleanup db
			rs2.close();
			rs2 = null;
			stmt2.close();
			stmt2 = null;

			double probability = PofSF * PofGOGivenSF;

			if (max_probability < probability){
				max_probability = probability;
			}

		}

		rs.close();
		rs = null;
		stmt.close();
		stmt = null;

		return max_probability;
	}


	/**
	 *
	 * @param orf
	 * @param CSet
	 * @param PSet
	 * @param FSet
	 * @throws Exception
	 */
	private void buildORFGO(String orf, Set CSet, Set PSet, Set FSet) throws Exception {
		// The GO annotations come from a fixed SGD database, the same one the other prediction
		// class uses.
		String sgd_database = "sgd_static_200409";

		Connection conn = DBConnectionManager.getConnection(sgd_database);
		PreparedStatement stmt = conn
				.prepareStatement("SELECT * FROM tblGOAnnotation WHERE " + "featureName = ? AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'");

		ResultSet rs = null;

		HashMap hmap = new HashMap();
		hmap.put("P", PSet);
		hmap.put("C", CSet);
		hmap.put("F", FSet);

		stmt.setString(1, orf);

		rs = stmt.executeQuery();

		while (rs.next()) {

			Set set = null;
			String aspect = rs.getString("GO_Aspect");
			String go_acc = Integer.toString(rs.getInt("GOID"));

			if (aspect.equals("P"))
				set = (Set) hmap.get("P");
			else if (aspect.equals("C"))
				set = (Set) hmap.get("C");
			else if (aspect.equals("F"))
				set = (Set) hmap.get("F");
			else
				continue;

			// Convert oraced verion of GOACC into a string with the same format
			// as GONode column $table.acc, zero padding, combine with colon.
			while (go_acc.length() < 7)
				go_acc = "0" + go_acc;
			go_acc = "GO:" + go_acc;

			GONode node = GOCache.getInstance().getGONode(go_acc);
			set.add(node);

		}

		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;

	}
}
