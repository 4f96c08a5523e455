/*
 * Computes, for each triple of component, process and function terms, the share of gene products
 * in both the component and process subtrees that are also in the function subtree, and stores it
 * in the PofFGivenPC table. Three maps are built first, one per term type, each mapping a term
 * node to its directly annotated gene-product ids. The nested loops take the union of each term's
 * subtree sets. They intersect component with process to get Ncp and the shared set, then count
 * how many of those fall in each function subtree as Ncpf. Each component–process pair gets a
 * summary row, and each function with a nonzero Ncpf also gets a ratio row.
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
import org.valbelix.db.DBConnectionManager;

public class ProbabilityofFGivenPC_20051017 extends Action {


	/**
	 * Runs the whole batch within the request and returns null, so Struts follows no forward.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			System.out.print("BUILDING PROCESS MASTER MAP...");
			
			Map PROCESS_GO_GP_MAP = new HashMap();
			
			// Excludes obsolete terms and names containing "unknown"; unlike a root-name clause,
			// nothing here removes the top term of the type.
			String sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE is_obsolete = 0 AND name NOT LIKE '%unknown%' AND term_type = 'process'";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				String goAcc = rs.getString(1);
				GONode pNode = GOCache.getInstance().getGONode(goAcc);
				System.out.println("PROCESSING: " + pNode.getAccession() + "[" + pNode.getName() + "]");
				Set geneProducts = new HashSet();
				
				// Only non-negated annotations with one of the five listed evidence codes count,
				// with no species filter; DISTINCT and the set keep each id once per term.
				sql = "SELECT DISTINCT a.gene_product_id FROM mygo_200409.association AS a " +
				"INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
				"INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
				"WHERE a.term_id = ? AND a.is_not = 0 " +
				"AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
				
				PreparedStatement gpStmt = conn.prepareStatement(sql);
				gpStmt.setInt(1,pNode.getId());
				ResultSet gpRs = gpStmt.executeQuery();
				while(gpRs.next()) {
					String gpID = gpRs.getString(1);
					geneProducts.add(gpID);
				}
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;			
				PROCESS_GO_GP_MAP.put(pNode,geneProducts);			
			}
			
			// stmt and rs are reused for the next term type, so they are closed first.
			rs.close();
			stmt.close();
			

			
			System.out.print("BUILDING COMPONENT MASTER MAP...");
			
			Map COMPONENT_GO_GP_MAP = new HashMap();
			
			sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE is_obsolete = 0 AND name NOT LIKE '%unknown%' AND term_type = 'component'";		
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				String goAcc = rs.getString(1);
				GONode cNode = GOCache.getInstance().getGONode(goAcc);
				System.out.println("PROCESSING: " + cNode.getAccession() + "[" + cNode.getName() + "]");
				Set geneProducts = new HashSet();
				
				sql = "SELECT DISTINCT a.gene_product_id FROM mygo_200409.association AS a " +
				"INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
				"INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
				"WHERE a.term_id = ? AND a.is_not = 0 " +
				"AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";			
				
				PreparedStatement gpStmt = conn.prepareStatement(sql);
				gpStmt.setInt(1,cNode.getId());
				ResultSet gpRs = gpStmt.executeQuery();
				while(gpRs.next()) {
					String gpID = gpRs.getString(1);
					geneProducts.add(gpID);
				}
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;			
				COMPONENT_GO_GP_MAP.put(cNode,geneProducts);			
			}
			
			rs.close();
			stmt.close();

			System.out.print("BUILDING FUNCTION MASTER MAP...");
			
			Map FUNCTION_GO_GP_MAP = new HashMap();
			
			sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE is_obsolete = 0 AND name NOT LIKE '%unknown%' AND term_type = 'function'";		
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				String goAcc = rs.getString(1);
				GONode funcNode = GOCache.getInstance().getGONode(goAcc);
				System.out.println("PROCESSING: " + funcNode.getAccession() + "[" + funcNode.getName() + "]");
				Set geneProducts = new HashSet();
				
				sql = "SELECT DISTINCT a.gene_product_id FROM mygo_200409.association AS a " +
				"INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
				"INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
				"WHERE a.term_id = ? AND a.is_not = 0 " +
				"AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";			
				
				PreparedStatement gpStmt = conn.prepareStatement(sql);
				gpStmt.setInt(1,funcNode.getId());
				ResultSet gpRs = gpStmt.executeQuery();
				while(gpRs.next()) {
					String gpID = gpRs.getString(1);
					geneProducts.add(gpID);
				}
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;			
				FUNCTION_GO_GP_MAP.put(funcNode,geneProducts);			
			}
			
			rs.close();
			stmt.close();
			
			// Iteration follows HashMap key order, so the order in which rows are inserted is not
			// fixed.
			Iterator cIter = COMPONENT_GO_GP_MAP.keySet().iterator();
			while(cIter.hasNext()) {
				GONode cNode = (GONode)cIter.next();
				// Union over the component and all its descendants; a descendant absent from the
				// map, such as one the term query filtered out, adds nothing because of the null
				// check.
				Set cSet = GOUtils.getAllChildren(cNode);	
				cSet.add(cNode);
				Set cgpSet = new HashSet();
				
				Iterator tcIterator = cSet.iterator();
				while(tcIterator.hasNext()) {
					Set tSet = (Set)COMPONENT_GO_GP_MAP.get(tcIterator.next());
					if(tSet != null) {
						cgpSet.addAll(tSet);
					}
				}			
				
				

				Iterator pIter = PROCESS_GO_GP_MAP.keySet().iterator();
				while(pIter.hasNext()) {
					GONode pNode = (GONode)pIter.next();
					// The process subtree union is rebuilt for every component, since nothing
					// caches it.
					Set pSet = GOUtils.getAllChildren(pNode);
					pSet.add(pNode);
					Set pgpSet = new HashSet();

					Iterator tpIterator = pSet.iterator();
					while(tpIterator.hasNext()) {
						Set tSet = (Set)PROCESS_GO_GP_MAP.get(tpIterator.next());
						if(tSet != null) {
							pgpSet.addAll(tSet);
						}
					}				
					

					// gene products shared by the component and process subtrees
					int Ncp = 0;
					// CPgp keeps the shared ids for the function step; Ncp always equals its size.
					Set CPgp = new HashSet();
					
					Iterator ncpIterator = cgpSet.iterator();
					while(ncpIterator.hasNext()) {
						String gp = (String)ncpIterator.next();
						if(pgpSet.contains(gp)) {
							Ncp++;
							CPgp.add(gp);
						}
					}	
			
					
						// This row is written for every pair, including Ncp = 0, with fAcc NULL
						// and Nfpc and PofFGivenPC set to 0, so Npc is stored apart from any
						// function.
						sql = "INSERT INTO PofFGivenPC (fAcc, pAcc, cAcc, Nfpc, Npc, PofFGivenPC) " +
						"VALUES (NULL, ?, ?, ?, ?, ?)";
						
						PreparedStatement iStmt = conn.prepareStatement(sql);
						iStmt.setString(1,pNode.getAccession());
						iStmt.setString(2, cNode.getAccession());
						iStmt.setInt(3, 0);
						iStmt.setInt(4, Ncp);
						iStmt.setDouble(5,0);
						
						iStmt.executeUpdate();
						iStmt.close();
						iStmt = null;
						
						System.out.println("F:N/A P:" + pNode.getAccession() + " C:" + cNode.getAccession() + " P:" + 0);
					// With no shared products, no function can reach a nonzero count, so the
					// function loop is skipped.
					if(Ncp == 0) {
						continue;
					}
									
					Iterator fIter = FUNCTION_GO_GP_MAP.keySet().iterator();
					while(fIter.hasNext()) {
						GONode fNode = (GONode)fIter.next();
						// The function subtree union is built the same way as for components and
						// processes, and is recomputed for each component–process pair.
						Set fSet = GOUtils.getAllChildren(fNode);	
						fSet.add(fNode);
						Set fgpSet = new HashSet();
						
						Iterator tfIterator = fSet.iterator();
						while(tfIterator.hasNext()) {
							Set tSet = (Set)FUNCTION_GO_GP_MAP.get(tfIterator.next());
							if(tSet != null) {
								fgpSet.addAll(tSet);
							}
						}	
						
						
						int Ncpf = 0;
						
						// Only products already in CPgp are counted, so Ncpf never exceeds Ncp.
						Iterator ncpfIterator = fgpSet.iterator();
						while(ncpfIterator.hasNext()) {
							String gp = (String)ncpfIterator.next();
							if(CPgp.contains(gp)) {
								Ncpf++;
							}
						}	
						
						// Functions that share nothing with the pair get no row.
						if(Ncpf == 0) {
							continue;
						}
						
						sql = "INSERT INTO PofFGivenPC (fAcc, pAcc, cAcc, Nfpc, Npc, PofFGivenPC) " +
						"VALUES (?, ?, ?, ?, ?, ?)";
						
						iStmt = conn.prepareStatement(sql);
						iStmt.setString(1, fNode.getAccession());
						iStmt.setString(2,pNode.getAccession());
						iStmt.setString(3, cNode.getAccession());
						iStmt.setInt(4, Ncpf);
						iStmt.setInt(5, Ncp);
						if(Ncpf == 0 || Ncp == 0) {
							iStmt.setDouble(6,0);
						} else {
							// Example: Ncp = 8 and Ncpf = 2 give 0.25; both are cast to double so
							// the division is not integer division, and the value lies in (0, 1].
							iStmt.setDouble(6, ((double)Ncpf/(double)Ncp));
						}
						

						iStmt.executeUpdate();
						iStmt.close();
						iStmt = null;
						
						System.out.println("F:" + fNode.getAccession() + " P:" + pNode.getAccession() + " C:" + cNode.getAccession() + " P:" + (double)Ncpf/(double)Ncp);
					}				
				}
			}		
			
			
			System.out.println("Done.");

			return null;
		} finally {
			// Closes the connection even when a query or insert throws.
			conn.close();
		}
	}
}
