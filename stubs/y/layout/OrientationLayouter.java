/* Stand-in for the yFiles class y.layout.OrientationLayouter: only the members this project calls. */
package y.layout;

/**
 * Holds the direction of a layered layout: 0 top to bottom, 1 left to right.
 */
public class OrientationLayouter {

	private byte orientation;

	public OrientationLayouter(byte orientation) {
		this.orientation = orientation;
	}

	/**
	 * Not called by the project; y.layout.hierarchic.HierarchicLayouter reads the value here.
	 */
	public byte getOrientation() {
		return orientation;
	}
}
