/*
 * After content indexing, tags the index document of each recently published content copy with
 * every ancestor-level inner code of its catalogs. It selects matching ZCContent rows and builds a
 * map from CopyID to a comma-wrapped prefix list. For each copy it finds the indexed document and
 * merges in prefixes of its stored CATALOGINNERCODE. It stores the list in PARRENTINNERCODE and
 * rewrites the document under its INDEX_ID key.
 */
package com.fenvoza.contentcore.action;

import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.search.SearchParameters;
import com.fenvoza.search.point.AfterContentIndex;
import com.fenvoza.search.service.SearchService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopFieldDocs;

public class AfterContentIndexAction extends AfterContentIndex {
	/**
	 * Name of the stored, not analyzed field that holds the comma-delimited prefix list.
	 */
	public static final String PARRENTINNERCODE = "PARRENTINNERCODE";

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void execute(IndexWriter writer, Date lastDate, Mapx<String, Object> indexParams) {
		try {
			// Commits this writer's pending changes before the index is searched below.
			writer.commit();
			Q q = new Q("select CatalogInnerCode,CopyID from ZCContent where copyid > ? and Status=? and (AddTime>? or ModifyTime>?)", new Object[] {
					Integer.valueOf(0), Integer.valueOf(ContentStatus.PUBLISHED), lastDate, lastDate });

			// SiteID and CatalogID narrow the query only when indexParams supplies them.
			if (ObjectUtil.notEmpty(indexParams.getLong("SiteID"))) {
				q.append(" and SiteID=?", new Object[] { indexParams.getLong("SiteID") });
			}
			if (ObjectUtil.notEmpty(indexParams.getLong("CatalogID"))) {
				q.append(" and CatalogID=?", new Object[] { indexParams.getLong("CatalogID") });
			}
			DataTable dt = q.executeDataTable();
			// With no changed published copies there is nothing to tag.
			if (ObjectUtil.empty(dt)) {
				return;
			}else{
				// CopyID -> ",code1,code2,..." list of all ancestor catalog inner codes (6 chars per level)
				Mapx<String, String> mapx = new Mapx<String, String>();
				for (DataRow row : dt) {
					String copyID = row.getString("CopyID");
					String innerCode = row.getString("CatalogInnerCode");
					StringBuilder value = new StringBuilder();
					if (StringUtil.isNotNull(mapx.getString(copyID))) {
						value.append(mapx.getString(copyID));
					}
					// A repeated row for the same copy and catalog is skipped; a copy found in
					// several catalogs gathers each catalog's prefixes into one string.
					if (!StringUtil.isNotNull(value.toString()) || value.toString().indexOf(new StringBuilder(",").append(innerCode).append(",").toString()) < 0) {
						int length = innerCode.length();

						// Each pass takes a prefix one level longer, so a two-level code A+B
						// yields ",A,A+B,"; wrapping codes in commas makes indexOf match whole
						// codes only, never a code inside a longer one.
						for (int i = 1; i * CatalogUtil.innerCodeLength <= length; i++) {
							String subCode = innerCode.substring(0, i * CatalogUtil.innerCodeLength);

							if (value.indexOf(new StringBuilder(",").append(subCode).append(",").toString()) < 0) {
								if (StringUtil.isNull(value.toString())) {
									value.append(",");
								}
								value.append(subCode);
								value.append(",");
							}
						}

						mapx.put(copyID, value.toString());
					}
				}
				IndexSearcher searcher = null;

				searcher = SearchService.getSearcher();

				for (String key : mapx.keySet()) {
					SearchParameters sps = new SearchParameters();
					sps.addEqualField("ID", key, true);
					sps.addSortField("ID", SortField.LONG, true);
					sps.addEqualField("INDEXTYPE", "Content", true);

					// Sorting by ID descending with a limit of 1 keeps only the top Content
					// document whose ID equals the copy ID.
					TopFieldDocs docs = searcher.search(sps.getBooleanQuery(), sps.getDateRangeFilter(), 1, sps.getSort());
					// Copies that are not in the index yet are skipped.
					if ((ObjectUtil.empty(docs)) || (docs.scoreDocs.length <= 0)) {
						continue;
					}

					Document doc = searcher.doc(docs.scoreDocs[0].doc);

					String catalogInnerCode = doc.get("CATALOGINNERCODE");

					StringBuilder value = new StringBuilder(mapx.getString(key));

					int length = catalogInnerCode.length();

					// Merges prefixes of the catalog code stored in the index, so the list covers
					// it even when it differs from the database rows.
					for (int i = 1; i * CatalogUtil.innerCodeLength <= length; i++) {
						String subCode = catalogInnerCode.substring(0, i * CatalogUtil.innerCodeLength);

						if (value.indexOf(new StringBuilder(",").append(subCode).append(",").toString()) < 0) {
							if (StringUtil.isNull(value.toString())) {
								value.append(",");
							}
							value.append(subCode);
							value.append(",");
						}

						mapx.put(key, value.toString());
					}

					Field field = new Field(PARRENTINNERCODE, mapx.getString(key), Field.Store.YES, Field.Index.NOT_ANALYZED);

					// A value that an earlier run already added is not added again.
					if (!Arrays.asList(doc.getValues(PARRENTINNERCODE)).contains(mapx.getString(key))) {
						doc.add(field);
					}

					Field priField = new Field("INDEX_ID", "", Field.Store.YES, Field.Index.NOT_ANALYZED);

					// The key is "Content_" plus the document ID, the same term used to replace
					// the document below.
					priField.setValue(new StringBuilder("Content_").append(doc.get("ID")).toString());

					// updateDocument deletes documents holding this term and adds the changed one,
					// so the copy is replaced rather than duplicated.
					writer.updateDocument(new Term("INDEX_ID", priField.stringValue()), doc);
				}

			}
		} catch (IOException e) {
			// Only IOException is caught; it is printed and the method returns normally, while
			// other exceptions propagate.
			e.printStackTrace();
		}
	}
}
