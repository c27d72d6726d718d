package syteto.amf;

/**
 * A simple value that AMF requests send, by its key and value: the first request that sends it
 * and the first response that carries the same value (for the var finder, which proposes to
 * extract it from that response and assign it to the requests).
 */
public class AmfVarFinderMapElement {

    private String amfKey;
    private int firstRequestDisplayIndex;
    private long firstRequestDataRecordId;
    private boolean amfRequestBodiesSection;
    private AmfDataInstance amfRequestDataInstance;
    private int firstResponseDisplayIndex = -1;
    private long firstResponseDataRecordId = -1;
    private boolean amfResponseBodiesSection;
    private String amfResponseTreeKey;
    private AmfDataInstance amfResponseDataInstance;

    AmfVarFinderMapElement(String amfKey, int displayIndex, long dataRecordId, boolean bodiesSection, AmfDataInstance requestDataInstance) {
        this.amfKey = amfKey;
        this.firstRequestDisplayIndex = displayIndex;
        this.firstRequestDataRecordId = dataRecordId;
        this.amfRequestBodiesSection = bodiesSection;
        this.amfRequestDataInstance = requestDataInstance;
    }

    void setResponse(int displayIndex, long dataRecordId, boolean bodiesSection, String treeKey, AmfDataInstance responseDataInstance) {
        this.firstResponseDisplayIndex = displayIndex;
        this.firstResponseDataRecordId = dataRecordId;
        this.amfResponseBodiesSection = bodiesSection;
        this.amfResponseTreeKey = treeKey;
        this.amfResponseDataInstance = responseDataInstance;
    }

    public String getAmfKey() {
        return amfKey;
    }

    public int getFirstRequestDisplayIndex() {
        return firstRequestDisplayIndex;
    }

    public long getFirstRequestDataRecordId() {
        return firstRequestDataRecordId;
    }

    public boolean isAmfRequestBodiesSection() {
        return amfRequestBodiesSection;
    }

    public AmfDataInstance getAmfRequestDataInstance() {
        return amfRequestDataInstance;
    }

    /** The display index of the first response that carries the value, or -1 if none does. */
    public int getFirstResponseDisplayIndex() {
        return firstResponseDisplayIndex;
    }

    public long getFirstResponseDataRecordId() {
        return firstResponseDataRecordId;
    }

    public boolean isAmfResponseBodiesSection() {
        return amfResponseBodiesSection;
    }

    public String getAmfResponseTreeKey() {
        return amfResponseTreeKey;
    }

    /** The value in the first response that carries it, or null. */
    public AmfDataInstance getAmfResponseDataInstance() {
        return amfResponseDataInstance;
    }
}
