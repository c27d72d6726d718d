/*
 * Keeps a lasting map from instance id to cluster name in a text file in the working directory,
 * one "id;name" line per entry. Each method that changes the map runs inside one static lock
 * shared by every instance: it re-reads the whole file into the in-memory HashMap, changes it,
 * then rewrites the whole file. The static lastUpdate holds the file's modification time when it
 * was last read, or the time of the last write. The expiry constructor compares lastUpdate with a
 * maximum age to decide whether to wipe the file. getClusterName answers from the copy loaded at
 * construction or at the last change.
 */
package syteto.webadmininterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class is a map from the EC2 Instance Id to the Cluster Name
 */

public class EC2InstanceIdToClusterNameMap
{
    /**
     * A relative name, so the file is resolved against the process's working directory.
     */
    public static final String EC2_INSTANCE_ID_CLUSTER_MAP_FILENAME = "EC2InstanceIdToClusterNameMap.dat";

    // we use this to synchronize the file access
    private static Integer fileSynchLock = new Integer(0);
    /**
     * Starts at class-load time, so an expiry check made before any read or write measures age
     * from when the class was loaded.
     */
    private static long lastUpdate = System.currentTimeMillis();

    /**
     * Replaced by a new map on every read, not cleared, so each reload holds exactly the file's
     * current lines.
     */
    private HashMap<String, String> instanceIdClusterMap;

    /**
     * Each instance holds its own copy of the file contents. Changes made through another instance
     * are picked up only when this instance next changes the map.
     */
    public EC2InstanceIdToClusterNameMap()
    {
        instanceIdClusterMap = new HashMap<String, String>();

        synchronized (fileSynchLock)
        {
            readFromFile();
        }
    }

    /**
     * With checkExpired false, or when the age is within maxAgeMillis, this behaves like the
     * default constructor. Example: with maxAgeMillis 600000 and lastUpdate 700000 ms ago, the map
     * and file are emptied and lastUpdate is reset to now.
     */
    public EC2InstanceIdToClusterNameMap(boolean checkExpired, long maxAgeMillis)
    {
        boolean expired = false;

        instanceIdClusterMap = new HashMap<String, String>();

        synchronized (fileSynchLock)
        {
            if (checkExpired)
            {
                // Read under the lock because readFromFile and writeToFile both change lastUpdate.
                long age = System.currentTimeMillis() - lastUpdate;

                if (age > maxAgeMillis) expired = true;
            }

            if (expired)
            {
                instanceIdClusterMap = new HashMap<String, String>();
                // Writing the empty map truncates the file to no lines and restarts the age count.
                writeToFile();
            }
            else readFromFile();
        }
    }

    /**
     * The map is re-read first, so entries written through other instances since this one loaded
     * survive the full rewrite. Only the cluster name is trimmed here; the id is trimmed when the
     * file is read back.
     */
    public void addInstanceId(String instanceId, String clusterName)
    {
        synchronized (fileSynchLock)
        {
            readFromFile();

            instanceIdClusterMap.put(instanceId, clusterName.trim());

            writeToFile();
        }
    }

    /**
     * There is no lock and no re-read, so this sees only this instance's last loaded copy; an
     * unknown id gives null.
     */
    public String getClusterName(String instanceId)
    {
        return instanceIdClusterMap.get(instanceId);
    }

    public void removeInstanceId(String instanceId)
    {
        synchronized (fileSynchLock)
        {
            readFromFile();

            instanceIdClusterMap.remove(instanceId);

            writeToFile();
        }
    }

    /**
     * Names are compared after trimming both sides, and the match is exact and case-sensitive.
     * Matching ids are gathered first and removed afterwards.
     */
    public void removeCluster(String clusterName)
    {
        synchronized (fileSynchLock)
        {
            String mappedClusterName;
            int i;
            Vector instancesToRemove = new Vector();
            String[] tmpArray = new String[0];
            String[] instanceIds = null;

            readFromFile();

            instanceIds = instanceIdClusterMap.keySet().toArray(tmpArray);

            for (i = 0; i < instanceIds.length; i++)
            {
                mappedClusterName = instanceIdClusterMap.get(instanceIds[i]);
                if (clusterName.trim().compareTo(mappedClusterName.trim()) == 0) instancesToRemove.addElement(instanceIds[i]);
            }

            for (i = 0; i < instancesToRemove.size(); i++)
            {
                instanceIdClusterMap.remove(instancesToRemove.elementAt(i));
            }

            writeToFile();
        }
    }

    /**
     * Values are replaced during the loop. Putting an existing key leaves the key set unchanged,
     * and the loop walks a copied array of keys anyway.
     */
    public void renameCluster(String oldClusterName, String newClusterName)
    {
        synchronized (fileSynchLock)
        {
            String mappedClusterName;
            int i;
            String[] tmpArray = new String[0];
            String[] instanceIds = null;

            readFromFile();

            instanceIds = instanceIdClusterMap.keySet().toArray(tmpArray);

            for (i = 0; i < instanceIds.length; i++)
            {
                mappedClusterName = instanceIdClusterMap.get(instanceIds[i]);
                if (mappedClusterName.trim().compareTo(oldClusterName.trim()) == 0) instanceIdClusterMap.put(instanceIds[i], newClusterName.trim());
            }

            writeToFile();
        }
    }

    /**
     * The file is not read first, so all entries, including other instances' entries, are
     * discarded.
     */
    public void clearMap()
    {
        synchronized (fileSynchLock)
        {
            instanceIdClusterMap = new HashMap<String, String>();

            writeToFile();
        }
    }

    public int getMapSize()
    {
        synchronized (fileSynchLock)
        {
            return(instanceIdClusterMap.size());
        }
    }

    public static long getLastUpdate()
    {
        synchronized (fileSynchLock)
        {
            return(lastUpdate);
        }
    }

    /**
     * A missing file leaves an empty map and lastUpdate unchanged. Each line is split at its first
     * ';', so "i-1 ; a;b" gives key "i-1" and value "a;b". Lines without ';', or with an empty key
     * or value after trimming, are skipped. On an I/O error the map keeps the lines parsed so far.
     */
    private void readFromFile()
    {
        File file;
        BufferedReader br = null;
        String lineStr = null;
        String key;
        String value;
        int ret;

        instanceIdClusterMap = new HashMap<String, String>();

        file = new File(EC2_INSTANCE_ID_CLUSTER_MAP_FILENAME);
        if (!file.exists()) return;

        // Set before parsing, so it reflects the file even if parsing fails partway.
        lastUpdate = file.lastModified();

        try
        {

            // create a buffered stream reader
            br = new BufferedReader(new FileReader(file));

            // read the first line
            lineStr = br.readLine();

            // loop until the entire file has been read
            while (lineStr != null)
            {
                ret = lineStr.indexOf(";");
                if (ret != -1)
                {
                    key = lineStr.substring(0, ret).trim();
                    value = lineStr.substring(ret+1).trim();
                    if ((key.length() > 0) && (value.length() > 0)) instanceIdClusterMap.put(key, value);
                }

                lineStr = br.readLine();
            }

            // close the file reader
            br.close();
         }
         catch (Exception e)
         {
             // close the stream reader if still open
             if (br != null)
             {
                 try
                 {
                     br.close();
                 }
                 catch (Exception e1)
                 {
                     ;
                 }
             }

             e.printStackTrace();
         }
    }

    private void writeToFile()
    {
        PrintWriter pw = null;
        String[] tmpArray = new String[0];
        String[] keys;
        Object value;
        int i;

        // write the instanceIdClusterMap to the file
        try
        {
            // FileWriter truncates any existing file before the entries are printed.
            pw = new PrintWriter(new FileWriter(EC2_INSTANCE_ID_CLUSTER_MAP_FILENAME));

            keys = instanceIdClusterMap.keySet().toArray(tmpArray);

            for (i = 0; i < keys.length; i++)
            {
                value = instanceIdClusterMap.get(keys[i]);
                pw.println(keys[i] + ";" + value);
            }

            // close the file writer
            pw.close();
        }
        catch (Exception e)
        {
            // close the stream writer if still open
            if (pw != null)
            {
                try
                {
                    pw.close();
                }
                catch (Exception e1)
                {
                    ;
                }
            }

            e.printStackTrace();
        }

        // Set even when the write failed.
        lastUpdate = System.currentTimeMillis();
    }
}
