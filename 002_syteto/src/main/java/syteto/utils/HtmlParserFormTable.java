package syteto.utils;

import java.util.Vector;

/**
 * The forms of an HTML document, in document order (each as the text of its FORM start tag).
 */
public class HtmlParserFormTable
	{
	private Vector formTags = new Vector();		// String

	void addForm(String formStartTag)
		{
		formTags.addElement(formStartTag);
		}

	/**
	 * returns the number of forms.
	 */
	public int size()
		{
		return formTags.size();
		}
	}
