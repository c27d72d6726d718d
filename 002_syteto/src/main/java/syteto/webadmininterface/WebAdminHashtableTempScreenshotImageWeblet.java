package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.ScreenshotImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

/**
 * Sends a screenshot image that a page put into the WebAdminHashtable: "md5" selects
 * "md5ScreenshotImage" + md5 (full size), else "imageIndex" selects "screenshotImage" + imageIndex
 * (without it "screenshotImage"). Given "width" or "height", the image is scaled to it, keeping its
 * aspect ratio.
 */
public class WebAdminHashtableTempScreenshotImageWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		String md5 = request.getParameter("md5");
		String key = (md5 != null) ? "md5ScreenshotImage" + md5 : "screenshotImage" + request.getParameterString("imageIndex");
		Object obj = WebAdminHashtable.getAttribute(key);
		if (!(obj instanceof ScreenshotImage)) {
			response.setStatus(404, "Not Found");
			response.println("no screenshot image");
			return;
		}
		ScreenshotImage screenshotImage = (ScreenshotImage) obj;

		int width = request.getParameterAsInt("width");
		int height = request.getParameterAsInt("height");
		if (md5 == null && (width > 0 || height > 0) && screenshotImage.getWidth() > 0 && screenshotImage.getHeight() > 0) {
			if (width <= 0)
				width = screenshotImage.calcNewWidth(height);
			if (height <= 0)
				height = Math.max(1, Math.round((float) screenshotImage.getHeight() * width / screenshotImage.getWidth()));
			BufferedImage original = ImageIO.read(new ByteArrayInputStream(screenshotImage.getImageData()));
			BufferedImage scaled = new BufferedImage(Math.max(1, width), height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaled.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(original, 0, 0, scaled.getWidth(), height, null);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(scaled, "png", png);
			response.setContentType("image/png");
			response.setContent(png.toByteArray());
			return;
		}
		response.setContentType(screenshotImage.getMimeType().toLowerCase());
		response.setContent(screenshotImage.getImageData());
	}
}
