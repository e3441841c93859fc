/*
 * Converts args[0] to a site ID and returns the subclass's string-keyed map of content types for
 * that site.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * CMS扩展点，可定义新的ContentType
 */
public abstract class ContentTypeLoad implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.ContentTypeLoad";

	public Object execute(Object[] args) throws ExtendException {
		// Parsing goes through toString, so a Long, an Integer or numeric text all work: "12"
		// gives 12, while null throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		long siteid = Long.valueOf(args[0].toString());
		return execute(siteid);
	}

	abstract public Mapx<String, IContentType> execute(long siteid);
}
