/* Stand-in for the yFiles class y.layout.hierarchic.HierarchicLayouter: only the members this project calls. */
package y.layout.hierarchic;

import y.layout.OrientationLayouter;
import y.view.Graph2D;

/**
 * Places the nodes of a graph in layers, edge sources above (or left of) edge targets.
 */
public class HierarchicLayouter {

	private OrientationLayouter orientation;

	private byte layoutStyle;

	public HierarchicLayouter() {
	}

	public void setOrientationLayouter(OrientationLayouter orientation) {
		this.orientation = orientation;
	}

	/**
	 * Stored only; every style gives the same layered layout.
	 */
	public void setLayoutStyle(byte layoutStyle) {
		this.layoutStyle = layoutStyle;
	}

	/**
	 * Lays out the graph top to bottom, or left to right for orientation 1.
	 */
	public void doLayout(Graph2D graph) {
		boolean leftToRight = orientation != null && orientation.getOrientation() == 1;
		graph.layoutInLayers(leftToRight);
	}
}
