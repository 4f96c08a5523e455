/*
 * For one SCOP node and GO aspect, gathers the PDB ids under the node and looks up each id's GO
 * terms. It counts how many of those PDBs carry each term, then scores each term with
 * StatUtils.PScore from four counts. The result maps fresh Scop2GONode copies to Double p-scores.
 * It is empty when the aspect's total PDB count is zero.
 */
package org.valbelix.bio.scop2go;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.valbelix.bio.go.GONode;
import org.valbelix.bio.scop.ScopNode;
import org.valbelix.stats.StatUtils;

public class Scop2GOMapMaker {
	

	private Scop2GOMapMaker() {
		
	}
	
	/**
	 * Each call returns a new instance. No state is shared between calls.
	 */
	public static Scop2GOMapMaker getInstance() {
		return new Scop2GOMapMaker();
	}
	
	public Map getGOMap(ScopNode node, int aspect)throws Exception {
		Map retMap = new HashMap(); //key = GONode, value = Double (p-score)
		
		int PDB_TOTAL = PDB2GOUtils.getInstance().getTotalPDBCount(aspect);
		if(PDB_TOTAL == 0) return retMap;
		
		Collection PDBsFromScopNode = Scop2GOUtils.getInstance().getPDBFromScop(node);
		
		Collection GONodes = new HashSet();
		Map PDBGOCounts = new HashMap(); // k = gonode, v = integer
		
		Iterator iter = PDBsFromScopNode.iterator();
		while(iter.hasNext()) {
			String pdbID = (String)iter.next();
			Collection tmpNodes = PDB2GOUtils.getInstance().getGONodesForPDB(pdbID, aspect);
			// PDBs without terms are removed from the set, so its size later counts only annotated
			// PDBs.
			if(tmpNodes == null || tmpNodes.size() < 1) iter.remove();
			else {
				GONodes.addAll(tmpNodes);
				Iterator gIter = tmpNodes.iterator();
				while(gIter.hasNext()) {
					GONode tNode = (GONode)gIter.next();
					Integer cnt = new Integer(0);
					if(PDBGOCounts.containsKey(tNode))
						cnt = (Integer)PDBGOCounts.get(tNode);
					// Each PDB adds 1 to every term in its list, so the value is the number of
					// this node's PDBs carrying the term.
					cnt = new Integer(cnt.intValue() + 1); //increment by 1
					PDBGOCounts.remove(tNode);
					PDBGOCounts.put(tNode, cnt);
				}
			}
		}
		
		
		//only need the GONodes (and those PDBs that are found to have this GO annotation)
		iter = GONodes.iterator();
		while(iter.hasNext()) {
			GONode gonode = (GONode)iter.next();
			
			Scop2GONode sgnode = new Scop2GONode();
			sgnode.setAccession(gonode.getAccession());
			sgnode.setAspect(gonode.getAspect());
			sgnode.setDefinition(gonode.getDefinition());
			sgnode.setId(gonode.getId());
			sgnode.setName(gonode.getName());
			sgnode.setObsolete(gonode.isObsolete());
			sgnode.setRoot(gonode.isRoot());
			
			// Terms of another aspect are copied but never put in the map.
			if(gonode.getAspect() != aspect)
				continue;
		
			int PDBSWithThisGO = PDB2GOUtils.getInstance().getPDBCount(gonode);
			// This is never null, because every term in GONodes was counted when added.
			int PDBSWithThisGOWithThisScop = ((Integer)PDBGOCounts.get(gonode)).intValue();
			int PDBSFoundForScop = PDBsFromScopNode.size();
			
			double pscore = StatUtils.PScore(PDBSWithThisGOWithThisScop, PDBSFoundForScop, PDBSWithThisGO, PDB_TOTAL);
			// For example, with 10 annotated PDBs, 50 PDBs carrying the term, 4 of them here and
			// 1000 in total, this stores "A: 10\nB: 50\nI: 4\nT: 1000".
			sgnode.setPscoreAttributes( "A: " + PDBSFoundForScop + "\n" + 
										"B: " + PDBSWithThisGO + "\n" + 
										"I: " + PDBSWithThisGOWithThisScop + "\n" + 
										"T: " + PDB_TOTAL );
			retMap.put(sgnode, new Double(pscore));
		
		}
		
		
		return retMap;
	}
	
}
