/* Stand-in for the yFiles class y.base.Node: only the members this project calls. */
package y.base;

/**
 * A node handle. Its look and place are kept by the y.view.Graph2D that created it.
 */
public class Node {
}
