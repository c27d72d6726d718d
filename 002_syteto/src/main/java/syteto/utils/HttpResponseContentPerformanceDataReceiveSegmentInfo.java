package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One segment of a received response content: when its read started (System.nanoTime), how long the read took, its size,
 * and whether it holds chunk length data instead of content.
 */
public class HttpResponseContentPerformanceDataReceiveSegmentInfo {

    private long absoluteNanoTime = 0;
    private long deltaNanoTime = 0;
    private int segmentSize = 0;
    private boolean chunkIdentifierData = false;


    public HttpResponseContentPerformanceDataReceiveSegmentInfo() {
    }

    public HttpResponseContentPerformanceDataReceiveSegmentInfo(long absoluteNanoTime, long deltaNanoTime, int segmentSize, boolean chunkIdentifierData) {
        this.absoluteNanoTime = absoluteNanoTime;
        this.deltaNanoTime = deltaNanoTime;
        this.segmentSize = segmentSize;
        this.chunkIdentifierData = chunkIdentifierData;
    }

    public long getAbsoluteNanoTime() {
        return absoluteNanoTime;
    }

    public long getDeltaNanoTime() {
        return deltaNanoTime;
    }

    public int getSegmentSize() {
        return segmentSize;
    }

    public boolean isChunkIdentifierData() {
        return chunkIdentifierData;
    }

    void writeObject(DataOutputStream dos) throws IOException {
        dos.writeLong(absoluteNanoTime);
        dos.writeLong(deltaNanoTime);
        dos.writeInt(segmentSize);
        dos.writeBoolean(chunkIdentifierData);
    }

    void readObject(DataInputStream dis) throws IOException {
        absoluteNanoTime = dis.readLong();
        deltaNanoTime = dis.readLong();
        segmentSize = dis.readInt();
        chunkIdentifierData = dis.readBoolean();
    }
}
