/*
 * Pairs a GO term with a process and a component and scores how strongly the term's genes overlap
 * that pair. Four gene counts from XRefUtils are passed to StatUtils.PScore. Process and component
 * must be set before any score is asked for. Changing any of the three terms resets the cached
 * score to 0.
 */
package org.valbelix.go_xref.utils;

import java.text.DecimalFormat;

import org.valbelix.bio.go.GONode;
import org.valbelix.bio.go.GOUtils;
import org.valbelix.stats.StatUtils;

public class XRefNode implements Comparable {
			
	private GONode node;
	
	private GONode process;
	private GONode component;
	
	/**
	 * A value of 0 doubles as "not yet computed", which is why the setters reset it.
	 */
	private double pscore = 0;
	private int count;
	
	/**
	 * Orders nodes by ascending p-score, so the strongest overlaps sort first. Any exception
	 * during scoring makes the pair compare as equal.
	 */
	public int compareTo(Object o) {
		
		XRefNode node = (XRefNode)o;
		try {	
			if (this.getPScore() < node.getPScore()) {
				return -1;
			} else if (this.getPScore() > node.getPScore()) {
				return 1;
			}
			if (GOUtils.getAllParents(this.getGONode()).contains(o)) {
				return -1;
			}
			return 0;
		} catch (Exception e) {
			return 0;
		}
		
	}
	
	public String toString() {
		if (node == null) {
			return "XRefNode with null node.";
		}
		String retStr = node.toString();
		
		try {
			// Only the side effect of the computation is wanted here; the field is read below.
			if (pscore == 0) {
				this.getPScore();
			}
			
		} catch (Exception e) {
			return retStr + "\nError on PScore";
		}
		// Keeps up to three decimals in scientific form, so 1.23456e-5 prints as 1.235E-5.
		DecimalFormat df = new DecimalFormat("0.###E0");
		String pString = df.format(pscore);
		
		return retStr + "\n" + pString;
	}
	
	/**
	 * Recomputes on every call, repeating all four count lookups, whatever is already in pscore.
	 */
	public double getPScore() throws Exception {
		this.calculatePScore();
		return this.pscore;	
	}
	
	private void calculatePScore() throws Exception {
		
		
		if (this.process == null) {
			throw new Exception("No process set.");
		}
		
		if (this.component == null) {
			throw new Exception("No component set.");
		}
		
		int processComponentCount = XRefUtils.geneCount(this.process, this.component);
		int nodeCount = XRefUtils.geneCount(this.node);
		int intersectionCount = XRefUtils.geneCount(this.process, this.node, this.component);
		int totalCount = XRefUtils.geneCount();
		
		// Neither marginal count may exceed the total; otherwise the four counts are reported in
		// the exception.
		if (totalCount < processComponentCount || totalCount < nodeCount) {
			throw new Exception("a: " + processComponentCount + " b: " + nodeCount + " i: " + intersectionCount + " T: " + totalCount);
		}
		
		// Argument order is overlap, first marginal, second marginal, total, matching the call in
		// DoubletUtils.
		this.pscore = StatUtils.PScore(intersectionCount, processComponentCount, nodeCount, totalCount);
		
	}
		
	
	public XRefNode() {
		this.node = null;
	}

	public GONode getGONode() {
		return node;
	}

	public void setGONode(GONode node) {
		this.pscore = 0;
		this.node = node;
	}

	public GONode getComponent() {
		return component;
	}

	public GONode getProcess() {
		return process;
	}

	public void setComponent(GONode component) {
		this.pscore = 0;
		this.component = component;
	}

	public void setProcess(GONode process) {
		this.pscore = 0;
		this.process = process;
	}

	public int getCount() {
		return count;
	}

	/**
	 * The count is stored separately and plays no part in the p-score.
	 */
	public void setCount(int count) {
		this.count = count;
	}

}
