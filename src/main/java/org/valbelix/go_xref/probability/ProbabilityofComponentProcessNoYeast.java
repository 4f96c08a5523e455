/*
 * Counts, for each pair of a component term and a process term, how many distinct gene products
 * carry annotations in both subtrees, and writes each nonzero count and its fraction of a fixed
 * total to a database table. Gene-product sets are first loaded per term for both term types into
 * one map keyed by GONode. Each component subtree is then crossed with each process subtree.
 * Subtrees are cached in a second map, so each is computed once. All queries and inserts share one
 * connection, which the finally block closes.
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

public class ProbabilityofComponentProcessNoYeast extends Action {
	

	/**
	 * Runs the whole batch within one request and returns null, so its only output is the table
	 * rows and standard output.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Maps each term node to its descendants plus itself, filled lazily in the pairing loop.
		Map MASTER_CHILDREN_SET = new HashMap();
		// Maps each component or process node to the gene-product id strings annotated directly to
		// it; both loading loops write here and the pairing loop only reads.
		Map MASTER_GENE_PRODUCTS = new HashMap();
		
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			// Fixed denominator for fractionOfTotal, held as a double so the division at insert
			// time is floating point rather than integer.
			double TOTAL_GENE_PRODUCTS = 1284627;
			
			
			
			// Skips obsolete terms, terms whose name contains "unknown", and the component root
			// itself.
			String sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE " +
					"term_type = 'component' AND is_obsolete = 0 AND name NOT LIKE '%unknown%' AND name <> 'cellular_component'";
			
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			Set componentAccs = new HashSet();
			
			while(rs.next()) {
				String name = rs.getString(1);
				componentAccs.add(name);
				Set gene_product_set = new HashSet();
				
				GONode cNode = GOCache.getInstance().getGONode(name);			
				
				// Keeps annotations with is_not = 0, one of the five listed evidence codes, and a
				// species taxon id other than 4932; the query is not DISTINCT, so an id can come
				// back once per evidence row, and the set collapses the repeats.
				sql = "SELECT a.gene_product_id FROM mygo_200409.association AS a " +
						"INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
						"INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
						"INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id " +
						"WHERE a.term_id = ? AND a.is_not = 0 " +
						"AND sp.ncbi_taxa_id <> 4932 " +
						"AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
				
				PreparedStatement gpStmt = conn.prepareStatement(sql);
				gpStmt.setInt(1,cNode.getId());
				ResultSet gpRs = gpStmt.executeQuery();
				while(gpRs.next()) {
					String gpID = gpRs.getString(1);
					gene_product_set.add(gpID);
				}
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;
				// Keyed by the node from GOCache, so later lookups must use nodes obtained from
				// the same cache.
				MASTER_GENE_PRODUCTS.put(cNode, gene_product_set);
			}		
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			// Same filters as the component query, with the process root excluded instead.
			sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE " +
			"term_type = 'process' AND is_obsolete = 0 AND name NOT LIKE '%unknown%' AND name <> 'biological_process'";
			
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			Set processAccs = new HashSet();
			
			
			while(rs.next()) {
				String name = rs.getString(1);
				processAccs.add(name);
				Set gene_product_set = new HashSet();
				
				GONode pNode = GOCache.getInstance().getGONode(name);
				
			
				sql = "SELECT a.gene_product_id FROM mygo_200409.association AS a " +
						"INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
						"INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
						"INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id " +
						"WHERE a.term_id = ? AND a.is_not = 0 " +
						"AND sp.ncbi_taxa_id <> 4932 " +
						"AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
				
				PreparedStatement gpStmt = conn.prepareStatement(sql);
				gpStmt.setInt(1,pNode.getId());
				ResultSet gpRs = gpStmt.executeQuery();
				while(gpRs.next()) {
					String gpID = gpRs.getString(1);
					gene_product_set.add(gpID);
				}
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;
				MASTER_GENE_PRODUCTS.put(pNode, gene_product_set);
			}		
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			// Outer loop over component accessions, inner loop over process accessions, so C
			// components and P processes give C×P pairs.
			Iterator cIter = componentAccs.iterator();
			while(cIter.hasNext()) {
				String compAcc = (String)cIter.next();
				GONode compNode = GOCache.getInstance().getGONode(compAcc);			
				Set compNodeSet = null;
				// The first time a node is seen its subtree is computed and stored; later pairs
				// reuse it, which matters most for process nodes revisited under every component.
				if(!MASTER_CHILDREN_SET.containsKey(compNode)) {
					compNodeSet = GOUtils.getAllChildren(compNode);
					compNodeSet.add(compNode);
					MASTER_CHILDREN_SET.put(compNode, compNodeSet);				
				} else {
					compNodeSet = (Set)MASTER_CHILDREN_SET.get(compNode);				
				}				
				
				Iterator pIter = processAccs.iterator();
				while(pIter.hasNext()) {
					String procAcc = (String)pIter.next();
					GONode procNode = GOCache.getInstance().getGONode(procAcc);
					Set procNodeSet = null;
					if(!MASTER_CHILDREN_SET.containsKey(procNode)) {
						procNodeSet = GOUtils.getAllChildren(procNode);
						procNodeSet.add(procNode);
						MASTER_CHILDREN_SET.put(procNode, procNodeSet);				
					} else {
						procNodeSet = (Set)MASTER_CHILDREN_SET.get(procNode);				
					}
					
					// gene products annotated to the component subtree that are also annotated to the process subtree
					Set geneProducts = new HashSet();
					// A gene product is counted once however many component or process nodes carry
					// it, because geneProducts is a set; a product annotated to two component
					// descendants and three process descendants still adds 1.
					Iterator compNodeIterator = compNodeSet.iterator();
					while(compNodeIterator.hasNext()) {
						GONode cNode = (GONode)compNodeIterator.next();
						Set gene_product_set = (Set)MASTER_GENE_PRODUCTS.get(cNode);
						Iterator gpIterator = gene_product_set.iterator();
						while(gpIterator.hasNext()) {
							String gpID = (String)gpIterator.next();
							Iterator procNodeIterator = procNodeSet.iterator();
							while(procNodeIterator.hasNext()) {
								GONode pNode = (GONode)procNodeIterator.next();
								if(((Set)MASTER_GENE_PRODUCTS.get(pNode)).contains(gpID)) {
									geneProducts.add(gpID);
								}
							}						
						}
					}
					
					double gpCount = geneProducts.size();
					// Pairs with no shared gene products get no row.
					if(gpCount > 0) {								
						
						// Example: 12 shared products give geneProductCount 12.0 and
						// fractionOfTotal 12/1284627 ≈ 9.34e-6.
						sql = "INSERT INTO process_component_probabilities_200409_noyeast (pAcc, cAcc, geneProductCount, fractionOfTotal) VALUES ('" +
						procNode.getAccession() +
						"', " +
						"'" +
						compNode.getAccession() +
						"', " +
						gpCount +
						", " +
						gpCount/TOTAL_GENE_PRODUCTS +
						")";
						
						PreparedStatement iStmt = conn.prepareStatement(sql);
						iStmt.executeUpdate();
						iStmt.close();
						iStmt = null;
						
						
						System.out.println("Component: " + compNode.getName() + "(" + compNode.getAccession() + ")");
						System.out.println("Process: " + procNode.getName() + "(" + procNode.getAccession() + ")");
						System.out.println("\t" + gpCount + "\t" + gpCount/TOTAL_GENE_PRODUCTS + "\n");				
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
