package syteto.execagent;

import java.io.File;
import java.util.Vector;

/**
 * The paths of the files and directories under a directory of the exec agent, of its
 * subdirectories too if recursive; directories end with the file separator. A missing directory
 * gives null.
 */
public class GetDirectoryFileList
{
	private String[] result = null;

	public GetDirectoryFileList(String baseDirectory, boolean recursive)
	{
		File base = new File(baseDirectory);
		if (!base.isDirectory())
			return;
		Vector<String> list = new Vector<String>();
		collect(base, recursive, list);
		result = list.toArray(new String[list.size()]);
	}

	private static void collect(File dir, boolean recursive, Vector<String> list)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				list.addElement(files[i].getPath() + File.separator);
				if (recursive)
					collect(files[i], true, list);
			}
			else
				list.addElement(files[i].getPath());
		}
	}

	public String[] getResult()
	{
		return result;
	}
}
