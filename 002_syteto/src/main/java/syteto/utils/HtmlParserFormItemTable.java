package syteto.utils;

import java.io.IOException;
import java.util.Vector;

/**
 * The items (INPUT, TEXTAREA, SELECT) of a form, in document order.
 */
public class HtmlParserFormItemTable
	{
	private Vector items = new Vector();		// HtmlParserFormItem

	void addFormItem(HtmlParserFormItem item)
		{
		items.addElement(item);
		}

	/**
	 * The first item with the name.
	 *
	 * @throws IOException if the form has no such item
	 */
	public HtmlParserFormItem getFormItem(String itemName) throws IOException
		{
		for (int i = 0; i < items.size(); i++)
			{
			if (itemName.equals(((HtmlParserFormItem) items.elementAt(i)).getName()))
				return (HtmlParserFormItem) items.elementAt(i);
			}
		throw new IOException("no form item named \"" + itemName + "\"");
		}
	}
