package syteto.keymanager.common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A license key, parsed from its text. The text is five groups of four characters (digits and
 * upper case letters) joined by '-', for example PSAT-0AB3-4600-XXXX-XXXX:
 * <PRE>
 *   char 0      edition: 'F' free edition (demo only), 'P' professional edition
 *   char 1      'S' SSL (HTTPS recording and testing) enabled, 'N' not
 *   char 2      'H' bound to one host, 'A' any host
 *   char 3      'L' never expires, 'T' valid until the expiry day
 *   chars 4-7   expiry day: days since 2000-01-01, base 36 ("0000" for a key that never expires)
 *   chars 8-9   last product version covered, major and minor digit ("46" = V4.6)
 *   chars 10-11 host code of the bound host, base 36 ("00" for any host)
 *   chars 12-19 the key maker's signature over chars 0-11
 * </PRE>
 * Parsing says what a key claims; only TestKey tells whether a key is genuine. A text that does
 * not have this form is kept as it is and claims nothing: demo only, no SSL.
 */
public class Key {

  static final int KEY_LENGTH=20;
  static final int SIGNED_LENGTH=12;

  private String keyText;
  private boolean formalValid=false;
  private boolean onlyDemo=true;
  private boolean sslEnabled=false;
  private boolean boundToHost=false;
  private boolean neverExpires=false;
  private int expiryDay=0;
  private int maxProductVersion=0;
  private int hostCode=0;

  //############################################################################
  public Key(String keyText){
    this.keyText=keyText==null?"":keyText.trim();
    String plain=getPlainText(this.keyText);
    if(plain==null){
      return;
    }
    char edition=plain.charAt(0);
    char ssl=plain.charAt(1);
    char binding=plain.charAt(2);
    char expiry=plain.charAt(3);
    if((edition!='F' && edition!='P') || (ssl!='S' && ssl!='N') || (binding!='H' && binding!='A') || (expiry!='L' && expiry!='T')){
      return;
    }
    if(Character.isDigit(plain.charAt(8))==false || Character.isDigit(plain.charAt(9))==false){
      return;
    }
    onlyDemo=edition=='F';
    sslEnabled=ssl=='S';
    boundToHost=binding=='H';
    neverExpires=expiry=='L';
    expiryDay=Integer.parseInt(plain.substring(4,8),36);
    maxProductVersion=Integer.parseInt(plain.substring(8,10));
    hostCode=Integer.parseInt(plain.substring(10,12),36);
    formalValid=true;
  }

  //############################################################################
  /**
   * The key text without the '-' separators, upper case, or null if it is not five groups of four
   * digits or letters.
   */
  static String getPlainText(String keyText){
    String [] groups=keyText.toUpperCase().split("-",-1);
    if(groups.length!=5){
      return null;
    }
    StringBuffer plain=new StringBuffer();
    for(int i=0;i<groups.length;i++){
      if(groups[i].length()!=4){
        return null;
      }
      for(int k=0;k<4;k++){
        char c=groups[i].charAt(k);
        if((c<'0' || c>'9') && (c<'A' || c>'Z')){
          return null;
        }
      }
      plain.append(groups[i]);
    }
    return plain.toString();
  }

  //############################################################################
  /**
   * The host code that a key bound to the host of this name carries: the sum of the characters
   * of the lower case name, modulo 36*36.
   */
  static int getHostCode(String hostName){
    String name=hostName.toLowerCase();
    int sum=0;
    for(int i=0;i<name.length();i++){
      sum=(sum+name.charAt(i))%(36*36);
    }
    return sum;
  }

  //############################################################################
  /**
   * Whether the text has the form of a key.
   */
  public boolean isFormalValid(){
    return formalValid;
  }

  //############################################################################
  public boolean isOnlyDemo(){
    return onlyDemo;
  }

  //############################################################################
  public boolean isSslEnabled(){
    return sslEnabled;
  }

  //############################################################################
  public boolean isBoundToHost(){
    return boundToHost;
  }

  //############################################################################
  public boolean neverExpires(){
    return neverExpires;
  }

  //############################################################################
  /**
   * The last day on which the key is valid (UTC midnight); meaningless for a key that never
   * expires.
   */
  public GregorianCalendar getExpiryDate(){
    GregorianCalendar date=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    date.clear();
    date.set(2000,Calendar.JANUARY,1);
    date.add(Calendar.DAY_OF_MONTH,expiryDay);
    return date;
  }

  //############################################################################
  /**
   * The last product version covered, as major*10+minor (46 = V4.6).
   */
  public int getMaxProductVersion(){
    return maxProductVersion;
  }

  //############################################################################
  int getHostCode(){
    return hostCode;
  }

  //############################################################################
  /**
   * The key text as it was given.
   */
  public String toString(){
    return keyText;
  }

}
