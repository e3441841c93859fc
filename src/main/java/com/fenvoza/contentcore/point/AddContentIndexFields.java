/*
 * Unpacks a content item from args[0] and a Lucene Field list from args[1], hands both to the
 * subclass, and returns the list it gives back, so index fields can be added when content is
 * indexed.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

import java.util.List;

import org.apache.lucene.document.Field;

/**
 * 在新增索引时，可添加扩展字段
 */
public abstract class AddContentIndexFields implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.extend.AddContentIndexFields";

	@SuppressWarnings("unchecked")
	public Object execute(Object[] args) throws ExtendException {
		IContent content = (IContent)args[0];
		// The cast is unchecked, so a list holding elements other than Field passes here
		// unnoticed.
		List<Field> list = (List<Field>)args[1];
		return execute(content, list);
	}

	abstract public List<Field> execute(IContent content, List<Field> fields);

}
