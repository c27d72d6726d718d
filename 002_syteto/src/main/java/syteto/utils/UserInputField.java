package syteto.utils;

import java.io.IOException;

/**
 * A value that a load test program asks for at its start (from the option "-" + var name, or on the console):
 * var name, label text and default value. A program holds each field as a constant named getMarkedVarName(),
 * whose value is writeToObjectString().
 */
public class UserInputField
	{
	public static final String MARKED_VAR_NAME_PREFIX = "USER_INPUT_FIELD_";

	private static final String OBJECT_STRING_TAG = "UIF1";

	private String varName;
	private String varLabelText;
	private String defaultValue;

	public UserInputField(String varName, String varLabelText, String defaultValue)
		{
		this.varName = varName;
		this.varLabelText = (varLabelText == null) ? "" : varLabelText;
		this.defaultValue = (defaultValue == null) ? "" : defaultValue;
		}

	public String getVarName()
		{
		return varName;
		}

	public String getVarLabelText()
		{
		return varLabelText;
		}

	public String getDefaultValue()
		{
		return defaultValue;
		}

	/**
	 * returns the name of the constant that holds the field in a load test program.
	 */
	public String getMarkedVarName()
		{
		return MARKED_VAR_NAME_PREFIX + varName;
		}

	/**
	 * returns the field as text that can be put into a Java string literal as it is (letters, digits, '-', '_' and ':').
	 */
	public String writeToObjectString()
		{
		return OBJECT_STRING_TAG + ":" + Base64Encoder.encodeForCGI(varName) + ":" + Base64Encoder.encodeForCGI(varLabelText) + ":" + Base64Encoder.encodeForCGI(defaultValue);
		}

	/**
	 * reads a field written by writeToObjectString().
	 */
	public static UserInputField readFromObjectString(String objectString) throws IOException
		{
		String[] parts = (objectString == null) ? new String[0] : objectString.split(":", -1);
		if ((parts.length != 4) || !parts[0].equals(OBJECT_STRING_TAG))
			throw new IOException("invalid user input field data: " + objectString);
		try
			{
			return new UserInputField(Base64Decoder.decodeForCGI(parts[1]), Base64Decoder.decodeForCGI(parts[2]), Base64Decoder.decodeForCGI(parts[3]));
			}
		catch (IllegalArgumentException e)
			{
			throw new IOException("invalid user input field data: " + objectString);
			}
		}

	/**
	 * returns the value of the option "-" + var name; without it the label is shown on the console and the answer read
	 * (an empty answer gives the default value).
	 */
	public String readUserInputValue(String[] args) throws IOException
		{
		String value = ParseArgs.getString(args, "-" + varName);
		if (value != null)
			return value;
		String line = ParseArgs.ask(varLabelText + ", <RETURN>=\"" + defaultValue + "\" : ");
		if ((line == null) || (line.length() == 0))
			return defaultValue;
		return line;
		}
	}
