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
 * For every function term paired with every process or component term, counts the gene products
 * annotated to both. Each term's set includes its descendants. Only non-zero counts are stored in
 * resultsTable. The first pass builds the sets, and the second pass intersects them.
 */
public class CalculateNofFGO_20060131 extends Action {

	public ActionForward execute(ActionMapping mapping,
									ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response) throws Exception {
		
		String go_database = "mygo_200409";
		String resultsTable = "nfgo";
		// geneProductsForGOTerm caches each term's direct gene products, so a term reached under
		// many ancestors is queried only once. geneProductsForGOTermIncludingChildren holds the
		// union over a term and all its descendants. Both maps are keyed by GONode, so the later
		// lookups depend on GOCache returning equal nodes for the same accession.
		Map geneProductsForGOTerm = new HashMap ( );
		Map geneProductsForGOTermIncludingChildren = new HashMap ( );
		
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
							// addAll copies the cached elements into geneProducts, so the cached set
							// itself is never changed.
							geneProducts.addAll ( (Set)geneProductsForGOTerm.get ( testNode ) );
							continue;
						}
					
						// no, pull the gene products from the database
						Set tmpSet = new HashSet ( );
						// A gene product counts when an association to the term has is_not = 0 and one
						// of the listed evidence codes. Several matching evidence rows return the same
						// id repeatedly, but the set keeps it once.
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
							// Ids are boxed as Integer so that sets from different terms compare by
							// value.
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
				
					// remember the gene products of this term and its children
					geneProductsForGOTermIncludingChildren.put ( gonode, geneProducts );
				
				}
			
			}
			rs.close ( );
			rs = null;
			stmt.close ( );
			stmt = null;
		
			// get all the functions
			sql = "SELECT DISTINCT acc FROM " + go_database + ".term WHERE term_type = 'function'";
			stmt = conn.prepareStatement ( sql );
			rs = stmt.executeQuery ( );
			while ( rs.next ( ) ) {	// loop over functions
			
				// get this function node
				GONode fNode = GOCache.getInstance ( ).getGONode ( rs.getString ( 1 ) );
				// Every function term must have been stored in the first pass. A null here means its
				// aspect was not 1, 2 or 3, and the whole run stops at that point.
				Set fSet = (Set)geneProductsForGOTermIncludingChildren.get ( fNode );
				if ( fSet == null ) throw new Exception ( "GOT NULL SET FOR " + fNode.getAccession ( ) );
			
				// loop over processes+components
				sql = "SELECT DISTINCT acc FROM " + go_database + ".term " +
						"WHERE term_type IN ('process', 'component')";
				// This query is re-run for every function, and it returns the same terms each time.
				PreparedStatement tstmt = conn.prepareStatement ( sql );
				ResultSet trs = tstmt.executeQuery ( );
				while ( trs.next ( ) ) {	// loop over processes + components
				
					// get this GO node
					GONode goNode = GOCache.getInstance ( ).getGONode ( trs.getString ( 1 ) );
					Set goSet = (Set)geneProductsForGOTermIncludingChildren.get ( goNode );
					if ( goSet == null ) throw new Exception ( "GO NULL SET FOR " + goNode.getAccession ( ) );
				
					// get the number of common gene products
					int ixn = 0;
					Iterator fiter = fSet.iterator ( );
					while ( fiter.hasNext ( ) ) {
					
						if ( goSet.contains ( fiter.next ( ) ) ) { ixn++; }
					
					}
				
					// store the results, but make sure ixn > 0
					if ( ixn != 0 ) {
					
						// Zero counts are skipped, so a missing pair means the two terms share no gene
						// products.
						sql = "INSERT INTO " + resultsTable + " (fAcc, goAcc, N, fName, goName) " +
								"VALUES (?, ?, ?, ?, ?)";
						PreparedStatement istmt = conn.prepareStatement ( sql );
						istmt.setString ( 1, fNode.getAccession ( ) );
						istmt.setString ( 2, goNode.getAccession ( ) );
						istmt.setInt ( 3, ixn );
						istmt.setString ( 4, fNode.getName ( ) );
						istmt.setString ( 5, goNode.getName ( ) );
						istmt.executeUpdate ( );
						istmt.close ( );
						istmt = null;
					
					}
				
				}
				trs.close ( );
				trs = null;
				tstmt.close ( );
				tstmt = null;
			
			}
			rs.close ( );
			rs = null;
			stmt.close ( );
			stmt = null;
		
			return null;
		} finally {
			conn.close ( );
		}
		
	}

}
