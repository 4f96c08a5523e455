/*
 * Estimates how strongly each SCOP superfamily predicts each GO molecular-function term, and
 * stores the results in the database. For every superfamily, it collects the distinct PDB entries
 * among its domains. It then loads each entry's function annotations together with their ancestor
 * terms and counts how many entries carry each term. Each count divided by the entry total gives
 * P(function|SF), which is compared against the stored background P(function) and written to
 * PofFunctionGivenSuperfamily. All queries share one connection, closed in the finally block, and
 * the inner statements run while the outer superfamily result set is still open on it.
 */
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
import org.valbelix.bio.go.GOUtils;
import org.valbelix.bio.scop.ScopDomain;
import org.valbelix.bio.scop.ScopNode;
import org.valbelix.bio.scop.ScopNodeFactory;
import org.valbelix.db.DBConnectionManager;

public class ProbabilityofFunctionGivenSuperfamily extends Action {
	
	public ProbabilityofFunctionGivenSuperfamily () {
		super ();
	}

	public ActionForward execute (
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response)
				throws Exception {
		
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;

			String sql = "SELECT DISTINCT sunid FROM scop.scopnode WHERE type = 'sf'";
			
			stmt = conn.prepareStatement (sql);
			rs = stmt.executeQuery ();

			while (rs.next ()) {
				int sunid = rs.getInt (1);
				
				ScopNode superfamily = ScopNodeFactory.getInstance ().getScopNode (sunid);
				Set domains = superfamily.getDomains ();
				// A set, so a PDB entry that has several domains in this superfamily counts once;
				// three domains from two entries give PDB_COUNT 2.
				Set pdb_ids = new HashSet ();
				
				Iterator domainIter = domains.iterator ();
				while (domainIter.hasNext ()) {
					ScopDomain domain = (ScopDomain)domainIter.next ();
					String pdb_id = domain.getPdbid ();
					pdb_ids.add (pdb_id);
				}
				
				// Held as a double so the ratios below use floating-point division; a superfamily
				// with no domains leaves GO_MAP empty, so that division never runs with zero.
				double PDB_COUNT = pdb_ids.size ();
				
				// okay, now build up a map of all F that could come from this superfamily by
				// getting all F nodes for each PDB
				// Map GO nodes to counts.
				Map GO_MAP = new HashMap ();

				Iterator pdb_iter = pdb_ids.iterator ();
				while (pdb_iter.hasNext ()) {
					String pdb_id = (String)pdb_iter.next ();
					// get all GO function nodes, and their parents, for this pdb_id
					// put them in a set.
					Set GO_NODES = new HashSet ();
					// Restricted to function terms, so each PDB entry contributes only function
					// nodes to GO_MAP.
					sql = "SELECT a.goAcc FROM scop.pdb2go_20041028 AS a INNER JOIN mygo_200409.term AS b ON a.goAcc = b.acc WHERE a.pdbID = ? AND b.term_type = 'function'";
					PreparedStatement pStmt = conn.prepareStatement (sql);
					pStmt.setString (1, pdb_id);
					ResultSet pRs = pStmt.executeQuery ();
					while (pRs.next ()) {
						
						String goAcc = pRs.getString (1);
						GONode goNode = GOCache.getInstance ().getGONode (goAcc);
						// Accessions that the cache cannot resolve are skipped rather than
						// counted.
						if (goNode == null) {
							continue;
						}
						GO_NODES.add (goNode);
						GO_NODES.addAll (GOUtils.getAllParents (goNode));
						// Removed after every annotation because each addAll can bring the root
						// terms back; left in, they would be counted for every annotated entry.
						GO_NODES.remove (GOUtils.getRootNode ());
						GO_NODES.remove (GOUtils.getAspectRootNode (3));
					}
					pRs.close ();
					pRs = null;
					pStmt.close ();
					pStmt = null;
					
					// put the GO_NODES into the GO_MAP, and increment the count.
					Iterator GOIter = GO_NODES.iterator ();
					while (GOIter.hasNext ()) {
						GONode node = (GONode)GOIter.next ();
						// GO_NODES is a set, so each entry adds at most one to a term even when
						// several of its annotations share that ancestor; a term found in 2 of 5
						// entries ends with count 2.
						Integer nodeCount = new Integer (0);
						if (GO_MAP.containsKey (node))
							nodeCount = (Integer)GO_MAP.get (node);
						GO_MAP.remove (node);
						GO_MAP.put (node, new Integer (nodeCount.intValue () + 1));
					}
				}
				
				// The GO_MAP represents true positives for all F, these counts being the numerator of
				// the probability equation.  the denominator is the # of PDBs for this superfamily; we
				// should have this values used for all F computed.
				Iterator GOMapIterator = GO_MAP.keySet ().iterator ();
				while (GOMapIterator.hasNext ()) {
					GONode node = (GONode)GOMapIterator.next ();
					double nodeCount = ((Integer)GO_MAP.get (node)).doubleValue ();
					
					// get the probability score associated with this GO node
					sql = "SELECT fractionOfTotal FROM goprobabilities_200409 WHERE goAcc = ?";
					PreparedStatement gStmt = conn.prepareStatement (sql);
					gStmt.setString (1, node.getAccession ());
					ResultSet gRs = gStmt.executeQuery ();
					// Terms with no background probability row are skipped and never inserted.
					if (!gRs.next ()) {
						gRs.close (); gRs = null;
						gStmt.close ();
						gStmt = null;
						continue;
					}
					
					// The ratio below divides by this value, so a stored fraction of 0 produces an
					// infinite score.
					double pOfFunction = gRs.getDouble (1);
					gRs.close ();
					gStmt.close ();
				
					
					System.out.println ("Superfamily: " + superfamily.getDescription () + " (" + superfamily.getSunid () + ")");
					System.out.println ("GO Function : " + node.getName () + " (" + node.getAccession () + ")");
					System.out.println ("\tTotal PDBs in superfamily: " + PDB_COUNT);
					System.out.println ("\tTotal PDBs in superfamily with this function: " + nodeCount);
					System.out.println ("\t\tP(function) = " + pOfFunction);
					System.out.println ("\t\tP(function|SF) = " + nodeCount / PDB_COUNT);
					System.out.println ("\t\tP(function|SF) / P(function) = " + ((nodeCount / PDB_COUNT) / pOfFunction) + "\n");
					
					// write the data to DB
					sql = "INSERT INTO PofFunctionGivenSuperfamily ("
						+ "sfID, "
						+ "fAcc, "
						+ "PofFunction, "
						+ "pOfFunctionGivenSF, "
						+ "PofFunctionGivenSFOVERPofFunction) VALUES ("
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?)"
						+ "";
					
					PreparedStatement iStmt = conn.prepareStatement (sql);
					iStmt.setInt (1, superfamily.getSunid ());
					iStmt.setString (2, node.getAccession ());
					iStmt.setDouble (3, pOfFunction);
					iStmt.setDouble (4, nodeCount / PDB_COUNT);
					// A ratio above 1 means the function is more common in the superfamily than
					// overall; for example, 0.4 / 0.01 = 40.
					iStmt.setDouble (5, (nodeCount / PDB_COUNT) / pOfFunction);
					iStmt.executeUpdate ();
					
					iStmt.close ();
					iStmt = null;
				}
			}
			// Closed only after every superfamily row has been processed, because the loop reads
			// from this result set until the end.
			rs.close ();
			stmt.close ();
			System.out.println ("Done.");
			
			return null;
		} finally {
			conn.close ();
		}
	}
}
