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

/**
 * Action that writes one row per SCOP superfamily and GO process term reached by its PDB entries.
 * P(process|SF) is the fraction of the superfamily's distinct PDB ids that reach the process. The
 * row also stores that value divided by P(process) from goprobabilities_200409.
 */
public class ProbabilityofProcessGivenSuperfamily extends Action {
	
	public ActionForward execute(ActionMapping mapping,
															 ActionForm form,
															 HttpServletRequest request,
															 HttpServletResponse response)
	throws Exception {
		
		// Grab some objects for queries
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			// Pull all the superfamilies we have and loop on them
			String sql = "SELECT DISTINCT sunid FROM scop.scopnode WHERE type = 'sf'";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				int sunid = rs.getInt(1);
				
				// Create the ScopNode for the sunid
				ScopNode superfamily = ScopNodeFactory.getInstance().getScopNode(sunid);
				
				// Grab the domains associated with the current superfamily
				// and then get their pdb id's
				Set domains = superfamily.getDomains();
				// A set is used because several domains of one superfamily can share a PDB id, and the
				// count is of distinct entries.
				Set pdb_ids = new HashSet();
				Iterator domainIter = domains.iterator();
				while(domainIter.hasNext()) {
					ScopDomain domain = (ScopDomain)domainIter.next();
					String pdb_id = domain.getPdbid();
					pdb_ids.add(pdb_id);
				}
				
				// Get the count of pdb's in this superfamily
				double PDB_COUNT = pdb_ids.size();
				
				// Hashmap to count GO nodes for this superfamily
				// HashMap<GONode, Integer(count of pdb's with the GONode term)>
				Map GO_MAP = new HashMap();
				
				// Loop through each of the pdb's and grab the list
				// of go terms associated with each of them
				Iterator pdb_iter = pdb_ids.iterator();
				while(pdb_iter.hasNext()) {
					String pdb_id = (String)pdb_iter.next();
					
					// Grab the GONodes associated with the current pdb_id
					Set GO_NODES = new HashSet();
					sql = "SELECT a.goAcc FROM scop.pdb2go_20041028 AS a"+
						" INNER JOIN mygo_200409.term AS b ON a.goAcc = b.acc"+
						" WHERE a.pdbID = ? AND b.term_type = 'process'";
					PreparedStatement pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, pdb_id);
					ResultSet pRs = pStmt.executeQuery();
					while(pRs.next()) {
						String goAcc = pRs.getString(1);
						GONode goNode = GOCache.getInstance().getGONode(goAcc);
						
						// Skip accs the GO cache has no node for
						if(goNode == null) continue;
						
						// If the goNode is valid, grab its parents as well
						GO_NODES.add(goNode);
						// Ancestors are added so a PDB annotated to a specific process also counts
						// toward every broader process above it.
						GO_NODES.addAll(GOUtils.getAllParents(goNode));
						// The overall root and the aspect-1 root are removed after each add, so
						// neither is ever counted.
						GO_NODES.remove(GOUtils.getRootNode());
						GO_NODES.remove(GOUtils.getAspectRootNode(1));
					}
					pRs.close();
					pRs = null;
					pStmt.close();
					pStmt = null;
					
					// Loop through our goNodes and increment the nodes in the 
					// GO_MAP object
					Iterator GOIter = GO_NODES.iterator();
					while(GOIter.hasNext()) {
						GONode node = (GONode)GOIter.next();
						
						// A node seen for the first time starts at 0. The final value is the number of
						// this superfamily's PDB ids reaching the node, so it never exceeds PDB_COUNT.
						Integer nodeCount = new Integer(0);
						if(GO_MAP.containsKey(node))
							nodeCount = (Integer)GO_MAP.get(node);
						GO_MAP.remove(node);
						GO_MAP.put(node, new Integer(nodeCount.intValue()+1));
						
					}
					
				}
				
				// Now that we have our GO nodes, we need to calculate
				// the probabilities
				Iterator GOMapIterator = GO_MAP.keySet().iterator();
				while(GOMapIterator.hasNext()) {
					GONode node = (GONode)GOMapIterator.next();
					double nodeCount = ((Integer)GO_MAP.get(node)).doubleValue();
					
					// Grab the fraction of total probability
					sql = "SELECT fractionOfTotal FROM goprobabilities_200409 WHERE goAcc = ?";
					PreparedStatement gStmt = conn.prepareStatement(sql);
					gStmt.setString(1, node.getAccession());
					ResultSet gRs = gStmt.executeQuery();
					// Nodes with no row in goprobabilities_200409 get no output row.
					if(!gRs.next()) {
						gRs.close();
						gRs = null;
						gStmt.close();
						gStmt = null;
						continue;
					}
					double pOfProcess = gRs.getDouble(1);
					gRs.close();
					gStmt.close();
					
					// Test Print
					System.out.println("Superfamily: "+superfamily.getDescription()+" ("+superfamily.getSunid()+")");
					System.out.println("GO Process : "+node.getName()+" ("+node.getAccession()+")");
					System.out.println("\tTotal PDBs in superfamily: "+PDB_COUNT);
					System.out.println("\tTotal PDBs in superfamily with this process: "+nodeCount);
					System.out.println("\t\tP(process) = "+pOfProcess);
					System.out.println("\t\tP(process|SF) = "+(nodeCount / PDB_COUNT));
					// For example, 3 of 12 PDBs give P(process|SF) = 0.25. With P(process) = 0.05 the
					// ratio is 5.0.
					System.out.println("\t\tP(process|SF) / P(process) = "+((nodeCount / PDB_COUNT) / pOfProcess)+"\n");
					
					// Write our information to the table
					sql = "INSERT INTO PofProcessGivenSuperfamily (sfID, pAcc, PofProcess, pOfProcessGivenSF, PofProcessGivenSFOVERPofProcess)"+
						" VALUES (?, ?, ?, ?, ?)";
					PreparedStatement iStmt = conn.prepareStatement(sql);
					iStmt.setInt(1, superfamily.getSunid());
					iStmt.setString(2, node.getAccession());
					iStmt.setDouble(3, pOfProcess);
					iStmt.setDouble(4, (nodeCount / PDB_COUNT));
					iStmt.setDouble(5, ((nodeCount / PDB_COUNT) / pOfProcess));
					iStmt.executeUpdate();
					iStmt.close();
					iStmt = null;
					
				}
				
			}
			rs.close();
			stmt.close();
			
			// Display a little message
			System.out.println("Done.");
			
			// Return nothing
			return null;
		} finally {
			conn.close();
		}
		
	}
	
}
