/* Stand-in for the host platform: search plug-in (SearchService). */
package com.fenvoza.search.service;

import com.fenvoza.framework.data.DataColumn;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.platform.config.AppDataPath;
import com.fenvoza.search.AbstractIndexType;
import com.fenvoza.search.SearchParameters;
import com.fenvoza.search.SearchResult;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * The index types, and searching the index (one Lucene index in the folder index/ of the app data path, shared by all
 * types; SingleIndexer writes it).
 */
public class SearchService extends AbstractExtendService<AbstractIndexType> {
	private static IndexReader reader;
	private static File readerFolder;

	public static SearchService getInstance() {
		return findInstance(SearchService.class);
	}

	/** A searcher over the last committed state of the index; the index must exist. */
	public static synchronized IndexSearcher getSearcher() throws IOException {
		File folder = new File(AppDataPath.getValue() + "index/");
		if (reader == null || !folder.equals(readerFolder)) {
			if (reader != null) {
				reader.close();
			}
			reader = IndexReader.open(FSDirectory.open(folder));
			readerFolder = folder;
		} else {
			IndexReader newer = IndexReader.openIfChanged(reader);
			if (newer != null) {
				reader.close();
				reader = newer;
			}
		}
		return new IndexSearcher(reader);
	}

	/**
	 * One page of the documents that match; indexEnabledOnly leaves out documents marked INDEXENABLE N (content of
	 * catalogs taken out of search). No index yet gives an empty result.
	 */
	public static SearchResult search(SearchParameters sps, boolean indexEnabledOnly) {
		SearchResult sr = new SearchResult();
		sr.Data = new DataTable();
		try {
			Directory dir = FSDirectory.open(new File(AppDataPath.getValue() + "index/"));
			if (!IndexReader.indexExists(dir)) {
				return sr;
			}
			Query q = sps.getBooleanQuery();
			if (indexEnabledOnly) {
				BooleanQuery bq = new BooleanQuery();
				bq.add(q, Occur.MUST);
				bq.add(new TermQuery(new Term("INDEXENABLE", "N")), Occur.MUST_NOT);
				q = bq;
			}
			IndexSearcher searcher = getSearcher();
			int start = sps.getPageIndex() * sps.getPageSize();
			TopFieldDocs docs = searcher.search(q, sps.getDateRangeFilter(), start + sps.getPageSize(), sps.getSort());
			List<Document> hits = new ArrayList<Document>();
			for (int i = start; i < docs.scoreDocs.length; i++) {
				hits.add(searcher.doc(docs.scoreDocs[i].doc));
			}
			for (Document doc : hits) {
				for (Fieldable f : doc.getFields()) {
					if (!sr.Data.containsColumn(f.name())) {
						sr.Data.insertColumn(f.name());
					}
				}
			}
			for (Document doc : hits) {
				List<Object> row = new ArrayList<Object>();
				for (DataColumn col : sr.Data.getDataColumns()) {
					row.add(doc.get(col.getColumnName()));
				}
				sr.Data.insertRow(row.toArray());
			}
			return sr;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
