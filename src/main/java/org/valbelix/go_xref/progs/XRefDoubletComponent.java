/*
 * Counts, for each pair of a function term and a component term, how many gene products are
 * annotated with both, and inserts one row per pair into an existing table. Genes whose species
 * has ncbi_taxa_id 4932 are left out, and only associations whose evidence code is in a fixed list
 * are used. Process annotations are skipped, and the proc column of every inserted row is NULL.
 * Each direct term is widened with its ancestors from graph_path. funcMap gathers the counts on
 * the source connection before any row is written through the second connection.
 */
package org.valbelix.go_xref.progs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XRefDoubletComponent {

    private static final String GO_DB = "mygo_200409";
    private static final String GOXREF_DB = "go_xref";
    /**
     * Rows are inserted into this table, but nothing here creates it, so it must already exist
     * with func, proc, comp and cnt columns.
     */
    private static final String GOXREF_TABLE = "doublets_200409_noyeast_onlyconfident";
    private static final String USER = "go_user";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    
    private Connection GOConnection;
    private Connection GOXRefConnection;

    /**
     * Two-level raw map: function term id to a map of component term id to an Integer count.
     */
    private Map funcMap = new HashMap();

    private void generateDatabase() throws Exception {
        //////////////////////////////
        // open up a statement and
        // connection
        //////////////////////////////
        
        String sqlStr = null;
        Statement stmt = null;
        
        ResultSet rs = null;
        
        // The species join limits the gene products to those with a species row whose ncbi_taxa_id
        // is not 4932; DISTINCT gives one pass per gene.
        sqlStr = "SELECT DISTINCT gene_product_id FROM association AS ass INNER JOIN " +
              "gene_product AS gp ON ass.gene_product_id = gp.id INNER JOIN species AS sp " + 
              "ON gp.species_id = sp.id WHERE sp.ncbi_taxa_id <> 4932";
        stmt = GOConnection.createStatement();
        rs = stmt.executeQuery(sqlStr);
        
        // keep count of the number of genes
        int gene_count = 0;
        
        // loop through all the gene products we are associated with
        while(rs.next()){
            // grab this gene id
            int geneID = rs.getInt(1);
            System.out.print("Processing: " + geneID);
            
            
            // get this gene's associations
            sqlStr = "SELECT ass.term_id, term.term_type FROM association AS ass INNER JOIN term ON ass.term_id = term.id ";
            // A term with several qualifying evidence rows comes back several times; the sets
            // below keep only one copy, although its ancestors are fetched again each time.
            sqlStr = sqlStr + " INNER JOIN evidence AS ev ON ass.id = ev.association_id ";
            sqlStr = sqlStr + "WHERE ass.gene_product_id = " + geneID + " AND term.is_obsolete = 0 AND term.is_root = 0 AND ";
            sqlStr = sqlStr + "term.name <> 'molecular_function unknown' AND term.name <> 'biological_process unknown' AND ";
            sqlStr = sqlStr + "term.name <> 'cellular_component unknown' AND ev.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
            
            // execute this statement
            Statement tstmt = GOConnection.createStatement();
            ResultSet trs = tstmt.executeQuery(sqlStr);
            
            // we now have the IDs that this gene product is associated with
            Set cSet = new HashSet();
            Set fSet = new HashSet();
            
            while(trs.next()){
                // get the ID and type
                int tID = trs.getInt(1);
                String type = trs.getString(2);
              
                Set thisSet = null;
                // Process terms are skipped before any ancestor lookup, so only function and
                // component sets are built.
                if(type.equals("biological_process") || type.equals("process"))
                    continue;
                else if(type.equals("cellular_component"))
                    thisSet = cSet;
                else if(type.equals("component"))
                    thisSet = cSet;
                else if(type.equals("molecular_function"))
                    thisSet = fSet;
                else if(type.equals("function"))
                    thisSet = fSet;
                else // don't add this one never mind
                    continue;
                
                
                // add the ID itself
                thisSet.add(new Integer(tID));
                
                // now select its parents
                sqlStr = "SELECT DISTINCT term1_id FROM graph_path WHERE term2_id = " + tID + " AND term1_id <> 1";

                Statement pstmt = GOConnection.createStatement();
                ResultSet prs = pstmt.executeQuery(sqlStr);
                
                // add all the parents...
                while(prs.next()){
                    int pID = prs.getInt(1);                    
                    // Ancestors join the same set as the term they came from, except id 1.
                    thisSet.add(new Integer(pID));
                }

                // close up shop
                prs.close();
                prs = null;
                pstmt.close();
                pstmt = null;

            } // done looping through all associations
            
            
            // close up shop
            trs.close();
            trs = null;
            tstmt.close();
            tstmt = null;
            
            
            // make sure we have at least 1 in cSet & fSet
            if(fSet.size() == 0 || cSet.size() == 0){
                System.out.println("  No function/component, skipping...");
                continue;
            }
            
            // increment our gene count
            gene_count++;
                
            // now go through each
            Iterator fIter = fSet.iterator();
            // Every function id is paired with every component id, e.g. 4 functions and 2
            // components give 8 increments of 1.
            while(fIter.hasNext()){
                Integer fID = (Integer)fIter.next();
                Iterator cIter = cSet.iterator();
                
                Map fMap = (Map)funcMap.get(fID);
                if(fMap == null){
                    fMap = new HashMap();
                    funcMap.put(fID, fMap);
                }
                
                while(cIter.hasNext()){
                    Integer cID = (Integer)cIter.next();
                    
                    // A pair seen for the first time starts at 0, so its first gene stores 1.
                    Integer cCount = (Integer)fMap.get(cID);
                    if(cCount == null)
                        cCount = new Integer(0);
                    
                    cCount = new Integer(cCount.intValue() + 1);
                    fMap.put(cID, cCount);
                    
                    
                } // done with components

            } // done with functions
            
            System.out.println(" ... Completed ...");
            
        } // done with all gene products
        
        // close up shop
        rs.close();
        rs = null;
        stmt.close();
        stmt = null;

        System.out.println("Finished processing GO TREE...");

        
        // process all of our functions!
        
        System.out.println("Writing to DATABASE TABLE...");
        
        Set fKeys = funcMap.keySet();
        Iterator fIter = fKeys.iterator();
        
        // go through each function
        // contains mappings between term IDs and their accessions
        Map accMap = new HashMap();
        while(fIter.hasNext()){
            Integer fID = (Integer)fIter.next();
            int f = fID.intValue();
            
            String fAcc = (String)accMap.get(fID);
            if(fAcc == null){
                sqlStr = "SELECT acc FROM term WHERE id = " + f;
                stmt = GOConnection.createStatement();
                rs = stmt.executeQuery(sqlStr);
            
                rs.next();
                fAcc = rs.getString(1);
                
                accMap.put(fID, fAcc);
                
                rs.close();
                rs = null;
                stmt.close();
                stmt = null;
            }

                
                
            // now loop through all components
            Set cKeys = ((Map)funcMap.get(fID)).keySet();
            Iterator cIter = cKeys.iterator();
                
            while(cIter.hasNext()){
                Integer cID = (Integer)cIter.next();
                int c = cID.intValue();
                    
                String cAcc = (String)accMap.get(cID);
                if(cAcc == null){
                    sqlStr = "SELECT acc FROM term WHERE id = " + c;
                    stmt = GOConnection.createStatement();
                    rs = stmt.executeQuery(sqlStr);
                
                    // Uses the first row of the lookup as this component's accession.
                    rs.next();
                    cAcc = rs.getString(1);
                    
                    accMap.put(cID, cAcc);
                
                    rs.close();
                    rs = null;
                    stmt.close();
                    stmt = null;
                }

                    
                    
                // Never null, because every component key was stored together with its count.
                Integer count = (Integer)((Map)funcMap.get(fID)).get(cID);
                    
                    
                // now insert this data into the database
                sqlStr = "INSERT INTO " + GOXREF_TABLE + "(func, proc, comp, cnt) VALUES (";
                sqlStr = sqlStr + "'" + fAcc + "', ";
                // Process is not part of these pairs, so the column is written as SQL NULL.
                sqlStr = sqlStr + "NULL, ";
                sqlStr = sqlStr + "'" + cAcc + "', ";
                sqlStr = sqlStr + count.intValue();
                sqlStr = sqlStr + ")";
                
                Statement istmt = GOXRefConnection.createStatement();
                istmt.executeUpdate(sqlStr);
                istmt.close();
                istmt = null;
                    
            }
                
        } // done with all functions

        // Counts only genes that had both a function and a component term.
        System.out.println("Gene Count: " + gene_count);
        
    } // done with generate database
    
    /**
     * Loads the MySQL driver and opens one connection to each database; a failure here ends the
     * run through main's catch.
     */
    private XRefDoubletComponent() throws Exception {
        String url = "jdbc:mysql://localhost/" + GO_DB + "?autoReconnect=true";
        
        Class.forName("com.mysql.jdbc.Driver");
        
        /////////////////////////
        // get our database connection
        /////////////////////////
        GOConnection = DriverManager.getConnection(url, USER, PASSWORD);
        
        url = "jdbc:mysql://localhost/" + GOXREF_DB + "?autoReconnect=true";
        GOXRefConnection = DriverManager.getConnection(url, USER, PASSWORD);
    } // constructor

    
    
    // main method
    public static void main(String args[]){
        // Any exception is printed and the run ends with exit status 1. Rows inserted before the
        // failure remain.
        try{
            // constructor
            XRefDoubletComponent xrdg = new XRefDoubletComponent();
   
            // now generate the database
            xrdg.generateDatabase();
        }
        catch(Exception e){
            // Prints the message and the exception's toString before exiting.
            System.out.println("Got an exception: " + e.getMessage());
            System.out.println(e);
            System.exit(1);
        }
    
        // Reached only when all inserts completed without an exception.
        System.out.println("Done!");
        System.exit(0);
    } // end main method
    
    
} // end class
