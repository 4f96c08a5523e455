/* Stand-in for the yFiles class y.view.Graph2DView: only the members this project calls. */
package y.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import y.base.Node;

/**
 * Draws a Graph2D into an image.
 */
public class Graph2DView {

	static final int MARGIN = 10;

	static final double ARROW_LENGTH = 8, ARROW_HALF_WIDTH = 4;

	private Graph2D graph;

	/**
	 * Not called by the project; y.io.JPGIOHandler makes the view with it.
	 */
	public Graph2DView(Graph2D graph) {
		this.graph = graph;
	}

	/**
	 * A BufferedImage of TYPE_INT_RGB (so that JPEG writing works) with the whole graph on a
	 * white background. Lays the graph out top to bottom first if it has not been laid out.
	 */
	public Image getImage() {
		// Unlike the real yFiles view, which draws nodes where they already are and runs no
		// layout, this stub lays out an unplaced graph itself, top to bottom, before drawing.
		if (!graph.laidOut)
			graph.layoutInLayers(false);
		double minX = 0, minY = 0, maxX = 0, maxY = 0;
		for (int i = 0; i < graph.nodes.size(); i++) {
			Graph2D.NodeData d = graph.get((Node) graph.nodes.get(i));
			if (i == 0 || d.x < minX) minX = d.x;
			if (i == 0 || d.y < minY) minY = d.y;
			if (i == 0 || d.x + d.w > maxX) maxX = d.x + d.w;
			if (i == 0 || d.y + d.h > maxY) maxY = d.y + d.h;
		}
		int width = Math.max(1, (int) Math.ceil(maxX - minX) + 2 * MARGIN + 1);
		int height = Math.max(1, (int) Math.ceil(maxY - minY) + 2 * MARGIN + 1);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.translate(MARGIN - minX, MARGIN - minY);
		g.setStroke(new BasicStroke(1f));
		g.setColor(Color.BLACK);
		for (int i = 0; i < graph.edges.size(); i++)
			drawEdge(g, (Graph2D.EdgeData) graph.edges.get(i));
		for (int i = 0; i < graph.nodes.size(); i++)
			drawNode(g, graph.get((Node) graph.nodes.get(i)));
		g.dispose();
		return image;
	}

	private void drawEdge(Graphics2D g, Graph2D.EdgeData e) {
		Graph2D.NodeData s = graph.get(e.source), t = graph.get(e.target);
		if (s == t)
			return;
		double[] from = border(s, t.x + t.w / 2, t.y + t.h / 2);
		double[] to = border(t, s.x + s.w / 2, s.y + s.h / 2);
		g.draw(new Line2D.Double(from[0], from[1], to[0], to[1]));
		double dx = to[0] - from[0], dy = to[1] - from[1];
		double len = Math.sqrt(dx * dx + dy * dy);
		if (!e.arrow || len == 0)
			return;
		double ux = dx / len, uy = dy / len;
		double bx = to[0] - ux * ARROW_LENGTH, by = to[1] - uy * ARROW_LENGTH;
		GeneralPath head = new GeneralPath();
		head.moveTo((float) to[0], (float) to[1]);
		head.lineTo((float) (bx - uy * ARROW_HALF_WIDTH), (float) (by + ux * ARROW_HALF_WIDTH));
		head.lineTo((float) (bx + uy * ARROW_HALF_WIDTH), (float) (by - ux * ARROW_HALF_WIDTH));
		head.closePath();
		g.fill(head);
	}

	/**
	 * The point where the line from the centre of the node towards (tx, ty) leaves the node.
	 */
	private static double[] border(Graph2D.NodeData d, double tx, double ty) {
		double cx = d.x + d.w / 2, cy = d.y + d.h / 2;
		double dx = tx - cx, dy = ty - cy;
		if (dx == 0 && dy == 0)
			return new double[] { cx, cy };
		double sx = dx == 0 ? Double.MAX_VALUE : d.w / 2 / Math.abs(dx);
		double sy = dy == 0 ? Double.MAX_VALUE : d.h / 2 / Math.abs(dy);
		double s = Math.min(1, Math.min(sx, sy));
		return new double[] { cx + dx * s, cy + dy * s };
	}

	private void drawNode(Graphics2D g, Graph2D.NodeData d) {
		// Only shape type 1 gets its own outline here, a rounded rectangle; every other type is
		// drawn as a plain rectangle. The real ShapeNodeRealizer also draws other shapes, such as
		// ellipses.
		Shape box = d.shape == 1
				? (Shape) new RoundRectangle2D.Double(d.x, d.y, d.w, d.h, 10, 10)
				: new Rectangle2D.Double(d.x, d.y, d.w, d.h);
		g.setColor(d.fill == null ? Color.WHITE : d.fill);
		g.fill(box);
		g.setColor(Color.BLACK);
		g.draw(box);
		g.setFont(d.label.getFont());
		FontMetrics fm = g.getFontMetrics();
		String[] lines = d.label.getLines();
		double cx = d.x + d.w / 2;
		double top = d.y + d.h / 2 - lines.length * fm.getHeight() / 2.0;
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], (float) (cx - fm.stringWidth(lines[i]) / 2.0),
					(float) (top + i * fm.getHeight() + fm.getAscent()));
	}
}
