package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A file or subdirectory of a cluster job directory, as the job controller lists them to the web
 * admin: its name, size, time of last change and whether it is a directory.
 */
public class ClusterJobFileItem {

	private String fileName = "";
	private long fileSize = 0;
	private long lastModified = 0;
	private boolean directory = false;

	public ClusterJobFileItem() {
	}

	public ClusterJobFileItem(File file) {
		fileName = file.getName();
		fileSize = file.length();
		lastModified = file.lastModified();
		directory = file.isDirectory();
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getLastModified() {
		return lastModified;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeUTF(fileName);
		out.writeLong(fileSize);
		out.writeLong(lastModified);
		out.writeBoolean(directory);
	}

	public void readObject(DataInputStream in) throws IOException {
		fileName = in.readUTF();
		fileSize = in.readLong();
		lastModified = in.readLong();
		directory = in.readBoolean();
	}
}
