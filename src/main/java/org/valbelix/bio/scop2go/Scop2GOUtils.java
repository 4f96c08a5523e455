/*
 * Turns a SCOP node into the PDB ids of its domains. It walks all descendants depth-first into a
 * set, keeps the type-6 nodes and reads each one's PDB id. Because the ids go into a HashSet, a
 * PDB shared by several domains appears once. A null node raises IllegalArgumentException.
 */
package org.valbelix.bio.scop2go;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.valbelix.bio.scop.ScopDomain;
import org.valbelix.bio.scop.ScopNode;

public class Scop2GOUtils {
	
	
	private Scop2GOUtils() {
		
	}
	
	public static Scop2GOUtils getInstance() {
		return new Scop2GOUtils();
	}

	
	/**returns a Collection - elements are String's - PDBids 
	 * 
	 * @param scopnode
	 * @return Collection
	 * @throws Exception
	 */
	public Collection getPDBFromScop(ScopNode scopnode)throws Exception {
		
		Collection children = new HashSet();
		Collection PDBs = new HashSet();
		
		if(scopnode == null)
			throw new IllegalArgumentException("Invalid Scop ID.");
		
		// type 6 nodes are domains
		if(scopnode.getType() != 6)
			recursiveAddChildren(scopnode, children);
		else
			children.add(scopnode);
		
		
		Iterator iter = children.iterator();
		while(iter.hasNext()) {
			ScopNode node = (ScopNode)iter.next();
			// Only type-6 nodes are cast to ScopDomain. A type-6 input node yields just its own
			// PDB id.
			if(node.getType() != 6) continue;
			PDBs.add(((ScopDomain)node).getPdbid());
		}
		
		return PDBs;
	}
	
	/**
	 * Adds each child before descending into it. The walk stops at null or childless nodes, so its
	 * depth equals the tree's depth.
	 */
	private void recursiveAddChildren(ScopNode node, Collection children)throws Exception {
		if(node == null) return;
		
		Collection tmpChildren = node.getChildren();
		if(tmpChildren == null || tmpChildren.size() < 1) return;
		
		Iterator iter = tmpChildren.iterator();
		while(iter.hasNext()) {
			ScopNode tmpNode = (ScopNode)iter.next();
			children.add(tmpNode);
			recursiveAddChildren(tmpNode, children);
		}
	}
	
	
	
}
