/*
 * Writes a text report of function predictions for orfs that have known process and component
 * assignments. It first reads a four-column tab-separated file and groups, per orf, the process
 * (P) and component (C) accessions that the GO cache can resolve. Then, for each orf in sorted
 * order that has a structure file, it runs XRefSearcher on every process-component pair. It
 * collects the terms named in the structure file together with all their parents, and keeps those
 * the search also returned. The kept terms are wrapped as XRefNode objects, sorted, and written
 * with their p-scores to the output file.
 */
package org.valbelix.www.go_xref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
import org.valbelix.go_xref.utils.XRefNode;
import org.valbelix.go_xref.utils.XRefSearcher;

public class PredictAllFunctionsAction extends Action {

	public ActionForward execute( ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response ) throws Exception {

		String previousAssignments = "C:\\Documents and Settings\\Administrator\\Desktop\\CURRENT UNKNOWN ORF ASSIGNMENTS.txt";
		String larsPredsDirectory = "C:\\Documents and Settings\\Administrator\\Desktop\\larsLists";
		String outputFile = "C:\\Documents and Settings\\Administrator\\Desktop\\predictions.txt";
		int larsCutoff = 10;

		FileWriter writer = new FileWriter( new File(outputFile) );

		//-- Load up cachce
		Map ORFMAP = new HashMap();

		BufferedReader br = new BufferedReader( new FileReader(new File(previousAssignments)) );
		String line = null;
		while( (line = br.readLine()) != null ) {
			String fields[] = line.split("\\t");

			// Lines without exactly four columns are ignored; the second column picks P or C and
			// the third holds the accession.
			if( fields.length != 4 ) continue;

			String orfName = fields[0];
			// A line whose accession the cache can't resolve is left out.
			if( GOCache.getInstance().getGONode( fields[2] ) == null ) continue;

			Map tMap = null;
			if( !ORFMAP.containsKey( orfName ) ) {
				tMap = new HashMap();
				tMap.put("P", new HashSet());
				tMap.put("C", new HashSet());

				ORFMAP.put( orfName, tMap );
			} else tMap = (Map) ORFMAP.get( orfName );

			// Only the P and C sets are created, so a line whose second column is anything else
			// finds no set and the add below fails. The sets also drop repeated accessions.
			Set tSet = (Set) tMap.get(fields[1]);
			tSet.add( fields[2] );
		}
		br.close();

		writer.write("-----\nGot " + ORFMAP.keySet().size() + " ORFs.\n-----\n");

		//-- Now go through process and component assignments
		//--  to figure out function assignments
		List orfList = new ArrayList(ORFMAP.keySet());
		// Sorting the orf names gives the report an alphabetical order, which the HashMap key set
		// alone would not.
		Collections.sort( orfList );
		Iterator orfiter = orfList.iterator();
		while( orfiter.hasNext() ) {
			String orfName = (String) orfiter.next();
			// Orfs without a structure prediction file are skipped, as the sibling loaders do.
			if( !new File(larsPredsDirectory + "\\" + orfName + ".list").exists() ) {
				System.out.println("No file found, skipping...");
				continue;
			}

			Set P = (Set) ((Map) ORFMAP.get( orfName )).get("P");
			Set C = (Set) ((Map) ORFMAP.get( orfName )).get("C");

			Iterator pIter = P.iterator();
			while( pIter.hasNext() ) {
				String pGO = (String) pIter.next();
				// Every process is paired with every component, so an orf with 2 processes and 3
				// components gets 6 searches and 6 report sections.
				Iterator cIter = C.iterator();
				while( cIter.hasNext() ) {
					String cGO = (String) cIter.next();

					XRefSearcher xrefSearcher = new XRefSearcher();
					xrefSearcher.setComponent( GOCache.getInstance().getGONode(cGO) );
					xrefSearcher.setProcess( GOCache.getInstance().getGONode(pGO) );

					Map xrefMap = xrefSearcher.search();

					//-- Print out
					writer.write( "ORF: " + orfName + "\n" );
					writer.write( "Process: " + pGO + " (" + GOCache.getInstance().getGONode(pGO).getName() + ")\n" );
					writer.write("Component: " + cGO + " (" + GOCache.getInstance().getGONode(cGO).getName() + ")\n" );
					writer.write("Found " + xrefMap.keySet().size() + " functions from GO.\n");
					
					//-- Open up the structure function file for this orf.
					BufferedReader tbr = new BufferedReader(new FileReader(new File(larsPredsDirectory + "\\" + orfName + ".list")));
					Set larsSet = new HashSet();
					String tline = null;
					while( (tline = tbr.readLine()) != null ) {
						if( tline.equals("") ) continue;
						
						String tmpFields[] = tline.split("\\t");
						
						
						larsSet.add( GOCache.getInstance().getGONode( tmpFields[0] ) );
						// Adding all parents lets a search result match a more general term than
						// the one listed in the structure file.
						larsSet.addAll( GOUtils.getAllParents( GOCache.getInstance().getGONode( tmpFields[0] ) ) );
					}
					writer.write("Found " + larsSet.size() + " functions from Structure.\n");
					tbr.close();
					
					//--- get the predictions which are a part of both structure and xref
					Set ixn = new HashSet();
					Iterator larsIter = larsSet.iterator();
					while( larsIter.hasNext() ) {
						GONode node = (GONode) larsIter.next();
						// A node is kept only when it is in the structure set and is also a key of
						// the search result. That key's Integer value becomes the XRefNode count
						// below.
						if( xrefMap.keySet().contains( node ) )
							ixn.add( node );
					}
					writer.write("Found " + ixn.size() + " functions in BOTH.\n");
					
					//-- Sort results and print them out, including only those that are found in
					//--  both data sets
					Iterator ixnIter = ixn.iterator();
					List ixnList = new ArrayList(ixn.size());
					while( ixnIter.hasNext() ) {
						GONode ixnNode = (GONode) ixnIter.next();
						XRefNode xnode = new XRefNode();
						xnode.setComponent(GOCache.getInstance().getGONode(cGO));
						xnode.setProcess( GOCache.getInstance().getGONode(pGO) );
						xnode.setGONode( ixnNode );
						xnode.setCount( (Integer) xrefMap.get( ixnNode ) );
						ixnList.add( xnode );
					}
					// The sort order comes from XRefNode's own comparison.
					Collections.sort( ixnList );
					
					//-- Now print out those nodes
					ixnIter = ixnList.iterator();
					while( ixnIter.hasNext() ) {
						XRefNode xnode = (XRefNode) ixnIter.next();
						GONode ixnNode = xnode.getGONode();
						// The pattern writes scientific notation with up to three decimals, so
						// 0.000123456 prints as 1.235E-4.
						DecimalFormat df = new DecimalFormat("0.###E0");
						String pString = df.format(xnode.getPScore());
						
						writer.write(ixnNode.getAccession() + " (" + ixnNode.getName() + "): " + pString + "\n");
					}
					writer.write("-----\n");
				}
			}
		}


		writer.close();
		return null;
	}

}
