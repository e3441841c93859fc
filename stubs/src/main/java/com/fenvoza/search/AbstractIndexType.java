/* Stand-in for the host platform: search plug-in (AbstractIndexType). */
package com.fenvoza.search;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.IExtendItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * A kind of indexed data, registered in SearchService. SingleIndexer asks it for the documents of the items changed and
 * the IDs of the items deleted since the type's last build, page by page (pageIndex from 0).
 */
public abstract class AbstractIndexType implements IExtendItem {

	/** The fields every document has, with empty values for the type to fill; a new list on each call. */
	public List<Field> getFields() {
		List<Field> list = new ArrayList<Field>();
		list.add(new Field("ID", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
		list.add(new Field("INDEXTYPE", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
		list.add(new Field("TITLE", "", Field.Store.YES, Field.Index.ANALYZED));
		list.add(new Field("URL", "", Field.Store.YES, Field.Index.NO));
		list.add(new Field("CONTENT", "", Field.Store.YES, Field.Index.ANALYZED));
		list.add(new Field("_KEYWORD", "", Field.Store.YES, Field.Index.ANALYZED));
		list.add(new Field("_LANGUAGE", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
		return list;
	}

	public abstract int getModifiedTotal(Date lastBuildTime, Mapx<String, Object> searchParams);

	public abstract List<Document> getModifiedDocuments(Date lastBuildTime, Mapx<String, Object> searchParams, int pageSize, int pageIndex);

	public abstract int getDeletedTotal(Date lastBuildTime, Mapx<String, Object> searchParams);

	public abstract List<Long> getDeletedIDs(Date lastBuildTime, Mapx<String, Object> searchParams, int pageSize, int pageIndex);

	public abstract String getDescription();
}
