package syteto.prxutils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A load-test plug-in loaded from its class file: the class is defined by a class loader of its
 * own, so that a newer class file of the same plug-in can be loaded beside it. A class that does
 * not implement the plug-in interface (GenericPluginInterface, by its simple name, also through
 * its superclasses) is refused with an IllegalArgumentException.
 */
public class GenericPluginClassLoader extends ClassLoader {

  public static final String PLUGIN_INTERFACE_NAME="GenericPluginInterface";

  private byte [] classData;
  private long fileLastModified;
  private String className;

  //############################################################################
  public GenericPluginClassLoader(File classFile) throws IOException{
    super(GenericPluginClassLoader.class.getClassLoader());
    classData=Files.readAllBytes(classFile.toPath());
    fileLastModified=classFile.lastModified();
    Class<?> pluginClass=defineClass(null,classData,0,classData.length);
    if(isPlugin(pluginClass)==false){
      throw new IllegalArgumentException(classFile.getPath()+" is no load-test plug-in");
    }
    className=pluginClass.getName();
  }

  //############################################################################
  private static boolean isPlugin(Class<?> type){
    for(Class<?> c=type;c!=null;c=c.getSuperclass()){
      Class<?> [] interfaces=c.getInterfaces();
      for(int i=0;i<interfaces.length;i++){
        if(interfaces[i].getSimpleName().equals(PLUGIN_INTERFACE_NAME) || isPlugin(interfaces[i])){
          return true;
        }
      }
    }
    return false;
  }

  //############################################################################
  public String getClassName(){
    return className;
  }

  //############################################################################
  public long getFileLastModified(){
    return fileLastModified;
  }

  //############################################################################
  public byte [] getClassData(){
    return classData;
  }

  //############################################################################
  public static boolean hasSameBinaryClassData(GenericPluginClassLoader loader1,GenericPluginClassLoader loader2){
    return Arrays.equals(loader1.classData,loader2.classData);
  }

}
