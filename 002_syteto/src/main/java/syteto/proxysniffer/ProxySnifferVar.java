package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A var of the recorded session, which becomes a String variable of the generated load test
 * program. Scope: 0 = per inner loop, 1 = per loop, 2 = per user, 3 = global. The var holds its
 * initial value, its extractors (where its value comes from) and its assigners (where its value
 * goes in later requests). Extract error handling action: 1 = abort the loop (default),
 * 2 = set the failover text and continue.
 */
public class ProxySnifferVar {

    private int scope;
    private String name;
    private int initialValueType = 0;           // 0 = none, see initialValueTypeToString
    private String initialValueText = null;
    private long randomNumberStartRange = 0;
    private long randomNumberEndRange = 0;
    private boolean randomNumberFillLeadingZeros = false;
    private String dateAndTimeFormat = null;
    private int dateAndTimeDayOffset = 0;
    private String dateAndTimeTimeZone = null;
    private int extractVarErrorHandlingAction = 1;
    private String extractVarErrorHandlingFailoverText = "";
    private Vector varExtractors = new Vector();   // ProxySnifferVarExtractorDataInstance
    private Vector varAssigners = new Vector();    // ProxySnifferVarAssignerDataInstance

    public ProxySnifferVar(int scope, String name) {
        this.scope = scope;
        this.name = name;
    }

    ProxySnifferVar() {
    }

    public String getName() {
        return name;
    }

    public int getScope() {
        return scope;
    }

    public static String scopeToString(int scope) {
        switch (scope) {
            case 0: return "inner loop";
            case 1: return "loop";
            case 2: return "user";
            case 3: return "global";
            default: return "unknown";
        }
    }

    public static String initialValueTypeToString(int initialValueType) {
        switch (initialValueType) {
            case 0: return "No Initial Value";
            case 1: return "Fixed Text";
            case 2: return "User Number";
            case 3: return "Loop Number";
            case 4: return "Inner Loop Number";
            case 5: return "Current Time in Milliseconds";
            case 6: return "Local Host Name";
            case 7: return "Local IP Address";
            case 8: return "Date and Time";
            case 9: return "Random Number";
            default: return "Unknown";
        }
    }

    public int getInitialValueType() {
        return initialValueType;
    }

    public String getInitialValueText() {
        return initialValueText;
    }

    public long getRandomNumberStartRange() {
        return randomNumberStartRange;
    }

    public long getRandomNumberEndRange() {
        return randomNumberEndRange;
    }

    public boolean getRandomNumberFillLeadingZeros() {
        return randomNumberFillLeadingZeros;
    }

    public String getDateAndTimeFormat() {
        return dateAndTimeFormat;
    }

    public int getDateAndTimeDayOffset() {
        return dateAndTimeDayOffset;
    }

    public String getDateAndTimeTimeZone() {
        return dateAndTimeTimeZone;
    }

    /** The initial value type (see initialValueTypeToString) and the text of a fixed text (type 1). */
    public void setInitialValue(int initialValueType, String initialValueText) {
        this.initialValueType = initialValueType;
        this.initialValueText = initialValueText;
    }

    /** The format, day offset and time zone of a date and time initial value (type 8). */
    public void setDateAndTime(String dateAndTimeFormat, int dateAndTimeDayOffset, String dateAndTimeTimeZone) {
        this.dateAndTimeFormat = dateAndTimeFormat;
        this.dateAndTimeDayOffset = dateAndTimeDayOffset;
        this.dateAndTimeTimeZone = dateAndTimeTimeZone;
    }

    public int getExtractVarErrorHandlingAction() {
        return extractVarErrorHandlingAction;
    }

    public void setExtractVarErrorHandlingAction(int extractVarErrorHandlingAction) {
        this.extractVarErrorHandlingAction = extractVarErrorHandlingAction;
    }

    public String getExtractVarErrorHandlingFailoverText() {
        return extractVarErrorHandlingFailoverText;
    }

    public void setExtractVarErrorHandlingFailoverText(String extractVarErrorHandlingFailoverText) {
        this.extractVarErrorHandlingFailoverText = extractVarErrorHandlingFailoverText;
    }

    /** Adds the extractor and returns it. */
    public ProxySnifferVarExtractorDataInstance addVarExtractor(ProxySnifferVarExtractorDataInstance extractor) {
        varExtractors.addElement(extractor);
        return extractor;
    }

    /** Adds the assigner and returns it. */
    public ProxySnifferVarAssignerDataInstance addVarAssigner(ProxySnifferVarAssignerDataInstance assigner) {
        varAssigners.addElement(assigner);
        return assigner;
    }

    public ProxySnifferVarExtractorDataInstance[] getVarExtractors() {
        ProxySnifferVarExtractorDataInstance[] result = new ProxySnifferVarExtractorDataInstance[varExtractors.size()];
        varExtractors.copyInto(result);
        return result;
    }

    /** The extractors of the given extractor type, in the order they were added. */
    public ProxySnifferVarExtractorDataInstance[] getVarExtractors(int extractorType) {
        Vector v = new Vector();
        for (int i = 0; i < varExtractors.size(); i++) {
            ProxySnifferVarExtractorDataInstance e = (ProxySnifferVarExtractorDataInstance) varExtractors.elementAt(i);
            if (e.getExtractorType() == extractorType) {
                v.addElement(e);
            }
        }
        ProxySnifferVarExtractorDataInstance[] result = new ProxySnifferVarExtractorDataInstance[v.size()];
        v.copyInto(result);
        return result;
    }

    public ProxySnifferVarAssignerDataInstance[] getVarAssigners() {
        ProxySnifferVarAssignerDataInstance[] result = new ProxySnifferVarAssignerDataInstance[varAssigners.size()];
        varAssigners.copyInto(result);
        return result;
    }

    void removeVarExtractor(ProxySnifferVarExtractorDataInstance extractor) {
        varExtractors.removeElement(extractor);
    }

    void removeVarAssigner(ProxySnifferVarAssignerDataInstance assigner) {
        varAssigners.removeElement(assigner);
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        ostream.writeInt(scope);
        ObjectTransfer.writeObjectString(ostream, name);
        ostream.writeInt(initialValueType);
        ObjectTransfer.writeObjectString(ostream, initialValueText);
        ostream.writeLong(randomNumberStartRange);
        ostream.writeLong(randomNumberEndRange);
        ostream.writeBoolean(randomNumberFillLeadingZeros);
        ObjectTransfer.writeObjectString(ostream, dateAndTimeFormat);
        ostream.writeInt(dateAndTimeDayOffset);
        ObjectTransfer.writeObjectString(ostream, dateAndTimeTimeZone);
        ostream.writeInt(extractVarErrorHandlingAction);
        ObjectTransfer.writeObjectString(ostream, extractVarErrorHandlingFailoverText);
        ostream.writeInt(varExtractors.size());
        for (int i = 0; i < varExtractors.size(); i++) {
            ProxySnifferVarExtractorDataInstance e = (ProxySnifferVarExtractorDataInstance) varExtractors.elementAt(i);
            ostream.writeInt(e.getExtractorType());
            e.writeObject(ostream);
        }
        ostream.writeInt(varAssigners.size());
        for (int i = 0; i < varAssigners.size(); i++) {
            ProxySnifferVarAssignerDataInstance a = (ProxySnifferVarAssignerDataInstance) varAssigners.elementAt(i);
            ostream.writeInt(a.getAssignerType());
            a.writeObject(ostream);
        }
    }

    public void readObject(DataInputStream istream) throws IOException {
        scope = istream.readInt();
        name = ObjectTransfer.readObjectString(istream);
        initialValueType = istream.readInt();
        initialValueText = ObjectTransfer.readObjectString(istream);
        randomNumberStartRange = istream.readLong();
        randomNumberEndRange = istream.readLong();
        randomNumberFillLeadingZeros = istream.readBoolean();
        dateAndTimeFormat = ObjectTransfer.readObjectString(istream);
        dateAndTimeDayOffset = istream.readInt();
        dateAndTimeTimeZone = ObjectTransfer.readObjectString(istream);
        extractVarErrorHandlingAction = istream.readInt();
        extractVarErrorHandlingFailoverText = ObjectTransfer.readObjectString(istream);
        varExtractors = new Vector();
        int n = istream.readInt();
        for (int i = 0; i < n; i++) {
            ProxySnifferVarExtractorDataInstance e = newExtractor(istream.readInt());
            e.readObject(istream);
            varExtractors.addElement(e);
        }
        varAssigners = new Vector();
        n = istream.readInt();
        for (int i = 0; i < n; i++) {
            ProxySnifferVarAssignerDataInstance a = newAssigner(istream.readInt());
            a.readObject(istream);
            varAssigners.addElement(a);
        }
    }

    private static ProxySnifferVarExtractorDataInstance newExtractor(int extractorType) throws IOException {
        switch (extractorType) {
            case 1:  return new ProxySnifferVarExtractorUrlRedirection();
            case 10: return new ProxySnifferVarExtractorFormAction();
            case 11: return new ProxySnifferVarExtractorFormTarget();
            case 12: return new ProxySnifferVarExtractorFormItem();
            case 20: return new ProxySnifferVarExtractorUniqueHyperlink();
            case 21: return new ProxySnifferVarExtractorTextLinePattern();
            case 22: return new ProxySnifferVarExtractorRedirectionPattern();
            case 23: return new ProxySnifferVarExtractorXml();
            case 24: return new ProxySnifferVarExtractorRedirectionHostOrFilePath();
            case 25: return new ProxySnifferVarExtractorResponseHeader();
            case 26: return new ProxySnifferVarExtractorHttpStatusCode();
            case 27: return new ProxySnifferVarExtractorResponseContent();
            case 30: return new ProxySnifferVarExtractorInputFile();
            case 40: return new ProxySnifferVarExtractorUserInputField();
            case 50: return new ProxySnifferVarExtractorJsessionId();
            case 60: return new ProxySnifferVarExtractorAmfDataByTreeKey();
            case 70: return new ProxySnifferVarExtractorLoadtestPlugin();
            default: throw new IOException("unknown var extractor type " + extractorType);
        }
    }

    private static ProxySnifferVarAssignerDataInstance newAssigner(int assignerType) throws IOException {
        switch (assignerType) {
            case 1:
            case 2:
            case 3:  return new ProxySnifferVarAssignerRequestTarget(assignerType);
            case 11: return new ProxySnifferVarAssignerRequestContentTextLinePattern();
            case 12: return new ProxySnifferVarAssignerRequestMultipartItem();
            case 13: return new ProxySnifferVarAssignerRequestContentTextPattern();
            case 14: return new ProxySnifferVarAssignerRequestFileTextPattern();
            case 15: return new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec();
            case 16: return new ProxySnifferVarAssignerRequestHeader();
            case 17: return new ProxySnifferVarAssignerRequestHeaderTextPattern();
            case 18: return new ProxySnifferVarAssignerRequestXml();
            case 20: return new ProxySnifferVarAssignerRequestUriEncDec();
            case 21: return new ProxySnifferVarAssignerRequestContentItemEncDec();
            case 30: return new ProxySnifferVarAssignerRequestAmfDataById();
            case 70: return new ProxySnifferVarAssignerLoadtestPlugin();
            default: throw new IOException("unknown var assigner type " + assignerType);
        }
    }
}
