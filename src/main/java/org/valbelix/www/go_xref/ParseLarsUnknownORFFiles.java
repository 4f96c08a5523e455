/*
 * Loads structure-based function predictions for a list of orfs into a database table. It reads
 * the first tab-separated column of a local list file, skips orfs it has already seen, and looks
 * for a matching .list file for each orf in a fixed directory. Each five-column line of that file
 * becomes one row in the results table; lines of any other width are reported and skipped. Orfs
 * without a file are skipped with a message. The go_xref connection is closed in the outer
 * finally, whatever happens.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.db.DBConnectionManager;

public class ParseLarsUnknownORFFiles extends Action {

	public ActionForward execute( ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response ) throws Exception {

		String unknownORFList = "C:\\Documents and Settings\\Administrator\\Desktop\\CURRENT UNKNOWN ORF ASSIGNMENTS.txt";
		String larsPredsDirectory = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\StrucUnknownPreds\\uchar";
		String resultsTable = "UnknownORFFuncFromStruc";

		//-- Make the ORFSet so only do things once
		Set ORFSET = new HashSet();
		
		// open a database connection
		Connection xref_conn = DBConnectionManager.getConnection( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;

		
			System.out.println("Reading in unknown orf list...");
		
			//-- Open up the unknown orf list file
			BufferedReader br = new BufferedReader( new FileReader(new File(unknownORFList)) );
			String line = null;
			while( (line = br.readLine()) != null ) {
				// The pattern is an escaped tab, so cols[0] is the text before the first tab, or
				// the whole line when it has no tab.
				String cols[] = line.split("\\\t");
				String orf = cols[ 0 ];
			
				// ORFSET holds every orf read so far, so an orf listed on several lines is loaded
				// only once.
				if( ORFSET.contains(orf) ) continue;
				ORFSET.add( orf );
			
				//-- Now try to open the structure prediction file for this orf
				System.out.println( "Found " + orf );
				File larsFile = new File(larsPredsDirectory + "\\" + orf + ".list");
				if( !larsFile.exists() ) {
					System.out.println("No file found, skipping...");
					continue;
				}
				
			
					BufferedReader lbr = new BufferedReader(new FileReader(larsFile));
					
						//-- Build a PreparedStatement for writting results to db
						String insertsql = "INSERT INTO " + resultsTable + " (orfName, " +
								"predFuncAcc, scopID, scopPscore, larsConfidence, method) VALUES (?, ?, ?, ?, ?, ?)";
						// One statement is prepared per file and rebound for each line. The
						// finally below closes it and the reader even if a line fails to parse.
						PreparedStatement insertstmt = xref_conn.prepareStatement( insertsql );
					
					try {
						String predLine = null;
						while( (predLine = lbr.readLine()) != null ) {
							String fields[] = predLine.split("\\t");
					
							//-- if not right # of fields, skip
							if( fields.length != 5 ) {
								System.out.println("Incorrect # of columns (" + fields.length + "), skipping...");
								continue;
							}
					
							//-- fields contain method, scop id, predicted function, confidence and scop pscore
							String method = fields[0];
							// A non-numeric scop id, confidence or pscore throws
							// NumberFormatException, which ends the whole run.
							int scopID = Integer.parseInt( fields[1] );
							String predFuncAcc = fields[2];
							double larsConfidence = Double.parseDouble( fields[3] );
							double scopPscore = Double.parseDouble( fields[4] );
					
							//-- populate prepared statement and insert into db
							insertstmt.setString( 1, orf );
							// The column order differs between the file and the table. For the
							// file line A, 42, acc, 0.8, 1e-5, confidence is 0.8 and scopPscore is
							// 1e-5, and the pscore is bound before the confidence.
							insertstmt.setString( 2, predFuncAcc );
							insertstmt.setInt( 3, scopID );
							insertstmt.setDouble( 4, scopPscore );
							insertstmt.setDouble( 5, larsConfidence );
							insertstmt.setString( 6, method );
							insertstmt.execute();
						}
					} finally {
						insertstmt.close();
						insertstmt = null;
				
						lbr.close();
						lbr = null;
					}
			}
			System.out.println("Done.\n");

		
			line = null;
			br.close();
			br = null;
			rs = null;
			stmt = null;
			System.gc();
			return null;
		} finally {
			xref_conn.close();
		}
	}

}
