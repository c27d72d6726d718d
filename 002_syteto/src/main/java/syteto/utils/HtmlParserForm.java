package syteto.utils;

import java.io.IOException;

/**
 * A form of an HTML document: its start tag (name, ACTION and TARGET) and its items.
 */
public class HtmlParserForm
	{
	private String name;
	private String action;
	private String target;
	private HtmlParserFormItemTable formItemTable = new HtmlParserFormItemTable();

	HtmlParserForm(String formStartTag)
		{
		name = HtmlContentParser.getAttribute(formStartTag, "name");
		if (name == null)
			name = HtmlContentParser.getAttribute(formStartTag, "id");
		action = HtmlContentParser.getAttribute(formStartTag, "action");
		target = HtmlContentParser.getAttribute(formStartTag, "target");
		}

	void addItem(HtmlParserFormItem item)
		{
		formItemTable.addFormItem(item);
		}

	String getName()
		{
		return name;
		}

	/**
	 * The value of the CGI parameter in the query of the ACTION url of the form.
	 *
	 * @throws IOException if the url has no such parameter
	 */
	public String getActionParam(String paramName) throws IOException
		{
		return getQueryParam(action, paramName, "action");
		}

	/**
	 * The value of the CGI parameter in the query of the TARGET of the form.
	 *
	 * @throws IOException if the target has no such parameter
	 */
	public String getTargetParam(String paramName) throws IOException
		{
		return getQueryParam(target, paramName, "target");
		}

	/**
	 * The value (as recorded, not decoded) of the parameter in the query ("?a=1&b=2") of the url.
	 */
	static String getQueryParam(String url, String paramName, String what) throws IOException
		{
		int query = (url == null) ? -1 : url.indexOf('?');
		if (query != -1)
			{
			String[] params = url.substring(query + 1).split("&");
			for (int i = 0; i < params.length; i++)
				{
				int eq = params[i].indexOf('=');
				String paramKey = (eq == -1) ? params[i] : params[i].substring(0, eq);
				if (paramKey.equals(paramName))
					{
					String value = (eq == -1) ? "" : params[i].substring(eq + 1);
					int fragment = value.indexOf('#');
					return (fragment == -1) ? value : value.substring(0, fragment);
					}
				}
			}
		throw new IOException("no parameter " + paramName + " in the " + what + " " + url);
		}

	/**
	 * The value of the item with the name: of an INPUT its VALUE, of a TEXTAREA its text, of a
	 * SELECT the value of its selected option (the first option if none is selected).
	 *
	 * @throws IOException if the form has no such item
	 */
	public String getFormItemValue(String itemName) throws IOException
		{
		return formItemTable.getFormItem(itemName).getValue();
		}

	public HtmlParserFormItemTable getFormItemTable()
		{
		return formItemTable;
		}
	}
