package org.valbelix;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as the start command serves it: src/main/webapp on an embedded Jetty,
 * started once per JVM on a free port of this machine.
 */
public class TestServer {

	private static Server server = null;

	public static synchronized String url(String path) throws Exception {
		if (server == null) {
			Server s = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setParentLoaderPriority(true);
			s.setHandler(context);
			s.start();
			server = s;
		}
		return "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + path;
	}

	/**
	 * Sends the request (a POST when a form body is given) and gives back the connection, answered.
	 */
	public static HttpURLConnection request(String path, String formBody) throws Exception {
		HttpURLConnection conn = (HttpURLConnection)new URL(url(path)).openConnection();
		if (formBody != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(formBody.getBytes("UTF-8"));
			out.close();
		}
		conn.getResponseCode();
		return conn;
	}

	/**
	 * Empties the go_xref tables, then starts the action by a GET request to its .do path, as a user
	 * does; it must answer 200 and leave no database connection open.
	 */
	public static void run(String action, String... tables) throws Exception {
		for (String table : tables) TestDatabase.update("DELETE FROM go_xref." + table);
		int open = connections();
		int status = request("/" + action + ".do", null).getResponseCode();
		if (status != 200) throw new AssertionError(action + " answered " + status);
		closed(action, open);
	}

	/**
	 * Fails when more than the given count of connections stay open, once the server has had a
	 * moment to drop those that were closed.
	 */
	private static void closed(String job, int open) throws Exception {
		int left = connections() - open;
		for (int i = 0; left > 0 && i < 20; i++) {
			Thread.sleep(50);
			left = connections() - open;
		}
		if (left > 0) throw new AssertionError(job + " left " + left + " connections open");
	}

	/**
	 * How many connections the server holds besides the one that asks.
	 */
	private static int connections() throws Exception {
		return Integer.parseInt(TestDatabase.rows("SELECT COUNT(*) - 1 FROM information_schema.PROCESSLIST").get(0));
	}

	/**
	 * Sends the GET request and gives back what the server printed to standard output meanwhile;
	 * the job must leave no database connection open.
	 */
	public static synchronized String printed(String path) throws Exception {
		url(path);
		int open = connections();
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			int status = request(path, null).getResponseCode();
			if (status != 200) throw new AssertionError(path + " answered " + status);
		} finally {
			System.setOut(out);
		}
		closed(path, open);
		return captured.toString("UTF-8");
	}

	/**
	 * The JPEG that the path answers with, decoded; the page must leave no database connection open.
	 */
	public static BufferedImage image(String path, String formBody) throws Exception {
		int open = connections();
		HttpURLConnection conn = request(path, formBody);
		if (conn.getResponseCode() != 200 || !"image/jpeg".equals(conn.getContentType())) {
			throw new AssertionError(path + " answered " + conn.getResponseCode() + " " + conn.getContentType());
		}
		InputStream in = conn.getInputStream();
		BufferedImage image = ImageIO.read(in);
		in.close();
		closed(path, open);
		return image;
	}

	/**
	 * How many of the given fill colours each cover a good patch of the image (JPEG shifts them a little).
	 */
	public static int fillColours(BufferedImage image, Color... fills) {
		int found = 0;
		for (Color fill : fills) {
			int count = 0;
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					Color c = new Color(image.getRGB(x, y));
					if (Math.abs(c.getRed() - fill.getRed()) + Math.abs(c.getGreen() - fill.getGreen())
							+ Math.abs(c.getBlue() - fill.getBlue()) < 30) count++;
				}
			}
			if (count > 200) found++;
		}
		return found;
	}

}
