package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;

/**
* The browser cookie of the web admin that keeps the page background colour chosen in the
* personal settings, as six hex digits without '#'.
*/
public class ServerCookie {

  public static final String BG_COLOR_COOKIE_NAME = "bgColor";

  public static final String DEFAULT_BG_COLOR = "FFFFFF";


  /**
  * Returns the background colour of the cookie, or white when the cookie is missing or holds
  * no six hex digits.
  */
  public static String getBgColor(HttpRequest request) {
    String value = request.getCookieValue(BG_COLOR_COOKIE_NAME);
    if (value == null)
      return DEFAULT_BG_COLOR;
    value = value.trim();
    if (value.length() != 6)
      return DEFAULT_BG_COLOR;
    for (int i = 0; i < 6; i++) {
      if (Character.digit(value.charAt(i), 16) < 0)
        return DEFAULT_BG_COLOR;
    }
    return value.toUpperCase();
  }


  /**
  * Sets the background colour cookie for all pages of the web admin.
  */
  public static void setCookie(HttpResponse response, String bgColorHex) {
    response.setTransientCookie(BG_COLOR_COOKIE_NAME, bgColorHex, "/", false);
  }

}
