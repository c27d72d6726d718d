package syteto.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An AMF0 message (content type application/x-amf) as a generated load test program reads and
 * changes it: a version, the headers and the bodies, each with a value tree. The values of each
 * section are numbered 1, 2, ... in the order of the data, and each has a tree key (the header
 * name or "body[N]", then "/" and the property name or "[index]" of each level), the same numbers
 * and keys as the recorder's AMF view (syteto.amf) shows, so that the vars of the web admin find
 * their values.
 */
class AmfMessage
	{
	static final byte NUMBER = 0;
	static final byte BOOLEAN = 1;
	static final byte STRING = 2;
	static final byte OBJECT = 3;
	static final byte NULL = 5;
	static final byte UNDEFINED = 6;
	static final byte ECMA_ARRAY = 8;
	static final byte OBJECT_END = 9;
	static final byte STRICT_ARRAY = 10;
	static final byte DATE = 11;
	static final byte LONG_STRING = 12;
	static final byte XML = 15;
	static final byte TYPED_OBJECT = 16;

	/** a value of the message */
	static class Value
		{
		int id;
		byte type;
		Object value;			// Double, Boolean or String
		short timeZone;			// DATE
		String className;		// TYPED_OBJECT
		Vector<String> childNames = new Vector<String>();
		Vector<Value> children = new Vector<Value>();
		}

	/** a header (name, must understand) or a body (target URI, response URI) and its value */
	static class Entry
		{
		String name;
		String secondName;
		boolean mustUnderstand;
		Value value;
		}

	private int version;
	Vector<Entry> headers = new Vector<Entry>();
	Vector<Entry> bodies = new Vector<Entry>();
	private int nextId;

	AmfMessage(byte[] data) throws IOException
		{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		version = in.readUnsignedShort();
		int headerCount = in.readUnsignedShort();
		nextId = 1;
		for (int i = 0; i < headerCount; i++)
			{
			Entry entry = new Entry();
			entry.name = in.readUTF();
			entry.mustUnderstand = in.readBoolean();
			in.readInt();
			entry.value = readValue(in);
			headers.addElement(entry);
			}
		int bodyCount = in.readUnsignedShort();
		nextId = 1;
		for (int i = 0; i < bodyCount; i++)
			{
			Entry entry = new Entry();
			entry.name = in.readUTF();
			entry.secondName = in.readUTF();
			in.readInt();
			entry.value = readValue(in);
			bodies.addElement(entry);
			}
		}

	private Value readValue(DataInputStream in) throws IOException
		{
		Value element = new Value();
		element.id = nextId++;
		element.type = in.readByte();
		switch (element.type)
			{
			case NUMBER:
				element.value = new Double(in.readDouble());
				break;
			case BOOLEAN:
				element.value = Boolean.valueOf(in.readBoolean());
				break;
			case STRING:
				element.value = in.readUTF();
				break;
			case LONG_STRING:
			case XML:
				byte[] text = new byte[in.readInt()];
				in.readFully(text);
				element.value = new String(text, "UTF-8");
				break;
			case DATE:
				element.value = new Double(in.readDouble());
				element.timeZone = in.readShort();
				break;
			case NULL:
			case UNDEFINED:
				break;
			case TYPED_OBJECT:
				element.className = in.readUTF();
				readProperties(in, element);
				break;
			case OBJECT:
				readProperties(in, element);
				break;
			case ECMA_ARRAY:
				in.readInt();
				readProperties(in, element);
				break;
			case STRICT_ARRAY:
				int count = in.readInt();
				for (int i = 0; i < count; i++)
					{
					element.childNames.addElement(Integer.toString(i));
					element.children.addElement(readValue(in));
					}
				break;
			default:
				throw new IOException("AMF0 type " + element.type + " not supported");
			}
		return element;
		}

	private void readProperties(DataInputStream in, Value element) throws IOException
		{
		while (true)
			{
			String name = in.readUTF();
			if (name.length() == 0)
				{
				if (in.readByte() != OBJECT_END)
					throw new IOException("AMF0 object end marker expected");
				return;
				}
			element.childNames.addElement(name);
			element.children.addElement(readValue(in));
			}
		}

	byte[] toByteArray() throws IOException
		{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.writeShort(version);
		out.writeShort(headers.size());
		for (int i = 0; i < headers.size(); i++)
			{
			Entry entry = headers.elementAt(i);
			out.writeUTF(entry.name);
			out.writeBoolean(entry.mustUnderstand);
			writeValueWithLength(out, entry.value);
			}
		out.writeShort(bodies.size());
		for (int i = 0; i < bodies.size(); i++)
			{
			Entry entry = bodies.elementAt(i);
			out.writeUTF(entry.name);
			out.writeUTF(entry.secondName);
			writeValueWithLength(out, entry.value);
			}
		out.flush();
		return data.toByteArray();
		}

	private static void writeValueWithLength(DataOutputStream out, Value value) throws IOException
		{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream valueOut = new DataOutputStream(data);
		writeValue(valueOut, value);
		valueOut.flush();
		out.writeInt(data.size());
		data.writeTo(out);
		}

	private static void writeValue(DataOutputStream out, Value element) throws IOException
		{
		byte type = element.type;
		if (type == STRING && ((String) element.value).getBytes("UTF-8").length > 65535)
			type = LONG_STRING;
		out.writeByte(type);
		switch (type)
			{
			case NUMBER:
				out.writeDouble(((Double) element.value).doubleValue());
				break;
			case BOOLEAN:
				out.writeBoolean(((Boolean) element.value).booleanValue());
				break;
			case STRING:
				out.writeUTF((String) element.value);
				break;
			case LONG_STRING:
			case XML:
				byte[] text = ((String) element.value).getBytes("UTF-8");
				out.writeInt(text.length);
				out.write(text);
				break;
			case DATE:
				out.writeDouble(((Double) element.value).doubleValue());
				out.writeShort(element.timeZone);
				break;
			case TYPED_OBJECT:
				out.writeUTF(element.className);
				writeProperties(out, element);
				break;
			case OBJECT:
				writeProperties(out, element);
				break;
			case ECMA_ARRAY:
				out.writeInt(element.children.size());
				writeProperties(out, element);
				break;
			case STRICT_ARRAY:
				out.writeInt(element.children.size());
				for (int i = 0; i < element.children.size(); i++)
					writeValue(out, element.children.elementAt(i));
				break;
			default:	// NULL, UNDEFINED
				break;
			}
		}

	private static void writeProperties(DataOutputStream out, Value element) throws IOException
		{
		for (int i = 0; i < element.children.size(); i++)
			{
			out.writeUTF(element.childNames.elementAt(i));
			writeValue(out, element.children.elementAt(i));
			}
		out.writeUTF("");
		out.writeByte(OBJECT_END);
		}

	/** the value of the section with the id, or null */
	static Value findById(Vector<Entry> section, int id)
		{
		for (int i = 0; i < section.size(); i++)
			{
			Value found = findById(section.elementAt(i).value, id);
			if (found != null)
				return found;
			}
		return null;
		}

	private static Value findById(Value element, int id)
		{
		if (element.id == id)
			return element;
		for (int i = 0; i < element.children.size(); i++)
			{
			Value found = findById(element.children.elementAt(i), id);
			if (found != null)
				return found;
			}
		return null;
		}

	/** the value of the section with the tree key, or null */
	static Value findByTreeKey(Vector<Entry> section, boolean headerSection, String treeKey)
		{
		for (int i = 0; i < section.size(); i++)
			{
			String entryKey = headerSection ? section.elementAt(i).name : "body[" + i + "]";
			Value found = findByTreeKey(section.elementAt(i).value, entryKey, treeKey);
			if (found != null)
				return found;
			}
		return null;
		}

	private static Value findByTreeKey(Value element, String elementKey, String treeKey)
		{
		if (elementKey.equals(treeKey))
			return element;
		if (!treeKey.startsWith(elementKey + "/"))
			return null;
		for (int i = 0; i < element.children.size(); i++)
			{
			String childKey = (element.type == STRICT_ARRAY) ? "[" + element.childNames.elementAt(i) + "]" : element.childNames.elementAt(i);
			Value found = findByTreeKey(element.children.elementAt(i), elementKey + "/" + childKey, treeKey);
			if (found != null)
				return found;
			}
		return null;
		}

	/**
	 * The value of a number, boolean, text or date as text (whole numbers without ".0"), or null
	 * for null, undefined and containers.
	 */
	static String getSimpleValueAsString(Value element)
		{
		switch (element.type)
			{
			case NUMBER: case BOOLEAN: case STRING: case DATE: case LONG_STRING: case XML:
				break;
			default:
				return null;
			}
		if (element.value instanceof Double)
			{
			double d = ((Double) element.value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
			return Double.toString(d);
			}
		return element.value.toString();
		}

	/**
	 * Sets a number, boolean, text or date from text; a text that is no number makes a number a
	 * string.
	 */
	static void setSimpleValueAsString(Value element, String text) throws IOException
		{
		switch (element.type)
			{
			case NUMBER:
			case DATE:
				try
					{
					element.value = Double.valueOf(text);
					}
				catch (NumberFormatException e)
					{
					element.type = STRING;
					element.value = text;
					}
				break;
			case BOOLEAN:
				element.value = Boolean.valueOf(text);
				break;
			case STRING:
			case LONG_STRING:
			case XML:
				element.value = text;
				break;
			default:
				throw new IOException("AMF value " + element.id + " is no number, boolean, text or date");
			}
		}
	}
