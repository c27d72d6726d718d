package syteto.proxysniffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * The startup options of the program, read once from the file prxsniff.options in the working
 * directory, if it exists. Each line holds one option as on the command line: its name, and after
 * blanks its value if it has one (for example "-port 7990" or "-enableRemoteOsCommands"). Empty
 * lines and lines starting with '#' are skipped. Options given on the command line win over these.
 */
public class ProxySnifferOptions {

  public static final String FILE_NAME="prxsniff.options";

  private Vector<String []> options=new Vector<String []>();

  //############################################################################
  public ProxySnifferOptions(){
    File file=new File(FILE_NAME);
    if(file.exists()==false){
      return;
    }
    try{
      BufferedReader in=new BufferedReader(new FileReader(file));
      try{
        String line;
        while((line=in.readLine())!=null){
          line=line.trim();
          if(line.length()==0 || line.startsWith("#")){
            continue;
          }
          String [] option=line.split("\\s+",2);
          options.addElement(new String[]{option[0],option.length>1?option[1]:""});
        }
      }
      finally{
        in.close();
      }
    }
    catch(IOException ioException){
      Stdout.log("*** warning: unable to read the startup options from "+FILE_NAME);
      Stdout.log(ioException);
    }
  }

  //############################################################################
  /**
   * The value of the option (matched ignoring case), "" for an option without value, or null if
   * it is not there.
   */
  public String getParameter(String name){
    for(int i=0;i<options.size();i++){
      if(options.elementAt(i)[0].equalsIgnoreCase(name)){
        return options.elementAt(i)[1];
      }
    }
    return null;
  }

  //############################################################################
  public boolean hasParameter(String name){
    return getParameter(name)!=null;
  }

}
