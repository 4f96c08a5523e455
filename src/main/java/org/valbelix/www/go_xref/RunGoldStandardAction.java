/*
 * Loads, for each ORF read from a fixed local list file, its confidently evidenced GO annotations
 * from the SGD database into ORFMAP, keyed by ORF name, as "P", "C" and "F" sets of GONode. A
 * second pass pairs every process with every component of each ORF and runs XRefSearcher on the
 * pair. It then inserts one row per predicted function, with its p-score, into a gold-standard
 * table of the go_xref database. Each ORF's entry is emptied and removed once handled. Returns
 * null, so no view is forwarded.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
import org.valbelix.db.DBConnectionManager;
import org.valbelix.go_xref.utils.XRefNode;
import org.valbelix.go_xref.utils.XRefSearcher;

public class RunGoldStandardAction extends Action {

public ActionForward execute(ActionMapping mapping, ActionForm form,
							 HttpServletRequest request, HttpServletResponse response) 
		throws Exception {
	
	String goldStandardList = "C:\\Documents and Settings\\Administrator\\Desktop\\GO_XREF PROJECT\\GOLD_STANDARD_200409.txt";
	String gold_standard_table = "gold_standard_yeast_200409_noyeast_onlyconfident";
	String sgd_database = "sgd_static_200409";
	
	int start = 1, stop = 3000;
	
	int counter = 1;
	
	Map ORFMAP = new HashMap();
	
	// read in gold standard GOA info
	
	Connection conn = DBConnectionManager.getConnection(sgd_database);
	PreparedStatement stmt = conn.prepareStatement("SELECT * FROM tblGOAnnotation WHERE featureName = ? AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') " +
			"AND GO_TERM NOT LIKE '%unknown%'");
	ResultSet rs = null;
	
	System.out.println("Reading in gold standard list...");
	BufferedReader br = new BufferedReader(new FileReader(new File(goldStandardList)));
	String line = null;
	
	while ((line = br.readLine()) != null) {
		
		// counter is the current line's position; with start 1 nothing is skipped, and the 3001st
		// line reaches the break.
		if (counter < start) {
			counter++;
			System.out.println("Skipping...");
			continue;
		}
		
		if (counter > stop)
			break;
		counter++;
		
		// get the ORF name
		String orf = line;
		System.out.println("Found " + orf);
		
		// The map is registered before querying, so an ORF with no usable annotations still gets
		// an entry with empty sets and simply yields no searches later.
		HashMap hmap = new HashMap();
		hmap.put("P", new HashSet());
		hmap.put("C", new HashSet());
		hmap.put("F", new HashSet());
		ORFMAP.put(orf, hmap);
		
		// make a database query to get those terms
		
		stmt.setString(1, orf);
		rs = stmt.executeQuery();
		
		// create the GONode object
		
		while (rs.next()) {
			Set set = null;
			String aspect = rs.getString("GO_Aspect");
			// GOID is read as an integer, which drops leading zeros; the padding below restores
			// the accession form, e.g. 123 becomes GO:0000123.
			String go_acc = Integer.toString(rs.getInt("GOID"));
			
			if (aspect.equals("P"))
				set = (Set)hmap.get("P");
			else if (aspect.equals("C"))
				set = (Set)hmap.get("C");
			else if (aspect.equals("F"))
				set = (Set)hmap.get("F");
			else
				continue;
			while (go_acc.length() < 7) 
				go_acc = "0" + go_acc;
			go_acc = "GO:" + go_acc;
			GONode node = GOCache.getInstance().getGONode(go_acc);
			// A GOID the cache can't resolve is left out of the sets.
			if (node == null)
				continue;
			set.add(node);
		}
		rs.close();
	}
	
	System.out.println("Done.\n");
	
	line = null;
	br.close();
	br = null;
	rs = null;
	stmt.close();
	stmt = null;
	conn.close();
	conn = null;
	System.gc();
	
	// loop through the goldstandard map and do the xref
	
	// open a connection to the go_xref database
	
	conn = DBConnectionManager.getConnection("go_xref");
	
	System.out.println("Beginning xref looping...");
	Iterator iter = ORFMAP.keySet().iterator();
	counter = 1;
	// The total is taken before looping because iter.remove below shrinks the key set as ORFs are
	// processed.
	int total = ORFMAP.keySet().size();
	
	while (iter.hasNext()) {
		String orf = (String)iter.next();
		System.out.println("\nProcessing " + orf + " (" + counter + "/" + total + ")");
		counter++;
		// Only the P and C sets drive the search: 2 processes and 3 components give 6 searches,
		// and an empty set on either side gives none.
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
				// The result maps each predicted function GONode to an Integer count.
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
					// The search count is set on the XRefNode before getPScore is read for the
					// pscore column.
					xnode.setCount((Integer)xrefMap.get(fnode));

					// add the entry to the table
					sqlStr = "INSERT INTO " + gold_standard_table + " (orfName, pAcc, cAcc, fAccPred, pscore) VALUES (?, ?, ?, ?, ?)";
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
		// Removing through the iterator is what lets the entry leave ORFMAP mid-iteration; calling
		// ORFMAP.remove here would break the ongoing key-set iteration.
		iter.remove();
		System.gc();
	}
	
	conn.close();
	conn = null;
	return null;

}
	
}
