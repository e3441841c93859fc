/* Stand-in for the host platform: template engine (DataListTag). */
package com.fenvoza.staticize.tag.impl;

import com.fenvoza.framework.template.AbstractTag;

/**
 * &lt;z:datalist data="Name"&gt;..${Data.Column}..&lt;/z:datalist&gt;: renders the body once for each row
 * of the variable named by "data" (a DataTable, a DAOSet or any other Iterable, or an array), the row
 * as ${Data}.
 */
public class DataListTag extends AbstractTag {
	@Override
	public String getPrefix() {
		return "z";
	}

	@Override
	public String getTagName() {
		return "datalist";
	}

	@Override
	public void execute() {
		String name = getAttribute("data");
		Object data = name == null ? null : context.evalObject(name);
		if (data instanceof Object[]) {
			for (Object row : (Object[]) data) {
				renderBody("Data", row);
			}
		} else if (data instanceof Iterable) {
			for (Object row : (Iterable<?>) data) {
				renderBody("Data", row);
			}
		}
	}
}
