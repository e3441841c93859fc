/* Stand-in for the host platform: search plug-in (point AfterContentIndex). */
package com.fenvoza.search.point;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

import java.util.Date;

import org.apache.lucene.index.IndexWriter;

/**
 * Point run by SingleIndexer after it has written the changed documents of an index type, with the open writer, the
 * type's last build time and the build's parameters.
 */
public abstract class AfterContentIndex implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.search.point.AfterContentIndex";

	public boolean isUsable() {
		return true;
	}

	@SuppressWarnings("unchecked")
	public Object execute(Object[] args) throws ExtendException {
		execute((IndexWriter) args[0], (Date) args[1], (Mapx<String, Object>) args[2]);
		return null;
	}

	public abstract void execute(IndexWriter writer, Date lastDate, Mapx<String, Object> indexParams);
}
