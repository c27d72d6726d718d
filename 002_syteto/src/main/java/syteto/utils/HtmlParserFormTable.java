package syteto.utils;

import java.io.IOException;
import java.util.Vector;

/**
 * The forms of an HTML document, in document order (each as the text of its FORM start tag and
 * as HtmlParserForm with its items).
 */
public class HtmlParserFormTable
	{
	private Vector formTags = new Vector();		// String
	private Vector forms = new Vector();		// HtmlParserForm, parallel to formTags

	void addForm(String formStartTag)
		{
		formTags.addElement(formStartTag);
		forms.addElement(new HtmlParserForm(formStartTag));
		}

	HtmlParserForm getLastForm()
		{
		return (HtmlParserForm) forms.lastElement();
		}

	/**
	 * The form with the index (counted from 0, in document order).
	 *
	 * @throws IOException if the document has fewer forms
	 */
	public HtmlParserForm getForm(int index) throws IOException
		{
		if (index < 0 || index >= forms.size())
			throw new IOException("no html form with index " + index + " (" + forms.size() + " forms)");
		return (HtmlParserForm) forms.elementAt(index);
		}

	/**
	 * The first form with the name (attribute NAME, or ID when it has no name).
	 *
	 * @throws IOException if the document has none
	 */
	public HtmlParserForm getForm(String name) throws IOException
		{
		for (int i = 0; i < forms.size(); i++)
			{
			if (name.equals(((HtmlParserForm) forms.elementAt(i)).getName()))
				return (HtmlParserForm) forms.elementAt(i);
			}
		throw new IOException("no html form named \"" + name + "\"");
		}

	/**
	 * returns the number of forms.
	 */
	public int size()
		{
		return formTags.size();
		}
	}
