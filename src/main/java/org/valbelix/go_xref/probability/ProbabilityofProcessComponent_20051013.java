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
import org.valbelix.db.DBConnectionManager;

/**
 * Action that fills PofPC for every pair of a component term with nonzero N and a process term.
 * For each pair it stores the count of gene products shared by their subtrees and Pcp = Pp * Ncp /
 * Nc. Nc and Pp are read from PofGO, so that table must already be filled.
 */
public class ProbabilityofProcessComponent_20051013 extends Action {

	public ActionForward execute( ActionMapping mapping, ActionForm form,
															  HttpServletRequest request, 
															  HttpServletResponse response ) 
	throws Exception {
		
		// Grab objects for queries
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			// Build the master gp map
			System.out.print("BUILDING PROCESS MASTER MAP...");
			Map PROCESS_GO_GP_MAP = new HashMap();
			String sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE is_obsolete = 0 AND "
				+"name NOT LIKE '%unknown%' AND term_type = 'process'";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String goAcc = rs.getString(1);
				GONode pNode = GOCache.getInstance().getGONode(goAcc);
				System.out.println("PROCESSING: " + pNode.getAccession()+"["+pNode.getName()+"]");
				
				// Build the gp set for the function node
				Set geneProducts = new HashSet();
				// This uses the same evidence filter as PofGO, so the subtree sets here match the
				// basis on which N was counted.
				sql = "SELECT DISTINCT a.gene_product_id FROM mygo_200409.association AS a"+
					" INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id"+
					" INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id"+
					" WHERE a.term_id = ? AND a.is_not = 0 AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
				PreparedStatement gpStmt = conn.prepareStatement(sql);
				gpStmt.setInt(1, pNode.getId());
				ResultSet gpRs = gpStmt.executeQuery();
				while(gpRs.next()) {
					String gpID = gpRs.getString(1);
					geneProducts.add(gpID);
				}
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;
				
				// Put the function GO Node and its linked gps in the master gp map
				PROCESS_GO_GP_MAP.put(pNode, geneProducts);
			}
			rs.close();
			stmt.close();
			
			
			// Build the master component gp map
			System.out.print("BUILDING COMPONENT MASTER MAP...");
			Map COMPONENT_GO_GP_MAP = new HashMap();
			sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE is_obsolete = 0 AND "
				+"name NOT LIKE '%unknown%' AND term_type = 'component'";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String goAcc = rs.getString(1);
				GONode cNode = GOCache.getInstance().getGONode(goAcc);
				System.out.println("PROCESSING: " + cNode.getAccession()+"["+cNode.getName()+"]");
				
				// Build the gp set for the function node
				Set geneProducts = new HashSet();
				sql = "SELECT DISTINCT a.gene_product_id FROM mygo_200409.association AS a"+
					" INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id"+
					" INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id"+
					" WHERE a.term_id = ? AND a.is_not = 0 AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
				PreparedStatement gpStmt = conn.prepareStatement(sql);
				gpStmt.setInt(1, cNode.getId());
				ResultSet gpRs = gpStmt.executeQuery();
				while(gpRs.next()) {
					String gpID = gpRs.getString(1);
					geneProducts.add(gpID);
				}
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;
				
				// Put the function GO Node and its linked gps in the master gp map
				COMPONENT_GO_GP_MAP.put(cNode, geneProducts);
			}
			rs.close();
			stmt.close();
			
			// Loop through the component map and calculate N and Nc
			Iterator cIter = COMPONENT_GO_GP_MAP.keySet().iterator();
			while(cIter.hasNext()) {
				GONode cNode = (GONode)cIter.next();
				
				// Step 1 - Calculate Nc
				int Nc = this.getN(cNode);
				
				// If Nc is 0, skip the component; getN also returns 0
				// when the acc has no entry in the PofGO table
				if(Nc == 0) {
					// Skipping here also keeps the Pcp division from dividing by zero.
					continue;
				}
				
				// Calculate Ncp using the mapped gp's in our component map
				// Ncp is calculated as will all of the entries in the mapped
				// component for cNode having a linked process
				// In bad pseudo code, it breaks down as
				// [Ncp = size of all non repeating gp's mapped to the cNode] 
				
				// Grab the set of nodes that represent cNode and its children
				Set cSet = GOUtils.getAllChildren(cNode);
				// The component itself is added so its direct annotations are included.
				cSet.add(cNode);
				
				// Build the set of gp's associated with cNode and its children
				Set cgpSet = new HashSet();
				Iterator tcIterator = cSet.iterator();
				while(tcIterator.hasNext()) {
					Set tSet = (Set)COMPONENT_GO_GP_MAP.get(tcIterator.next());
					if(tSet != null)
						cgpSet.addAll(tSet);
				}
					
					
					
				// Now we need to do the same for each of the nodes in the 
				// PROCESS MAP
				Iterator pIter = PROCESS_GO_GP_MAP.keySet().iterator();
				// Every process subtree set is rebuilt for each component, so the work grows with
				// components times processes.
				while(pIter.hasNext()) {
					GONode pNode = (GONode)pIter.next();
				
					// Step 2 - Calculate Pp
					double Pp = this.getP(pNode);
					
					// Grab the set of nodes that represent pNode and its children
					Set pSet = GOUtils.getAllChildren(pNode);
					pSet.add(pNode);
				
					// Build the set of gp's associated with pNode and its children
					Set pgpSet = new HashSet();
					Iterator tpIterator = pSet.iterator();
					while(tpIterator.hasNext()) {
						Set tSet = (Set)PROCESS_GO_GP_MAP.get(tpIterator.next());
						if(tSet != null)
							pgpSet.addAll(tSet);
					}
					
					// Now that we have our component gp set and our process
					// gp set, we can calculate our final Ncp number
					int Ncp = 0;
					// Ncp is the size of the intersection of the two sets. For example, cgpSet
					// {g1,g2,g3} and pgpSet {g2,g3,g4} give Ncp = 2.
					Iterator ncpIterator = cgpSet.iterator();
					while(ncpIterator.hasNext()) {
						String gp = (String)ncpIterator.next();
						if(pgpSet.contains(gp))
							Ncp++;
					}
					
					// Given the previous numbers, we can calculate Pcp
					if(Ncp == 0) continue;
					// Pp is a double, so this is floating-point division. For example, Pp = 0.01, Ncp
					// = 2 and Nc = 40 give Pcp = 0.0005.
					double Pcp = (Pp * Ncp) / Nc;
					
					// Add our linkage values to the table
					sql = "INSERT INTO PofPC (pAcc, cAcc, Npc, Nc, Pp, Ppc) VALUES (?, ?, ?, ?, ?, ?)";
					PreparedStatement iStmt = conn.prepareStatement(sql);
					iStmt.setString(1, pNode.getAccession());
					iStmt.setString(2, cNode.getAccession());
					iStmt.setInt(3, Ncp);
					iStmt.setInt(4, Nc);
					iStmt.setDouble(5, Pp);
					iStmt.setDouble(6, Pcp);
					iStmt.executeUpdate();
					iStmt.close();
					iStmt = null;
					
					System.out.println("Adding: C ("+cNode.getAccession()+") - P ("+pNode.getAccession()+")");
					
				}
				
			}
			
			// Cleanup
			System.out.println("Done.");
			return null;
		} finally {
			conn.close();
		}
		
	}
	
	/**
	 * Returns PofGO.N for the node's accession, or 0 when no row exists. Each call opens and
	 * closes its own connection.
	 */
	private int getN(GONode node) throws Exception {
		int retInt;
		Connection conn = DBConnectionManager.getConnection("go_xref");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sql = "SELECT N FROM PofGO WHERE acc = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, node.getAccession());
		rs = stmt.executeQuery();
		if(!rs.next()) {
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
			return 0;
		}
		
		retInt = rs.getInt(1);
			
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;
		return retInt;
	}
	
	/**
	 * Returns PofGO.P for the node's accession, or 0 when no row exists. Each call opens and
	 * closes its own connection.
	 */
	private double getP(GONode node) throws Exception {
		
		double retDouble;
		
		Connection conn = DBConnectionManager.getConnection("go_xref");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sql = "SELECT P FROM PofGO WHERE acc = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, node.getAccession());
		rs = stmt.executeQuery();
		if(!rs.next()) {
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
			return 0;
		}
		
		retDouble = rs.getDouble(1);
			
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;
		return retDouble;
	}
	
}
