package syteto.proxysniffer;

import syteto.keymanager.common.Key;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * What the web admin's about page shows of the license key in use (ProxySnifferSettings.key):
 * setKeyInfo fills the fields from the key.
 */
public class ProxySnifferLicense {

  public static boolean boundToHost=false;
  public static String licenseType="---";
  public static String validUntil="---";
  public static String maxProductVersion="---";

  //############################################################################
  public static synchronized void setKeyInfo(){
    Key key=ProxySnifferSettings.key;
    if(key==null){
      boundToHost=false;
      licenseType="---";
      validUntil="---";
      maxProductVersion="---";
      return;
    }
    boundToHost=key.isBoundToHost();
    if(key.isOnlyDemo()){
      licenseType="Free Edition";
    }
    else{
      licenseType="Professional Edition"+(key.isSslEnabled()?" (HTTP and HTTPS)":" (HTTP only)");
    }
    if(key.neverExpires()){
      validUntil="unlimited";
    }
    else{
      SimpleDateFormat format=new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
      format.setTimeZone(key.getExpiryDate().getTimeZone());
      validUntil=format.format(key.getExpiryDate().getTime());
    }
    maxProductVersion="V"+(key.getMaxProductVersion()/10)+"."+(key.getMaxProductVersion()%10);
  }

}
