package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class CookieHandlerTest {

  private static String names(Vector cookies) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cookies.size(); i++) sb.append(i > 0 ? "," : "").append(((Cookie) cookies.elementAt(i)).COK_Name);
    return sb.toString();
  }

  @Test
  public void domainAndPathMatching() {
    CookieHandler handler = new CookieHandler();
    handler.setHttpCookie("site=1; Domain=.example.com; Path=/", "www.example.com", "/index.html");
    handler.setHttpCookie("host=2", "www.example.com", "/shop/cart/view.jsp?id=3");   // host only, path /shop/cart
    handler.setHttpCookie("deep=3; path=/shop/cart/items", "www.example.com", "/");
    handler.setHttpCookie("safe=4; Secure; Path=/", "www.example.com", "/");

    assertEquals("deep,host,site", names(handler.getMatchList("www.example.com", "/shop/cart/items/5", false)));
    assertEquals("deep,host,site,safe", names(handler.getMatchList("WWW.example.com", "/shop/cart/items", true)));
    // a path that only starts with the same characters is no match
    assertEquals("site", names(handler.getMatchList("www.example.com", "/shop/cartoon", false)));
    // the domain cookie goes to other hosts of the domain and the domain itself, the host-only cookie does not
    assertEquals("site", names(handler.getMatchList("img.example.com", "/shop/cart", false)));
    assertEquals("site", names(handler.getMatchList("example.com", "/", false)));
    assertEquals("", names(handler.getMatchList("example.org", "/", false)));
    assertEquals("", names(handler.getMatchList("badexample.com", "/", false)));
  }

  @Test
  public void replaceAndExpire() {
    CookieHandler handler = new CookieHandler();
    handler.setHttpCookie("id=old; Path=/", "h.test", "/");
    handler.setHttpCookie("id=new; Path=/", "h.test", "/");
    Vector match = handler.getMatchList("h.test", "/", false);
    assertEquals(1, match.size());
    assertEquals("new", ((Cookie) match.elementAt(0)).COK_Value);

    Cookie persistent = new Cookie("p=1; Expires=Wed, 09 Jun 2100 10:18:14 GMT", "/", "h.test");
    assertNotNull(persistent.COK_Expires);
    handler.setCookie(persistent);
    assertEquals("id,p", names(handler.getMatchList("h.test", "/", false)));
    // an expiry in the past deletes the cookie, a session cookie has no expiry
    handler.setHttpCookie("id=x; Path=/; Expires=Thu, 01-Jan-1970 00:00:01 GMT", "h.test", "/");
    handler.setHttpCookie("p=x; Max-Age=0", "h.test", "/");
    assertEquals("", names(handler.getMatchList("h.test", "/", false)));
    assertNull(new Cookie("s=1", "/", "h.test").COK_Expires);
  }

  @Test
  public void expiresWithTwoOrFourDigitYear() {
    assertEquals(1623233894000L, new Cookie("a=1; Expires=Wed, 09-Jun-21 10:18:14 GMT", "/", "h.test").COK_Expires.getTime());
    assertEquals(1623233894000L, new Cookie("a=1; Expires=Wed, 09 Jun 21 10:18:14 GMT", "/", "h.test").COK_Expires.getTime());
    assertEquals(1623233894000L, new Cookie("a=1; Expires=Wed, 09-Jun-2021 10:18:14 GMT", "/", "h.test").COK_Expires.getTime());
    assertEquals(1623233894000L, new Cookie("a=1; Expires=Wed, 09 Jun 2021 10:18:14 GMT", "/", "h.test").COK_Expires.getTime());
    assertFalse(new Cookie("a=1; Expires=Fri, 09-Jun-34 10:18:14 GMT", "/", "h.test").isExpired());
  }
}
