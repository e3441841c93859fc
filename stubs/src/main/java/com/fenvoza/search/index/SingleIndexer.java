/* Stand-in for the host platform: search plug-in (SingleIndexer). */
package com.fenvoza.search.index;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.platform.config.AppDataPath;
import com.fenvoza.search.AbstractIndexType;
import com.fenvoza.search.point.AfterContentIndex;
import com.fenvoza.search.service.SearchService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Writes the index (folder index/ of the app data path, one index for all types). Each document is keyed by its
 * INDEX_ID field, "typeID_ID", so writing it again replaces it. One writer at a time: the methods are synchronized.
 */
public class SingleIndexer {
	private static final SingleIndexer instance = new SingleIndexer();
	private static final int PAGE_SIZE = 500;
	private static final String BUILD_TIMES = "lastbuild.properties";

	public static SingleIndexer getInstance() {
		return instance;
	}

	/** Brings every type up to date: deletions and changes since its last build. */
	public void start() {
		start(true, true, false, new Mapx<String, Object>());
	}

	public void start(boolean delete, boolean update, boolean all, Mapx<String, Object> params) {
		start(delete, update, all, params, null);
	}

	/**
	 * For each registered type: with delete, drops the documents of the items deleted since the type's last build; with
	 * update, writes the documents of the items changed since then and runs the AfterContentIndex actions; with all,
	 * takes the last build as never (1970). params go to the type (e.g. SiteID, CatalogID, LastModifyTime). The build
	 * time is recorded only by a run over everything (delete and update, no params); a narrowed run leaves it as is.
	 * Failures go to the task when one is given, else to the log.
	 */
	public synchronized void start(boolean delete, boolean update, boolean all, Mapx<String, Object> params, LongTimeTask task) {
		File folder = folder();
		File timesFile = new File(folder, BUILD_TIMES);
		Properties times = new Properties();
		try {
			if (timesFile.exists()) {
				try (InputStream in = new FileInputStream(timesFile)) {
					times.load(in);
				}
			}
			try (IndexWriter writer = openWriter(folder)) {
				for (AbstractIndexType type : SearchService.getInstance().getAll()) {
					String typeID = type.getExtendItemID();
					Date now = new Date();
					Date last = new Date(all ? 0 : Long.parseLong(times.getProperty(typeID, "0")));
					if (delete) {
						int total = type.getDeletedTotal(last, params);
						for (int i = 0; i * PAGE_SIZE < total; i++) {
							for (Long id : type.getDeletedIDs(last, params, PAGE_SIZE, i)) {
								writer.deleteDocuments(new Term("INDEX_ID", typeID + "_" + id));
							}
						}
					}
					if (update) {
						int total = type.getModifiedTotal(last, params);
						for (int i = 0; i * PAGE_SIZE < total; i++) {
							for (Document doc : type.getModifiedDocuments(last, params, PAGE_SIZE, i)) {
								write(writer, typeID, doc);
							}
						}
						ExtendManager.invoke(AfterContentIndex.ExtendPointID, writer, last, params);
					}
					if (delete && update && params.isEmpty()) {
						times.setProperty(typeID, String.valueOf(now.getTime()));
					}
				}
			}
			try (OutputStream out = new FileOutputStream(timesFile)) {
				times.store(out, null);
			}
		} catch (IOException e) {
			if (task != null) {
				task.addError("Index build failed: " + e.getMessage());
			} else {
				LogUtil.error("Index build failed: " + e.getMessage());
			}
		}
	}

	/** Adds the document, or replaces the one with the same type and ID; a null document (nothing to index) is skipped. */
	public synchronized void createIndex(String indexTypeID, Document doc) {
		if (doc == null) {
			return;
		}
		try (IndexWriter writer = openWriter(folder())) {
			write(writer, indexTypeID, doc);
		} catch (IOException e) {
			LogUtil.error("Cannot index " + indexTypeID + " " + doc.get("ID") + ": " + e.getMessage());
		}
	}

	/** Drops the documents of the type that have the term. */
	public synchronized void deleteIndex(String indexTypeID, Term term) {
		BooleanQuery q = new BooleanQuery();
		q.add(new TermQuery(term), Occur.MUST);
		q.add(new TermQuery(new Term("INDEXTYPE", indexTypeID)), Occur.MUST);
		try (IndexWriter writer = openWriter(folder())) {
			writer.deleteDocuments(q);
		} catch (IOException e) {
			LogUtil.error("Cannot delete " + term + " from the index: " + e.getMessage());
		}
	}

	/** Sets the key INDEX_ID and writes the document over any with the same key; null values become "". */
	private static void write(IndexWriter writer, String typeID, Document doc) throws IOException {
		String indexID = typeID + "_" + doc.get("ID");
		doc.removeFields("INDEX_ID");
		for (Fieldable f : doc.getFields()) {
			if (f instanceof Field && !f.isBinary() && f.stringValue() == null) {
				((Field) f).setValue("");
			}
		}
		doc.add(new Field("INDEX_ID", indexID, Field.Store.YES, Field.Index.NOT_ANALYZED));
		writer.updateDocument(new Term("INDEX_ID", indexID), doc);
	}

	private static File folder() {
		return new File(AppDataPath.getValue() + "index/");
	}

	private static IndexWriter openWriter(File folder) throws IOException {
		return new IndexWriter(FSDirectory.open(folder), new IndexWriterConfig(Version.LUCENE_36, new StandardAnalyzer(Version.LUCENE_36)));
	}
}
