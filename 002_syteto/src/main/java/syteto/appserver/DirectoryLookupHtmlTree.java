package syteto.appserver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * Prints the directory tree below a top directory as an HTML table: the top directory, and
 * below every directory on the way to the selected one its sub directories, indented by depth.
 * Every directory links to the select URL with selectDir=(the path, Base64 for CGI) and the
 * hidden parameters; the selected one is shown bold. The trash directory, if set, follows last.
 **/
public class DirectoryLookupHtmlTree {

  private HttpResponse response;

  private File topDir;

  private String bgColor;

  private String selectUrlAction;

  private File selectDir;

  private File trashDir;

  /** name and value pairs (String[2]) added to every link */
  private Vector hiddenParams = new Vector();


  public DirectoryLookupHtmlTree( HttpRequest request, HttpResponse response, String topDir, String bgColor ) {
    this.response = response;
    this.topDir = new File( topDir );
    this.bgColor = bgColor;
    this.selectUrlAction = request.getRequest();
  }


  /** the URL the directory links lead to */
  public void setSelectUrlAction( String selectUrlAction ) {
    this.selectUrlAction = selectUrlAction;
  }


  /** the directory shown selected, its parents expanded */
  public void setSelectDir( String selectDir ) {
    this.selectDir = selectDir == null ? null : new File( selectDir );
  }


  public void setTrashDir( String trashDir ) {
    this.trashDir = trashDir == null ? null : new File( trashDir );
  }


  /** a parameter passed on by every directory link */
  public void addHiddenParam( String name, String value ) {
    hiddenParams.addElement( new String[] { name, value } );
  }


  /** Print the tree. */
  public void display() {
    response.println( "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 BGCOLOR=\"" + bgColor + "\">" );
    displayDirectory( new DirectoryLookupItem( topDir.getPath(), 0 ), topDir.getName() );
    if( trashDir != null ) {
      displayDirectory( new DirectoryLookupItem( trashDir.getPath(), 0 ), "[Trash]" );
    }
    response.println( "</TABLE>" );
  }


  private void displayDirectory( DirectoryLookupItem item, String label ) {
    File dir = item.getDirectory();
    boolean selected = selectDir != null && selectDir.getAbsoluteFile().equals( dir.getAbsoluteFile() );
    String indent = "";
    for( int ii=0; ii<item.getLevel(); ii++ ) indent += "&nbsp;&nbsp;&nbsp;";
    String text = Lib.toHtmlText( label );
    if( selected ) text = "<B>" + text + "</B>";
    response.println( "<TR><TD NOWRAP>" + indent + "<A HREF=\"" + getLink( dir ) + "\">" + text + "</A>&nbsp;</TD></TR>" );
    // only the directories on the way to the selected one are opened
    if( selectDir == null || !isSameOrParent( dir, selectDir ) ) return;
    item.scan();
    File[] subDirs = item.getDirectoryFiles();
    for( int ii=0; ii<subDirs.length; ii++ ) {
      if( trashDir != null && subDirs[ii].getAbsoluteFile().equals( trashDir.getAbsoluteFile() ) ) continue;
      displayDirectory( new DirectoryLookupItem( subDirs[ii].getPath(), item.getLevel() + 1 ), subDirs[ii].getName() );
    }
  }


  private String getLink( File dir ) {
    StringBuffer link = new StringBuffer( selectUrlAction );
    link.append( "?selectDir=" ).append( Base64Encoder.encodeForCGI( dir.getPath() ) );
    try {
      for( int ii=0; ii<hiddenParams.size(); ii++ ) {
        String[] param = (String[]) hiddenParams.elementAt( ii );
        link.append( "&amp;" ).append( URLEncoder.encode( param[0], "UTF-8" ) ).append( "=" ).append( URLEncoder.encode( param[1], "UTF-8" ) );
      }
    } catch( UnsupportedEncodingException e ) {
      throw new IllegalStateException( e );
    }
    return link.toString();
  }


  private static boolean isSameOrParent( File dir, File child ) {
    File parentDir = dir.getAbsoluteFile();
    for( File walk = child.getAbsoluteFile(); walk != null; walk = walk.getParentFile() ) {
      if( walk.equals( parentDir ) ) return true;
    }
    return false;
  }
}
