package syteto.generator;

import syteto.utils.ScreenshotImage;

/**
 * The screenshot of a page break and the number of its page in the generated program.
 */
public class ScreenshotImageElement {

  private int pageNumber;
  private ScreenshotImage screenshotImage;

  public ScreenshotImageElement(int pageNumber, ScreenshotImage screenshotImage) {
    this.pageNumber = pageNumber;
    this.screenshotImage = screenshotImage;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public ScreenshotImage getScreenshotImage() {
    return screenshotImage;
  }
}
