/*
 * Loads a class from raw bytes and reads configuration that the class carries in its declared
 * fields by naming convention. A caller reads a class file with readFileBytes, passes the bytes to
 * defineClass, and only then calls the query methods. Every query reads definedClass and throws
 * NullPointerException if no class has been defined yet. The queries match field names by prefix,
 * or field types against two reader classes. Values are read with Field.get(null), so those fields
 * must be static, and a field this code cannot access raises IllegalAccessException.
 */
package syteto.webadmininterface;

import syteto.utils.UserInputField;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class PopupDirectoryNavigatorClassLoader extends ClassLoader {

    /**
     * Shared by all instances; set once on the first call to getVarInputFileReaders and reused
     * after that.
     */
    private static Class genericVarInputFileReaderClass = null;

    private static Class genericVarRandomInputFileReaderClass = null;

    /**
     * The last class defined through this loader; each defineClass call replaces it.
     */
    private Class definedClass = null;


    public PopupDirectoryNavigatorClassLoader ( ) {
    }


    public Class defineClass (
        String name,
        byte[] b
    ) {

        // Covers the whole byte array. If the bytes are not a valid class or the name does not
        // match, ClassLoader.defineClass throws, and definedClass keeps its previous value.
        definedClass = super.defineClass ( name, b, 0, b.length );

        return definedClass;
    }


    /**
     * Sizes the array from File.length(), then calls read again until the array is full or the
     * stream ends, because one read may return fewer bytes than requested. For example, a
     * 1000-byte file read as 512 and then 488 bytes brings offset to 1000 and stops the loop. An
     * empty file gives a zero-length read, offset equals 0, and the loop stops at once.
     */
    public static byte[] readFileBytes ( File file ) throws IOException {

        int length = (int) file.length();
        byte bytes[] = new byte[length];

        int offset = 0;
        int bytesRead;

        BufferedInputStream bis = new BufferedInputStream ( new FileInputStream ( file ) );
        try {
        bytesRead = bis.read ( bytes, offset, bytes.length - offset );

        while ( bytesRead != -1 ) {

            offset += bytesRead;

            if ( offset == bytes.length )
                break;

            bytesRead = bis.read ( bytes, offset, bytes.length - offset );
        }

        }
        finally {
            // Closing in finally releases the file handle even when a read throws.
            bis.close();
        }

        return bytes;
    }


    /**
     * Each field whose name starts with USER_INPUT_FIELD_ must hold a static String, which
     * UserInputField.readFromObjectString parses. A value of any other type fails the cast with
     * ClassCastException. The result follows the order of getDeclaredFields, which is not
     * guaranteed.
     */
    public UserInputField[] extractUserInputFields() throws IllegalAccessException, IOException {

        Vector fields = new Vector();

        Field definedFields[] = definedClass.getDeclaredFields();

        for ( int i = 0; i < definedFields.length; i++ )
            if ( definedFields[i].getName().startsWith ( "USER_INPUT_FIELD_" ) ) {

                Object value = definedFields[i].get ( null );

                UserInputField uif = UserInputField.readFromObjectString ( (String) value );

                fields.addElement ( uif );
            }

        UserInputField result[] = new UserInputField[fields.size()];

        for ( int i = 0; i < fields.size(); i++ )
            result[i] = (UserInputField) fields.elementAt ( i );

        return result;
    }


    public Field[] getVarInputFileReaders() {

        Vector fields = new Vector();

        // Each reader class is looked up by name once. If one cannot be found, the method prints
        // an error and ends the whole process with status -1 instead of throwing.
        if ( genericVarInputFileReaderClass == null )
            try {

                genericVarInputFileReaderClass = Class.forName ( "syteto.utils.VarInputFileReader" );
            }
            catch ( ClassNotFoundException cnfe ) {

                System.out.println ( "" );
                System.out.println ( "*** Error: class syteto.utils.VarInputFileReader not in CLASSPATH ***" );
                System.out.println ( "*** --- program aborted --- ***" );
                System.exit ( -1 );
            }

        if ( genericVarRandomInputFileReaderClass == null )
            try {

                genericVarRandomInputFileReaderClass = Class.forName ( "syteto.utils.VarRandomInputFileReader" );
            }
            catch ( ClassNotFoundException cnfe ) {

                System.out.println ( "" );
                System.out.println ( "*** Error: class syteto.utils.VarRandomInputFileReader not in CLASSPATH ***" );
                System.out.println ( "*** --- program aborted --- ***" );
                System.exit ( -1 );
            }

        Field definedFields[] = definedClass.getDeclaredFields();

        // isAssignableFrom also matches subclasses of either reader type, and the else-if adds a
        // field that matches both types only once.
        for ( int i = 0; i < definedFields.length; i++ )
            if ( genericVarInputFileReaderClass.isAssignableFrom ( definedFields[i].getType() ) ) {

                fields.addElement ( definedFields[i] );
            }
            else if ( genericVarRandomInputFileReaderClass.isAssignableFrom ( definedFields[i].getType() ) ) {

                fields.addElement ( definedFields[i] );
            }

        Field result[] = new Field[fields.size()];

        for ( int i = 0; i < fields.size(); i++ )
            result[i] = (Field) fields.elementAt ( i );

        return result;
    }


    // fields named "plugin" + 4 digits + class name; returns the distinct class names
    public String[] getPluginClasses() {

        // The HashMap keys keep each name once and its values are not used. For example,
        // plugin0001Foo and plugin0002Foo both yield Foo, which is returned once. The result order
        // comes from the HashMap, not from the fields.
        HashMap maps = new HashMap();

        Field definedFields[] = definedClass.getDeclaredFields();

        // Requiring more than 10 characters ensures that positions 6 to 9 exist for
        // checkPlugin4numbers and that substring(10) returns a non-empty name.
        for ( int i = 0; i < definedFields.length; i++ )
            if (
                definedFields[i].getName().startsWith ( "plugin" ) &&
                definedFields[i].getName().length() > "pluginXXXX".length() &&
                checkPlugin4numbers ( definedFields[i].getName() )
            )
                maps.put (
                    definedFields[i].getName().substring ( 10 ),
                    null
                );

        Object keys[] = maps.keySet().toArray();

        String result[] = new String[keys.length];

        for ( int i = 0; i < keys.length; i++ )
            result[i] = (String) keys[i];

        return result;
    }


    /**
     * Checks that the four characters after the six-letter prefix plugin are ASCII digits. The
     * caller must pass a string at least 10 characters long.
     */
    private static boolean checkPlugin4numbers ( String s  ) {


        for ( int i = 6; i <= 9; i++ ) {

            char c = s.charAt ( i );

            if ( c < '0' || c > '9' )
                return false;
        }

        return true;
    }


    /**
     * Only the field names are checked; the first name starting with KERBEROS_CONFIG_FILE returns
     * true, whatever its value.
     */
    public boolean isKerberosConfiguration() {

        Field definedFields[] = definedClass.getDeclaredFields();

        for ( int i = 0; i < definedFields.length; i++ )
            if ( definedFields[i].getName().startsWith ( "KERBEROS_CONFIG_FILE" ) )
                return true;

        return false;
    }


    /**
     * Each field whose name starts with REQUEST_FILE_CACHE_FILE_ must hold a static String. The
     * values are sorted so the result does not depend on the order of getDeclaredFields.
     */
    public String[] getLargeASCIIrequestExternalFileNames() throws IllegalAccessException {

        Vector result = new Vector();

        Field definedFields[] = definedClass.getDeclaredFields();

        for ( int i = 0; i < definedFields.length; i++ )
            if ( definedFields[i].getName().startsWith ( "REQUEST_FILE_CACHE_FILE_" ) )
                result.addElement ( (String) definedFields[i].get ( null ) );

        String array[] = (String[]) result.toArray ( new String[0] );

        Arrays.sort ( array );

        return array;
    }
}
