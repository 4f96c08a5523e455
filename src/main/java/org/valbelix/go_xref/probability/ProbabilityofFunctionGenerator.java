package org.valbelix.go_xref.probability;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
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
 * For every non-obsolete function term, counts the distinct gene products annotated to the term or
 * any of its descendants. It stores the count and count / TOTAL_GENE_PRODUCTS in
 * goprobabilities_200409_noyeast, where getPofF reads them.
 */
public class ProbabilityofFunctionGenerator extends Action {
    public ActionForward execute(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response)
    throws Exception {
    
        // Get a database connection
        Connection conn = DBConnectionManager.getConnection( "go_xref" );
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            String sql;
            
            // This is the fixed denominator for every term's fraction. For example, 12846 gene
            // products give about 0.01.
            double TOTAL_GENE_PRODUCTS = (double)1284627;
            
            // Select the distinct non-obsolete function terms, excluding the root and unknown terms
            sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE term_type = 'function' AND is_obsolete = 0 AND name NOT LIKE '%unknown%' AND name <> 'molecular_function'";
            stmt = conn.prepareStatement( sql );
            rs = stmt.executeQuery();
            
            while( rs.next() ) {
                
                
                // Get the current function accession
                String goAcc = rs.getString(1);
                
                
                // Get the GOnode for the current function from cache
                GONode funcNode = GOCache.getInstance().getGONode( goAcc );
                
                
                // Get all the children of the current function
                Set nodeSet = GOUtils.getAllChildren( funcNode );
                // The term itself is included so that direct annotations count, not only those on
                // descendants.
                nodeSet.add( funcNode );
                
                
                // This will hold the number of unique gene products that have at least one of
                // these annotations
                Set geneProducts = new HashSet();
                
                // Loop through all our nodes counting the unique number of gene
                // products that have one or more of these nodes
                Iterator iter = nodeSet.iterator();
                while( iter.hasNext() ) {
                    
                    GONode testNode = (GONode)iter.next();
                    
                    // Select the distinct gene product IDs for the nodes in our list
                    sql = "SELECT DISTINCT a.gene_product_id FROM mygo_200409.association AS a INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id WHERE a.term_id = ? AND a.is_not = 0 AND sp.ncbi_taxa_id <> 4932 AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
                    PreparedStatement gpStmt = conn.prepareStatement( sql );
                    gpStmt.setInt( 1, testNode.getId() );
                    ResultSet gpRs = gpStmt.executeQuery();
                    
                    while( gpRs.next() ) {
                        
                        String gpID = gpRs.getString(1);
                        
                        // Add each gene product to our set of unique gene products
                        geneProducts.add( gpID );
                    }
                    gpRs.close();
                    gpRs = null;
                    gpStmt.close();
                    gpStmt = null;
                }
                
                double gpCount = (double)geneProducts.size();
                
                // For each GO term, get the probability for the term and store it in the database
                sql = "INSERT INTO goprobabilities_200409_noyeast (goAcc, geneProductCount, fractionOfTotal, aspect) VALUES (?, ?, ?, 'F')";
                PreparedStatement iStmt = conn.prepareStatement( sql );
                iStmt.setString( 1, funcNode.getAccession() );
                iStmt.setDouble( 2, gpCount );
                iStmt.setDouble( 3, gpCount / TOTAL_GENE_PRODUCTS );
                iStmt.executeUpdate();
                iStmt.close();
                iStmt = null;
                
                System.out.println( "Adding: "+goAcc+"\t"+gpCount+"\t"+(gpCount / TOTAL_GENE_PRODUCTS)+"\n" );
            }
            
            
            
            
            rs.close();
            stmt.close();
            
            
            return null;
        } finally {
            conn.close();
        }
    }   
}
