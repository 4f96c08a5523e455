/*
 * Counts, for each triple of a function term, a process term and a component term, how many gene
 * products are annotated with all three, and stores the counts as rows of term accessions in a new
 * table. Each gene's direct annotations are widened with every ancestor term found in graph_path.
 * Counting is done in memory, in funcMap, on the source connection. Accessions are then looked up
 * and written through the second connection. The constructor must open both connections before
 * generateDatabase runs, and generateDatabase creates its table, so it can run only once per table
 * name.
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

public class XRefDatabaseGenerator {

    /**
     * Source database that every SELECT runs against through GOConnection.
     */
    private static final String GO_DB = "mygo_200503";
    private static final String GOXREF_DB = "go_xref";
    /**
     * Table created by generateDatabase; CREATE TABLE fails if a table of this name already
     * exists, which ends the run before any rows are written.
     */
    private static final String GOXREF_TABLE = "xref_200503";
    private static final String USER = "go_user";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    
    /**
     * Used for every read; GOXRefConnection is used only for the CREATE, INSERT and ALTER
     * statements.
     */
    private Connection GOConnection;
    private Connection GOXRefConnection;

    /**
     * Three-level raw map: function term id to a map of process term id to a map of component term
     * id to an Integer count, all keys Integer term ids; filled per gene in the first loop and
     * read back in the write loop.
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
        
        // DISTINCT gives each gene product exactly one pass, so it adds at most one to any
        // triple's count.
        sqlStr = "SELECT DISTINCT gene_product_id FROM association";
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
            // Drops obsolete terms, root terms and the three "unknown" placeholder terms, so they
            // never enter the sets or gain ancestors.
            sqlStr = sqlStr + "WHERE ass.gene_product_id = " + geneID + " AND term.is_obsolete = 0 AND term.is_root = 0 AND ";
            sqlStr = sqlStr + "term.name <> 'molecular_function unknown' AND term.name <> 'biological_process unknown' AND ";
            sqlStr = sqlStr + "term.name <> 'cellular_component unknown'";
            
            // execute this statement
            Statement tstmt = GOConnection.createStatement();
            ResultSet trs = tstmt.executeQuery(sqlStr);
            
            // we now have the IDs that this gene product is associated with
            Set pSet = new HashSet();
            Set cSet = new HashSet();
            Set fSet = new HashSet();
            
            while(trs.next()){
                // get the ID and type
                int tID = trs.getInt(1);
                String type = trs.getString(2);
              
                Set thisSet = null;
                // Both the long and the short spelling of each category are accepted; any other
                // type is skipped before its ancestors are fetched.
                if(type.equals("biological_process"))
                    thisSet = pSet;
                else if(type.equals("process"))
                    thisSet = pSet;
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

                // Collects every term1_id recorded as an ancestor of this term, except id 1, into
                // the same category set; because the sets hold unique Integers, an ancestor shared
                // by two annotations is counted once for this gene.
                Statement pstmt = GOConnection.createStatement();
                ResultSet prs = pstmt.executeQuery(sqlStr);
                
                // add all the parents...
                while(prs.next()){
                    int pID = prs.getInt(1);                    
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
            
            
            // make sure we have at least 1 in cSet & pSet & fSet
            if(pSet.size() < 1 || cSet.size() < 1 || fSet.size() < 1){
                System.out.println("  ...  Skipping ... ");
                continue;
            }
            
            // increment our gene count
            gene_count++;
                
            // now go through each
            Iterator fIter = fSet.iterator();
            while(fIter.hasNext()){
                Integer fID = (Integer)fIter.next();
                Iterator pIter = pSet.iterator();
                
                // The nested maps are created lazily on a term's first appearance as the key at
                // that level.
                Map fMap = (Map)funcMap.get(fID);
                if(fMap == null){
                    fMap = new HashMap();
                    funcMap.put(fID, fMap);
                }
                
                while(pIter.hasNext()){
                    Integer pID = (Integer)pIter.next();
                    Iterator cIter = cSet.iterator();
                    
                    Map pMap = (Map)fMap.get(pID);
                    if(pMap == null){
                        pMap = new HashMap();
                        fMap.put(pID, pMap);
                    }
                    
                    while(cIter.hasNext()){
                        Integer cID = (Integer)cIter.next();
                        
                        // A triple never seen before starts at 0, so its first gene stores 1.
                        Integer cCount = (Integer)pMap.get(cID);
                        if(cCount == null)
                            cCount = new Integer(0);
                        
                        cCount = new Integer(cCount.intValue() + 1);
                        pMap.put(cID, cCount);
                        
                        
                    } // done with components

                } // done with processes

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
        
        System.out.println("Creating DATABASE TABLE...");
        
        // first lets create the table in the database
        sqlStr = "CREATE TABLE " + GOXREF_TABLE + "(";
        sqlStr = sqlStr + " id INT UNSIGNED NOT NULL AUTO_INCREMENT, ";
        sqlStr = sqlStr + " func CHAR(10), ";
        sqlStr = sqlStr + " proc CHAR(10), ";
        sqlStr = sqlStr + " comp CHAR(10), ";
        sqlStr = sqlStr + " cnt INT UNSIGNED, ";
        sqlStr = sqlStr + " PRIMARY KEY(id)";
        sqlStr = sqlStr + ")";
                
        stmt = GOXRefConnection.createStatement();
        stmt.executeUpdate(sqlStr);
        
        stmt.close();
        stmt = null;
        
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
            
                // Uses the first row of the lookup as the accession for this id.
                rs.next();
                fAcc = rs.getString(1);
                
                accMap.put(fID, fAcc);
                
                rs.close();
                rs = null;
                stmt.close();
                stmt = null;
            }

            // now loop through all processes
            Set pKeys = ((Map)funcMap.get(fID)).keySet();
            Iterator pIter = pKeys.iterator();
            
            while(pIter.hasNext()){
                Integer pID = (Integer)pIter.next();
                int p = pID.intValue();
                
                String pAcc = (String)accMap.get(pID);
                if(pAcc == null){
                    sqlStr = "SELECT acc FROM term WHERE id = " + p;
                    stmt = GOConnection.createStatement();
                    rs = stmt.executeQuery(sqlStr);
            
                    rs.next();
                    pAcc = rs.getString(1);
                
                    accMap.put(pID, pAcc);
                
                    rs.close();
                    rs = null;
                    stmt.close();
                    stmt = null;
                }
                
                
                // now loop through all components
                Set cKeys = ((Map)((Map)funcMap.get(fID)).get(pID)).keySet();
                Iterator cIter = cKeys.iterator();
                
                while(cIter.hasNext()){
                    Integer cID = (Integer)cIter.next();
                    int c = cID.intValue();
                    
                    String cAcc = (String)accMap.get(cID);
                    if(cAcc == null){
                        sqlStr = "SELECT acc FROM term WHERE id = " + c;
                        stmt = GOConnection.createStatement();
                        rs = stmt.executeQuery(sqlStr);
                
                        rs.next();
                        cAcc = rs.getString(1);
                    
                        accMap.put(cID, cAcc);
                
                        rs.close();
                        rs = null;
                        stmt.close();
                        stmt = null;
                    }

                    
                    
                    // Never null here, because each component key in the innermost map was stored
                    // together with its count.
                    Integer count = (Integer)((Map)((Map)funcMap.get(fID)).get(pID)).get(cID);
                    
                    
                    // now insert this data into the database
                    sqlStr = "INSERT INTO " + GOXREF_TABLE + "(func, proc, comp, cnt) VALUES (";
                    sqlStr = sqlStr + "'" + fAcc + "', ";
                    sqlStr = sqlStr + "'" + pAcc + "', ";
                    sqlStr = sqlStr + "'" + cAcc + "', ";
                    sqlStr = sqlStr + count.intValue();
                    sqlStr = sqlStr + ")";
                
                    Statement istmt = GOXRefConnection.createStatement();
                    istmt.executeUpdate(sqlStr);
                    istmt.close();
                    istmt = null;
                    
                }
                
            }
        } // done with all annotations
        
        System.out.println("Creating Indices on table...");
        
        // The indexes are added only after every row has been inserted, covering each single
        // column and each combination of the three.
        stmt = GOXRefConnection.createStatement();
        stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (func)");
        stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (proc)");
        stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (comp)");
        stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (func,proc)");
        stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (func,comp)");
        stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (proc,comp)");
        stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (func,proc,comp)");
        stmt.close();
        stmt = null;

        // Counts only genes that had terms in all three categories.
        System.out.println("Gene Count: " + gene_count);
        
    } // done with generate database
    
    /**
     * Loads the MySQL driver by name and opens one connection to each database; either failure
     * ends the run through main's catch.
     */
    private XRefDatabaseGenerator() throws Exception {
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
        // Any exception ends the run at that point with exit status 1. A partly written table may
        // be left behind.
        try{
            // constructor
            XRefDatabaseGenerator xrdg = new XRefDatabaseGenerator();
   
            // now generate the database
            xrdg.generateDatabase();
        }
        catch(Exception e){
            // Prints the message and the exception's toString before exiting.
            System.out.println("Got an exception: " + e.getMessage());
            System.out.println(e);
            System.exit(1);
        }
    
        // Reached only when construction and generateDatabase both finished without an exception.
        System.out.println("Done!");
        System.exit(0);
    } // end main method
    
    
} // end class
