/* Stand-in for the yFiles class y.view.Arrow: only the members this project calls. */
package y.view;

/**
 * An arrow head drawn at the target end of an edge.
 */
public class Arrow {

	public static final Arrow SHORT = new Arrow();

	private Arrow() {
	}
}
