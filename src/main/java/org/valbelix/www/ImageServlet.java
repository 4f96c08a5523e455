/*
 * Writes the BufferedImage that an earlier step left in the "image" request attribute as the JPEG
 * response body. POST requests take the same path as GET, and a missing image gives a 404 rather
 * than an empty body.
 */
package org.valbelix.www;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The "Success" view of the image actions: sends the request attribute "image" as a JPEG.
 */
public class ImageServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		BufferedImage image = (BufferedImage)request.getAttribute("image");
		if (image == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No image.");
			return;
		}
		// The content type has to be set before the output stream is written, because the headers
		// are sent once the body starts.
		response.setContentType("image/jpeg");
		ImageIO.write(image, "jpg", response.getOutputStream());
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

}
