package syteto.appserver;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import syteto.utils.ScreenshotImage;

/**
 * Captures the whole screen as a PNG image in its own thread, so that the caller can wait for
 * it with a time limit. Where there is no screen (a headless server) no image is captured.
 **/
public class ScreenshotImageCaptureThread extends Thread {

  private volatile ScreenshotImage screenshotImage;


  public ScreenshotImageCaptureThread() {
    setDaemon( true );
  }


  public void run() {
    try {
      Rectangle screen = new Rectangle( Toolkit.getDefaultToolkit().getScreenSize() );
      BufferedImage image = new Robot().createScreenCapture( screen );
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write( image, "png", png );
      screenshotImage = new ScreenshotImage( png.toByteArray(), "IMAGE/PNG", image.getWidth(), image.getHeight() );
    } catch( Exception e ) {
      // no screen to capture (headless) or capturing is not allowed: no image
    }
  }


  /** the captured image, null while capturing or if nothing could be captured */
  public ScreenshotImage getScreenshotImage() {
    return screenshotImage;
  }
}
