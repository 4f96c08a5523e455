package org.valbelix.www.go_xref;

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
 * For every term of aspect 1, 2 or 3, stores in resultsTable the number of distinct gene products
 * annotated to the term or to any descendant. The counting rules are the same as in
 * CalculateNofFGO_20060131.
 */
public class CalculateNofGO_20060131 extends Action {

	public ActionForward execute(ActionMapping mapping,
									ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response) throws Exception {
		
	String go_database = "mygo_200409";
	String resultsTable = "Ngo";
	// Caches each term's direct gene products, so a term shared by many ancestors is queried only
	// once.
	Map geneProductsForGOTerm = new HashMap ( );
		
		// connect to the database
		Connection conn = DBConnectionManager.getConnection ( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;

			// get the terms from the database
			String sql = "SELECT DISTINCT acc FROM " + go_database + ".term";
			stmt = conn.prepareStatement ( sql );
			rs = stmt.executeQuery ( );
			while ( rs.next ( ) ) {	// loop over terms

				// get the GO node for this term
				GONode gonode = GOCache.getInstance ( ).getGONode ( rs.getString ( 1 ) );
				// only aspects 1, 2 and 3 are counted
				if ( gonode.getAspect ( ) == 1 ||
						gonode.getAspect ( ) == 2 ||
						gonode.getAspect ( ) == 3 ) {
				
					// get all the gene products associated with this term or any child term
					Set geneProducts = new HashSet ( );
					// Using a set means the term is tested only once, even if getAllChildren also
					// returns it.
					Set termsToTest = new HashSet ( );
					termsToTest.add ( gonode );
					termsToTest.addAll ( GOUtils.getAllChildren ( gonode ) );
					Iterator iter = termsToTest.iterator ( );
					while ( iter.hasNext ( ) ) {
					
						GONode testNode = (GONode)iter.next ( );
					
						// do we already know the gene products from this term?
						if ( geneProductsForGOTerm.containsKey ( testNode ) ) {
							geneProducts.addAll ( (Set)geneProductsForGOTerm.get ( testNode ) );
							continue;
						}
					
						// no, pull the gene products from the database
						Set tmpSet = new HashSet ( );
						// The evidence codes and is_not filter decide what counts as a gene product.
						// Keep them matching CalculateNofFGO_20060131 if the two tables are compared.
						sql = "SELECT A.gene_product_id " +
								"FROM " + go_database + ".association AS A " +
								"INNER JOIN " + go_database + ".term AS B ON A.term_id = B.id " +
								"INNER JOIN " + go_database + ".gene_product AS C ON A.gene_product_id = C.id " +
								"INNER JOIN " + go_database + ".evidence AS ev ON A.id = ev.association_id " +
								"WHERE B.acc = ?" + 
								" AND A.is_not = 0" +
								" AND ev.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
						PreparedStatement tstmt = conn.prepareStatement ( sql );
						tstmt.setString ( 1, testNode.getAccession ( ) );
						ResultSet trs = tstmt.executeQuery ( );
						while ( trs.next ( ) ) {
							tmpSet.add ( new Integer ( trs.getInt ( 1 ) ) );
						}
						trs.close ( );
						trs = null;
						tstmt.close ( );
						tstmt = null;
					
						// store the gene products for this term for later
						geneProductsForGOTerm.put ( testNode, tmpSet );
						geneProducts.addAll ( tmpSet );
						tmpSet = null;
					
					}
				
					// store the results in the database
					sql = "INSERT INTO " + resultsTable + " (goAcc, N, name) VALUES (?, ?, ?)";
					// N is the size of the union. A term with 3 products whose child has 2 of them
					// plus 1 more gets N = 4. Unlike nfgo, a count of zero is still stored.
					PreparedStatement istmt = conn.prepareStatement ( sql );
					istmt.setString ( 1, gonode.getAccession ( ) );
					istmt.setInt ( 2, geneProducts.size ( ) );
					istmt.setString ( 3, gonode.getName ( ) );
					istmt.executeUpdate ( );
					istmt.close ( );
					istmt = null;
				
				}
			
			}
			rs.close ( );
			stmt.close ( );
		
			return null;
		}
		finally {
			conn.close ( );
		}
		
	}

}
