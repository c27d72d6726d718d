package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;

/**
 * Files held in memory by name, in the order they were added (for example the large request contents of a load test program).
 */
public class FileCache
	{
	private LinkedHashMap elements = new LinkedHashMap();		// file name -> FileCacheElement

	/**
	 * adds a file; it replaces a file with the same name.
	 */
	public synchronized void addElement(FileCacheElement element)
		{
		elements.put(element.getFileName(), element);
		}

	/**
	 * returns the file of the name, or null.
	 */
	public synchronized FileCacheElement getElement(String fileName)
		{
		return (FileCacheElement) elements.get(fileName);
		}

	/**
	 * returns the names of all files, in the order they were added.
	 */
	public synchronized String[] getAllFileNames()
		{
		return (String[]) elements.keySet().toArray(new String[elements.size()]);
		}

	/**
	 * returns the file of the name; a file not held yet is read from disk (relative to the working directory) and added.
	 */
	public synchronized FileCacheElement readFile(String fileName) throws IOException
		{
		FileCacheElement element = getElement(fileName);
		if (element != null)
			return element;
		File file = new File(fileName);
		element = new FileCacheElement(fileName, Files.readAllBytes(file.toPath()), file.lastModified());
		addElement(element);
		return element;
		}
	}
