package syteto.utils;

import java.io.IOException;
import java.util.Vector;

/**
 * An item of a form: its name and value, and for a SELECT its options (value, text, selected).
 */
public class HtmlParserFormItem
	{
	private String name;
	private String value;
	private Vector optionValues = new Vector();
	private Vector optionTexts = new Vector();
	private int selectedOption = -1;

	HtmlParserFormItem(String name, String value)
		{
		this.name = name;
		this.value = value;
		}

	void addOption(String optionValue, String optionText, boolean selected)
		{
		if (selected && selectedOption == -1)
			selectedOption = optionValues.size();
		optionValues.addElement(optionValue);
		optionTexts.addElement(optionText);
		}

	String getName()
		{
		return name;
		}

	/**
	 * The value; of a SELECT the value of its selected (else first) option, "" when it has none.
	 */
	String getValue()
		{
		if (optionValues.size() > 0)
			return (String) optionValues.elementAt((selectedOption == -1) ? 0 : selectedOption);
		return (value == null) ? "" : value;
		}

	/**
	 * The value of the option with the index (counted from 0).
	 *
	 * @throws IOException if the item has fewer options
	 */
	public String getOptionValue(int optionIndex) throws IOException
		{
		if (optionIndex < 0 || optionIndex >= optionValues.size())
			throw new IOException("no option " + optionIndex + " in form item " + name);
		return (String) optionValues.elementAt(optionIndex);
		}

	/**
	 * The value of the first option with the text.
	 *
	 * @throws IOException if the item has no such option
	 */
	public String getOptionValue(String optionText) throws IOException
		{
		int index = optionTexts.indexOf(optionText);
		if (index == -1)
			throw new IOException("no option \"" + optionText + "\" in form item " + name);
		return (String) optionValues.elementAt(index);
		}
	}
