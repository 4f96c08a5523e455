/*
 * For every SCOP superfamily, estimates how likely a PDB entry in it is to carry each GO cellular
 * component term, smoothed toward that term's background frequency, and inserts one row per term
 * into PofComponentGivenSuperfamily. The superfamily's domains are reduced to distinct PDB IDs.
 * Each entry's component annotations are expanded with all ancestor terms and tallied per term.
 * Every component term listed in goprobabilities_200409 is added with a zero tally. Each term's
 * smoothed estimate and its ratio to the background are then computed, printed and stored.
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

public class PseudocountOfPofComponentGivenSF extends Action {

	public ActionForward execute (ActionMapping mapping, ActionForm form,   HttpServletRequest request, HttpServletResponse response) throws Exception {
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sql = "SELECT DISTINCT sunid FROM scop.scopnode WHERE type = 'sf'";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int sunid = rs.getInt(1);
				ScopNode superfamily = ScopNodeFactory.getInstance().getScopNode(sunid);
				Set domains = superfamily.getDomains();
				// The set collapses several domains from one PDB entry, so each entry counts once
				// and PDB_COUNT is the number of distinct entries.
				Set pdb_ids = new HashSet();
				Iterator domainIter = domains.iterator();
				while (domainIter.hasNext()) {
					ScopDomain domain = (ScopDomain)domainIter.next();
					String pdb_id = domain.getPdbid();
					pdb_ids.add(pdb_id);
				}
				double PDB_COUNT = pdb_ids.size();
				Map GO_MAP = new HashMap();
				Iterator pdb_iter = pdb_ids.iterator();
				while (pdb_iter.hasNext()) {
					String pdb_id = (String)pdb_iter.next();
					// This set is built fresh for each entry, so a term reached through several
					// annotations or ancestor paths adds only one to that entry's tally.
					Set GO_NODES = new HashSet();
					sql = "SELECT a.goAcc FROM scop.pdb2go_20041028 AS a INNER JOIN mygo_200409.term AS b ON a.goAcc = b.acc WHERE a.pdbID = ? AND b.term_type = 'component'";
					PreparedStatement pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, pdb_id);
					ResultSet pRs = pStmt.executeQuery();
					while (pRs.next()) {
						String goAcc = pRs.getString(1);
						GONode goNode = GOCache.getInstance().getGONode(goAcc);
						if (goNode == null) continue;
						GO_NODES.add(goNode);
						// Adding every ancestor makes an entry annotated with a specific term
						// count toward each broader term above it as well.
						GO_NODES.addAll(GOUtils.getAllParents(goNode));
						// The roots are removed again after each annotation because the next
						// ancestor set can add them back; this keeps them out of the tallies.
						GO_NODES.remove(GOUtils.getRootNode());
						// root of the component aspect
						GO_NODES.remove(GOUtils.getAspectRootNode(2));
					}
					pRs.close();
					pRs = null;
					pStmt.close();
					pStmt = null;
					Iterator GOIter = GO_NODES.iterator();
					while (GOIter.hasNext()) {
						GONode node = (GONode)GOIter.next();
						// Absent terms start at 0. For example, a term found on 3 of 5 entries
						// ends with a value of 3.
						Integer nodeCount = new Integer(0);
						if (GO_MAP.containsKey(node)) {
							nodeCount = (Integer)GO_MAP.get(node);
						}
						GO_MAP.remove(node);
						GO_MAP.put(node, new Integer(nodeCount.intValue() + 1));
					}
				}
				sql = "SELECT goAcc FROM goprobabilities_200409 WHERE aspect = 'C'";
				PreparedStatement gStmt = conn.prepareStatement(sql);
				ResultSet gRs = gStmt.executeQuery();
				while (gRs.next()) {
					String gAcc = gRs.getString(1);
					GONode gNode = GOCache.getInstance().getGONode(gAcc);
					if (gNode == null) continue;
					if (gNode.equals(GOUtils.getRootNode())) continue;
					if (gNode.equals(GOUtils.getAspectRootNode(2))) continue;
					// Terms that no entry carries get a tally of 0, so they still receive a
					// smoothed row; tallies already gathered are left untouched.
					if (!GO_MAP.containsKey(gNode)) {
						GO_MAP.put(gNode, new Integer(0));
					}
				}
				gRs.close();
				gRs = null;
				gStmt.close();
				gStmt = null;
				// Dividing each fractionOfTotal by this component-aspect sum rescales the
				// background values so that they add up to 1 over these rows.
				sql = "SELECT SUM(fractionOfTotal) FROM goprobabilities_200409 WHERE aspect = 'C'";
				gStmt = conn.prepareStatement(sql);
				gRs = gStmt.executeQuery();
				gRs.next();
				double normalizer = gRs.getDouble(1);
				gRs.close();
				gRs = null;
				gStmt.close();
				gStmt = null;
				Iterator GOMapIterator = GO_MAP.keySet().iterator();
				while (GOMapIterator.hasNext()) {
					GONode node = (GONode)GOMapIterator.next();
					double nodeCount = ((Integer)GO_MAP.get(node)).doubleValue();
					sql = "SELECT fractionOfTotal FROM goprobabilities_200409 WHERE goAcc = ?";
					gStmt = conn.prepareStatement(sql);
					gStmt.setString(1, node.getAccession());
					gRs = gStmt.executeQuery();
					// Terms with no background row are skipped, and nothing is inserted for them.
					// This lookup is by accession only, without an aspect filter.
					if (!gRs.next()) {
						gRs.close();
						gRs = null;
						gStmt.close();
						gStmt = null;
						continue;
					}
					double pOfComp = gRs.getDouble(1)/normalizer;
					gRs.close();
					gRs = null;
					gStmt.close();
					gStmt = null;
					double PSEUDO_COUNT = 4;
					// This formula blends the observed rate with the background using a weight of
					// 4 entries. With 2 of 10 entries and a background of 0.05, the result is (2 +
					// 0.2) / 14 ≈ 0.157. With 0 hits, the result is 0.2 / 14 ≈ 0.014. A
					// superfamily with no entries gets exactly the background value.
					double pseudocount = (nodeCount + PSEUDO_COUNT*pOfComp)/(PDB_COUNT + PSEUDO_COUNT);
					System.out.println("Superfamily: " + superfamily.getDescription() + " ("+superfamily.getSunid()+")");
					System.out.println("GO Comp : " + node.getName() + " ("+node.getAccession()+")");
					System.out.println("\tTotal PDBs in superfamily: " + PDB_COUNT);
					System.out.println("\tTotal PDBs in superfamily with this comp: " + nodeCount);
					System.out.println("\t\tP(comp) = "+pOfComp);
					System.out.println("\t\tP(comp|SF) = "+pseudocount);
					System.out.println("\t\tP(comp|SF) / P(comp) = " + (pseudocount/pOfComp));
					sql = "INSERT INTO PofComponentGivenSuperfamily (sfID, cAcc, PofComponent, pOfComponentGivenSF, PofComponentGivenSFOVERPofComponent) VALUES (?, ?, ?, ?, ?)";
					PreparedStatement iStmt = conn.prepareStatement(sql);
					iStmt.setInt(1, superfamily.getSunid());
					iStmt.setString(2, node.getAccession());
					iStmt.setDouble(3, pOfComp);
					iStmt.setDouble(4, pseudocount);
					// Values above 1 mark a term that is more common in this superfamily than in
					// the background. In the example above, 0.157 / 0.05 ≈ 3.14.
					iStmt.setDouble(5, (pseudocount/pOfComp));
					iStmt.executeUpdate();
					iStmt.close();
					iStmt = null;
				}
			}
			rs.close();
			stmt.close();
			System.out.println("Done.");
			// Null tells Struts that no view forward follows; the results go only to the table and
			// stdout.
			return null;
		} finally {
			conn.close();
		}
	}
}
