package syteto.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ServerImageTest {

  /** every pixel of the GIF that javax.imageio decodes must be the ServerImage's pixel */
  private static BufferedImage readBackAndCompare(ServerImage image, int width, int height) throws Exception {
    BufferedImage gif = ImageIO.read(new ByteArrayInputStream(image.getImageBytes()));
    assertEquals(width, gif.getWidth());
    assertEquals(height, gif.getHeight());
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int rgb = gif.getRGB(x, y);
        if ((rgb >>> 24) == 0) continue;
        assertTrue("pixel " + x + "," + y, image.hasColor(x, y, new ServerImageColor(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff)));
      }
    }
    return gif;
  }

  @Test
  public void diagramWithTextIsReadBackFromItsGif() throws Exception {
    ServerImage image = new ServerImage("diagram", 120, 40, ServerImageColor.prxLightgrey());
    image.drawImageBorder(ServerImageColor.black());
    image.setDefaultColor(ServerImageColor.blue());
    image.drawLine(5, 35, 110, 20);
    image.draw5x7Text("Load 42", 10, 5, ServerImageColor.red(), ServerImageColor.white());
    image.setDefaultColor(ServerImageColor.forestgreen());
    image.draw8x8Text("Hi", 70, 5);
    BufferedImage gif = readBackAndCompare(image, 120, 40);

    // 'L' of the 5x7 font: its left column rows 0..6 and its bottom row, red on the white fill box
    for (int row = 0; row < 7; row++) assertEquals(0xFFFF0000, gif.getRGB(10, 5 + row));
    for (int col = 0; col < 5; col++) assertEquals(0xFFFF0000, gif.getRGB(10 + col, 11));
    assertEquals(0xFFFFFFFF, gif.getRGB(12, 7));
    assertEquals(0xFFFFFFFF, gif.getRGB(9, 4));
    // 'H' of the bold 8x8 font: both of its left columns, and the gap in its middle
    assertEquals(0xFF228B22, gif.getRGB(70, 5));
    assertEquals(0xFF228B22, gif.getRGB(71, 11));
    assertEquals(0xFFE6E6E6, gif.getRGB(72, 5));
    assertEquals(0xFF000000, gif.getRGB(0, 0));
    assertEquals(6 * 7 - 1, image.get5x7TextWidth("Load 42"));
    assertEquals(6 * 4 - 1, image.get5x7TextWidthToChar("Load 42", 0, ' '));
  }

  @Test
  public void transparentManyColoredAndLargeImagesEncode() throws Exception {
    // untouched pixels stay transparent
    ServerImage transparent = new ServerImage("t", 20, 10, ServerImageColor.transparent());
    transparent.setDefaultColor(ServerImageColor.red());
    transparent.fillRect(2, 2, 3, 3);
    BufferedImage gif = readBackAndCompare(transparent, 20, 10);
    assertEquals(0, gif.getRGB(10, 5) >>> 24);
    assertEquals(0xFFFF0000, gif.getRGB(3, 3));

    // 200 random colors over 40000 pixels fill the LZW table many times over
    Random random = new Random(1);
    ServerImageColor[] colors = new ServerImageColor[200];
    for (int ii = 0; ii < colors.length; ii++) colors[ii] = new ServerImageColor(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    ServerImage noise = new ServerImage("n", 200, 200, ServerImageColor.white());
    for (int y = 0; y < 200; y++) {
      for (int x = 0; x < 200; x++) {
        noise.setDefaultColor(colors[random.nextInt(colors.length)]);
        noise.drawPoint(x, y);
      }
    }
    readBackAndCompare(noise, 200, 200);

    // 600 shades of red and blue are more than a GIF holds: they are reduced, not lost
    ServerImage shades = new ServerImage("s", 600, 2, ServerImageColor.white());
    for (int x = 0; x < 600; x++) {
      shades.setDefaultColor(new ServerImageColor(x % 256, 0, x / 3));
      shades.drawPoint(x, 0);
    }
    gif = ImageIO.read(new ByteArrayInputStream(shades.getImageBytes()));
    for (int x = 0; x < 600; x++) {
      int rgb = gif.getRGB(x, 0);
      assertTrue(Math.abs((rgb >> 16 & 0xff) - x % 256) < 8 && Math.abs((rgb & 0xff) - x / 3) < 8);
    }
  }

  @Test
  public void pieAndBarChartsShareTheirAreaByValue() {
    ServerImage image = new ServerImage("charts", 200, 100, ServerImageColor.white());
    ServerImagePieChartItemList pie = new ServerImagePieChartItemList();
    pie.addItem(new ServerImagePieChartItem(3, "three", ServerImageColor.red()));
    pie.addItem(new ServerImagePieChartItem(1, "one", ServerImageColor.blue()));
    pie.drawPieChart(image, 0, 0, 60, ServerImageColor.black());
    // clockwise from 12 o'clock: the first three quarters are red, the last one blue
    assertTrue(image.hasColor(50, 30, ServerImageColor.red()));
    assertTrue(image.hasColor(30, 50, ServerImageColor.red()));
    assertTrue(image.hasColor(15, 20, ServerImageColor.blue()));
    assertTrue(image.hasColor(0, 30, ServerImageColor.black()));
    assertTrue(image.hasColor(2, 2, ServerImageColor.white()));

    ServerImageBarChart bars = new ServerImageBarChart(image, 100, 0, 100, 100);
    bars.setMaxXunit(2);
    int series = bars.addSeries(null);
    bars.addSeriesValue(series, 4f, null, ServerImageColor.red(), "/url0", null, "first");
    bars.addSeriesValue(series, 1f, null, ServerImageColor.blue(), null, null, null);
    assertEquals(4f, bars.getOverallMaxValue(), 0f);
    bars.drawBarChart();
    // the largest bar reaches the top, the other a quarter of the height
    assertTrue(image.hasColor(125, 1, ServerImageColor.red()));
    assertTrue(image.hasColor(175, 80, ServerImageColor.blue()));
    assertTrue(image.hasColor(175, 70, ServerImageColor.white()));
    assertTrue(image.getMap("m").contains("HREF=\"/url0\" ALT=\"first\""));
  }

  @Test
  public void imageMapListsTheAreasOfLinksAndText() {
    ServerImage image = new ServerImage("map", 100, 50, ServerImageColor.white());
    image.setDefaultColor(ServerImageColor.black());
    assertTrue(!image.hasMap());
    image.fillRectMap(10, 10, 5, 5, "/a?x=1&y=2", null, "Box \"1\"");
    image.draw5x7TextMap("ab", 20, 30, "/b", "_blank", "text");
    String map = image.getMap("m1");
    assertTrue(image.hasMap());
    assertTrue(map, map.startsWith("<MAP NAME=\"m1\">"));
    assertTrue(map, map.contains("COORDS=\"10,10,15,15\" HREF=\"/a?x=1&amp;y=2\" ALT=\"Box &quot;1&quot;\""));
    assertTrue(map, map.contains("COORDS=\"20,30,31,37\" HREF=\"/b\" TARGET=\"_blank\" ALT=\"text\""));
  }
}
