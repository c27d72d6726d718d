package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One entry of a directory listing on the exec agent (a job directory or a file in it). The job
 * id is not part of the file data: callers set it after parsing a job directory name.
 */
public class ExecAgentJobFileItem
{
	private String fileName = null;
	private long fileSize = 0;
	private long lastModified = 0;
	private boolean directory = false;
	private int jobId = -1;

	public ExecAgentJobFileItem()
	{
	}

	public ExecAgentJobFileItem(File file)
	{
		fileName = file.getName();
		directory = file.isDirectory();
		fileSize = directory ? 0 : file.length();
		lastModified = file.lastModified();
	}

	public String getFileName() { return fileName; }
	public long getFileSize() { return fileSize; }
	public long getLastModified() { return lastModified; }
	public boolean isDirectory() { return directory; }
	public int getJobId() { return jobId; }
	public void setJobId(int jobId) { this.jobId = jobId; }

	/**
	 * Sorts by job id, the highest first.
	 */
	public static void sortReverseByJobId(ExecAgentJobFileItem[] items)
	{
		Arrays.sort(items, new Comparator<ExecAgentJobFileItem>()
		{
			public int compare(ExecAgentJobFileItem a, ExecAgentJobFileItem b)
			{
				return a.jobId > b.jobId ? -1 : (a.jobId < b.jobId ? 1 : 0);
			}
		});
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		ObjectTransfer.writeObjectString(dos, fileName);
		dos.writeLong(fileSize);
		dos.writeLong(lastModified);
		dos.writeBoolean(directory);
		dos.writeInt(jobId);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		fileName = ObjectTransfer.readObjectString(dis);
		fileSize = dis.readLong();
		lastModified = dis.readLong();
		directory = dis.readBoolean();
		jobId = dis.readInt();
	}
}
