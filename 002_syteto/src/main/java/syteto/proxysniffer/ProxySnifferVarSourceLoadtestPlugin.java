package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Var source type 5: a load test plug-in (a compiled class, kept with the recording) that the
 * generated program constructs and executes. Construct scope: 1 = global, 2 = per user,
 * 3 = per loop. Exec scope: 1 = global, 2 = per user, 3 = per loop, 4 = per URL call (of
 * dataRecordId); executedBefore tells whether it runs before or after the user/loop/URL.
 * Its output parameters feed vars through load test plug-in extractors.
 */
public class ProxySnifferVarSourceLoadtestPlugin extends ProxySnifferVarSourceDataInstance {

    private int pluginNr;
    private String pluginClassName;
    private byte[] pluginCode;
    private long fileLastModified;
    private int constructScope;
    private int execScope;
    private boolean executedBefore;
    private long dataRecordId = -1;

    ProxySnifferVarSourceLoadtestPlugin() {
        super(5);
    }

    public int getPluginNr() {
        return pluginNr;
    }

    public String getPluginClassName() {
        return pluginClassName;
    }

    public byte[] getPluginCode() {
        return pluginCode;
    }

    /** Takes a newer class file of the plug-in: its code and its last-modified time. */
    public void setPluginCode(byte[] pluginCode, long fileLastModified) {
        this.pluginCode = pluginCode;
        this.fileLastModified = fileLastModified;
    }

    public long getFileLastModified() {
        return fileLastModified;
    }

    public int getConstructScope() {
        return constructScope;
    }

    public int getExecScope() {
        return execScope;
    }

    public boolean isExecutedBefore() {
        return executedBefore;
    }

    long getDataRecordId() {
        return dataRecordId;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeInt(pluginNr);
        ObjectTransfer.writeObjectString(ostream, pluginClassName);
        ObjectTransfer.writeObjectByteArray(ostream, pluginCode);
        ostream.writeLong(fileLastModified);
        ostream.writeInt(constructScope);
        ostream.writeInt(execScope);
        ostream.writeBoolean(executedBefore);
        ostream.writeLong(dataRecordId);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        pluginNr = istream.readInt();
        pluginClassName = ObjectTransfer.readObjectString(istream);
        pluginCode = ObjectTransfer.readObjectByteArray(istream);
        fileLastModified = istream.readLong();
        constructScope = istream.readInt();
        execScope = istream.readInt();
        executedBefore = istream.readBoolean();
        dataRecordId = istream.readLong();
    }
}
