package syteto.proxysniffer;

import syteto.webadmininterface.DisplayListCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

/**
 * The vars of the recorded session. A var name must be a Java identifier and no Java keyword,
 * because it becomes a variable of the generated load test program, and a name is unique over all
 * scopes. The select... methods pick the vars and extractors/assigners that fit a data record or a
 * var source; getSelectedVars() and getSelectedVarAssigners() (or getSelectedVarExtractors()) then
 * return parallel arrays. Stored with the recording and sent over the admin port by
 * writeObject/readObject.
 */
public class ProxySnifferVarHandler {

    private static final String[] JAVA_KEYWORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
        "native", "new", "null", "package", "private", "protected", "public", "return", "short",
        "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "true", "try", "void", "volatile", "while", "_"
    };

    private Vector vars = new Vector();     // ProxySnifferVar

    private Vector selectedVars = new Vector();
    private Vector selectedAssigners = new Vector();
    private Vector selectedExtractors = new Vector();

    public ProxySnifferVarHandler() {
    }

    public static boolean isJavaKeyword(String name) {
        for (int i = 0; i < JAVA_KEYWORDS.length; i++) {
            if (JAVA_KEYWORDS[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isJavaIdentifier(String name) {
        if (name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the var and returns it. If a var of the same name and scope exists already, that var is
     * returned and nothing is added.
     */
    public ProxySnifferVar addVar(ProxySnifferVar var)
        throws ProxySnifferVarHandlerDupScopeException, ProxySnifferVarHandlerInvNameException, ProxySnifferVarHandlerKeywordException {
        if (!isJavaIdentifier(var.getName())) {
            throw new ProxySnifferVarHandlerInvNameException(var.getName());
        }
        if (isJavaKeyword(var.getName())) {
            throw new ProxySnifferVarHandlerKeywordException(var.getName());
        }
        ProxySnifferVar existing = getVar(var.getName());
        if (existing != null) {
            if (existing.getScope() != var.getScope()) {
                throw new ProxySnifferVarHandlerDupScopeException(var.getName());
            }
            return existing;
        }
        vars.addElement(var);
        return var;
    }

    public ProxySnifferVar getVar(String name) {
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVar var = (ProxySnifferVar) vars.elementAt(i);
            if (var.getName().equals(name)) {
                return var;
            }
        }
        return null;
    }

    public void removeVar(String name) {
        ProxySnifferVar var = getVar(name);
        if (var != null) {
            vars.removeElement(var);
        }
    }

    public ProxySnifferVar[] getVars() {
        ProxySnifferVar[] result = new ProxySnifferVar[vars.size()];
        vars.copyInto(result);
        return result;
    }

    /** the names of all vars, in the order they were added */
    public String[] getAllVarNames() {
        String[] names = new String[vars.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((ProxySnifferVar) vars.elementAt(i)).getName();
        return names;
    }

    public ProxySnifferVar[] getVars(int scope) {
        Vector v = new Vector();
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVar var = (ProxySnifferVar) vars.elementAt(i);
            if (var.getScope() == scope) {
                v.addElement(var);
            }
        }
        ProxySnifferVar[] result = new ProxySnifferVar[v.size()];
        v.copyInto(result);
        return result;
    }

    /** The inner loop vars that read from an input file of the given inner loop. */
    public ProxySnifferVar[] getInnerLoopVars(PageBreakActionInnerLoop innerLoop) {
        String keyPrefix = ProxySnifferVarSourceTextfile.innerLoopKeyPrefix(innerLoop.getUniqueKey());
        Vector v = new Vector();
        ProxySnifferVar[] innerLoopVars = getVars(0);
        for (int i = 0; i < innerLoopVars.length; i++) {
            ProxySnifferVarExtractorDataInstance[] extractors = innerLoopVars[i].getVarExtractors();
            for (int k = 0; k < extractors.length; k++) {
                if (extractors[k].getVarSourceKey() != null && extractors[k].getVarSourceKey().startsWith(keyPrefix)) {
                    v.addElement(innerLoopVars[i]);
                    break;
                }
            }
        }
        ProxySnifferVar[] result = new ProxySnifferVar[v.size()];
        v.copyInto(result);
        return result;
    }

    public static void sortByName(ProxySnifferVar[] vars) {
        Arrays.sort(vars, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((ProxySnifferVar) o1).getName().compareTo(((ProxySnifferVar) o2).getName());
            }
        });
    }

    // -- cleanup ---------------------------------------------------------------------------

    /**
     * Drops what refers to data records that no longer exist (the map holds the ids of the
     * existing records as Long keys): recorded URL sources and assigners of those records, and
     * the extractors of the dropped sources. Returns true if something was dropped.
     */
    public boolean cleanupInvalidDataRecordId(HashMap dataRecordIdMap, ProxySnifferVarSourceHandler varSourceHandler) {
        Vector ids = new Vector(dataRecordIdMap.keySet());
        long[] validIds = new long[ids.size()];
        for (int i = 0; i < validIds.length; i++) {
            validIds[i] = ((Long) ids.elementAt(i)).longValue();
        }
        return cleanupInvalidDataRecordId(validIds, varSourceHandler);
    }

    public boolean cleanupInvalidDataRecordId(DisplayListCache displayListCache, ProxySnifferVarSourceHandler varSourceHandler) {
        syteto.webadmininterface.DisplayListCacheItem[] items = displayListCache.getItemList();
        long[] validIds = new long[items.length];
        for (int i = 0; i < items.length; i++) {
            validIds[i] = items[i].getProxyDataRecord().getId();
        }
        return cleanupInvalidDataRecordId(validIds, varSourceHandler);
    }

    private boolean cleanupInvalidDataRecordId(long[] validIds, ProxySnifferVarSourceHandler varSourceHandler) {
        Arrays.sort(validIds);
        boolean modified = varSourceHandler.removeRecordedUrlSources(validIds);
        if (cleanupVarExtractors(varSourceHandler)) {
            modified = true;
        }
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVar var = (ProxySnifferVar) vars.elementAt(i);
            ProxySnifferVarAssignerDataInstance[] assigners = var.getVarAssigners();
            for (int k = 0; k < assigners.length; k++) {
                if (assigners[k].getAssignerType() != 70 && Arrays.binarySearch(validIds, assigners[k].getDataRecordId()) < 0) {
                    var.removeVarAssigner(assigners[k]);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /** Drops the extractors whose var source no longer exists. Returns true if one was dropped. */
    public boolean cleanupVarExtractors(ProxySnifferVarSourceHandler varSourceHandler) {
        boolean modified = false;
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVar var = (ProxySnifferVar) vars.elementAt(i);
            ProxySnifferVarExtractorDataInstance[] extractors = var.getVarExtractors();
            for (int k = 0; k < extractors.length; k++) {
                if (extractors[k].getVarSource(varSourceHandler) == null) {
                    var.removeVarExtractor(extractors[k]);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /** True if any extractor of any var reads from the var source with this key. */
    boolean isVarSourceUsed(String varSourceKey) {
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVarExtractorDataInstance[] extractors = ((ProxySnifferVar) vars.elementAt(i)).getVarExtractors();
            for (int k = 0; k < extractors.length; k++) {
                if (varSourceKey.equals(extractors[k].getVarSourceKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    // -- selection -------------------------------------------------------------------------

    /** Something an assigner must fit to be selected. */
    private interface AssignerFilter {
        boolean accept(ProxySnifferVarAssignerDataInstance assigner);
    }

    private int selectAssigners(long dataRecordId, AssignerFilter filter) {
        selectedVars = new Vector();
        selectedAssigners = new Vector();
        selectedExtractors = new Vector();
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVar var = (ProxySnifferVar) vars.elementAt(i);
            ProxySnifferVarAssignerDataInstance[] assigners = var.getVarAssigners();
            for (int k = 0; k < assigners.length; k++) {
                if (assigners[k].getDataRecordId() == dataRecordId && filter.accept(assigners[k])) {
                    selectedVars.addElement(var);
                    selectedAssigners.addElement(assigners[k]);
                }
            }
        }
        return selectedVars.size();
    }

    private int selectAssigners(long dataRecordId, final int assignerType) {
        return selectAssigners(dataRecordId, new AssignerFilter() {
            public boolean accept(ProxySnifferVarAssignerDataInstance assigner) {
                return assigner.getAssignerType() == assignerType;
            }
        });
    }

    /** Selects all assigners of the data record. */
    public int selectVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, new AssignerFilter() {
            public boolean accept(ProxySnifferVarAssignerDataInstance assigner) {
                return true;
            }
        });
    }

    public int selectRequestProtocolVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 1);
    }

    public int selectRequestHostVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 2);
    }

    public int selectRequestPortVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 3);
    }

    public int selectRequestContentTextLinePatternVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 11);
    }

    public int selectRequestMultipartFormVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 12);
    }

    public int selectRequestContentTextPatternVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 13);
    }

    public int selectRequestFileTextPatternVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 14);
    }

    public int selectRequestContentBinaryPatternEncDecVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 15);
    }

    public int selectRequestContentXmlVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 18);
    }

    public int selectRequestAmfDataVarsAndAssigners(long dataRecordId) {
        return selectAssigners(dataRecordId, 30);
    }

    /** Selects the URI parameter assigners of the record for this CGI parameter name. */
    public int selectUrlCgiVarsAndAssignersEncDec(long dataRecordId, final String cgiParamName) {
        return selectAssigners(dataRecordId, new AssignerFilter() {
            public boolean accept(ProxySnifferVarAssignerDataInstance assigner) {
                return assigner.getAssignerType() == 20
                    && ((ProxySnifferVarAssignerRequestUriEncDec) assigner).getCgiParamName().equals(cgiParamName);
            }
        });
    }

    /** Selects the form content assigners of the record for this (URL-decoded) parameter name. */
    public int selectRequestContentVarsAndAssignersEncDec(long dataRecordId, final String paramName) {
        return selectAssigners(dataRecordId, new AssignerFilter() {
            public boolean accept(ProxySnifferVarAssignerDataInstance assigner) {
                return assigner.getAssignerType() == 21
                    && ((ProxySnifferVarAssignerRequestContentItemEncDec) assigner).getParamName().equals(paramName);
            }
        });
    }

    public int selectRequestAmfDataByIdAssigners(long dataRecordId, final boolean assignToBodies, final int uniqueAmfId) {
        return selectAssigners(dataRecordId, new AssignerFilter() {
            public boolean accept(ProxySnifferVarAssignerDataInstance assigner) {
                return assigner.getAssignerType() == 30
                    && ((ProxySnifferVarAssignerRequestAmfDataById) assigner).assignToBodies() == assignToBodies
                    && ((ProxySnifferVarAssignerRequestAmfDataById) assigner).getUniqueAmfId() == uniqueAmfId;
            }
        });
    }

    /** Selects all extractors that read from the var source with this key. */
    public int selectVarsAndExtractors(String varSourceKey) {
        selectedVars = new Vector();
        selectedAssigners = new Vector();
        selectedExtractors = new Vector();
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVar var = (ProxySnifferVar) vars.elementAt(i);
            ProxySnifferVarExtractorDataInstance[] extractors = var.getVarExtractors();
            for (int k = 0; k < extractors.length; k++) {
                if (varSourceKey.equals(extractors[k].getVarSourceKey())) {
                    selectedVars.addElement(var);
                    selectedExtractors.addElement(extractors[k]);
                }
            }
        }
        return selectedVars.size();
    }

    /** Selects the AMF extractors that read this tree key from the response of the data record. */
    public int selectResponseAmfDataByTreeKeyExtractors(ProxySnifferVarSourceHandler varSourceHandler, long dataRecordId, boolean extractFromBodies, String amfTreeKey) {
        selectedVars = new Vector();
        selectedAssigners = new Vector();
        selectedExtractors = new Vector();
        ProxySnifferVarSourceDataInstance source = varSourceHandler.getRecordedUrlVarSource(dataRecordId);
        if (source == null) {
            return 0;
        }
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVar var = (ProxySnifferVar) vars.elementAt(i);
            ProxySnifferVarExtractorDataInstance[] extractors = var.getVarExtractors(60);
            for (int k = 0; k < extractors.length; k++) {
                ProxySnifferVarExtractorAmfDataByTreeKey e = (ProxySnifferVarExtractorAmfDataByTreeKey) extractors[k];
                if (source.getUniqueKey().equals(e.getVarSourceKey()) && e.extractFromBodies() == extractFromBodies
                    && e.getAmfTreeKey().equals(amfTreeKey)) {
                    selectedVars.addElement(var);
                    selectedExtractors.addElement(e);
                }
            }
        }
        return selectedVars.size();
    }

    public ProxySnifferVar[] getSelectedVars() {
        ProxySnifferVar[] result = new ProxySnifferVar[selectedVars.size()];
        selectedVars.copyInto(result);
        return result;
    }

    public ProxySnifferVarAssignerDataInstance[] getSelectedVarAssigners() {
        ProxySnifferVarAssignerDataInstance[] result = new ProxySnifferVarAssignerDataInstance[selectedAssigners.size()];
        selectedAssigners.copyInto(result);
        return result;
    }

    public ProxySnifferVarExtractorDataInstance[] getSelectedVarExtractors() {
        ProxySnifferVarExtractorDataInstance[] result = new ProxySnifferVarExtractorDataInstance[selectedExtractors.size()];
        selectedExtractors.copyInto(result);
        return result;
    }

    /**
     * The value actions of the selected assigners (0 = as is, 1 = URL-encode, 2 = URL-decode);
     * 0 for assigners that have none.
     */
    public int[] getSelectedValueActions() {
        int[] result = new int[selectedAssigners.size()];
        for (int i = 0; i < result.length; i++) {
            Object a = selectedAssigners.elementAt(i);
            if (a instanceof ProxySnifferVarAssignerRequestUriEncDec) {
                result[i] = ((ProxySnifferVarAssignerRequestUriEncDec) a).getValueAction();
            } else if (a instanceof ProxySnifferVarAssignerRequestContentItemEncDec) {
                result[i] = ((ProxySnifferVarAssignerRequestContentItemEncDec) a).getValueAction();
            }
        }
        return result;
    }

    /** The charsets of the value actions of the selected assigners; null means the default. */
    public String[] getSelectedValueActionsCharset() {
        String[] result = new String[selectedAssigners.size()];
        for (int i = 0; i < result.length; i++) {
            Object a = selectedAssigners.elementAt(i);
            if (a instanceof ProxySnifferVarAssignerRequestUriEncDec) {
                result[i] = ((ProxySnifferVarAssignerRequestUriEncDec) a).getValueActionCharset();
            } else if (a instanceof ProxySnifferVarAssignerRequestContentItemEncDec) {
                result[i] = ((ProxySnifferVarAssignerRequestContentItemEncDec) a).getValueActionCharset();
            }
        }
        return result;
    }

    // -- direct look-ups -------------------------------------------------------------------

    /** The header assigners of the data record for this header field (name compared ignoring case). */
    public ProxySnifferVarAssignerRequestHeader[] getRequestHeaderVarAssigners(long dataRecordId, final String fieldName) {
        selectAssigners(dataRecordId, new AssignerFilter() {
            public boolean accept(ProxySnifferVarAssignerDataInstance assigner) {
                return assigner.getAssignerType() == 16
                    && ((ProxySnifferVarAssignerRequestHeader) assigner).getFieldName().equalsIgnoreCase(fieldName);
            }
        });
        ProxySnifferVarAssignerRequestHeader[] result = new ProxySnifferVarAssignerRequestHeader[selectedAssigners.size()];
        selectedAssigners.copyInto(result);
        return result;
    }

    public ProxySnifferVarAssignerRequestHeaderTextPattern[] getRequestHeaderTextPatternVarAssigners(long dataRecordId) {
        selectAssigners(dataRecordId, 17);
        ProxySnifferVarAssignerRequestHeaderTextPattern[] result = new ProxySnifferVarAssignerRequestHeaderTextPattern[selectedAssigners.size()];
        selectedAssigners.copyInto(result);
        return result;
    }

    /** The assigners that feed input parameters of the load test plug-in with this unique key. */
    public ProxySnifferVarAssignerLoadtestPlugin[] getLoadtestPluginVarAssigners(String pluginUniqueKey) {
        Vector v = new Vector();
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVarAssignerDataInstance[] assigners = ((ProxySnifferVar) vars.elementAt(i)).getVarAssigners();
            for (int k = 0; k < assigners.length; k++) {
                if (assigners[k].getAssignerType() == 70
                    && pluginUniqueKey.equals(((ProxySnifferVarAssignerLoadtestPlugin) assigners[k]).getPluginUniqueKey())) {
                    v.addElement(assigners[k]);
                }
            }
        }
        ProxySnifferVarAssignerLoadtestPlugin[] result = new ProxySnifferVarAssignerLoadtestPlugin[v.size()];
        v.copyInto(result);
        return result;
    }

    /** The extractors that take output parameters of the load test plug-in with this unique key. */
    public ProxySnifferVarExtractorLoadtestPlugin[] getLoadtestPluginVarExtractors(String pluginUniqueKey) {
        Vector v = new Vector();
        for (int i = 0; i < vars.size(); i++) {
            ProxySnifferVarExtractorDataInstance[] extractors = ((ProxySnifferVar) vars.elementAt(i)).getVarExtractors(70);
            for (int k = 0; k < extractors.length; k++) {
                if (pluginUniqueKey.equals(extractors[k].getVarSourceKey())) {
                    v.addElement(extractors[k]);
                }
            }
        }
        ProxySnifferVarExtractorLoadtestPlugin[] result = new ProxySnifferVarExtractorLoadtestPlugin[v.size()];
        v.copyInto(result);
        return result;
    }

    // -- stream ----------------------------------------------------------------------------

    public void writeObject(DataOutputStream ostream) throws IOException {
        ostream.writeInt(vars.size());
        for (int i = 0; i < vars.size(); i++) {
            ((ProxySnifferVar) vars.elementAt(i)).writeObject(ostream);
        }
    }

    /** Replaces the vars with those of the stream; each is checked as by addVar. */
    public void readObject(DataInputStream istream)
        throws IOException, ProxySnifferVarHandlerDupScopeException, ProxySnifferVarHandlerInvNameException, ProxySnifferVarHandlerKeywordException {
        vars = new Vector();
        int n = istream.readInt();
        for (int i = 0; i < n; i++) {
            ProxySnifferVar var = new ProxySnifferVar();
            var.readObject(istream);
            addVar(var);
        }
    }
}
