/*
 * Counts, across gene products, every co-occurring triple of a function, a process and a component
 * term, and writes the counts to a new MySQL table. Each gene product from a species whose
 * ncbi_taxa_id is not 4932 has its filtered annotation terms sorted by term_type into three sets,
 * and each set is widened with ancestors from graph_path. Gene products lacking any of the three
 * kinds are skipped, and each other one adds one to every triple in its sets' cross product, held
 * in funcMap. The table is then created, filled with term acc strings and indexed, which needs
 * both of the constructor's connections.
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

public class XRefDBNoSGD {
	private static final String GO_DB = "mygo_200409";
	private static final String GOXREF_DB = "go_xref";
	private static final String GOXREF_TABLE = "xref_200409_noyeast";
	
	private static final String USER = "db_user";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	
	/**
	 * Genes, terms, graph_path and acc lookups are read from GOConnection; only the CREATE, INSERT
	 * and ALTER statements go to GOXRefConnection.
	 */
	private Connection GOConnection, GOXRefConnection;
	
	/**
	 * Function term id to process term id to component term id to an Integer count, where the
	 * count is the number of kept gene products whose three term sets all contain that triple.
	 */
	private Map funcMap = new HashMap();
	
	private void generateDatabase() throws Exception {
		
		int gene_count = 0;
		
		// DISTINCT returns each gene product once even when it has many associations, so no gene
		// is counted twice for the same triple.
		String sqlStr = "SELECT DISTINCT gene_product_id FROM association AS ass INNER JOIN gene_product AS gp ON ass.gene_product_id = gp.id INNER JOIN species AS sp ON gp.species_id = sp.id WHERE sp.ncbi_taxa_id <> 4932";
		Statement stmt = GOConnection.createStatement();

		ResultSet rs = stmt.executeQuery(sqlStr);

		while( rs.next() ) {
			int geneID = rs.getInt(1);

			System.out.print("Processing: " + geneID);
			
			sqlStr = "SELECT ass.term_id, term.term_type FROM association AS ass INNER JOIN term ON ass.term_id = term.id ";
			// Obsolete, root and the three "unknown" terms are dropped here, so a gene whose only
			// terms of a kind are these ends up with an empty set and is skipped.
			sqlStr += "WHERE ass.gene_product_id = " + geneID + " AND term.is_obsolete = 0 AND term.is_root = 0 AND ";
			sqlStr += "term.name <> 'molecular_function unknown' AND term.name <> 'biological_process unknown' AND ";
			sqlStr += "term.name <> 'cellular_component unknown'";
			Statement tstmt = GOConnection.createStatement();
			
			ResultSet trs = tstmt.executeQuery(sqlStr);

			Set pSet = new HashSet();
			Set cSet = new HashSet();
			Set fSet = new HashSet();

			while( trs.next() ) {
				int tID = trs.getInt(1);
				String type = trs.getString(2);

				Set thisSet = null;
				
				// Long and short term_type spellings land in the same set; any other type reaches
				// continue, which also skips the ancestor lookup.
				if( type.equals("biological_process") ) thisSet = pSet;
				else if( type.equals("process") ) thisSet = pSet;
				else if( type.equals("cellular_component") ) thisSet = cSet;
				else if( type.equals("component") ) thisSet = cSet;
				else if( type.equals("molecular_function") ) thisSet = fSet;
				else if( type.equals("function") ) thisSet = fSet;
				else
					continue;
				
				
				thisSet.add(new Integer(tID));
				
				// add every ancestor term of this term from the graph path
				sqlStr = "SELECT DISTINCT term1_id FROM graph_path WHERE term2_id = " + tID + " AND term1_id <> 1" ;
				Statement pstmt = GOConnection.createStatement();
				ResultSet prs = pstmt.executeQuery(sqlStr);

				while( prs.next() ) {
					int pID = prs.getInt(1);
					// The sets are HashSets, so an ancestor shared by several annotated terms is
					// stored once and each gene adds at most one to any triple.
					thisSet.add(new Integer(pID));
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
			

			// A triple needs all three kinds, so a gene with, say, only function and process terms
			// writes nothing and leaves gene_count unchanged.
			if( (pSet.size() < 1) || (cSet.size() < 1) || (fSet.size() < 1) ) {
				System.out.println("  ...  Skipping ... ");
				continue;
			}
			gene_count++;
			
			// For f={10,11}, p={20}, c={30,31} this adds one to four counts: (10,20,30),
			// (10,20,31), (11,20,30) and (11,20,31). Inner maps are created on first sight so
			// later genes add to the same entries.
			Iterator fIter = fSet.iterator();

			while( fIter.hasNext() ) {
				Integer fID = (Integer)fIter.next();
				Iterator pIter = pSet.iterator();

				Map fMap = (Map)funcMap.get(fID);

				if( fMap == null ) {
					fMap = new HashMap();
					funcMap.put(fID, fMap);
				}

				while( pIter.hasNext() ) {
					Integer pID = (Integer)pIter.next();
					Iterator cIter = cSet.iterator();
					
					Map pMap = (Map)fMap.get(pID);

					if( pMap == null ) {
						pMap = new HashMap();
						fMap.put(pID, pMap);
					}

					while( cIter.hasNext() ) {
						Integer cID = (Integer)cIter.next();

						Integer cCount = (Integer)pMap.get(cID);

						if( cCount == null )
							cCount = new Integer(0);

						cCount = new Integer(cCount.intValue() + 1);

						pMap.put(cID, cCount);
					}
				}
			}
			System.out.println(" ... Completed ...");
		}

		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
			
		System.out.println("Finished processing GO TREE...");

		System.out.println("Creating DATABASE TABLE...");

		// If this table already exists the statement throws and main exits with status 1 before
		// any row is written.
		sqlStr = "CREATE TABLE " + GOXREF_TABLE + "(";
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

		System.out.println("Writing to DATABASE TABLE...");

		Iterator fIter, pIter, cIter;

		Set fKeys = funcMap.keySet();
		fIter = fKeys.iterator();

		// Term id to acc cache shared by all three levels, so each distinct id is looked up in
		// term at most once.
		Map accMap = new HashMap();

		

		while( fIter.hasNext() ) {
			Integer fID = (Integer)fIter.next();
			int f = fID.intValue();
			String fAcc = (String)accMap.get(fID);
			
			if( fAcc == null ) {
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

			Set pKeys = ((Map)funcMap.get(fID)).keySet();
			pIter = pKeys.iterator();

			while( pIter.hasNext() ) {
				Integer pID = (Integer)pIter.next();
				int p = pID.intValue();
				String pAcc = (String)accMap.get(pID);

				if( pAcc == null ) {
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

				Set cKeys = ((Map)((Map)funcMap.get(fID)).get(pID)).keySet();
				cIter = cKeys.iterator();

				while( cIter.hasNext() ) {
					Integer cID = (Integer)cIter.next();
					int c = cID.intValue();
					String cAcc = (String)accMap.get(cID);

					if( cAcc == null ) {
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


					Integer count = (Integer)((Map)((Map)funcMap.get(fID)).get(pID)).get(cID);

					// One row per stored triple, with acc strings in func, proc and comp and the
					// gene count in cnt.
					sqlStr = "INSERT INTO " + GOXREF_TABLE + "(func, proc, comp, cnt) VALUES (";
					sqlStr += "'" + fAcc + "', ";
					sqlStr += "'" + pAcc + "', ";
					sqlStr += "'" + cAcc + "', ";
					sqlStr += count.intValue();
					sqlStr += ")";

					Statement istmt = GOXRefConnection.createStatement();
					istmt.executeUpdate(sqlStr);
					istmt.close();
					istmt = null;
				}
			}
		}
				

		System.out.println("Creating Indices on table...");

		stmt = GOXRefConnection.createStatement();

		// Indices on each column, each pair and the full triple are added only after every row is
		// in.
		stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (func)");
		stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (proc)");
		stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (comp)");
		stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (func,proc)");
		stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (func,comp)");
		stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (proc,comp)");
		stmt.executeUpdate("ALTER TABLE " + GOXREF_TABLE + " ADD INDEX (func,proc,comp)");

		stmt.close();
		stmt = null;



		System.out.println("Gene Count: " + gene_count);

	}

	/**
	 * The driver class is loaded by name before any connection is requested; both databases are on
	 * localhost with the same credentials.
	 */
	private XRefDBNoSGD() throws Exception {
		String url = null;
		url = "jdbc:mysql://localhost/" + GO_DB + "?autoReconnect=true";
		Class.forName("com.mysql.jdbc.Driver");
		GOConnection = DriverManager.getConnection(url,USER,PASSWORD);


		url = "jdbc:mysql://localhost/" + GOXREF_DB + "?autoReconnect=true";	
		GOXRefConnection = DriverManager.getConnection(url, USER, PASSWORD );
	}

	/**
	 * Any exception prints its message and exits with status 1; rows already inserted stay, since
	 * each INSERT runs on its own.
	 */
	public static void main(String[] args) {
		try {
			XRefDBNoSGD xrdg = new XRefDBNoSGD();
			xrdg.generateDatabase();
		} catch( Exception e ) {
			System.out.println("Got an exception: " + e.getMessage());
			System.out.println( e );
			System.exit(1);
		}
		System.out.println("Done!");
		// Reached only when the table was built, so the exit status is 0 only then.
		System.exit(0);
	}
}
