/*
 * Reads tab-delimited GO assignments from a fixed local file and groups them per ORF into "P", "C"
 * and "F" sets of GONode. It then opens the go_xref database and, for every process/component pair
 * of each ORF, runs XRefSearcher. Each predicted function is stored with its p-score in
 * unknown_orf_go_predictions. A malformed line aborts the run before any database work starts.
 * Finished ORFs are cleared and removed from the map as it is walked, and null is returned, so no
 * view is forwarded.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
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
import org.valbelix.db.DBConnectionManager;
import org.valbelix.go_xref.utils.XRefNode;
import org.valbelix.go_xref.utils.XRefSearcher;

public class RunUnknownORFsGO extends Action {

public ActionForward execute(ActionMapping mapping, ActionForm form,
							 HttpServletRequest request, HttpServletResponse response) 
		throws Exception {
	
	String unknownORFList = "C:\\Documents and Settings\\Administrator\\Desktop\\CURRENT UNKNOWN ORF ASSIGNMENTS.txt";
	String resultsTable = "unknown_orf_go_predictions";
	
	Map ORFMAP = new HashMap();
	
	// read in the ORF GO assignments (tab-delimited: orf, aspect, GO accession, ...)

	System.out.println("Reading in gold standard list...");
	BufferedReader br = new BufferedReader(new FileReader(new File(unknownORFList)));
	String line = null;
	
	while ((line = br.readLine()) != null) {
		
		// The pattern matches a single tab. Every line must split into exactly four fields, of
		// which only the first three are used; since split drops trailing empty strings, a line
		// whose fourth field is empty fails this check.
		String[] fields = line.split("\\\t");
		if (fields.length != 4)
			throw new Exception("Incorrect # of fields on line: " + line);

		String orfName = fields[0];
		String aspect = fields[1];
		String goAcc = fields[2];
		
		// One ORF may span many lines: its map is created the first time it appears, and later
		// lines add to the same sets.
		if (!ORFMAP.containsKey(orfName)) {
			HashMap hmap = new HashMap();
			hmap.put("P", new HashSet());
			hmap.put("C", new HashSet());
			hmap.put("F", new HashSet());
			ORFMAP.put(orfName, hmap);
		}
		
		HashMap thismap = (HashMap)ORFMAP.get(orfName);
		if (thismap == null) throw new Exception ("Got null for thismap.");

		Set set = null;
		// Aspect must be exactly P, C or F; anything else throws, ending the run before any row is
		// inserted.
		if (aspect.equals("P"))
			set = (Set)thismap.get("P");
		else if (aspect.equals("C"))
			set = (Set)thismap.get("C");
		else if (aspect.equals("F"))
			set = (Set)thismap.get("F");
		else throw new Exception("Got invalid aspect for line: " + line);

		// The accession is looked up exactly as written in the file, with no zero-padding or GO:
		// prefix added.
		GONode node = GOCache.getInstance().getGONode(goAcc);
		// An accession the cache can't resolve is left out of the sets.
		if (node == null)
			continue;
		set.add(node);
	}
	
	br.close();
	System.out.println("Done.\n");

	
	line = null;
	br = null;
	System.gc();
	
	// loop through the ORF map and do the xref
	
	// open a connection to the go_xref database
	
	Connection conn = DBConnectionManager.getConnection("go_xref");
	
	System.out.println("Beginning xref looping...");
	Iterator iter = ORFMAP.keySet().iterator();
	int counter = 1;
	// Captured before the loop because iter.remove shrinks the key set as ORFs are handled.
	int total = ORFMAP.keySet().size();
	
	while (iter.hasNext()) {
		String orf = (String)iter.next();
		System.out.println("\nProcessing " + orf + " (" + counter + "/" + total + ")");
		counter++;
		// Only process × component pairs are searched, so an ORF with no P or no C lines produces
		// no rows.
		Set pset = (Set)((Map)ORFMAP.get(orf)).get("P");
		Set cset = (Set)((Map)ORFMAP.get(orf)).get("C");
		
		Iterator piter = pset.iterator();
		while (piter.hasNext()) {
			GONode pnode = (GONode)piter.next();
			Iterator citer = cset.iterator();
			while (citer.hasNext()) {
				GONode cnode = (GONode)citer.next();

				// instantiate the XRefSearcher

				XRefSearcher xrefSearcher = new XRefSearcher();

				xrefSearcher.setComponent(cnode);
				xrefSearcher.setProcess(pnode);
				// Returns a map from each predicted function GONode to an Integer count, which is
				// copied into the XRefNode below before its p-score is read.
				Map xrefMap = xrefSearcher.search();

				// get the set of functions that came from this search

				Iterator fiter = xrefMap.keySet().iterator();

				while (fiter.hasNext()) {
					GONode fnode = (GONode)fiter.next();
					String sqlStr = null;
					XRefNode xnode = new XRefNode();
					xnode.setComponent(cnode);
					xnode.setProcess(pnode);
					xnode.setGONode(fnode);
					xnode.setCount((Integer)xrefMap.get(fnode));

					// add the entry to the table
					sqlStr = "INSERT INTO " + resultsTable + " (orfName, pAcc, cAcc, fAccPred, pscore) VALUES (?, ?, ?, ?, ?)";
					PreparedStatement istmt = conn.prepareStatement(sqlStr);
					istmt.setString(1, orf);
					istmt.setString(2, pnode.getAccession());
					istmt.setString(3, cnode.getAccession());
					istmt.setString(4, fnode.getAccession());
					istmt.setDouble(5, xnode.getPScore());
					System.out.println("Inserting: P:" + pnode.getAccession() + " C:" + cnode.getAccession() + " F:" + fnode.getAccession());
					istmt.execute();
					istmt.close();
					istmt = null;
					sqlStr = null;
					xnode = null;
					fnode = null;
				}
				fiter = null;
				xrefMap = null;
				xrefSearcher.setComponent(null);
				xrefSearcher.setProcess(null);
				xrefSearcher.search();
				xrefSearcher = null;
				cnode = null;
			}
			citer = null;
			pnode = null;
		}
		piter = null;
		cset = null;
		pset = null;
		
		// uninitialize this data from the MAP to save memory
		
		((Set)((Map)ORFMAP.get(orf)).get("P")).clear();
		((Map)ORFMAP.get(orf)).put("P", null);

		((Set)((Map)ORFMAP.get(orf)).get("C")).clear();
		((Map)ORFMAP.get(orf)).put("C", null);
		
		((Set)((Map)ORFMAP.get(orf)).get("F")).clear();
		((Map)ORFMAP.get(orf)).put("F", null);
		
		((Map)ORFMAP.get(orf)).clear();
		ORFMAP.put(orf, null);
	
		orf = null;
		// Removing through the iterator lets finished ORFs leave the map without breaking the
		// ongoing key-set iteration.
		iter.remove();
		System.gc();
	}
	
	conn.close();
	conn = null;
	return null;

}
	
}
