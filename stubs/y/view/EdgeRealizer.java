/* Stand-in for the yFiles class y.view.EdgeRealizer: only the members this project calls. */
package y.view;

/**
 * The look of an edge. Graph2D.createEdge copies the arrow of the default edge realizer.
 */
public abstract class EdgeRealizer {

	Arrow arrow;

	public void setArrow(Arrow arrow) {
		this.arrow = arrow;
	}
}
