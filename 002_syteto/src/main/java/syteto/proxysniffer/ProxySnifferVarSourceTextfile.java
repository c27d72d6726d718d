package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Var source type 2: an input text file of the project, read line by line by the load test
 * program; the columns of a line (split by the var delimiter) feed the vars through input file
 * extractors. File scope: 0 = inner loop, 1 = loop, 2 = user, 3 = global. Line order:
 * 1 = sequential, 2 = random. EOF action: 1 = reopen the file, 2 = stop reading.
 * A file of an inner loop carries the unique key of that inner loop in its own key.
 */
public class ProxySnifferVarSourceTextfile extends ProxySnifferVarSourceDataInstance {

    private String filename;
    private int fileScope;
    private int lineOrder;
    private String commentTag;
    private String varDelimiter;
    private boolean trimExtractedVars;
    private int eofAction;
    private String innerLoopUniqueKey = null;

    public ProxySnifferVarSourceTextfile(String filename, int fileScope, int lineOrder, String commentTag,
                                         String varDelimiter, boolean trimExtractedVars, int eofAction) {
        super(2);
        this.filename = filename;
        this.fileScope = fileScope;
        this.lineOrder = lineOrder;
        this.commentTag = commentTag;
        this.varDelimiter = varDelimiter;
        this.trimExtractedVars = trimExtractedVars;
        this.eofAction = eofAction;
        this.uniqueKey = "file:" + filename;
    }

    ProxySnifferVarSourceTextfile() {
        super(2);
    }

    /** The start of the unique keys of the input files of an inner loop. */
    static String innerLoopKeyPrefix(String innerLoopUniqueKey) {
        return "file:" + innerLoopUniqueKey + ":";
    }

    String getInnerLoopUniqueKey() {
        return innerLoopUniqueKey;
    }

    /**
     * A name of a file directly in the project directory that the generated program can name as
     * it is: letters, digits, '.', '_' and '-', starting with a letter or digit.
     */
    public static boolean isValidFileName(String fileName) {
        if (fileName == null || fileName.length() == 0 || !Character.isLetterOrDigit(fileName.charAt(0))) {
            return false;
        }
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            if (c > 127 || !(Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-')) {
                return false;
            }
        }
        return true;
    }

    public String getFilename() {
        return filename;
    }

    /** The Java variable that holds the reader of this file: "inputFile_" and the name, '.' and '-' as '_'. */
    public String getFilenameAsJavaVar() {
        StringBuffer sb = new StringBuffer("inputFile_");
        for (int i = 0; i < filename.length(); i++) {
            char c = filename.charAt(i);
            sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        return sb.toString();
    }

    public int getFileScope() {
        return fileScope;
    }

    public String getFileScopeText() {
        return ProxySnifferVar.scopeToString(fileScope);
    }

    public int getLineOrder() {
        return lineOrder;
    }

    public String getLineOrderText() {
        switch (lineOrder) {
            case 1: return "sequential";
            case 2: return "random";
            default: return "unknown";
        }
    }

    public String getCommentTag() {
        return commentTag;
    }

    public String getVarDelimiter() {
        return varDelimiter;
    }

    public boolean trimExtractedVars() {
        return trimExtractedVars;
    }

    public int getEofAction() {
        return eofAction;
    }

    public String getEofActionText() {
        switch (eofAction) {
            case 1: return "reopen file";
            case 2: return "stop reading";
            default: return "unknown";
        }
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, filename);
        ostream.writeInt(fileScope);
        ostream.writeInt(lineOrder);
        ObjectTransfer.writeObjectString(ostream, commentTag);
        ObjectTransfer.writeObjectString(ostream, varDelimiter);
        ostream.writeBoolean(trimExtractedVars);
        ostream.writeInt(eofAction);
        ObjectTransfer.writeObjectString(ostream, innerLoopUniqueKey);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        filename = ObjectTransfer.readObjectString(istream);
        fileScope = istream.readInt();
        lineOrder = istream.readInt();
        commentTag = ObjectTransfer.readObjectString(istream);
        varDelimiter = ObjectTransfer.readObjectString(istream);
        trimExtractedVars = istream.readBoolean();
        eofAction = istream.readInt();
        innerLoopUniqueKey = ObjectTransfer.readObjectString(istream);
    }
}
