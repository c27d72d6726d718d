package syteto.webadmininterface;

/**
* The targets of a data export (ExportDetailResultWeblet), by their number: the number is the
* index into EXPORT_TARGET_STRING.
*/
public class ExportDataFileDisplayWeblet {

  public static final String[] EXPORT_TARGET_STRING = {
    "Save as CSV File",
    "Download as CSV File",
    "Display as CSV Text",
    "Save as HTML File",
    "Download as HTML File",
    "Display as HTML Table"
  };

}
