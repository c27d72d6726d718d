package syteto.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A file held in a FileCache: its name, data and time of last modification.
 */
public class FileCacheElement
	{
	private String fileName;
	private byte[] fileData;
	private long lastModified;

	public FileCacheElement(String fileName, byte[] fileData, long lastModified)
		{
		this.fileName = fileName;
		this.fileData = fileData;
		this.lastModified = lastModified;
		}

	public String getFileName()
		{
		return fileName;
		}

	public byte[] getFileData()
		{
		return fileData;
		}

	/**
	 * returns the data as text, one character per byte (ISO-8859-1).
	 */
	public String getFileDataAsString()
		{
		return new String(fileData, StandardCharsets.ISO_8859_1);
		}

	/**
	 * returns the data as text of the given charset.
	 */
	public String getFileDataAsString(String charset)
		{
		return new String(fileData, Charset.forName(charset));
		}
	}
