package syteto.prxutils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Replaces a text everywhere in a text file: the file is read once, replace works on the text in
 * memory, and writeOutput writes the result. The file's bytes are kept as they are (ISO-8859-1),
 * so any encoding of the file survives the replacing of ASCII texts.
 */
public class TextFileGlobalReplace {

  private String text;

  //############################################################################
  public TextFileGlobalReplace(File file) throws IOException{
    text=new String(Files.readAllBytes(file.toPath()),StandardCharsets.ISO_8859_1);
  }

  //############################################################################
  /**
   * Replaces every occurrence of searchText and returns how many there were.
   */
  public int replace(String searchText,String replaceText){
    int count=getSearchCount(searchText);
    if(count>0){
      text=text.replace(searchText,replaceText);
    }
    return count;
  }

  //############################################################################
  /**
   * How often searchText occurs (not overlapping); 0 for an empty searchText.
   */
  public int getSearchCount(String searchText){
    if(searchText.length()==0){
      return 0;
    }
    int count=0;
    int index=text.indexOf(searchText);
    while(index>=0){
      count++;
      index=text.indexOf(searchText,index+searchText.length());
    }
    return count;
  }

  //############################################################################
  public void writeOutput(File file) throws IOException{
    Files.write(file.toPath(),text.getBytes(StandardCharsets.ISO_8859_1));
  }

}
