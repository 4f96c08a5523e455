/*
 * Counts, for every function term and process term, the gene products that carry both, and stores
 * those counts in a new table. For each selected gene product, qualifying annotations are read
 * from the GO database, each term's ancestors are added from graph_path, and the terms are split
 * by type into sets. The function/process cross product increments funcMap. Once counting ends,
 * the GOXREF_TABLE table is created on the second connection and filled with one row per pair,
 * using acc values in place of term ids, and indices are added at the end. main builds the
 * instance, which opens both connections, then runs generateDatabase and turns any exception into
 * exit status 1.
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

public class XRefDoubletTest {

	private static final String GO_DB = "mygo_200409";
	private static final String GOXREF_DB = "go_xref";
	private static final String GOXREF_TABLE = "doublets_200409_noyeast_onlyconfident";
	private static final String USER = "db_user";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    private Connection GOConnection;
    private Connection GOXRefConnection;
    /**
     * Function term id -> (process term id -> count of gene products having both after ancestor
     * expansion); filled while reading gene products and read when inserting rows.
     */
    private Map funcMap = new HashMap();
	
	private void generateDatabase() throws Exception {
		
		Set pSet;
		Set fSet;
		Set cSet;
		String type;
		Set thisSet = null;
		int count, tID, geneID;
		Iterator pIter, fIter;
		Map fMap, accMap;
		Integer pCount, fID, pID;
		String fAcc, pAcc;
		Set pKeys, fKeys;
		Statement istmt;
		String sqlStr;
		Statement pstmt, tstmt, stmt;
		ResultSet prs, trs, rs;
		
		int gene_count = 0;
		
		// Selects each gene product, once thanks to DISTINCT, that has an association whose
		// species taxa id is not 4932.
		sqlStr = "SELECT DISTINCT gene_product_id FROM association AS ass INNER JOIN gene_product AS gp ON ass.gene_product_id = gp.id INNER JOIN species AS sp ON gp.species_id = sp.id WHERE sp.ncbi_taxa_id <> 4932";

		stmt = GOConnection.createStatement();
		rs = stmt.executeQuery(sqlStr);
	
		while(rs.next()) {
			
			geneID = rs.getInt(1);
	
			System.out.print("Processing: "+geneID);
			
			// Filters out obsolete and root terms, the three 'unknown' term names, and
			// associations whose evidence code is outside the listed set; duplicate rows from the
			// evidence join collapse in the sets.
			sqlStr = "SELECT ass.term_id, term.term_type FROM association AS ass INNER JOIN term ON ass.term_id = term.id "+
			" INNER JOIN evidence AS ev ON ass.id = ev.association_id ";
			sqlStr += "WHERE ass.gene_product_id = "+geneID+" AND term.is_obsolete = 0 AND term.is_root = 0 AND ";
			sqlStr += "term.name <> 'molecular_function unknown' AND term.name <> 'biological_process unknown' AND ";
			sqlStr += "term.name <> 'cellular_component unknown' AND ev.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
	
			tstmt = GOConnection.createStatement();
			trs = tstmt.executeQuery(sqlStr);
	
			// New sets per gene product mean each pair gains at most one from a single gene
			// product.
			pSet = new HashSet();
			cSet = new HashSet();
			fSet = new HashSet();
		
	
			while(trs.next()) {
				tID = trs.getInt(1);
				type = trs.getString(2);
	
				thisSet = null;
	
				// Long and short term_type names map to the same set; rows of any other type are
				// skipped before the ancestor lookup.
				if(type.equals("biological_process")) {
					thisSet = pSet;
				} else if(type.equals("process")) {
					thisSet = pSet;
				} else if(type.equals("cellular_component")) {
					thisSet = cSet;
				} else if(type.equals("component")) {
					thisSet = cSet;
				} else if(type.equals("molecular_function")) {
					thisSet = fSet;
				} else if(type.equals("function")) {
					thisSet = fSet;
				} else {
					continue;
				}
	
				thisSet.add(new Integer(tID));
	
				// Now get all the terms that this transitively points to,
				// and all those are implicitly true as well.
				sqlStr  = "SELECT DISTINCT term1_id FROM graph_path WHERE term2_id = "+tID+" AND term1_id <> 1";
				// Every ancestor of an annotated term joins the same set, so a function term with
				// three graph_path ancestors contributes four ids to fSet.
				pstmt = GOConnection.createStatement();
				prs = pstmt.executeQuery(sqlStr);
	
				while(prs.next()) {
					int parentID = prs.getInt(1);
					thisSet.add(new Integer(parentID));
				}
				
				prs.close();
				prs = null;
				pstmt.close();
				pstmt = null;
			}
	
			trs.close();
			trs = null;
			tstmt.close();
			tstmt = null;
	
	
			// Without both a function and a process no pair exists, so the gene product is skipped
			// and not counted in gene_count.
			if(fSet.size() == 0 || pSet.size() == 0) {
				System.out.println("No function/process, skipping...");
				continue;
			}
			
			gene_count++;
	
			fIter = fSet.iterator();
			// For fSet {f1, f2} and pSet {p1}, this adds one to f1 -> p1 and one to f2 -> p1; a
			// second gene product with f1 and p1 raises f1 -> p1 to 2.
			while(fIter.hasNext()) {
				fID = (Integer)fIter.next();
				pIter = pSet.iterator();
	
				fMap = (Map)funcMap.get(fID);
				if(fMap == null) {
					fMap = new HashMap();
					funcMap.put(fID, fMap);
				}
	
				while(pIter.hasNext()) {
					pID = (Integer)pIter.next();
					pCount = (Integer)fMap.get(pID);
					if(pCount == null) {
						pCount = new Integer(0);
					}
					pCount = new Integer(pCount.intValue()+1);
					fMap.put(pID, pCount);
				}
	
			}
			System.out.println(" ... Completed ...");
		}
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
	
	
		System.out.println("Finished processing GO TREE...");
	
		// CREATE the table
		System.out.println("Creating DATABASE TABLE...");
		// Table creation follows the counting phase; if the table already exists, CREATE TABLE
		// throws and main exits with status 1.
		sqlStr = "CREATE TABLE "+GOXREF_TABLE+"(";
		sqlStr += " id INT UNSIGNED NOT NULL AUTO_INCREMENT, ";
		sqlStr += " func CHAR(10), ";
		sqlStr += " proc CHAR(10), ";
		sqlStr += " comp CHAR(10), ";
		sqlStr += " cnt INT UNSIGNED, ";
		sqlStr += " PRIMARY KEY(id)";
		sqlStr += ")";
	
		stmt = GOXRefConnection.createStatement();
		stmt.executeUpdate(sqlStr);
		stmt.close();
		stmt = null;
	
		// Populate the table
		System.out.println("Writing to DATABASE TABLE...");
	
		fKeys = funcMap.keySet();
		fIter = fKeys.iterator();
	
		// Shared term id -> acc cache for function and process ids, so repeated ids need no
		// further term query.
		accMap = new HashMap();
	
		while(fIter.hasNext()){
			fID = (Integer)fIter.next();
			int f = fID.intValue();
	
			// get acc for function
			fAcc = (String)accMap.get(fID);
			if(fAcc == null) {
				sqlStr = "SELECT acc FROM term WHERE id = "+f;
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
	
	
			pKeys = ((Map)funcMap.get(fID)).keySet();
			pIter = pKeys.iterator();
	
			while(pIter.hasNext()) {
				pID = (Integer)pIter.next();
				int p = pID.intValue();
	
				// get acc for process id
				pAcc = (String)accMap.get(pID);
				if(pAcc == null) {
					sqlStr = "SELECT acc FROM term WHERE id = "+p;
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
	
				count = ((Integer)((Map)funcMap.get(fID)).get(pID)).intValue();
	
				// Writes acc values for func and proc, NULL for comp, and the pair count as cnt;
				// id is assigned by AUTO_INCREMENT in the order funcMap is iterated.
				sqlStr = "INSERT INTO "+GOXREF_TABLE+"(func, proc, comp, cnt) VALUES (";
				sqlStr += "'"+fAcc+"', ";
				sqlStr += "'"+pAcc+"', ";
				sqlStr += "NULL, ";
				sqlStr += count+"";
				sqlStr += ")";
	
				istmt = GOXRefConnection.createStatement();
				istmt.executeUpdate(sqlStr);
				istmt.close();
				istmt = null;
			}
		}	

		
		// CREATE INDICES
		System.out.println("Creating Indices on table...");
		
		// Indices are created once all rows are in, over func, proc, comp and their combinations.
		stmt = GOXRefConnection.createStatement();
		stmt.executeUpdate("ALTER TABLE "+GOXREF_TABLE+" ADD INDEX (func)");
		stmt.executeUpdate("ALTER TABLE "+GOXREF_TABLE+" ADD INDEX (proc)");
		stmt.executeUpdate("ALTER TABLE "+GOXREF_TABLE+" ADD INDEX (comp)");
		stmt.executeUpdate("ALTER TABLE "+GOXREF_TABLE+" ADD INDEX (func,proc)");
		stmt.executeUpdate("ALTER TABLE "+GOXREF_TABLE+" ADD INDEX (func,comp)");
		stmt.executeUpdate("ALTER TABLE "+GOXREF_TABLE+" ADD INDEX (proc,comp)");
		stmt.executeUpdate("ALTER TABLE "+GOXREF_TABLE+" ADD INDEX (func,proc,comp)");
		stmt.close();
		stmt = null;
		
		// Reports how many gene products contributed at least one function/process pair.
		System.out.println("Gene Count: "+gene_count);
		
	}

    /**
     * Connects to the GO database and the output database on localhost with one set of
     * credentials; Class.forName loads the MySQL driver used by the jdbc:mysql URLs.
     */
    private XRefDoubletTest() throws Exception {

        String url  = "jdbc:mysql://localhost/"+GO_DB+"?autoReconnect=true";

        Class.forName("com.mysql.jdbc.Driver");
        GOConnection = DriverManager.getConnection(url, USER, PASSWORD);


        url  = "jdbc:mysql://localhost/"+GOXREF_DB+"?autoReconnect=true";

        GOXRefConnection = DriverManager.getConnection(url, USER, PASSWORD);

    }

    /**
     * Any exception is printed and the JVM exits with status 1; otherwise "Done!" is printed and it
     * exits with status 0.
     */
    public static void main(String[] args)  {

        try {

            XRefDoubletTest xrdg = new XRefDoubletTest();
            xrdg.generateDatabase();

        } catch (Exception e) {
            System.out.println("Got an exception: "+e.getMessage());
            System.out.println(e);
            System.exit(1);
        }

        System.out.println("Done!");
        System.exit(0);
    }

}
