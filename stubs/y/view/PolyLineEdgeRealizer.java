/* Stand-in for the yFiles class y.view.PolyLineEdgeRealizer: only the members this project calls. */
package y.view;

/**
 * An edge drawn as a straight line.
 */
public class PolyLineEdgeRealizer extends EdgeRealizer {

	public PolyLineEdgeRealizer() {
	}
}
