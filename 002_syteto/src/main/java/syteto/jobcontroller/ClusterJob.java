/*
 * Holds one load-test submission for a cluster, either a single compiled class or a zipped
 * program, and turns it into a job directory on disk or into a binary stream.
 * writeJobRequestToDisk creates job_<id> under the working directory and writes a job_<id>.in file
 * of name=value lines. It then either stores the class bytes or unpacks the ZIP and writes a
 * job_<id>.ziplist listing. Every target path is checked to lie inside the job directory before
 * anything is written to it. writeObject and readObject carry the same fields in the same order
 * for stream transfer.
 */
package syteto.jobcontroller;

import syteto.proxysniffer.ObjectTransfer;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ClusterJob
    {
    private int jobId = -1;
    private String loadedFromLocalPath = null;
    private String loadTestFilename = null;
    private String loadTestArgs = null;
    private byte[] loadTestClass = null;
    private PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProgram = null;
    /**
     * Defaults to an empty string, so a null cluster name passed to a constructor still yields a
     * usable value.
     */
    private String clusterName = "";
    /**
     * Set only by writeJobRequestToDisk; neither writeObject nor readObject carries it.
     */
    private String loadedFromIP = null;
    
    public ClusterJob()
        {
        }

    public ClusterJob( int jobId )
        {
        this.jobId = jobId;
        }

    /**
     * The path, file name and arguments must be non-null because new String copies them; a null
     * cluster name keeps the default empty string.
     */
    public ClusterJob( String loadedFromLocalPath, String loadTestFilename, String loadTestArgs, byte[] loadTestClass, String clusterName )
        {
        this.loadedFromLocalPath = new String( loadedFromLocalPath );
        this.loadTestFilename = new String( loadTestFilename );
        this.loadTestArgs = new String( loadTestArgs );
        this.loadTestClass = loadTestClass;
        if ( clusterName != null ) { this.clusterName = new String( clusterName ); }
        }    

    public ClusterJob( String loadedFromLocalPath, PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProgram, String loadTestArgs, String clusterName )
        {
        this.loadedFromLocalPath = new String( loadedFromLocalPath );
        String fileName = zippedProgram.getClassName(); 
        // Strip the ".class" extension
        this.loadTestFilename = fileName.substring( 0, fileName.length() - 6 );
        this.loadTestArgs = new String( loadTestArgs );
        this.loadTestClass = zippedProgram.getClassData();
        this.zippedProgram = zippedProgram;
        if ( clusterName != null ) { this.clusterName = new String( clusterName ); }
        }    

    public void setJobId( int jobId )
        {
        this.jobId = jobId;
        }

    public int getJobId()
        {
        return jobId;
        }

    // Our load test tool accepts an argument "-u <nbr of concurrent users>"
    // This is a very usefull information when creating statistics,
    // notifications etc. 
    public int parseConcurrentUsers()
        {
        int rc = -1;
        // Scans space-separated tokens for an exact, case-sensitive -u and returns the following
        // token as a number, e.g. '-d 600 -u 50' gives 50; a trailing -u or no -u gives -1, and a
        // non-numeric value throws NumberFormatException.
        StringTokenizer stringTokenizer = new StringTokenizer( loadTestArgs, " " );
        while ( stringTokenizer.hasMoreTokens() )
            {
            String token = stringTokenizer.nextToken();
            if ( token.compareTo( "-u" ) == 0 && stringTokenizer.hasMoreTokens() )
                {
                return Integer.valueOf( stringTokenizer.nextToken() ).intValue();
                }
            }
        return rc;        
        }

    public String getClusterName()
        {
        return clusterName;
        }

    public void writeJobRequestToDisk( String loadedFromIP ) throws IOException
        {
        BufferedWriter out = null;
        String entry;
        BufferedOutputStream binaryOut = null;
        ZipInputStream inFile = null;
        BufferedWriter outZipListFile = null;
        String extraClassPath = "";
        this.loadedFromIP = new String( loadedFromIP );
        // The job directory is job_<id> under the working directory, and the request file inside
        // it is job_<id>.in.
        String dirName = JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" + jobId;
        String cl_IN = dirName + JobController.FILE_SEPARATOR + "job_" + jobId  + ".in"; 
        File workingDirectory = new File( dirName );
        // If the directory already exists, mkdir returns false and the existing directory is
        // reused.
        workingDirectory.mkdir();
        try
            {
        out = new BufferedWriter( new FileWriter( cl_IN ));
        // Each setting is written as one name=value pair per line, with a CRLF ending.
        out.write( "loadedFromIP=" + loadedFromIP + "\r\n" );
        out.write( "loadedFromLocalPath=" + loadedFromLocalPath + "\r\n" );
        out.write( "clusterName=" + clusterName + "\r\n" ); 
        out.write( "loadTestFilename=" + loadTestFilename + "\r\n" );
        out.write( "loadTestArgs=" + loadTestArgs + "\r\n" );
        // Is this a ZIP file ?
        if ( zippedProgram == null )
            {
            out.write( "isZipped=false\r\n" );
            String outFileName = dirName + JobController.FILE_SEPARATOR + loadTestFilename;
            // A name that already ends in .class is used as is; otherwise the suffix is appended.
            if ( outFileName.endsWith( ".class" ) == false ) { outFileName += ".class"; }
            // The target must resolve inside the job directory, so a file name whose .. segments
            // lead elsewhere is refused with an IOException before any bytes are written.
            if ( isInsideDirectory( workingDirectory, new File( outFileName ) ) == false )
                {
                throw new IOException( "Load test file '" + loadTestFilename + "' is outside of the job directory" );
                }
            binaryOut = new BufferedOutputStream( new FileOutputStream( outFileName ));
            binaryOut.write( loadTestClass );
            binaryOut.close();
            }
        else
            {
            out.write( "isZipped=true\r\n" );
            // Unpack the ZIP file
            Vector nameVector = new Vector();
            int length;
            byte[] buffer = new byte[0x8000]; // 32K
            inFile = new ZipInputStream( new ByteArrayInputStream( zippedProgram.getFileData() ) );
            ZipEntry zipEntry = inFile.getNextEntry();
            while ( zipEntry != null )
                {
                String outFileName = dirName + JobController.FILE_SEPARATOR + zipEntry.getName();
                // Each entry is checked the same way; the streams are closed before throwing, and
                // the finally block closes them again quietly.
                if ( isInsideDirectory( workingDirectory, new File( outFileName ) ) == false )
                    {
                    inFile.close();
                    out.close();
                    throw new IOException( "ZIP entry '" + zipEntry.getName() + "' is outside of the job directory" );
                    }
                // Check the extension
                if ( outFileName.endsWith( ".jar" ))
                    {
                    extraClassPath += WebAdminJavaSetup.getClasspathDelimiter() + zipEntry.getName();
                    }
                if ( zipEntry.isDirectory() )
                    {
                    new File( outFileName ).mkdirs();
                    }
                else
                    {
                    // Parent directories are created because a ZIP may list a file without a
                    // separate entry for its directory.
                    new File( outFileName ).getParentFile().mkdirs();
                    nameVector.addElement( zipEntry.getName() );
                binaryOut = new BufferedOutputStream( new FileOutputStream( outFileName ));
                // Copies the entry in 32K chunks until read returns -1 at the end of the entry.
                length = inFile.read( buffer, 0, buffer.length );
                while ( length != -1 )
                    {
                    binaryOut.write( buffer, 0, length );
                    length = inFile.read( buffer, 0, buffer.length );
                    }
                binaryOut.close();
                    }
                inFile.closeEntry();
                zipEntry = inFile.getNextEntry();
                }
            inFile.close();
            // Write the Zip listing
            String outFileName = dirName + JobController.FILE_SEPARATOR + "job_" + jobId + ".ziplist";
            outZipListFile = new BufferedWriter( new FileWriter( outFileName ) );    
            for ( int ii = 0; ii < nameVector.size(); ii++ )
                {
                entry = (String) nameVector.elementAt( ii );
                outZipListFile.write( entry + "\r\n" );
                }
                outZipListFile.close();
            }
        // Written last because the classpath is known only after every ZIP entry has been seen; it
        // stays empty for an unzipped class.
        out.write( "extraClasspath=" + extraClassPath + "\r\n" );
        out.close();
            }
        finally
            {
            // Closes whatever is still open after a failure; streams already closed above are
            // closed again, and any IOException is ignored.
            closeQuietly( binaryOut );
            closeQuietly( inFile );
            closeQuietly( outZipListFile );
            closeQuietly( out );
            }
        }

    private static void closeQuietly( Closeable stream )
        {
        if ( stream == null ) { return; }
        try { stream.close(); } catch ( IOException e ) { }
        }

    /**
     * Compares canonical paths, which resolve .. segments. The separator is appended so that job_1
     * does not match a path inside job_10: /w/job_10/x does not start with /w/job_1/.
     */
    private static boolean isInsideDirectory( File directory, File file ) throws IOException
        {
        String base = directory.getCanonicalPath();
        if ( base.endsWith( File.separator ) == false ) { base += File.separator; }
        return file.getCanonicalPath().startsWith( base );
        }

    /**
     * The field order here must match readObject; a boolean flag tells whether the zipped program
     * follows.
     */
    public void writeObject( DataOutputStream out ) throws IOException
        {
        out.writeInt( jobId );
        ObjectTransfer.writeObjectString( out, loadedFromLocalPath );
        ObjectTransfer.writeObjectString( out, clusterName );
        ObjectTransfer.writeObjectString( out, loadTestFilename );
        ObjectTransfer.writeObjectString( out, loadTestArgs );
        ObjectTransfer.writeObjectByteArray( out, loadTestClass );
        out.writeBoolean( ( zippedProgram != null ));
        if ( zippedProgram != null )
            {
            zippedProgram.writeObject( out );
            }
        }

    /**
     * Reads the fields in writeObject's order; when the flag is false, zippedProgram keeps its
     * current value, which is null on a fresh object.
     */
    public void readObject( DataInputStream in ) throws IOException
        {
        jobId = in.readInt();
        loadedFromLocalPath = ObjectTransfer.readObjectString( in );
        clusterName = ObjectTransfer.readObjectString( in );
        loadTestFilename = ObjectTransfer.readObjectString( in );
        loadTestArgs = ObjectTransfer.readObjectString( in );;
        loadTestClass = ObjectTransfer.readObjectByteArray( in );
        if ( in.readBoolean() == true )
            {
            zippedProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram();
            zippedProgram.readObject( in );
            }
        }


    }
