package syteto.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The files of a zip file that a load test program reads as input (for example the PKCS#12
 * client certificates of its users), read once into memory and found by their names.
 */
public class VarInputFileZipTable
	{
	private String zipFileName;
	private HashMap<String, byte[]> entries = new HashMap<String, byte[]>();

	public VarInputFileZipTable(String zipFileName) throws IOException
		{
		this.zipFileName = zipFileName;
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFileName));
		try
			{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
				{
				if (!entry.isDirectory())
					entries.put(entry.getName(), readAll(zip));
				}
			}
		finally
			{
			zip.close();
			}
		}

	private static byte[] readAll(InputStream in) throws IOException
		{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			data.write(buffer, 0, n);
		return data.toByteArray();
		}

	public String getZipFileName()
		{
		return zipFileName;
		}

	/**
	 * The data of the file with the name, or null when the zip file has none.
	 */
	public byte[] getFileEntryData(String fileName)
		{
		return entries.get(fileName);
		}
	}
