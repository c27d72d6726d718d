package syteto.appserver;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import syteto.utils.ScreenshotImage;

/**
 * Takes the image that the user put on the system clipboard (Alt+Print Screen) as a PNG image in
 * its own thread, so that the caller can wait for it with a time limit. Where there is no
 * clipboard (a headless server) or it holds no image, no image is taken.
 **/
public class ScreenshotImageCaptureThread extends Thread {

  private volatile ScreenshotImage screenshotImage;


  public ScreenshotImageCaptureThread() {
    setDaemon( true );
  }


  public void run() {
    try {
      Image clip = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.imageFlavor );
      BufferedImage image = new BufferedImage( clip.getWidth( null ), clip.getHeight( null ), BufferedImage.TYPE_INT_RGB );
      Graphics2D graphics = image.createGraphics();
      graphics.drawImage( clip, 0, 0, null );
      graphics.dispose();
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write( image, "png", png );
      screenshotImage = new ScreenshotImage( png.toByteArray(), "IMAGE/PNG", image.getWidth(), image.getHeight() );
    } catch( Exception e ) {
      // no clipboard (headless), no image on it, or it cannot be read: no image
    }
  }


  /** the image taken from the clipboard, null while taking it or if there was none */
  public ScreenshotImage getScreenshotImage() {
    return screenshotImage;
  }
}
