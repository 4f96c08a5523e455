/*
 * Draws a GO term graph for a set of XRefNode objects and returns it as an image. Each non-root
 * term becomes one labelled box, filled with a color picked from its p-score. Each term is linked
 * by an edge from each of its direct parents that is also in the set. The yFiles Graph2D is built
 * first and then laid out hierarchically; a default view supplies the image.
 */
package org.valbelix.go_xref.utils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.valbelix.bio.go.GONode;

import y.base.Node;
import y.io.JPGIOHandler;
import y.layout.OrientationLayouter;
import y.layout.hierarchic.HierarchicLayouter;
import y.view.Arrow;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.NodeLabel;
import y.view.PolyLineEdgeRealizer;
import y.view.ShapeNodeRealizer;

public class GOXrefGraphGenerator {

	/**
	 * Every element of xrefnodes must be an XRefNode, because the casts below fail otherwise.
	 */
	@SuppressWarnings("unchecked")
    public BufferedImage getGOGraphImage(Set xrefnodes) throws Exception {
				
		Graph2D graph = new Graph2D();
		// Keyed by GONode, so a term reached both as a child and as a parent gets a single graph
		// node.
		Map addedNodes = new HashMap();
				
		ShapeNodeRealizer realizer = new ShapeNodeRealizer();
		realizer.setShapeType((byte) 1);
				
		NodeLabel nl = new NodeLabel();
		nl.setFontSize(12);
		realizer.setLabel(nl);
		
		graph.setDefaultNodeRealizer(realizer);
		
		EdgeRealizer er = new PolyLineEdgeRealizer();
		er.setArrow(Arrow.SHORT);
		
		// Each node is created as a copy of this default realizer in yFiles, so the fill color set
		// just before createNode applies to that node alone.
		graph.setDefaultNodeRealizer(realizer);
		graph.setDefaultEdgeRealizer(er);
		
		// cycle through all the nodes, adding each node and
		// an edge from each of its parents found in the set
		Iterator iter = xrefnodes.iterator();
		while (iter.hasNext()) {
			XRefNode xnode = (XRefNode)iter.next();
						
			GONode gnode = xnode.getGONode();
			
			// skip the root nodes
			if (gnode.isRoot()) {
				// Root terms are left out both here and as parents, so their children show no edge
				// to them.
				continue;
			}
			
			Node node = null;
			if (addedNodes.containsKey(gnode)) {
				node = (Node)addedNodes.get(gnode);
			} else {
				realizer.setFillColor(this.getColor(xnode));
				node = graph.createNode();
				String label = xnode.toString();
				// One word per line keeps the boxes narrow for the hierarchic layout.
				label = label.replaceAll(" ", "\n");
				graph.setLabelText(node, label);
				// The box takes its size from the label's laid-out bounds plus 10 pixels of width
				// and 5 of height.
				graph.setSize(node, graph.getLabelLayout(node)[0].getBox().width+10, graph.getLabelLayout(node)[0].getBox().height+5);
				addedNodes.put(gnode, node);
			}
			
			Set parents = gnode.getParents();
			Set xparents = new HashSet();
			// Scans the whole set once per node, so n nodes cost n*n parent checks.
			Iterator xiter = xrefnodes.iterator();
			while (xiter.hasNext()) {
				XRefNode xpnode = (XRefNode) xiter.next();
				if (parents.contains(xpnode.getGONode())) {
					xparents.add(xpnode);
				}
			}
			Iterator piter = xparents.iterator();
			while (piter.hasNext()) {
			
				XRefNode xparent = (XRefNode)piter.next();
				GONode gparent = xparent.getGONode();
				
				if (gparent.isRoot()) {
					continue;
				}
				Node parent = null;
				if (addedNodes.containsKey(gparent)) {
					parent = (Node)addedNodes.get(gparent);
				} else {
					realizer.setFillColor(this.getColor(xparent));
					parent = graph.createNode();
					String label = xparent.toString();
					label = label.replaceAll(" ", "\n");
					graph.setLabelText(parent, label);
					graph.setSize(parent, graph.getLabelLayout(parent)[0].getBox().width+10, graph.getLabelLayout(parent)[0].getBox().height+5);
					addedNodes.put(gparent, parent);
				}
				// Edges run from parent to child, which the hierarchic layouter uses to order the
				// layers.
				graph.createEdge(parent, node);
			}
						
		}
		
		// LAY OUT THE GRAPH
		HierarchicLayouter layouter = new HierarchicLayouter();
		layouter.setOrientationLayouter(new OrientationLayouter((byte) 1));
		layouter.setLayoutStyle((byte) 3);
		layouter.doLayout(graph);
		
		JPGIOHandler jpg = new JPGIOHandler();
		jpg.setQuality(7);
		Graph2DView view = jpg.createDefaultGraph2DView(graph);
		return (BufferedImage)view.getImage();
		
	}
		
	
	/**
	 * Smaller p-scores fall into earlier bands. For example, 5e-4 fails the 1e-05 test but passes
	 * 0.001, giving (254, 255, 164). Any score above 0.1 gets (255, 164, 164). Exceptions from
	 * getPScore propagate out of getGOGraphImage.
	 */
	private Color getColor(XRefNode node) throws Exception {
		
		if (node == null) {
			return Color.BLACK;
		}
				
		double pscore = node.getPScore();
		if (pscore <= 1e-60) {
			return new Color(255, 164, 254);
		}else if (pscore <= 1e-30) {
			return new Color(164, 166, 255);
		} else if (pscore <= 1e-10) {
			return new Color(164, 255, 245);
		} else if (pscore <= 1e-05) {
			return new Color(175, 255, 164);
		} else if (pscore <= 0.001) {
			return new Color(254, 255, 164);
		} else if (pscore <= 0.1) {
			return new Color(255, 218, 164);
		}		
		return new Color(255, 164, 164);
		
	}
	
}
