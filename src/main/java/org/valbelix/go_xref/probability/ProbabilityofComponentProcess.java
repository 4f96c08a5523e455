/*
 * Estimates, for each pair of a GO cellular component and a biological process, how many gene
 * products are annotated to both, and stores the count and its fraction of a fixed total. Execute
 * first loads every qualifying component term and then every process term, recording each term's
 * experimentally supported gene products in a shared map. It then walks every component–process
 * pair, widening each term to itself plus its descendants, and intersects the two gene product
 * groups. Pairs with at least one shared gene product become rows in
 * process_component_probabilities_200409; the rest are not written.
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

/**
 * This calculates the probability of a component given process.
 * 
 * P(c | p)
 * 
 * 
 */
public class ProbabilityofComponentProcess extends Action
{
	public ActionForward execute( ActionMapping mapping,
			                      ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response )
		throws Exception
	{

		// Caches, per term, the set holding the term and all its descendants, so each term's
		// descendants are fetched once and reused for every pair it appears in.
		Map MASTER_CHILDREN_SET = new HashMap();
		// Keyed by GONode; both loading loops fill it before the pair loop reads from it.
		Map MASTER_GENE_PRODUCTS = new HashMap();

		
		// Every query and insert below shares this one connection, which the finally block closes
		// even when a step throws.
		Connection conn = DBConnectionManager.getConnection( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			// total number of gene products in the database
			double TOTAL_GENE_PRODUCTS = 1314900;
			
			
			// get all components
			String sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE term_type = 'component' AND is_obsolete = 0 AND name NOT LIKE '%unknown%' AND name <> 'cellular_component'";
			stmt = conn.prepareStatement( sql );
			rs = stmt.executeQuery();
			
			// Accessions are kept as strings and resolved to nodes again through GOCache in the
			// pair loop.
			Set componentAccs = new HashSet();
			while( rs.next() ) {
				
				String name = rs.getString( 1 );
				componentAccs.add( name );
				
				Set gene_product_set = new HashSet();
				
				GONode cNode = GOCache.getInstance().getGONode( name );
				// Only non-negated associations backed by one of the listed evidence codes count;
				// the set removes duplicate ids when a product has several evidence rows.
				sql = "SELECT a.gene_product_id FROM mygo_200409.association AS a INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id WHERE a.term_id = ? AND a.is_not = 0 AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
				PreparedStatement gpStmt = conn.prepareStatement( sql );
				// The association query is bound to the term's numeric id, not its accession
				// string.
				gpStmt.setInt( 1, cNode.getId() );
				ResultSet gpRs = gpStmt.executeQuery();
				while( gpRs.next() ) {
				
					String gpID = gpRs.getString( 1 );
					gene_product_set.add( gpID );
				
				}
				
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;
				
				
				// A term with no qualifying associations still gets an entry, holding an empty
				// set.
				MASTER_GENE_PRODUCTS.put( cNode, gene_product_set );
				
				
				
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			// get all processes
			sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE term_type = 'process' AND is_obsolete = 0 AND name NOT LIKE '%unknown%' AND name <> 'biological_process'";
			// Processes are loaded the same way as components and share the same gene product map.
			stmt = conn.prepareStatement( sql );
			rs = stmt.executeQuery();

			Set processAccs = new HashSet();
			while( rs.next() ) {
				
				String name = rs.getString( 1 );
				processAccs.add( name );
				
				Set gene_product_set = new HashSet();
				
				GONode pNode = GOCache.getInstance().getGONode( name );
				sql = "SELECT a.gene_product_id FROM mygo_200409.association AS a INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id WHERE a.term_id = ? AND a.is_not = 0 AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
				PreparedStatement gpStmt = conn.prepareStatement( sql );
				gpStmt.setInt( 1, pNode.getId() );
				ResultSet gpRs = gpStmt.executeQuery();
				while( gpRs.next() ) {
				
					String gpID = gpRs.getString( 1 );
					gene_product_set.add( gpID );
				
				}
				
				gpRs.close();
				gpRs = null;
				gpStmt.close();
				gpStmt = null;
				
				
				MASTER_GENE_PRODUCTS.put( pNode, gene_product_set );
				
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			
			// iterate over all of the components
			Iterator cIter = componentAccs.iterator();
			// Every component is paired with every process, so the work grows with the product of
			// the two term counts.
			while( cIter.hasNext() ) {
				
				String compAcc = (String) cIter.next();
				GONode compNode = GOCache.getInstance().getGONode( compAcc );
			
				//-- Build a set of the node and all of its child nodes
				Set compNodeSet = null;
				// Building the descendant set only on first use keeps repeated pairs from
				// refetching it.
				if( !MASTER_CHILDREN_SET.containsKey( compNode ) ) {
					compNodeSet = GOUtils.getAllChildren( compNode );
					compNodeSet.add( compNode );
					MASTER_CHILDREN_SET.put( compNode, compNodeSet );
				} else {
					compNodeSet = (Set) MASTER_CHILDREN_SET.get( compNode );
				}

				

				// iterate over all of the processes
				Iterator pIter = processAccs.iterator();
				while( pIter.hasNext() ) {
					
					String procAcc = (String) pIter.next();
					GONode procNode = GOCache.getInstance().getGONode( procAcc );
			
					//-- Build a set of the node and all of its child nodes
					Set procNodeSet = null;
					if( !MASTER_CHILDREN_SET.containsKey( procNode ) ) {
						procNodeSet = GOUtils.getAllChildren( procNode );
						procNodeSet.add( procNode );
						MASTER_CHILDREN_SET.put( procNode, procNodeSet );
					} else {
						procNodeSet = (Set) MASTER_CHILDREN_SET.get( procNode );
					}
		
					
					// get the number unique gene products that have the GO component
					// and are in the same process
					
					Set geneProducts = new HashSet();
					// A gene product counts for the pair when it is annotated to the component or
					// any descendant and also to the process or any descendant; collecting ids in
					// a set means a product matched through several terms is counted once.
					Iterator compNodeIterator = compNodeSet.iterator();
					while( compNodeIterator.hasNext() ) {
						
						GONode cNode = (GONode) compNodeIterator.next();
						Set gene_product_set = (Set) MASTER_GENE_PRODUCTS.get( cNode );
						Iterator gpIterator = gene_product_set.iterator();
						while( gpIterator.hasNext() ) {
							
							String gpID = (String) gpIterator.next();
							Iterator procNodeIterator = procNodeSet.iterator();
							while( procNodeIterator.hasNext() ) {
								
								GONode pNode = (GONode) procNodeIterator.next();
								Set procSet = (Set) MASTER_GENE_PRODUCTS.get( pNode );
								if( procSet.contains( gpID ) ) {
									
									geneProducts.add( gpID );
									
								}
								
							}
								
						}
							
					}
					
					double gpCount = geneProducts.size();
					
					// Pairs with no shared gene product are skipped, so the table holds only
					// nonzero counts.
					if( gpCount > 0 ) {
					
						sql = "INSERT INTO process_component_probabilities_200409 (pAcc, cAcc, geneProductCount, fractionOfTotal) VALUES (?, ?, ?, ?)";
						PreparedStatement iStmt = conn.prepareStatement( sql );
						iStmt.setString( 1, procNode.getAccession() );
						iStmt.setString( 2, compNode.getAccession() );
						iStmt.setDouble( 3, gpCount );
						// The fraction divides the shared count by the fixed total; for example
						// 263 shared products give 263 / 1314900, about 0.0002.
						iStmt.setDouble( 4, gpCount / TOTAL_GENE_PRODUCTS );
						iStmt.executeUpdate();
						iStmt.close();
						iStmt = null;
					
						System.out.println( "Component: " + compNode.getName() + "(" + compNode.getAccession() + ")" );
						System.out.println( "Process: " + procNode.getName() + "(" + procNode.getAccession() + ")" );
						System.out.println( "\t" + gpCount + "\t" + gpCount / TOTAL_GENE_PRODUCTS + "\n" );
					
					}
						
				}
					
			}

			
			System.out.println( "Done." );
			return null;
		} finally {
			conn.close();
		}
	}
	
}
