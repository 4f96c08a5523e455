package org.valbelix.www.go_xref;

import java.awt.image.BufferedImage;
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
import org.valbelix.go_xref.utils.GOXrefGraphGenerator;
import org.valbelix.go_xref.utils.XRefNode;
import org.valbelix.go_xref.utils.XRefSearcher;

/**
 * Struts action that draws the functions XRefSearcher predicts for one process/component pair. If
 * the user gives a function list, only predictions matching it are drawn.
 */
public class PredictFunctionAction extends Action {
	
	
public ActionForward execute( ActionMapping mapping, 
								  ActionForm form,
								  HttpServletRequest request, 
								  HttpServletResponse response) throws Exception {
		
		// get the user's input data
		String processAcc = ((PredictFunctionForm) form).getProcess();
		String componentAcc = ((PredictFunctionForm) form).getComponent();
		
		
		// get a handle of the GOCache
		GOCache gc = GOCache.getInstance();

		// create GONode to pass into XRefSearcher
		GONode process = gc.getGONode(processAcc);
		GONode component = gc.getGONode(componentAcc);
		
		
		// use XRefSearcher to get the functions associated with this process/component pair
		XRefSearcher xrs = new XRefSearcher();
		xrs.setProcess(process);
		xrs.setComponent(component);
		Map theNodes = xrs.search();
		// GOSet is the key-set view of theNodes. Removing from it below also removes the entry
		// from the search result.
		Set GOSet = theNodes.keySet();
		
		
		// split the user's function accession list into lines

		String functionAccList = ((PredictFunctionForm) form).getFunctionList();
		if (functionAccList == null)
			functionAccList = "";
		// Tries "\n", then "\r", then "\r\n". For CRLF input the "\n" split already succeeds, and
		// the trailing '\r' is removed by trim() at lookup. Single-line input stays one element.
		String[] lines = functionAccList.split("\n");
		if (lines.length <= 1)
			lines = functionAccList.split("\r");
		if (lines.length <= 1)
			lines = functionAccList.split("\r\n");
		
		// build tree of parents of function accs
		if (functionAccList == null || functionAccList.equals("")) {
			;
		} else {
			Set funcSet = new HashSet();
			for (int i=0; i<lines.length; i++) {
				GONode gn = null;
				try {
					// Accessions that throw on lookup, are unknown, or have an aspect other than 3
					// are skipped rather than failing the request.
					gn = gc.getGONode(lines[i].trim());
				} catch (Exception e) {continue;}
				if (gn == null || gn.getAspect() != 3)
					continue;
				funcSet.add(gn);
				// Adding every ancestor keeps a prediction when it equals a listed function or is
				// more general than one.
				Set pset = GOUtils.getAllParents(gn);
				if (pset != null)
					funcSet.addAll(pset);
			}
				
			// now that we have the tree of parents of the nodes in the list, remove
			// any functions from the predicted function set that are NOT in the
			// set of parents for the nodes in the list.
			Iterator iter = GOSet.iterator();
			while (iter.hasNext()) {
				GONode node = (GONode)iter.next();
				if (!funcSet.contains(node)) {
					iter.remove();
				} 
			}	
						
		}
		

		// One XRefNode per remaining function, all sharing the same process and component.
		Set XRefSet = new HashSet();
		Iterator iter = GOSet.iterator();
		while (iter.hasNext()) {
			GONode node = (GONode)iter.next();
			XRefNode xnode = new XRefNode();
			xnode.setGONode(node);
			xnode.setProcess(process);
			xnode.setComponent(component);
			XRefSet.add(xnode);
		}
		
		
		GOXrefGraphGenerator gen = new GOXrefGraphGenerator();
		BufferedImage bi = gen.getGOGraphImage(XRefSet);
		gen = null;
		System.gc();
		
		
		// The view reads the image from the "image" request attribute.
		request.setAttribute("image", bi);
		return mapping.findForward("Success");
		
		
	}


}
