package syteto.utils;

import java.io.IOException;
import java.util.Vector;

/**
 * The AMF0 response content of a url call of a generated load test program, from whose headers or
 * bodies the program takes the values of vars by their tree keys.
 */
public class AmfResponseData
	{
	private AmfMessage message;

	public AmfResponseData(byte[] responseContent) throws IOException
		{
		message = new AmfMessage(responseContent);
		}

	public String extractValueFromAmfBodies(String treeKey) throws IOException
		{
		return extract(message.bodies, false, treeKey);
		}

	public String extractValueFromAmfHeaders(String treeKey) throws IOException
		{
		return extract(message.headers, true, treeKey);
		}

	private static String extract(Vector<AmfMessage.Entry> section, boolean headerSection, String treeKey) throws IOException
		{
		AmfMessage.Value element = AmfMessage.findByTreeKey(section, headerSection, treeKey);
		if (element == null)
			throw new IOException("no AMF value at " + treeKey);
		return AmfMessage.getSimpleValueAsString(element);
		}
	}
