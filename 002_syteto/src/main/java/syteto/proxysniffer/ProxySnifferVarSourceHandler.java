package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * The var sources of the recorded session (recorded URLs, input files, user input fields, load
 * test plug-ins), each known by its unique key. Stored with the recording and sent over the admin
 * port by writeObject/readObject.
 */
public class ProxySnifferVarSourceHandler {

    private Vector varSources = new Vector();   // ProxySnifferVarSourceDataInstance

    public ProxySnifferVarSourceHandler() {
    }

    /**
     * Adds the source and returns it. If a source with the same unique key exists already, that
     * source is returned and nothing is added.
     */
    public ProxySnifferVarSourceDataInstance addVarSource(ProxySnifferVarSourceDataInstance varSource) {
        ProxySnifferVarSourceDataInstance existing = getVarSource(varSource.getUniqueKey());
        if (existing != null) {
            return existing;
        }
        varSources.addElement(varSource);
        return varSource;
    }

    public void removeVarSource(ProxySnifferVarSourceDataInstance varSource) {
        varSources.removeElement(varSource);
    }

    public ProxySnifferVarSourceDataInstance getVarSource(String uniqueKey) {
        for (int i = 0; i < varSources.size(); i++) {
            ProxySnifferVarSourceDataInstance s = (ProxySnifferVarSourceDataInstance) varSources.elementAt(i);
            if (s.getUniqueKey().equals(uniqueKey)) {
                return s;
            }
        }
        return null;
    }

    /** The sources of the given source type (see ProxySnifferVarSourceDataInstance). */
    public ProxySnifferVarSourceDataInstance[] getVarSources(int sourceType) {
        Vector v = new Vector();
        for (int i = 0; i < varSources.size(); i++) {
            ProxySnifferVarSourceDataInstance s = (ProxySnifferVarSourceDataInstance) varSources.elementAt(i);
            if (s.getSourceType() == sourceType) {
                v.addElement(s);
            }
        }
        ProxySnifferVarSourceDataInstance[] result = new ProxySnifferVarSourceDataInstance[v.size()];
        v.copyInto(result);
        return result;
    }

    /** The recorded URL source of the data record, or null. */
    public ProxySnifferVarSourceDataInstance getRecordedUrlVarSource(long dataRecordId) {
        return getVarSource(new ProxySnifferVarSourceRecordedUrl(dataRecordId).getUniqueKey());
    }

    /** The input file with this file name, or null. */
    public ProxySnifferVarSourceTextfile getVarSourceTextfile(String fileName) {
        ProxySnifferVarSourceDataInstance[] files = getVarSources(2);
        for (int i = 0; i < files.length; i++) {
            if (((ProxySnifferVarSourceTextfile) files[i]).getFilename().equals(fileName)) {
                return (ProxySnifferVarSourceTextfile) files[i];
            }
        }
        return null;
    }

    /** The input files of the given file scope. */
    public ProxySnifferVarSourceTextfile[] getVarSourceTextfiles(int fileScope) {
        Vector v = new Vector();
        ProxySnifferVarSourceDataInstance[] files = getVarSources(2);
        for (int i = 0; i < files.length; i++) {
            if (((ProxySnifferVarSourceTextfile) files[i]).getFileScope() == fileScope) {
                v.addElement(files[i]);
            }
        }
        ProxySnifferVarSourceTextfile[] result = new ProxySnifferVarSourceTextfile[v.size()];
        v.copyInto(result);
        return result;
    }

    /** The input files of the inner loop with this unique key. */
    public ProxySnifferVarSourceTextfile[] getVarSourceTextfiles(String innerLoopUniqueKey) {
        Vector v = new Vector();
        ProxySnifferVarSourceDataInstance[] files = getVarSources(2);
        for (int i = 0; i < files.length; i++) {
            if (innerLoopUniqueKey.equals(((ProxySnifferVarSourceTextfile) files[i]).getInnerLoopUniqueKey())) {
                v.addElement(files[i]);
            }
        }
        ProxySnifferVarSourceTextfile[] result = new ProxySnifferVarSourceTextfile[v.size()];
        v.copyInto(result);
        return result;
    }

    private interface PluginFilter {
        boolean accept(ProxySnifferVarSourceLoadtestPlugin plugin);
    }

    private ProxySnifferVarSourceLoadtestPlugin[] getPlugins(PluginFilter filter) {
        Vector v = new Vector();
        ProxySnifferVarSourceDataInstance[] plugins = getVarSources(5);
        for (int i = 0; i < plugins.length; i++) {
            if (filter.accept((ProxySnifferVarSourceLoadtestPlugin) plugins[i])) {
                v.addElement(plugins[i]);
            }
        }
        ProxySnifferVarSourceLoadtestPlugin[] result = new ProxySnifferVarSourceLoadtestPlugin[v.size()];
        v.copyInto(result);
        return result;
    }

    public ProxySnifferVarSourceLoadtestPlugin[] getPluginsByConstructScope(final int constructScope) {
        return getPlugins(new PluginFilter() {
            public boolean accept(ProxySnifferVarSourceLoadtestPlugin plugin) {
                return plugin.getConstructScope() == constructScope;
            }
        });
    }

    public ProxySnifferVarSourceLoadtestPlugin[] getPluginsByExecutionScope(final int execScope, final boolean executedBefore) {
        return getPlugins(new PluginFilter() {
            public boolean accept(ProxySnifferVarSourceLoadtestPlugin plugin) {
                return plugin.getExecScope() == execScope && plugin.isExecutedBefore() == executedBefore;
            }
        });
    }

    /** The plug-ins executed before (or after) the URL call of the data record. */
    public ProxySnifferVarSourceLoadtestPlugin[] getPluginsByUrlExecutionScope(final long dataRecordId, final boolean executedBefore) {
        return getPlugins(new PluginFilter() {
            public boolean accept(ProxySnifferVarSourceLoadtestPlugin plugin) {
                return plugin.getExecScope() == 4 && plugin.getDataRecordId() == dataRecordId && plugin.isExecutedBefore() == executedBefore;
            }
        });
    }

    /** Drops the recorded URL and input file sources that no extractor of the var handler reads. */
    public void cleanup(ProxySnifferVarHandler varHandler) {
        for (int i = varSources.size() - 1; i >= 0; i--) {
            ProxySnifferVarSourceDataInstance s = (ProxySnifferVarSourceDataInstance) varSources.elementAt(i);
            if ((s.getSourceType() == 1 || s.getSourceType() == 2) && !varHandler.isVarSourceUsed(s.getUniqueKey())) {
                varSources.removeElementAt(i);
            }
        }
    }

    /** Drops the recorded URL sources whose data record id is not in the sorted array. */
    boolean removeRecordedUrlSources(long[] sortedValidIds) {
        boolean modified = false;
        for (int i = varSources.size() - 1; i >= 0; i--) {
            ProxySnifferVarSourceDataInstance s = (ProxySnifferVarSourceDataInstance) varSources.elementAt(i);
            if (s.getSourceType() == 1 && Arrays.binarySearch(sortedValidIds, ((ProxySnifferVarSourceRecordedUrl) s).getDataRecordId()) < 0) {
                varSources.removeElementAt(i);
                modified = true;
            }
        }
        return modified;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        ostream.writeInt(varSources.size());
        for (int i = 0; i < varSources.size(); i++) {
            ProxySnifferVarSourceDataInstance s = (ProxySnifferVarSourceDataInstance) varSources.elementAt(i);
            ostream.writeInt(s.getSourceType());
            s.writeObject(ostream);
        }
    }

    public void readObject(DataInputStream istream) throws IOException {
        varSources = new Vector();
        int n = istream.readInt();
        for (int i = 0; i < n; i++) {
            int sourceType = istream.readInt();
            ProxySnifferVarSourceDataInstance s;
            switch (sourceType) {
                case 1: s = new ProxySnifferVarSourceRecordedUrl(); break;
                case 2: s = new ProxySnifferVarSourceTextfile(); break;
                case 3: s = new ProxySnifferVarSourceUserInputField(); break;
                case 5: s = new ProxySnifferVarSourceLoadtestPlugin(); break;
                default: throw new IOException("unknown var source type " + sourceType);
            }
            s.readObject(istream);
            varSources.addElement(s);
        }
    }
}
