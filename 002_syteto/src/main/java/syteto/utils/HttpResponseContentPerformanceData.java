/*
 * Records how the body of an HTTP response arrived: a wall-clock and a nanoTime mark before the
 * first byte, a nanoTime mark after it, and one record per received segment holding its time,
 * delta, size and chunk-identifier flag. Callers mark the two start points, then add segments as
 * data comes in, and the aggregate methods sum or count over that segment list. The copy
 * constructor builds fresh segment records, so the copy's list does not share entries with the
 * source. writeObject and readObject move the fields in one fixed order: a version string, the
 * three times, the segment count, then each segment.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpResponseContentPerformanceData {


    /**
     * Milliseconds since the epoch; -1 until markStartTimeBeforeFirstByte runs. It is the only
     * field that correctClusterMemberTime shifts.
     */
    private long absoluteStartTimeBeforeFirstByte = -1;
    /**
     * nanoTime values only mean something as differences taken in the same JVM; -1 means not yet
     * marked.
     */
    private long nanoTimeBeforeFirstByte = -1;
    private long nanoTimeAfterFirstByte = -1;

    private ArrayList<HttpResponseContentPerformanceDataReceiveSegmentInfo> receiveSegmentInfoList = new ArrayList<HttpResponseContentPerformanceDataReceiveSegmentInfo>();


    public HttpResponseContentPerformanceData() {
    }

    public HttpResponseContentPerformanceData(HttpResponseContentPerformanceData otherObject) {
        //create a copy
        this.absoluteStartTimeBeforeFirstByte = otherObject.absoluteStartTimeBeforeFirstByte;
        this.nanoTimeBeforeFirstByte = otherObject.nanoTimeBeforeFirstByte;
        this.nanoTimeAfterFirstByte = otherObject.nanoTimeAfterFirstByte;
        for (Iterator it = otherObject.receiveSegmentInfoList.iterator(); it.hasNext(); ) {
            HttpResponseContentPerformanceDataReceiveSegmentInfo info = (HttpResponseContentPerformanceDataReceiveSegmentInfo) it.next();
            HttpResponseContentPerformanceDataReceiveSegmentInfo copy =
                    new HttpResponseContentPerformanceDataReceiveSegmentInfo(info.getAbsoluteNanoTime(), info.getDeltaNanoTime(), info.getSegmentSize(), info.isChunkIdentifierData());
            this.receiveSegmentInfoList.add(copy);            
        }
    }



    public void markStartTimeBeforeFirstByte() {
        absoluteStartTimeBeforeFirstByte = System.currentTimeMillis();
        // Both clocks are read together, so the millisecond wall-clock time anchors the
        // nanosecond-relative marks.
        nanoTimeBeforeFirstByte = System.nanoTime();
    }


    public void markStartTimeAfterFirstByte() {
        nanoTimeAfterFirstByte = System.nanoTime();
    }


    public void addReceiveSegmentInfo(long segemntAbsoluteTimeNanos, long segmentDeltaTimeNanos, int segmentSize, boolean segmentIsChunkIdentifier) {
        HttpResponseContentPerformanceDataReceiveSegmentInfo segmentInfo = 
                new HttpResponseContentPerformanceDataReceiveSegmentInfo(segemntAbsoluteTimeNanos, segmentDeltaTimeNanos, segmentSize, segmentIsChunkIdentifier);
        receiveSegmentInfoList.add(segmentInfo);
    }



    public long getAbsoluteStartTimeBeforeFirstByte() {
        return absoluteStartTimeBeforeFirstByte;
    }
    public long getNanoTimeBeforeFirstByte() {
        return nanoTimeBeforeFirstByte;
    }
    public long getNanoTimeAfterFirstByte() {
        return nanoTimeAfterFirstByte;
    }

    public ArrayList<HttpResponseContentPerformanceDataReceiveSegmentInfo> getReceiveSegmentInfoList() {
        // Returns the live list, so changes made by the caller alter this object's segment data.
        return receiveSegmentInfoList;
    }
    public HttpResponseContentPerformanceDataReceiveSegmentInfo[] getReceiveSegmentInfoListArray() {
        HttpResponseContentPerformanceDataReceiveSegmentInfo[] array = new HttpResponseContentPerformanceDataReceiveSegmentInfo[receiveSegmentInfoList.size()];
        return receiveSegmentInfoList.toArray(array);
    }

    public int getTotalNumberOfSegements() {
        return receiveSegmentInfoList.size();
    }

    /**
     * Sums segment sizes in an int; segments of 1000 and 500 bytes give 1500, and an empty list
     * gives 0.
     */
    public int getTotalSegentSize() {
        int total = 0;
        for (Iterator it = receiveSegmentInfoList.iterator(); it.hasNext(); ) {
            HttpResponseContentPerformanceDataReceiveSegmentInfo info = (HttpResponseContentPerformanceDataReceiveSegmentInfo) it.next();
            total += info.getSegmentSize();
        }
        return total;
    }

    /**
     * Stops at the first flagged segment; an empty list gives false.
     */
    public boolean hasChunkIdentifierSegements() {
        boolean hasChunkIdentifier = false;
        for (Iterator it = receiveSegmentInfoList.iterator(); it.hasNext(); ) {
            HttpResponseContentPerformanceDataReceiveSegmentInfo info = (HttpResponseContentPerformanceDataReceiveSegmentInfo) it.next();
            if (info.isChunkIdentifierData()) {
                hasChunkIdentifier = true;
                break;
            }
        }
        return hasChunkIdentifier;
    }

    public int getNumberOfChunkIdentifierSegements() {
        int counter = 0;
        for (Iterator it = receiveSegmentInfoList.iterator(); it.hasNext(); ) {
            HttpResponseContentPerformanceDataReceiveSegmentInfo info = (HttpResponseContentPerformanceDataReceiveSegmentInfo) it.next();
            if (info.isChunkIdentifierData()) {
                counter++;
            }
        }
        return counter;
    }


    /**
     * Shifts only the wall-clock start time; the nanoTime marks and segment times stay unchanged.
     * A correction of -250 turns 1000 into 750.
     */
    public void correctClusterMemberTime(long correctionInMillis) {
        this.absoluteStartTimeBeforeFirstByte += correctionInMillis;
    }




//- File Format ------------------------------------------------------------

    void writeObject(DataOutputStream dos) throws IOException {
        // The version tag is written first and readObject reads and discards it, so both methods
        // must keep the same field order.
        syteto.proxysniffer.ObjectTransfer.writeObjectString(dos, "V4.6-Z");

        dos.writeLong(absoluteStartTimeBeforeFirstByte);
        dos.writeLong(nanoTimeBeforeFirstByte);
        dos.writeLong(nanoTimeAfterFirstByte);

        // The count comes before the segments so readObject knows how many segment records to read
        // back.
        dos.writeInt(receiveSegmentInfoList.size());
        for (Iterator it = receiveSegmentInfoList.iterator(); it.hasNext(); ) {
            HttpResponseContentPerformanceDataReceiveSegmentInfo info = (HttpResponseContentPerformanceDataReceiveSegmentInfo) it.next();
            info.writeObject(dos);
        }

    }



    void readObject(DataInputStream dis) throws IOException {
        //format version, not evaluated
        syteto.proxysniffer.ObjectTransfer.readObjectString(dis);

        absoluteStartTimeBeforeFirstByte = dis.readLong();
        nanoTimeBeforeFirstByte = dis.readLong();
        nanoTimeAfterFirstByte = dis.readLong();

        int numberOfReceiveSegments = dis.readInt();
        // A negative count is rejected before any segment is read; a count of zero yields an empty
        // list.
        if (numberOfReceiveSegments < 0) {
            throw new IOException("invalid number of receive segments: " + numberOfReceiveSegments);
        }
        // Replaces the list instead of appending to it, so any segments already held by this
        // object are dropped.
        receiveSegmentInfoList = new ArrayList<HttpResponseContentPerformanceDataReceiveSegmentInfo>();
        for (int i = 0; i < numberOfReceiveSegments; i++) {
            HttpResponseContentPerformanceDataReceiveSegmentInfo info = new HttpResponseContentPerformanceDataReceiveSegmentInfo();
            info.readObject(dis);
            receiveSegmentInfoList.add(info);
        }

    }


}
