package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;

import org.junit.Test;

public class WebAdminLoginAccountDataItemTest {

  @Test
  public void accountLineReadsBackAndBadLinesAreRefused() throws Exception {
    WebAdminLoginAccountDataItem account = new WebAdminLoginAccountDataItem();
    account.setUsername("alice");
    account.setMd5password("0cc175b9c0f1b6a831c399e269772661");
    account.setSuperuser(true);
    account.setAccountEnabled(true);
    assertEquals(-1L, account.getLastLoginTimestamp());
    assertEquals("", account.getLastLoginIpAddress());
    account.updateLastLogin(InetAddress.getByName("127.0.0.1"));

    StringWriter text = new StringWriter();
    PrintWriter pw = new PrintWriter(text);
    account.writeToFile(pw);
    pw.flush();

    WebAdminLoginAccountDataItem read = new WebAdminLoginAccountDataItem();
    assertTrue(read.readFromFile(text.toString().trim()));
    assertEquals("alice", read.getUsername());
    assertEquals("0cc175b9c0f1b6a831c399e269772661", read.getMd5password());
    assertTrue(read.isSuperuser());
    assertTrue(read.isAccountEnabled());
    assertEquals(account.getLastLoginTimestamp(), read.getLastLoginTimestamp());
    assertEquals("127.0.0.1", read.getLastLoginIpAddress());

    // a new account that never logged in keeps its empty address
    WebAdminLoginAccountDataItem fresh = new WebAdminLoginAccountDataItem();
    assertTrue(fresh.readFromFile("V4.6-Z~bob~md5~false~false~-1~"));
    assertFalse(fresh.isAccountEnabled());
    assertEquals("", fresh.getLastLoginIpAddress());

    WebAdminLoginAccountDataItem bad = new WebAdminLoginAccountDataItem();
    assertFalse(bad.readFromFile("V4.6-Z~bob~md5~true~false"));
    assertFalse(bad.readFromFile("V4.6-Z~bob~md5~true~false~yesterday~127.0.0.1"));
    assertFalse(bad.readFromFile("V4.6-Z~~md5~true~false~-1~"));
    assertEquals("", bad.getUsername());
  }

}
