/*
 * Draws the GO terms in goMap as a yFiles graph. Each key becomes a node, and each of its non-root
 * parents becomes a node with an edge down to it. The graph is laid out hierarchically and
 * returned as the image of a default view. setGOMap must be called first, since getGOGraphImage
 * reads goMap at once. Node fill colours come from getColor's p-score bands.
 */
package org.valbelix.bio.scop2go;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.HashMap;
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

/**
 * Goal:  generate a graph of GO terms that have been found to correspond to a particular SCOP node.
 * Input:  Map:  Key -> GONode, Value -> Double (pScore)
 * Output:  java.awt.BufferedImage image.  Render using yWorks software.
 * 
 *
 */
public class Scop2GOGraphGenerator {
	
	//in map, key = GONode, value = Double -- pvalue
	private Map goMap;
	
	public Scop2GOGraphGenerator() {
		
	}
	
	public BufferedImage getGOGraphImage()throws Exception {
		Set gonodes = this.goMap.keySet();
		
		Graph2D graph = new Graph2D();
		// A term reached both as a key and as the parent of several terms is looked up here, so it
		// gets only one graph node.
		Map addedNodes = new HashMap(); //key is GONode (temporary) and value is Node (key into graph) 
		
		// The default realizer is reused for every node. Its fill colour is set just before each
		// createNode so the new node takes that term's colour.
		ShapeNodeRealizer realizer = new ShapeNodeRealizer();
		realizer.setShapeType( (byte)1 );
		NodeLabel nl = new NodeLabel();
		nl.setFontSize(10);
		realizer.setLabel(nl);
		graph.setDefaultNodeRealizer( realizer );
		EdgeRealizer er = new PolyLineEdgeRealizer();
		er.setArrow(Arrow.SHORT);
		graph.setDefaultNodeRealizer( realizer );
		graph.setDefaultEdgeRealizer( er );
		
		Iterator iter = gonodes.iterator();
		while(iter.hasNext()) {
			GONode gnode = (GONode)iter.next();
			Node node = null;
			if(addedNodes.containsKey(gnode))
				node = (Node)addedNodes.get(gnode);
			else {
				realizer.setFillColor(getColor(gnode));
				node = graph.createNode();
				DecimalFormat df = new DecimalFormat("0.###E0");
				
				String pString = df.format(((Double)this.goMap.get(gnode)).doubleValue());
				String label = gnode.toString();
				// Each word of the term text goes on its own line, and the p-score goes on the
				// last line. For example, 0.000123 formats as "1.23E-4" under "0.###E0".
				label = label.replaceAll(" ", "\n");
				label = label + "\n" + pString;
				graph.setLabelText(node, label);
				// The node is sized to its first label's box plus 10 in width and 5 in height.
				graph.setSize(node, graph.getLabelLayout(node)[0].getBox().width + 10, graph.getLabelLayout(node)[0].getBox().height + 5);
				addedNodes.put(gnode, node);
			}
		
			Set parents = gnode.getParents();
			Iterator piter = parents.iterator();
			while(piter.hasNext()) {
				GONode gparent = (GONode)piter.next();
				
				// Root terms are skipped, so the drawing never contains a root node or edges to
				// it.
				if(gparent.isRoot())
					continue;
				
				Node parent = null;
				if(addedNodes.containsKey(gparent))
					parent = (Node)addedNodes.get(gparent);
				else {
					realizer.setFillColor(getColor(gparent));
					parent = graph.createNode();
					DecimalFormat df = new DecimalFormat("0.###E0");
					
					// Every non-root parent must also be a key in goMap. Otherwise get returns
					// null and the doubleValue call throws.
					String pString = df.format(((Double)this.goMap.get(gparent)).doubleValue());
					String label = gparent.toString();
					label = label.replaceAll(" ", "\n");
					label = label + "\n" + pString;
					graph.setLabelText(parent, label);
					graph.setSize(parent, graph.getLabelLayout(parent)[0].getBox().width + 10, graph.getLabelLayout(parent)[0].getBox().height + 5);
					addedNodes.put(gparent, parent);
				}
				// Edges run from parent to child, which the hierarchic layout uses for ordering.
				graph.createEdge(parent, node);
			}
		}
		
		HierarchicLayouter layouter = new HierarchicLayouter();
		layouter.setOrientationLayouter( new OrientationLayouter((byte)1));
		layouter.setLayoutStyle( (byte)3 );
		layouter.doLayout(graph);
		JPGIOHandler jpg = new JPGIOHandler();
		jpg.setQuality(7.0f);
		Graph2DView view = jpg.createDefaultGraph2DView(graph);
		return (BufferedImage)view.getImage();
	}
	
	
	/**
	 * Maps a p-score to a colour band using inclusive upper bounds, checked from smallest to
	 * largest. For example, 1e-20 fails the 1e-30 test but passes the 1e-10 test, so it is cyan,
	 * while 0.5 passes none and is red. A null node or one absent from goMap is black.
	 */
	private Color getColor(GONode node)throws Exception {
		if(node == null) return Color.BLACK;
		if(!this.goMap.containsKey(node)) return Color.BLACK;
		
		double pscore = ((Double)this.goMap.get(node)).doubleValue();
		
		if(pscore <= 1e-60)        // pink
			return new Color(255, 164, 254);
		else if(pscore <= 1e-30)   // light blue
			return new Color(164, 166, 255);
		else if(pscore <= 1e-10)   // cyan
			return new Color(164, 255, 245);
		else if(pscore <= 1e-5)    // light green
			return new Color(175, 255, 164);
		else if(pscore <= 0.01)     // yellow
			return new Color(254, 255, 164);
		else if(pscore <= 0.1)      // orange
			return new Color(255, 218, 164);
		
		return new Color(255, 164, 164);     // red
	}
	
	
	public void setGOMap(Map map) {
		this.goMap = map;
	}
	
}
