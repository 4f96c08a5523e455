/*
 * Draws a scored graph of GO terms as an image. getGOGraphImage takes a map from GONode keys to
 * Double scores, makes one labelled, coloured graph node per term and adds each term's direct
 * parents with an edge from parent to child. The addedNodes map keeps a term that is reached more
 * than once to a single node. After all nodes and edges exist, the graph gets a hierarchic layout
 * and is rendered through a JPG handler's default view. getColor picks each fill colour from the
 * term's score band.
 */
package org.valbelix.www.go_xref.viewers;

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

public class FunctionPredictionGOGraphGenerator {

    public FunctionPredictionGOGraphGenerator() {
	
    }

	
    /**
     * Every value in gonodes must be a Double, or the cast in the label step throws
     * ClassCastException; nodes are added in the map's iteration order.
     */
    public BufferedImage getGOGraphImage(Map gonodes) throws Exception {
		
		Graph2D graph = new Graph2D();	
		Map addedNodes = new HashMap();
		// Formats scores in scientific notation, for example 0.000123 becomes "1.23E-4" and 0.95
		// becomes "9.5E-1".
		DecimalFormat df = new DecimalFormat("0.##E0");

		// The one realizer serves as the node template, and its fill colour is reset just before
		// each createNode, so that call must follow setFillColor.
		ShapeNodeRealizer realizer = new ShapeNodeRealizer();
		realizer.setShapeType((byte) 1);
		NodeLabel nl = new NodeLabel();
		nl.setFontSize(12);
		realizer.setLabel(nl);
		graph.setDefaultNodeRealizer(realizer);

		EdgeRealizer er = new PolyLineEdgeRealizer();
		er.setArrow(Arrow.SHORT);
		graph.setDefaultNodeRealizer(realizer);
		graph.setDefaultEdgeRealizer(er);

		Iterator iter = gonodes.keySet().iterator();
		while(iter.hasNext()){
			GONode gnode = (GONode)iter.next();

			Node node = null;

			if(addedNodes.containsKey(gnode))
		    	node = (Node)addedNodes.get(gnode);
			else {
				// get the color
				realizer.setFillColor(getColor(gnode, gonodes));

				// create the node
				node = graph.createNode();

				String label = gnode.toString();
				// add probability
				label += "\n"+df.format(((Double)gonodes.get(gnode)).doubleValue());

				// Puts every word on its own line, so "cell cycle" with score 0.95 becomes
				// "cell\ncycle\n9.5E-1", giving narrow, tall nodes.
				label = label.replaceAll(" ", "\n");
				graph.setLabelText(node, label);

				// The size is measured from the label box, so it must come after setLabelText; it
				// adds 10 of padding to the width and 5 to the height.
				graph.setSize(node, 
						graph.getLabelLayout(node)[0].getBox().width + 10.0,
						graph.getLabelLayout(node)[0].getBox().height + 5.0);
		    	
				addedNodes.put(gnode, node);
			}
			
			
			// add all the parent nodes
			Set parents = gnode.getParents();
			// A term with a null parent set stays a root with no incoming edge.
			if (parents == null) continue;

			Iterator piter = parents.iterator();
			while(piter.hasNext()){
				GONode gparent = (GONode)piter.next();

				Node parent = null;
				if(addedNodes.containsKey(gparent))
			    	parent = (Node)addedNodes.get(gparent);
				else {
					// A parent that is not a key gets black from getColor and the label "0.0".
					realizer.setFillColor(getColor(gparent, gonodes));
					parent = graph.createNode();

					String label = gparent.toString();

					// add probability
					if (!gonodes.containsKey(gparent)) 
						label += "\n0.0";
					else
						label += "\n"+df.format(((Double)gonodes.get(gparent)).doubleValue());

					label = label.replaceAll(" ", "\n");
					graph.setLabelText(parent, label);

					graph.setSize(parent, 
							graph.getLabelLayout(parent)[0].getBox().width + 10.0,
							graph.getLabelLayout(parent)[0].getBox().height + 5.0);
			    	
					addedNodes.put(gparent, parent);
				}

				graph.createEdge(parent, node);
			}
		}

		HierarchicLayouter layouter = new HierarchicLayouter();
		layouter.setOrientationLayouter(new OrientationLayouter((byte) 0));
		layouter.setLayoutStyle((byte) 3);

		// The layout must run after the whole graph is built, because the view renders the
		// coordinates it assigns.
		layouter.doLayout(graph);

		JPGIOHandler jpg = new JPGIOHandler();
		jpg.setQuality(7);
	
	  	Graph2DView view = jpg.createDefaultGraph2DView(graph);
	  	return (BufferedImage)view.getImage();
    }


    /**
     * Lower bounds are inclusive, so 0.85 falls in the 0.80 band and 0.10 in the 0.10 band; scores
     * below 0.10 give grey, and a null or unmapped node gives black.
     */
    private Color getColor(GONode node, Map gonodes) throws Exception {
		
		if (node == null) return Color.BLACK;
		if (!gonodes.containsKey(node)) return Color.BLACK;

		double pscore = ((Double)gonodes.get(node)).doubleValue();

		if (pscore >= 0.90D) {
		    return new Color(202, 139, 255);
		} else if (pscore >= 0.80D) {
		    return new Color(155, 139, 255);
		} else if (pscore >= 0.70D) {
		    return new Color(139, 255, 251);
		} else if (pscore >= 0.60D) {
		    return new Color(150, 255, 139);
		} else if (pscore >= 0.50D) {
		    return new Color(255, 248, 139);
		} else if (pscore >= 0.25D) {
		    return new Color(255, 213, 139);
		} else if (pscore >= 0.10D) {
		    return new Color(255, 139, 139);
		} else {
		    return new Color(169, 169, 169);
		}		

    }

}
