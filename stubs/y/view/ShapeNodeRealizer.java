/* Stand-in for the yFiles class y.view.ShapeNodeRealizer: only the members this project calls. */
package y.view;

import java.awt.Color;

/**
 * The look of a node: shape (1 is a rounded rectangle, others a rectangle), fill color and label.
 * Graph2D.createNode copies its current state into each new node.
 */
public class ShapeNodeRealizer {

	byte shapeType;

	NodeLabel label;

	Color fillColor = Color.WHITE;

	public ShapeNodeRealizer() {
	}

	public void setShapeType(byte shapeType) {
		this.shapeType = shapeType;
	}

	public void setLabel(NodeLabel label) {
		this.label = label;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}
}
