package syteto.appserver;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The content of one directory: its sub directories and, if addFileInfo() was called, its
 * files, optionally only those whose names match a file pattern such as "*.prxres".
 **/
public class DirectoryLookupItem {

  private File directory;

  /** the depth of this directory in a directory tree, -1 if it is not part of a tree */
  private int level;

  private boolean withFiles;

  /** the file name filter, null for all files */
  private Pattern fileFilter;

  private File[] directoryFiles = new File[0];

  private File[] fileFiles = new File[0];


  public DirectoryLookupItem( String directoryPath, int level ) {
    directory = new File( directoryPath );
    this.level = level;
  }


  /** the depth in a directory tree given to the constructor */
  int getLevel() {
    return level;
  }


  File getDirectory() {
    return directory;
  }


  /** let scan() list the files too, not only the sub directories */
  public void addFileInfo() {
    withFiles = true;
  }


  /** list only the files whose names match the pattern ("*" any characters, "?" one), ignoring case */
  public void setPatternFilterIgnoreCase( String filePattern ) {
    fileFilter = Pattern.compile( convertFilePatternToRegex( filePattern ), Pattern.CASE_INSENSITIVE );
  }


  /** Read the directory: its sub directories and files, each sorted by name. */
  public void scan() {
    Vector directories = new Vector();
    Vector files = new Vector();
    File[] entries = directory.listFiles();
    if( entries != null ) {
      for( int ii=0; ii<entries.length; ii++ ) {
        if( entries[ii].isDirectory() ) {
          directories.addElement( entries[ii] );
        } else if( withFiles && ( fileFilter == null || fileFilter.matcher( entries[ii].getName() ).matches() ) ) {
          files.addElement( entries[ii] );
        }
      }
    }
    directoryFiles = new File[directories.size()];
    directories.copyInto( directoryFiles );
    sortFileFilesByName( directoryFiles );
    fileFiles = new File[files.size()];
    files.copyInto( fileFiles );
    sortFileFilesByName( fileFiles );
  }


  /** the sub directories found by scan() */
  public File[] getDirectoryFiles() {
    return directoryFiles;
  }


  /** the files found by scan(), none unless addFileInfo() was called */
  public File[] getFileFiles() {
    return fileFiles;
  }


  /**
   * A regular expression for a file name pattern: "*" matches any characters, "?" one
   * character, everything else itself. Example: "*.prx?at" gives "\Q\E.*\Q.prx\E.\Qat\E".
   **/
  public static String convertFilePatternToRegex( String filePattern ) {
    StringBuffer regex = new StringBuffer();
    StringBuffer literal = new StringBuffer();
    for( int ii=0; ii<filePattern.length(); ii++ ) {
      char c = filePattern.charAt( ii );
      if( c == '*' || c == '?' ) {
        regex.append( Pattern.quote( literal.toString() ) );
        literal.setLength( 0 );
        regex.append( c == '*' ? ".*" : "." );
      } else {
        literal.append( c );
      }
    }
    regex.append( Pattern.quote( literal.toString() ) );
    return regex.toString();
  }


  /** sort by name, A to Z, ignoring case */
  public static void sortFileFilesByName( File[] files ) {
    Arrays.sort( files, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        return ( (File) o1 ).getName().compareToIgnoreCase( ( (File) o2 ).getName() );
      }
    } );
  }


  /** sort by name, Z to A, ignoring case */
  public static void sortFileFilesByNameReverse( File[] files ) {
    Arrays.sort( files, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        return ( (File) o2 ).getName().compareToIgnoreCase( ( (File) o1 ).getName() );
      }
    } );
  }


  /** sort by last modification, newest first */
  public static void sortFileFilesByLastModified( File[] files ) {
    Arrays.sort( files, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        long m1 = ( (File) o1 ).lastModified();
        long m2 = ( (File) o2 ).lastModified();
        return m1 < m2 ? 1 : ( m1 > m2 ? -1 : 0 );
      }
    } );
  }


  /** sort by last modification, oldest first */
  public static void sortFileFilesByLastModifiedReverse( File[] files ) {
    Arrays.sort( files, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        long m1 = ( (File) o1 ).lastModified();
        long m2 = ( (File) o2 ).lastModified();
        return m1 < m2 ? -1 : ( m1 > m2 ? 1 : 0 );
      }
    } );
  }
}
