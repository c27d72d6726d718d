/*
 * Reads a job's .in file into parallel name and value lists and gives access to known keys such as
 * the load test file name, its arguments and the schedule time. The static schedule methods work
 * directly on files. addScheduleTime first calls removeScheduleTime, which rewrites the .in file
 * without scheduleTime lines through a temp file and deletes the schedule data file.
 * addScheduleTime then writes the new schedule data and appends one scheduleTime line. Planned
 * duration, loops and users are parsed from the argument string on each call, and writeObject and
 * readObject transfer both lists as string vectors.
 */
package syteto.jobcontroller;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClusterJobInputFile
    {
    /**
     * nameVector and valueVector always have the same length; entry ii of each forms one pair,
     * kept in file order with repeated names allowed.
     */
    private Vector nameVector = new Vector();
    private Vector valueVector = new Vector();

    public ClusterJobInputFile()
        {
        }

    public ClusterJobInputFile( int jobId ) throws IOException
        {
        String inputLine;
        int index;
        BufferedReader inFile = new BufferedReader( new FileReader( JobControllerClientThread.getJobInputFileName( jobId ) ) );
        inputLine = inFile.readLine();
        while ( inputLine != null )
            {
            // Lines are trimmed, and blank lines are skipped.
            inputLine = inputLine.trim();
            if ( inputLine.length() == 0 ) 
                {
                inputLine = inFile.readLine();
                continue; 
                }
            index = inputLine.indexOf( "=" );
            // An index below 1 covers both a line with no '=' and a line starting with '=', so
            // '=x' is stored as name '=x' with an empty value.
            if ( index < 1 ) 
                {
                // No value
                nameVector.addElement( inputLine );
                valueVector.addElement( "" );
                inputLine = inFile.readLine();
                continue; 
                }
            // Only the first '=' splits the line, so 'a=b=c' gives name 'a' and value 'b=c', while
            // 'a=' keeps the empty value.
            String name = inputLine.substring( 0, index );
            String value = "";
            if ( index < inputLine.length() - 1 ) 
                {
                 value = inputLine.substring( index + 1 );
                }
            nameVector.addElement( name );
            valueVector.addElement( value );
            inputLine = inFile.readLine();
            }
        inFile.close();
        }

    /**
     * Appends the schedule time and stores a binary file containing the
     * schedule data.
     */
    public static void addScheduleTime( int jobId, long scheduleTime, byte[] scheduleData ) throws IOException
        {
        String jobInFileName = JobControllerClientThread.getJobInputFileName(jobId);
        // The earlier schedule is removed before writing because removeScheduleTime also deletes
        // the schedule data file; calling it after the write would delete the new data.
        String scheduleDataFileName = JobControllerClientThread.getJobScheduleDataFileName(jobId);
        // First Try to remove any scheduleTime from an earlier entry
        removeScheduleTime(jobId);
        // Now add the schedule data
        BufferedOutputStream schedOut = new BufferedOutputStream(new FileOutputStream(scheduleDataFileName));
        schedOut.write(scheduleData);
        schedOut.close();
        // Then append the schedule time
        BufferedWriter inFile = new BufferedWriter(new FileWriter(jobInFileName, true));
        // The file is opened in append mode, so the single scheduleTime line ends up after all
        // other settings.
        inFile.write("scheduleTime=" + scheduleTime + "\r\n");
        inFile.close();
        }

    /**
     * Returns a byte array with the schedule data, null if no schedule data is
     * found. The data is stored in a binary file next to the .in file.
     */
    public static byte[] readScheduleDataFile(int jobId)
        {
        String scheduleDataFileName = JobControllerClientThread.getJobScheduleDataFileName(jobId);
        File file = new File(scheduleDataFileName);
        if (!file.exists())
            {
            return null;
            }
        BufferedInputStream schedIn = null;
        // The buffer is sized from the file length cast to int and filled by a single read call.
        byte[] data = new byte[(int) file.length()];
        try
            {
            schedIn = new BufferedInputStream(new FileInputStream(file));
            schedIn.read(data, 0, data.length);
            schedIn.close();
            }
        catch (IOException e)
            {
            // An IOException closes the stream and yields null, the same result as a missing file.
            if (schedIn != null)
                {
                try
                    {
                    schedIn.close();
                    }
                catch (Exception e2)
                    {
                    }
                }
            return null;
            }
        return data;
        }

    /**
     * Writes the original input file minus any lines with scheduleTime=
     */
    public static void removeScheduleTime(int jobId) throws IOException
        {
        String jobInFileName = JobControllerClientThread.getJobInputFileName(jobId);
        String jobInTempFileName = JobControllerClientThread.getJobInputTempFileName(jobId);
        String scheduleDataFileName = JobControllerClientThread.getJobScheduleDataFileName(jobId);
        BufferedReader inFile = null;
        BufferedWriter outFile = null;
        try
            {
            // Lines are matched after trimming, so an indented scheduleTime= line is dropped too;
            // every other line keeps its original text.
            boolean scheduleTimeFound = false;
            Vector inputVector = new Vector();
            inFile = new BufferedReader(new FileReader(jobInFileName));
            String inputLine = inFile.readLine();
            while (inputLine != null)
                {
                if (inputLine.trim().startsWith("scheduleTime="))
                    {
                    scheduleTimeFound = true;
                    }
                else
                    {
                    inputVector.addElement(inputLine);
                    }
                inputLine = inFile.readLine();
                }
            inFile.close();
            // Write the temporary file if required
            if (scheduleTimeFound)
                {
                // The .in file is rewritten only when a scheduleTime line was found. The kept
                // lines go to the temp file, the original is deleted and the temp file is renamed
                // into its place, with an IOException if either step fails.
                outFile = new BufferedWriter(new FileWriter(jobInTempFileName));
                for (int ii = 0; ii < inputVector.size(); ii++)
                    {
                    outFile.write((String) inputVector.elementAt(ii) + "\r\n");
                    }
                outFile.close();
                // Now rename the files
                File inFile1 = new File(jobInFileName);
                if (!inFile1.delete())
                    {
                    throw new IOException("removeScheduleTime: Unable to delete file '" + jobInFileName + "'");
                    }
                File inFile2 = new File(jobInTempFileName);
                if (!inFile2.renameTo(inFile1))
                    {
                    throw new IOException("removeScheduleTime: Unable to rename file '" + jobInTempFileName + "' to '" + jobInFileName + "'");
                    }
                }
            // Delete the schedule data file after the schedule time has been removed
            File file = new File(scheduleDataFileName);
            // The schedule data file is deleted even when no scheduleTime line was found.
            if (file.exists())
                {
                boolean rc = file.delete();
                if (!rc)
                    {
                    throw new IOException("removeScheduleTime: Unable to delete file '" + scheduleDataFileName + "'");
                    }
                }
            }
        catch (IOException e)
            {
            // On failure both files are closed quietly, the trace is printed and the same
            // exception is rethrown to the caller.
            if (inFile != null)
                {
                try
                    {
                    inFile.close();
                    }
                catch (Exception e2)
                    {
                    }
                }
            if (outFile != null)
                {
                try
                    {
                    outFile.close();
                    }
                catch (Exception e2)
                    {
                    }
                }
            e.printStackTrace();
            throw e;
            }
        }

    
    public String getLoadedFromIP()
        {
        // Each getter returns the first value stored under its key, or null if the key is absent.
        return getItemValue( "loadedFromIP" );
        }

    public String getClusterName()
        {
        return getItemValue( "clusterName" );
        }

    public String getLoadTestFilename()
        {
        return getItemValue( "loadTestFilename" );
        }    

    public String getLoadTestArgs()
        {
        return getItemValue( "loadTestArgs" );
        }    

    public int getPlannedTestDuration()
        {
        String arg;
        // The flag is matched case-insensitively and the next token is parsed as an int, e.g. '-u
        // 20 -d 300' gives 300. A missing flag, or a flag as the last token, gives -1, and a
        // non-numeric value throws NumberFormatException; with no loadTestArgs entry the tokenizer
        // receives null and throws.
        StringTokenizer stringTokenizer = new StringTokenizer( getLoadTestArgs(), " " );
        while ( stringTokenizer.hasMoreTokens() )
            {
            arg = stringTokenizer.nextToken();
            if ( arg.equalsIgnoreCase( "-d" ) && stringTokenizer.hasMoreTokens() )
                {
                return ( Integer.valueOf( stringTokenizer.nextToken() ).intValue() );
                }    
            }
        return -1;
        }

    public int getPlannedLoops()
        {
        String arg;
        // Same scan as above, for -maxloops.
        StringTokenizer stringTokenizer = new StringTokenizer( getLoadTestArgs() , " " );
        while ( stringTokenizer.hasMoreTokens() )
            {
            arg = stringTokenizer.nextToken();
            if ( arg.equalsIgnoreCase( "-maxloops" ) && stringTokenizer.hasMoreTokens() )
                {
                return ( Integer.valueOf( stringTokenizer.nextToken() ).intValue() );
                }    
            }
        return -1;
        }

    public int getPlannedParallelUsers()
        {
        String arg;
        // Same scan for -u; unlike ClusterJob.parseConcurrentUsers, it also accepts -U.
        StringTokenizer stringTokenizer = new StringTokenizer( getLoadTestArgs() , " " );
        while ( stringTokenizer.hasMoreTokens() )
            {
            arg = stringTokenizer.nextToken();
            if ( arg.equalsIgnoreCase( "-u" ) && stringTokenizer.hasMoreTokens() )
                {
                return ( Integer.valueOf( stringTokenizer.nextToken() ).intValue() );
                }    
            }
        return -1;
        }

    public boolean isZipped()
        {
        // Any letter case of 'true' counts; the isZipped key must be present, since a null value
        // would throw here.
        return ( getItemValue( "isZipped" ).equalsIgnoreCase( "true" ));
        }    

    /**
     * @return The schedule time, or -1 if none is found
     */
    public long getScheduleTime()
        {
        // Returns -1 both when the key is absent and when its value is not a valid long.
        String item = getItemValue( "scheduleTime" );
        if ( item == null ) { return -1; }
        try
            {
            return Long.valueOf( item ).longValue();
            }
        catch ( Exception e )
            {
            }    
        return -1;
        }    
    
    
    public String getItemValue( String name )
        {
        String rc = null;
        // Linear search with an exact, case-sensitive comparison; when a name repeats, the first
        // entry wins.
        for ( int ii = 0; ii < nameVector.size(); ii++ )
            {
            if ( ((String) nameVector.elementAt( ii )).compareTo( name ) == 0 )
                {
                rc = ( (String) valueVector.elementAt( ii ));
                break;
                }
            }
        return rc;
        }

    public String[] getParamNames()
        {
        // Both array methods copy in file order, so index ii of the name array matches index ii of
        // the value array.
        String[] nameArray = new String[ nameVector.size() ];
        for ( int ii = 0; ii < nameVector.size(); ii++ )
            {
            nameArray[ii] = (String) nameVector.elementAt( ii );
            }
        return nameArray;
        }    

    public String[] getParamValues()
        {
        String[] valueArray = new String[ valueVector.size() ];
        for ( int ii = 0; ii < valueVector.size(); ii++ )
            {
            valueArray[ii] = (String) valueVector.elementAt( ii );
            }
        return valueArray;
        }    

    public void writeObject( DataOutputStream out ) throws IOException
        {
        ObjectTransfer.writeObjectStringVector( out, nameVector );
        ObjectTransfer.writeObjectStringVector( out, valueVector );
        }

    public void readObject( DataInputStream in ) throws IOException
        {
        // Replaces both lists with the transferred ones, read in the order writeObject wrote them.
        nameVector = ObjectTransfer.readObjectStringVector( in );
        valueVector = ObjectTransfer.readObjectStringVector( in );
        }    


    }
