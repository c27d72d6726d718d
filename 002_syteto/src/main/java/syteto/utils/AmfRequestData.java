package syteto.utils;

import java.io.IOException;
import java.util.Vector;

/**
 * The AMF0 request content of a url call of a generated load test program, whose values (by
 * their ids in the headers or bodies) the program replaces with the values of vars before it sends
 * the content.
 */
public class AmfRequestData
	{
	private AmfMessage message;

	public AmfRequestData(byte[] requestContent) throws IOException
		{
		message = new AmfMessage(requestContent);
		}

	public void replaceValueInAmfBodies(int id, String value) throws IOException
		{
		replace(message.bodies, id, value);
		}

	public void replaceValueInAmfHeaders(int id, String value) throws IOException
		{
		replace(message.headers, id, value);
		}

	private static void replace(Vector<AmfMessage.Entry> section, int id, String value) throws IOException
		{
		AmfMessage.Value element = AmfMessage.findById(section, id);
		if (element == null)
			throw new IOException("no AMF value with id " + id);
		AmfMessage.setSimpleValueAsString(element, value);
		}

	public byte[] toByteArray() throws IOException
		{
		return message.toByteArray();
		}
	}
