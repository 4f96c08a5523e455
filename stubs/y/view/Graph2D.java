/* Stand-in for the yFiles class y.view.Graph2D: only the members this project calls. */
package y.view;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.Node;

/**
 * A directed graph whose nodes have a shape, fill color, label, size and place.
 */
public class Graph2D {

	/** Space between layers and between nodes of a layer. */
	static final double LAYER_GAP = 40, NODE_GAP = 15;

	/** What one node looks like and where it is. */
	static class NodeData {
		Color fill;
		byte shape;
		NodeLabel label = new NodeLabel();
		double x, y, w = 30, h = 30;
		int layer;
		double key;
		List parents = new ArrayList();
	}

	/** One edge, parent (source) to child (target). */
	static class EdgeData {
		Node source, target;
		boolean arrow;
	}

	List nodes = new ArrayList();

	Map data = new HashMap();

	List edges = new ArrayList();

	boolean laidOut;

	private ShapeNodeRealizer nodeRealizer;

	private EdgeRealizer edgeRealizer;

	public Graph2D() {
	}

	/**
	 * Keeps the reference, so later changes to the realizer affect later createNode calls.
	 */
	public void setDefaultNodeRealizer(ShapeNodeRealizer realizer) {
		this.nodeRealizer = realizer;
	}

	public void setDefaultEdgeRealizer(EdgeRealizer realizer) {
		this.edgeRealizer = realizer;
	}

	/**
	 * Makes a node with the current fill color, shape and label font size of the default realizer.
	 */
	public Node createNode() {
		Node node = new Node();
		NodeData d = new NodeData();
		if (nodeRealizer != null) {
			d.fill = nodeRealizer.fillColor;
			d.shape = nodeRealizer.shapeType;
			if (nodeRealizer.label != null)
				d.label.fontSize = nodeRealizer.label.fontSize;
		}
		nodes.add(node);
		data.put(node, d);
		laidOut = false;
		return node;
	}

	/**
	 * Adds an edge from parent to child, with an arrow if the default edge realizer has one.
	 */
	public void createEdge(Node source, Node target) {
		EdgeData e = new EdgeData();
		e.source = source;
		e.target = target;
		e.arrow = edgeRealizer != null && edgeRealizer.arrow != null;
		if (source != target)
			get(target).parents.add(get(source));
		edges.add(e);
		laidOut = false;
	}

	public void setLabelText(Node node, String text) {
		get(node).label.text = text;
	}

	/**
	 * The node's one label; its getBox() is the size of the label text.
	 */
	public NodeLabel[] getLabelLayout(Node node) {
		return new NodeLabel[] { get(node).label };
	}

	public void setSize(Node node, double width, double height) {
		NodeData d = get(node);
		d.w = width;
		d.h = height;
		laidOut = false;
	}

	NodeData get(Node node) {
		NodeData d = (NodeData) data.get(node);
		if (d == null)
			throw new IllegalArgumentException("node is not in this graph");
		return d;
	}

	/**
	 * Not called by the project; y.layout.hierarchic.HierarchicLayouter and Graph2DView use it.
	 * Puts each node in the layer of its longest path from a source, parents in earlier layers,
	 * orders each layer by the mean place of the parents, and spreads the layers top to bottom
	 * (or left to right).
	 */
	public void layoutInLayers(boolean leftToRight) {
		int n = nodes.size();
		for (int i = 0; i < n; i++)
			get((Node) nodes.get(i)).layer = 0;
		// The pass limit stops a cycle from growing the layers forever.
		boolean changed = true;
		for (int pass = 0; changed && pass < n; pass++) {
			changed = false;
			for (int i = 0; i < edges.size(); i++) {
				EdgeData e = (EdgeData) edges.get(i);
				NodeData s = get(e.source), t = get(e.target);
				if (s != t && t.layer < s.layer + 1) {
					t.layer = s.layer + 1;
					changed = true;
				}
			}
		}
		List layers = new ArrayList();
		for (int i = 0; i < n; i++) {
			NodeData d = get((Node) nodes.get(i));
			while (layers.size() <= d.layer)
				layers.add(new ArrayList());
			((List) layers.get(d.layer)).add(d);
			d.key = ((List) layers.get(d.layer)).size() - 1;
		}
		Comparator byKey = new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((NodeData) a).key, ((NodeData) b).key);
			}
		};
		for (int l = 0; l < layers.size(); l++) {
			List layer = (List) layers.get(l);
			for (int i = 0; i < layer.size(); i++) {
				NodeData d = (NodeData) layer.get(i);
				double sum = 0;
				int count = 0;
				for (int j = 0; j < d.parents.size(); j++) {
					NodeData p = (NodeData) d.parents.get(j);
					if (p.layer < l) {
						sum += p.key;
						count++;
					}
				}
				if (count > 0)
					d.key = sum / count;
			}
			Collections.sort(layer, byKey);
			// Spread the keys over the node index range, so that later layers can use them.
			for (int i = 0; i < layer.size(); i++)
				((NodeData) layer.get(i)).key = i - (layer.size() - 1) / 2.0;
		}
		double[] thickness = new double[layers.size()], length = new double[layers.size()];
		double maxLength = 0;
		for (int l = 0; l < layers.size(); l++) {
			List layer = (List) layers.get(l);
			for (int i = 0; i < layer.size(); i++) {
				NodeData d = (NodeData) layer.get(i);
				thickness[l] = Math.max(thickness[l], leftToRight ? d.w : d.h);
				length[l] += (leftToRight ? d.h : d.w) + (i > 0 ? NODE_GAP : 0);
			}
			maxLength = Math.max(maxLength, length[l]);
		}
		double across = 0;
		for (int l = 0; l < layers.size(); l++) {
			List layer = (List) layers.get(l);
			double along = (maxLength - length[l]) / 2;
			for (int i = 0; i < layer.size(); i++) {
				NodeData d = (NodeData) layer.get(i);
				if (leftToRight) {
					d.x = across + (thickness[l] - d.w) / 2;
					d.y = along;
					along += d.h + NODE_GAP;
				} else {
					d.x = along;
					d.y = across + (thickness[l] - d.h) / 2;
					along += d.w + NODE_GAP;
				}
			}
			across += thickness[l] + LAYER_GAP;
		}
		laidOut = true;
	}
}
