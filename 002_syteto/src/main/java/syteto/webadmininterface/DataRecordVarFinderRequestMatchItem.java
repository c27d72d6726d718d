package syteto.webadmininterface;

/**
* A value that the var finder found in a recorded request: where it was found (0 = URL path,
* 1 = URL query parameter, 2 = POST parameter, 3 = multipart item), the recorded item, the
* parameter name and value, and the position of the parameter in the request.
*/
public class DataRecordVarFinderRequestMatchItem {

  private static final String[] FOUND_LOCATION_STRINGS = { "URL Path", "URL Query", "POST Param", "Multipart" };

  private int foundLocation;
  private DisplayListCacheItem displayListCacheItem;
  private String varName;
  private String varValue;
  private int parameterIndex;


  public DataRecordVarFinderRequestMatchItem(int foundLocation, DisplayListCacheItem displayListCacheItem, String varName, String varValue, int parameterIndex) {
    this.foundLocation = foundLocation;
    this.displayListCacheItem = displayListCacheItem;
    this.varName = varName;
    this.varValue = varValue;
    this.parameterIndex = parameterIndex;
  }

  public int getFoundLocation() {
    return foundLocation;
  }

  public String getFoundLocationString() {
    if ((foundLocation >= 0) && (foundLocation < FOUND_LOCATION_STRINGS.length))
      return FOUND_LOCATION_STRINGS[foundLocation];
    return "?";
  }

  public DisplayListCacheItem getDisplayListCacheItem() {
    return displayListCacheItem;
  }

  /**
  * The parameter name ("---" for a URL path).
  */
  public String getVarName() {
    return varName;
  }

  public String getVarValue() {
    return varValue;
  }

}
