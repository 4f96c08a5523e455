package org.valbelix.go_xref.probability;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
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

/**
 * Find the probability of the function given all the information we have in the db.
 */

public class ProbabilityofFunctionsGivenAll extends Action {

	public ProbabilityofFunctionsGivenAll() {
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

			String sql = "SELECT DISTINCT ORF FROM yeastSFpredictionMike";
			stmt = conn.prepareStatement(sql);

			// Get the matching orfs
			rs = stmt.executeQuery();


			// Process each protein
			while (rs.next()) {

				String orfName = rs.getString(1);
				System.out.println("\nProcessing ORF: " + orfName);

				/*
				 * Query GO to find the process, component, function of the ORF
				 */

				Set pSet = new HashSet(); // P
				Set cSet = new HashSet(); // C
				Set fSet = new HashSet(); // F
				// The sets are passed in the order (C, P, F) to match buildORFGO's parameter order,
				// not the order they are declared here.
				buildORFGO(orfName, cSet, pSet, fSet);

				// Every prediction row pairs one process with one component, so an ORF with no process
				// or no component gives nothing to score. The function set is filled but never checked
				// here.
				if (pSet.size() < 1) {
					System.out.println("Skipping, no processes found...");
					continue;
				}
				if (cSet.size() < 1) {
					System.out.println("Skipping, no components found...");
					continue;
				}

				// Get all domains for orf
				sql = "SELECT DISTINCT DOMAIN FROM yeastSFpredictionMike WHERE ORF = ?";
				PreparedStatement dStmt = conn.prepareStatement(sql);
				dStmt.setString(1, orfName);
				ResultSet dRs = dStmt.executeQuery();

				while (dRs.next()) {

					// Grab domainName
					String domainName = dRs.getString(1);
					System.out.println("\tParsing DOMAIN: " + domainName);

					/*
					 * Map superFam -&gt; map of functions with prob for ORF domain. Map superfam -&gt; prob for ORF domain.
					 */

					Map sf2func = new HashMap(); // lookup table GO prob for GivenSF[TOP]
					Map sfProbs = new HashMap(); // superfamiles with their probabilites of being in the orf

					// Both maps come back keyed by the same superfamily ids. Every id in sfProbs also
					// has a map in sf2func, possibly an empty one.
					buildSFFuncProbs(orfName, domainName, sf2func, sfProbs);

					if (sfProbs.size() < 1) {
						System.out.println("\t\t\tSkipping, no superfamiles found for domain.");
						continue;
					}

					// Candidate functions are the union of the function accessions over all
					// superfamilies of this domain. The domain is skipped only when every
					// superfamily's map is empty.
					boolean foundNoFunctions = true;
					Iterator tIter = sf2func.keySet().iterator();
					Set functions = new HashSet();
					while (tIter.hasNext()) {
						Integer sf = (Integer) tIter.next();
						if (((Map) sf2func.get(sf)).size() < 1)
							continue;
						foundNoFunctions = false;
						functions.addAll(((Map) sf2func.get(sf)).keySet());
					}
					tIter = null;
					if (foundNoFunctions) {
						System.out.println("\t\t\tSkipping, no functions found for domain.");
						continue;
					}

					// Run combinations through algorithm
					Iterator funcIter = functions.iterator();
					while (funcIter.hasNext()) {

						// The candidates are accession strings, so each is looked up as a node for its
						// name and for the GO probability.
						GONode funcNode = GOCache.getInstance().getGONode(((String) funcIter.next()));

						Iterator pIter = pSet.iterator();
						while (pIter.hasNext()) {
							GONode pNode = (GONode) pIter.next();
							Iterator cIter = cSet.iterator();
							while (cIter.hasNext()) {
								GONode cNode = (GONode) cIter.next();

								// Calculate P(F | LP)

								double GO_PROBABILITY = getPofFGivenLP(cNode, pNode, funcNode);
								// A zero GO probability would make the product zero, so no row is
								// written for it.
								if (GO_PROBABILITY == 0)
									continue;

								/*
								 * P(SF | F, LP, orf, domain) = P(SF | orf, domain)P(SF | F) / P(SF)
								 */
								double SUPERFAMILY_SUM = 0;
								Iterator sfIter = sfProbs.keySet().iterator();
								while (sfIter.hasNext()) {
									Integer sfID = (Integer) sfIter.next();

									// P(SF)

									double POfSF = getPofSF(sfID.intValue());
									// A superfamily missing from pofsuperfamily gives 0 and is
									// skipped. This also keeps the division below from dividing by
									// zero.
									if (POfSF == 0)
										continue;

									// P(SF | orf,domain)

									if (sfProbs.get(sfID) == null)
										continue;
									double POfSFGivenDecoys = ((Double) sfProbs.get(sfID)).doubleValue();

									// P(SF | F)

									Map tMap = (Map) sf2func.get(sfID);
									// Superfamilies that never list this function add nothing to the
									// sum.
									if (tMap.get(funcNode.getAccession()) == null)
										continue;

									double POfSFGivenF = ((Double) tMap.get(funcNode.getAccession())).doubleValue();

									// Worked example: P(SF | orf, domain) = 0.6, P(SF | F) = 0.2 and
									// P(SF) = 0.05 add 2.4. The sum is not bounded by 1.
									SUPERFAMILY_SUM += (POfSFGivenDecoys * POfSFGivenF / POfSF);
								}

								// Execute query to insert into db
								double TOTAL_PROBABILITY = GO_PROBABILITY * SUPERFAMILY_SUM;

								// Unlike the GO probability, a zero superfamily sum is not skipped, so
								// the row is still inserted with a total of 0.
								System.out.println("\t\t\tINSERTING:");
								System.out.println("\t\t\t  ORF: " + orfName);
								System.out.println("\t\t\t  Domain: " + domainName);
								System.out.println("\t\t\t  Function: " + funcNode.getName());
								System.out.println("\t\t\t  Process: " + pNode.getName());
								System.out.println("\t\t\t  Component: " + cNode.getName());
								System.out.println("\t\t\t  GO Prob: " + GO_PROBABILITY);
								System.out.println("\t\t\t  SF Sum: " + SUPERFAMILY_SUM);
								System.out.println("\t\t\t  TOTAL: " + TOTAL_PROBABILITY);

								sql = "INSERT INTO ProbabilityFunctionPredictions_20051020 (orfName, domainName, fAcc, cAcc, pAcc, GOProb, SFSum, PofF, fName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
								// A statement is prepared and closed for each row. Rows are not
								// batched.
								insertStmt = conn.prepareStatement(sql);
								insertStmt.setString(1, orfName);
								insertStmt.setString(2, domainName);
								insertStmt.setString(3, funcNode.getAccession());
								insertStmt.setString(4, cNode.getAccession());
								insertStmt.setString(5, pNode.getAccession());
								insertStmt.setDouble(6, GO_PROBABILITY);
								insertStmt.setDouble(7, SUPERFAMILY_SUM);
								insertStmt.setDouble(8, TOTAL_PROBABILITY);
								insertStmt.setString(9, funcNode.getName());
								insertStmt.executeUpdate();
								insertStmt.close();
								insertStmt = null;

							} // end for each cNode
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

			// A null forward means no view is rendered. The only output is the inserted rows and the
			// console log.
			return null;
		} finally {
			conn.close();
		}
	}

	// Local map of values for each superfamily
	private Map SUPERFAMILY_P_MAP;

	/**
	 * Return the probability of the superfamily p(sf)
	 *
	 * @param sfID
	 * @return
	 */
	private double getPofSF(int sfID) throws Exception {
		// Cache of P(SF) by superfamily id. It is built lazily and kept for the life of this
		// Action instance.
		if (SUPERFAMILY_P_MAP == null)
			SUPERFAMILY_P_MAP = new HashMap();

		// Check cache if it is present
		if (SUPERFAMILY_P_MAP.containsKey(new Integer(sfID))) {
			return ((Double) SUPERFAMILY_P_MAP.get(new Integer(sfID))).doubleValue();
		}

		double retDub = 0;

		// Grab connection for doing queries
		Connection conn = DBConnectionManager.getConnection("go_xref");
		// Contruct sql prepared statement
		String sql = "SELECT FractionOfTotal FROM pofsuperfamily WHERE sfID = ?";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setInt(1, sfID);

		// Process result of query
		ResultSet rs = stmt.executeQuery();
		// A missing sfID returns 0 without caching it, so each later lookup of that id queries the
		// database again.
		if (rs.next()) {
			// Process results of this query
			retDub = rs.getDouble(1);
		} else {
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;

			return 0;
		}

		// Cleanup db
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;

		// Cache for later
		SUPERFAMILY_P_MAP.put(new Integer(sfID), new Double(retDub));

		return retDub;

	}

	// Local map of values for each component, process and function combination
	private Map PofFGivenLP_MAP;

	/**
	 * Get P(Function | LP)
	 * <p>
	 * Uses the counts stored for the component, process and function. If there is no row for the
	 * function, only the count for the component and process is used. Pseudocounts weighted by
	 * P(F) are added.
	 *
	 * @param cNode
	 * @param pNode
	 * @param fNode
	 * @return Double P(Function | LP)
	 * @throws Exception
	 */
	private double getPofFGivenLP(GONode cNode, GONode pNode, GONode fNode) throws Exception {
		// The cache key joins the three accessions with no separator.
		if (PofFGivenLP_MAP == null)
			PofFGivenLP_MAP = new HashMap();

		// Check cache if it is present
		String key = cNode.getAccession() + pNode.getAccession() + fNode.getAccession();
		if (PofFGivenLP_MAP.containsKey(key)) {
			return ((Double) PofFGivenLP_MAP.get(key)).doubleValue();
		}

		// Grab connection for doing queries
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {

			/** Components */
			int Ncp = 0;
			/** Functions */
			int Ncpf = 0;
			/** C equal to 4 */
			final int C = 4;
			/** P(F) */
			double PofF = getPofF(fNode);

			// Contruct sql prepared statement
			String sql = "SELECT Npc, Nfpc FROM poffgivenpc WHERE cAcc = ? AND pAcc = ? AND fAcc = ?";
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, cNode.getAccession());
			stmt.setString(2, pNode.getAccession());
			stmt.setString(3, fNode.getAccession());

			// Process result of query
			ResultSet rs = stmt.executeQuery();
			// An exact (component, process, function) row gives both counts. Otherwise only the pair
			// count is looked up, and Ncpf stays 0.
			if (rs.next()) {
				// Process results of this query
				Ncp = rs.getInt(1);
				Ncpf = rs.getInt(2);
			} else {
				// Try again with only the component and process to get Ncp
				sql = "SELECT Npc FROM poffgivenpc WHERE cAcc = ? AND pAcc = ?";
				PreparedStatement tstmt = conn.prepareStatement(sql);
				tstmt.setString(1, cNode.getAccession());
				tstmt.setString(2, pNode.getAccession());

				ResultSet trs = tstmt.executeQuery();
				if (trs.next()) {
					// Process results of this query
					Ncp = trs.getInt(1);
					// Don't get an Ncpf
				} else {
					// A component and process pair with no row at all throws. This ends the whole
					// execute run, not just this combination.
					throw new Exception("Could not find anything for c:" + cNode.getAccession() + " p:" + pNode.getAccession());
				}

				// Clean up db
				trs.close();
				trs = null;
				tstmt.close();
				tstmt = null;
			}

			// Clean up db
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;

			double result = 0;

			// Pseudocounts weighted by P(F) keep the result above 0 whenever P(F) is above 0. For
			// example, Ncpf = 3, Ncp = 10 and P(F) = 0.05 give (3 + 0.2) / 14 ≈ 0.229. With no
			// function row the result is 0.2 / 14 ≈ 0.014. C = 4 also keeps the denominator positive
			// for non-negative counts.
			result = ((double) (Ncpf + C * PofF)) / ((double) (Ncp + C));

			// Cache value
			PofFGivenLP_MAP.put(key, new Double(result));

			return result;
		} finally {
			if (conn != null) conn.close();
		}
	}

	// Local map of values for each function
	private Map PofF_MAP;

	/**
	 * Return the probability of the function p(f)
	 *
	 * @param funcNode
	 * @return
	 */
	private double getPofF(GONode funcNode) throws Exception {
		if (PofF_MAP == null)
			PofF_MAP = new HashMap();

		// Check cache if it is present
		if (PofF_MAP.containsKey(funcNode)) {
			return ((Double) PofF_MAP.get(funcNode)).doubleValue();
		}

		double retDub = 0;

		// Grab connection for doing queries
		Connection conn = DBConnectionManager.getConnection("go_xref");
		// Contruct sql prepared statement
		String sql = "SELECT P FROM pofgo WHERE acc = ?";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, funcNode.getAccession());

		// Process result of query
		ResultSet rs = stmt.executeQuery();
		// An accession missing from pofgo gives P(F) = 0 and is not cached. P(F | LP) then reduces
		// to Ncpf / (Ncp + C).
		if (rs.next()) {
			// Process results of this query
			retDub = rs.getDouble(1);
		} else {
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;

			return 0;
		}

		// Cleanup db
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;

		// Cache for later
		PofF_MAP.put(funcNode, new Double(retDub));

		return retDub;

	}

	/**
	 * Fills probs with superfamily id -> PROB and funcs with superfamily id -> (GO accession ->
	 * P(SF | F)) for one ORF domain. A repeated superfamily id overwrites both entries with the
	 * last row read.
	 */
	private void buildSFFuncProbs(String orfName, String domainName, Map funcs, Map probs) throws Exception {
		// Grab connection for doing queries
		Connection conn = DBConnectionManager.getConnection("go_xref");

		// Store superfamily probabilities
		String sql = "SELECT SUPERFAMILY_ID, PROB FROM yeastSFpredictionMike WHERE ORF = ? AND DOMAIN = ?";
		PreparedStatement sStmt = conn.prepareStatement(sql);
		sStmt.setString(1, orfName);
		sStmt.setString(2, domainName);
		ResultSet sRs = sStmt.executeQuery();
		while (sRs.next()) {

			int sfID = sRs.getInt(1);

			double prob = sRs.getDouble(2);
			probs.put(new Integer(sfID), new Double(prob));

			// Add functions to store
			Map tmpMap = new HashMap();
			funcs.put(new Integer(sfID), tmpMap);

			// Store functions for this batch
			sql = "SELECT goAcc, POfSFGivenF FROM allfunctionsforsuperfamilies WHERE sfID = ?";
			PreparedStatement sfStmt = conn.prepareStatement(sql);
			sfStmt.setInt(1, sfID);
			ResultSet sfRs = sfStmt.executeQuery();
			while (sfRs.next()) {
				String fAcc = sfRs.getString(1);
				double PofSFGivenF = sfRs.getDouble(2);
				tmpMap.put(fAcc, new Double(PofSFGivenF));
			}

			// Clean up
			sfRs.close();
			sfRs = null;
			sfStmt.close();
			sfStmt = null;
		} // done for this batch

		// Cleanup db
		sRs.close();
		sRs = null;
		sStmt.close();
		sStmt = null;
		conn.close();
		conn = null;
	}

	/**
	 * @param orf
	 *            the orf.
	 */
	private void buildORFGO(String orf, Set CSet, Set PSet, Set FSet) throws Exception {
		String sgd_database = "sgd_static_200409";

		Connection conn = DBConnectionManager.getConnection(sgd_database);
		// Annotations with the excluded evidence codes, or with a term containing "unknown", never
		// reach the sets.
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
			// GOID is read as an int, so leading zeros are lost. The padding below restores them,
			// for example 5634 -> "GO:0005634". IDs already 7 or more digits long only get the
			// prefix.
			String go_acc = Integer.toString(rs.getInt("GOID"));

			// Rows whose aspect is not P, C or F are ignored.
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
			// Sets drop repeated annotations of the same term.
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
