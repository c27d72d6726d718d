package syteto.proxysniffer;

import syteto.utils.Lib;
import syteto.webadmininterface.WebAdminHashtable;

import java.util.Vector;

/**
 * A table of exported data, built line by line (add...Item, then nextLine), and given out as CSV
 * text (fields separated by fieldSeparator, numbers with decimalPointChar) or as an HTML table.
 * With setTableHeader(true) the first line is the table's header: in CSV it is a comment line
 * (starting with the comment character, if one is set), in HTML it is made of header cells.
 */
public class DataExportFile {

  /**
   * One cell of the table.
   */
  public static class Item {

    private String text;
    private boolean number;
    private boolean rawHtml;
    private String htmlBgColor=null;

    Item(String text,boolean number,boolean rawHtml){
      this.text=text;
      this.number=number;
      this.rawHtml=rawHtml;
    }

    /**
     * The background color of the cell in the HTML table, as hex digits ("EEEEEE").
     */
    public Item setHtmlBgColor(String htmlBgColor){
      this.htmlBgColor=htmlBgColor;
      return this;
    }

  }

  private String filename;
  private char fieldSeparator;
  private char decimalPointChar;
  private char commentChar=0;
  private boolean tableHeader=false;
  private Vector<Vector<Item>> lines=new Vector<Vector<Item>>();
  private Vector<Item> currentLine=new Vector<Item>();

  //############################################################################
  public DataExportFile(String filename,char fieldSeparator,char decimalPointChar){
    this.filename=filename;
    this.fieldSeparator=fieldSeparator;
    this.decimalPointChar=decimalPointChar;
  }

  //############################################################################
  /**
   * The character that starts a comment line of the CSV text; 0 for none.
   */
  public void setCommentChar(char commentChar){
    this.commentChar=commentChar;
  }

  //############################################################################
  public void setTableHeader(boolean tableHeader){
    this.tableHeader=tableHeader;
  }

  //############################################################################
  private Item add(Item item){
    currentLine.addElement(item);
    return item;
  }

  public Item addTextItem(String text){
    return add(new Item(text==null?"":text,false,false));
  }

  /**
   * A cell whose text is HTML, put into the HTML table as it is.
   */
  public Item addRawTextItem(String html){
    return add(new Item(html==null?"":html,false,true));
  }

  public Item addIntItem(int value){
    return add(new Item(Integer.toString(value),true,false));
  }

  /**
   * A number shown with this many decimals.
   */
  public Item addFloatItem(float value,int decimals){
    String text=String.format(java.util.Locale.ROOT,"%."+decimals+"f",value);
    return add(new Item(text.replace('.',decimalPointChar),true,false));
  }

  public Item addEmptyItem(){
    return add(new Item("",false,false));
  }

  //############################################################################
  /**
   * Ends the current line.
   */
  public void nextLine(){
    lines.addElement(currentLine);
    currentLine=new Vector<Item>();
  }

  //############################################################################
  private Vector<Vector<Item>> allLines(){
    Vector<Vector<Item>> all=new Vector<Vector<Item>>(lines);
    if(currentLine.size()>0){
      all.addElement(currentLine);
    }
    return all;
  }

  //############################################################################
  public String toCsvText(){
    StringBuffer csv=new StringBuffer();
    Vector<Vector<Item>> all=allLines();
    for(int i=0;i<all.size();i++){
      if(i==0 && tableHeader && commentChar!=0){
        csv.append(commentChar);
      }
      Vector<Item> line=all.elementAt(i);
      for(int k=0;k<line.size();k++){
        if(k>0){
          csv.append(fieldSeparator);
        }
        csv.append(toCsvField(line.elementAt(k)));
      }
      csv.append("\r\n");
    }
    return csv.toString();
  }

  //############################################################################
  /**
   * A text that holds the separator, a quote or a line break is quoted, its quotes doubled.
   */
  private String toCsvField(Item item){
    if(item.number){
      return item.text;
    }
    String text=item.text;
    if(text.indexOf(fieldSeparator)>=0 || text.indexOf('"')>=0 || text.indexOf('\n')>=0 || text.indexOf('\r')>=0){
      return "\""+text.replace("\"","\"\"")+"\"";
    }
    return text;
  }

  //############################################################################
  public String toHtmlTable(){
    StringBuffer html=new StringBuffer();
    html.append("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>\r\n");
    Vector<Vector<Item>> all=allLines();
    for(int i=0;i<all.size();i++){
      String cellTag=(i==0 && tableHeader)?"TH":"TD";
      html.append("<TR>");
      Vector<Item> line=all.elementAt(i);
      for(int k=0;k<line.size();k++){
        Item item=line.elementAt(k);
        html.append("<"+cellTag+" NOWRAP");
        if(item.number){
          html.append(" ALIGN=RIGHT");
        }
        if(item.htmlBgColor!=null){
          html.append(" BGCOLOR=\"#"+item.htmlBgColor+"\"");
        }
        html.append(">");
        if(item.rawHtml){
          html.append(item.text);
        }
        else if(item.text.length()==0){
          html.append("&nbsp;");
        }
        else{
          html.append(Lib.toHtmlText(item.text));
        }
        html.append("</"+cellTag+">");
      }
      html.append("</TR>\r\n");
    }
    html.append("</TABLE>\r\n");
    return html.toString();
  }

  //############################################################################
  /**
   * Stores the export in WebAdminHashtable under its file name, where ExportDataFileDisplayWeblet
   * finds it.
   */
  public void putToWebAdminHashtable(){
    WebAdminHashtable.setAttribute(filename,this);
  }

}
