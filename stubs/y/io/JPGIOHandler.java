/* Stand-in for the yFiles class y.io.JPGIOHandler: only the members this project calls. */
package y.io;

import y.view.Graph2D;
import y.view.Graph2DView;

/**
 * Hands out a view that draws a graph. Nothing in the project writes files through it.
 */
public class JPGIOHandler {

	private float quality = 0.75f;

	public JPGIOHandler() {
	}

	/**
	 * Stored only. Callers pass 7, outside the usual 0-1 range, and it is accepted as is.
	 */
	public void setQuality(float quality) {
		this.quality = quality;
	}

	public Graph2DView createDefaultGraph2DView(Graph2D graph) {
		return new Graph2DView(graph);
	}
}
