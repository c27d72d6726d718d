package syteto.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file of named parameter values that are too large to be put into a load test program: one "name=value" line each (UTF-8).
 */
public class ExternalParamFile
	{
	private String filename = null;
	private LinkedHashMap params = new LinkedHashMap();		// name -> value

	public ExternalParamFile()
		{
		}

	/**
	 * @param filename the file that read() reads
	 */
	public ExternalParamFile(String filename)
		{
		this.filename = filename;
		}

	public String getFilename()
		{
		return filename;
		}

	public void setFilename(String filename)
		{
		this.filename = filename;
		}

	/**
	 * sets a parameter (a name without "=" and line breaks); it replaces a parameter with the same name.
	 */
	public void putParam(String name, String value)
		{
		params.put(name, value);
		}

	/**
	 * returns the value of a parameter, or null.
	 */
	public String getParamValue(String name)
		{
		return (String) params.get(name);
		}

	public int getParamCount()
		{
		return params.size();
		}

	/**
	 * reads the parameters from the file (see setFilename).
	 */
	public void read() throws IOException
		{
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), StandardCharsets.UTF_8));
		try
			{
			String line;
			while ((line = in.readLine()) != null)
				{
				int equals = line.indexOf('=');
				if (equals > 0)
					params.put(line.substring(0, equals), line.substring(equals + 1));
				}
			}
		finally
			{
			in.close();
			}
		}

	/**
	 * writes the parameters to a file (UTF-8).
	 */
	public void write(File file) throws IOException
		{
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
		try
			{
			write(out);
			}
		finally
			{
			out.close();
			}
		if (out.checkError())
			throw new IOException("unable to write " + file);
		}

	/**
	 * writes the parameters, one "name=value" line each.
	 */
	public void write(PrintWriter out)
		{
		Iterator it = params.entrySet().iterator();
		while (it.hasNext())
			{
			Map.Entry entry = (Map.Entry) it.next();
			out.println(entry.getKey() + "=" + entry.getValue());
			}
		}
	}
