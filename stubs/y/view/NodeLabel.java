/* Stand-in for the yFiles class y.view.NodeLabel: only the members this project calls. */
package y.view;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * The text of a node, one line per "\n", in SansSerif plain at the font size.
 * Graph2D.getLabelLayout returns these, so getBox is here.
 */
public class NodeLabel {

	int fontSize = 12;

	String text = "";

	public NodeLabel() {
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	Font getFont() {
		return new Font("SansSerif", Font.PLAIN, fontSize);
	}

	String[] getLines() {
		return (text == null ? "" : text).split("\n", -1);
	}

	/**
	 * The size of all the lines of the text in the label font, at (0, 0).
	 */
	public Rectangle2D.Double getBox() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		FontMetrics fm = g.getFontMetrics(getFont());
		String[] lines = getLines();
		int width = 0;
		for (int i = 0; i < lines.length; i++)
			width = Math.max(width, fm.stringWidth(lines[i]));
		int height = lines.length * fm.getHeight();
		g.dispose();
		return new Rectangle2D.Double(0, 0, width, height);
	}
}
