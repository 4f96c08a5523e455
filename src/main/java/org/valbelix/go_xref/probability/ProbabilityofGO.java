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
 * Struts action that writes one PofGO row per non-obsolete GO term whose name lacks "unknown". N
 * is the count of distinct gene products annotated to the term or to any of its descendants. The
 * response is never written; the output is the table rows.
 */
public class ProbabilityofGO extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
															 HttpServletRequest request,
															 HttpServletResponse response) 
	throws Exception {
		
		// Grab objects for queries
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			// Build the master gp map
			System.out.print("BUILDING MASTER MAP...");
			Map MASTER_GO_GP_MAP = new HashMap();
			String sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE is_obsolete = 0 AND name NOT LIKE '%unknown%'";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String goAcc = rs.getString(1);
				GONode goNode = GOCache.getInstance().getGONode(goAcc);
				System.out.println("PROCESSING: " + goNode.getAccession()+"["+goNode.getName()+"]");
				
				// Build the gp set for the function node
				Set geneProducts = new HashSet();
				// Only positive annotations (is_not = 0) backed by one of these five evidence codes
				// count. DISTINCT stops a gene product with several evidence rows from being listed
				// twice.
				sql = "SELECT DISTINCT a.gene_product_id FROM mygo_200409.association AS a"+
					" INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id"+
					" INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id"+
					" WHERE a.term_id = ? AND a.is_not = 0 AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
				PreparedStatement gpStmt = conn.prepareStatement(sql);
				gpStmt.setInt(1, goNode.getId());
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
				MASTER_GO_GP_MAP.put(goNode, geneProducts);
			}
			
			// Loop through our master map and build the final list of
			// gene products to serve as the numerator in our probability
			// calculation for the function
			Iterator iter = MASTER_GO_GP_MAP.keySet().iterator();
			while(iter.hasNext()) {
				GONode goNode = (GONode)iter.next();
				
				// Get a set of all the go nodes that are children of the goNode
				Set nodeSet = GOUtils.getAllChildren(goNode);
				// The term itself is added so its own direct annotations count, not only those of its
				// descendants.
				nodeSet.add(goNode);
				
				// Loop through the set, and grab the genproducts associated
				// with all the nodes in the set. This is the list of gene
				// products that should be associated, through a linear
				// DAG, with goNode
				// This set (geneProducts) can serve as the N in our probability
				// calculation
				Set geneProducts = new HashSet();
				// A set union means a gene product on both the term and a child counts once. For
				// example, {g1,g2} on the term and {g2,g3} on a child give N = 3.
				Iterator titer = nodeSet.iterator();
				while(titer.hasNext()) {
					GONode testNode = (GONode)titer.next();
					
					// Get the gp set for testNode
					Set tmpSet = (Set)MASTER_GO_GP_MAP.get(testNode);
					// Descendants left out of the master map, such as obsolete or "unknown" terms,
					// contribute nothing.
					if(tmpSet != null && tmpSet.size() > 0) {
						geneProducts.addAll(tmpSet);
					}
					
				}
				
				// Our N value is now geneProducts.size()
				int gpCount = geneProducts.size();
				
				// Insert this acc and its associated gp count into our table
				sql = "INSERT INTO PofGO (acc, aspect, N) VALUES (?, ?, ?)";
				PreparedStatement iStmt = conn.prepareStatement(sql);
				iStmt.setString(1, goNode.getAccession());
				// Aspect codes 1, 2 and 3 are stored as P, C and F. A term with any other aspect gets
				// no row.
				if(goNode.getAspect() == 1) {
					iStmt.setString(2, "P");
				} else if(goNode.getAspect() == 2) {
					iStmt.setString(2, "C");
				} else if(goNode.getAspect() == 3) {
					iStmt.setString(2, "F");
				} else {
					iStmt.close();
					continue;
				}
				iStmt.setInt(3, gpCount);
				iStmt.executeUpdate();
				iStmt.close();
				iStmt = null;
				System.out.println("Adding: " + goNode.getAccession() + " ["+goNode.getName()+"]\t"+gpCount+"\n");

			}
			
			// Cleanup
			rs.close();
			stmt.close();
			
			return null;
		} finally {
			conn.close();
		}
	}
	
}
