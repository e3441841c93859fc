/*
 * Checks the full-text index of contents: SingleIndexer.start() builds it and SearchService
 * queries it. Before all tests an action is loaded from in-memory plug-in XML at the point
 * AddContentIndexFields, so every indexed content gets a SOURCE field. Each test first calls
 * site(), which creates a fresh current site and sets the shared siteID that search() filters on,
 * so the tests' documents stay apart. Content rows are patched to count as pc originals. Some
 * tests rebuild explicitly; others expect publish, move, delete and config saves to update the
 * index themselves.
 */
package com.fenvoza.contentcore.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.point.AddContentIndexFields;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.search.SearchParameters;
import com.fenvoza.search.index.SingleIndexer;
import com.fenvoza.search.service.SearchService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The full-text index of contents, built and searched through the search stand-in (the search plug-in's build is
 * SingleIndexer.start()).
 */
class IndexJobsTest {
	/**
	 * Set by site() and read by search(), so each test must call site() before it searches.
	 */
	static long siteID;

	/** An action of another plug-in at the point AddContentIndexFields: it adds the field SOURCE. */
	public static class SourceField extends AddContentIndexFields {
		/**
		 * Returns true unconditionally, so the action runs for every indexed content.
		 */
		public boolean isUsable() {
			return true;
		}

		public List<Field> execute(IContent content, List<Field> fields) {
			// Stored and not analyzed, with the value "editor" + ID (for content 42, "editor42"),
			// so it can be read back whole.
			fields.add(new Field("SOURCE", "editor" + content.getID(), Field.Store.YES, Field.Index.NOT_ANALYZED));
			return fields;
		}
	}

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		Fixture.start(dir);
		// The XML ties SourceField to the extend point by class name; it is loaded before any
		// index build.
		PluginManager.getInstance().load(new ByteArrayInputStream(("<plugin><id>test.source</id><extendAction class=\"" + SourceField.class.getName()
				+ "\" point=\"" + AddContentIndexFields.ExtendPointID + "\"/></plugin>").getBytes(StandardCharsets.UTF_8)));
	}

	/** A new current site with the detail and list templates. */
	static void site(String path) throws Exception {
		siteID = Fixture.addSite(path, path);
		// Writes the detail and list templates that catalog() names in every Catalog.add.
		Path templates = Path.of(SiteUtil.getSiteRoot(siteID), "template");
		Files.writeString(templates.resolve("detail.template.html"), "<z:config type=\"ArticleDetail\" name=\"d\" />\n${Article.Summary}");
		Files.writeString(templates.resolve("list.template.html"), "<z:config type=\"ArticleList\" name=\"l\" />\n<p>list</p>");
	}

	static long catalog(String alias) {
		return Fixture.ok("Catalog.add Name=" + alias + " Alias=" + alias + " Path=" + alias + " ParentID=0 ContentType=Article Type=Default"
				+ " PlatformID=pc ListPageSize=20 DetailTemplate=template/detail.template.html ListTemplate=template/list.template.html").getLong("ID");
	}

	/** An original article on the pc platform, as the content plug-in writes it. */
	static long content(long catalogID, String body, int status) {
		long id = Fixture.addContent(catalogID, "T", body, status);
		// Marks the row as a pc-platform original (CopyType 0), as the content plug-in would write
		// it.
		new Q("update ZCContent set PlatformAttribute=?,CopyType=? where ID=?", 1, 0, id).executeNoQuery();
		return id;
	}

	/** The documents of the current site whose body has the word (catalogs taken out of search left out). */
	static DataTable search(String word) {
		SearchParameters sps = new SearchParameters();
		sps.addFulltextField("CONTENT", word, true, true);
		// Restricting to the current site keeps documents from other tests' sites out of the hits.
		sps.addEqualField("SITEID", String.valueOf(siteID), true);
		return SearchService.search(sps, true).Data;
	}

	static List<String> ids(String word) {
		List<String> ids = new ArrayList<>();
		for (DataRow dr : search(word)) {
			ids.add(dr.getString("ID"));
		}
		return ids;
	}

	@Test
	void buildTakesChangesDeletionsAndCopies() throws Exception {
		site("demo");
		long news = catalog("news"), sport = catalog("sport");
		long zebra = content(news, "the zebra runs", 30), giraffe = content(sport, "a giraffe eats", 30);
		SingleIndexer.getInstance().start();
		DataRow doc = search("zebra").get(0);
		String newsCode = CatalogUtil.getInnerCode(news), sportCode = CatalogUtil.getInnerCode(sport);
		// All fields in one list, so a failure shows every stored value at once; SOURCE comes from
		// SourceField.
		assertEquals(List.of(zebra + "", "Content", "Article", news + "", newsCode, "30", "Y", "editor" + zebra),
				List.of(doc.getString("ID"), doc.getString("INDEXTYPE"), doc.getString("CONTENTTYPE"), doc.getString("CATALOGID"),
						doc.getString("CATALOGINNERCODE"), doc.getString("STATUS"), doc.getString("INDEXENABLE"), doc.getString("SOURCE")));
		assertEquals(List.of(giraffe + ""), ids("giraffe"));

		// A CopyType=3 copy into sport; after the rebuild zebra is still one hit, with
		// PARRENTINNERCODE listing sport then news.
		Fixture.ok("ContentList.copy CatalogID=" + news + " ContentIDs=" + zebra + " CatalogIDs=" + sport + " CopyType=3");
		// The summary change comes with a new ModifyTime, and the later okapi search expects the
		// new text.
		new Q("update ZCContent set Summary=?,ModifyTime=? where ID=?", "a giraffe and an okapi", new Date(), giraffe).executeNoQuery();
		SingleIndexer.getInstance().start();
		assertEquals(List.of(zebra + ""), ids("zebra"));
		assertEquals("," + sportCode + "," + newsCode + ",", search("zebra").get(0).getString("PARRENTINNERCODE"));
		// Touching the copy and rebuilding again must not repeat the parent code: the next lines
		// expect a single stored value.
		new Q("update ZCContent set ModifyTime=? where CopyID=?", new Date(), zebra).executeNoQuery();
		SingleIndexer.getInstance().start();
		IndexSearcher searcher = SearchService.getSearcher();
		// Looks the document up directly in Lucene by INDEX_ID "Content_" + ID.
		TopDocs found = searcher.search(new TermQuery(new Term("INDEX_ID", "Content_" + zebra)), 1);
		assertEquals(1, searcher.doc(found.scoreDocs[0].doc).getValues("PARRENTINNERCODE").length);
		assertEquals(List.of(giraffe + ""), ids("okapi"));

		// Deleting sport reports no errors and drops giraffe from the index, while zebra, whose
		// original is in news, stays.
		assertEquals("[]", Fixture.call("Catalog.del CatalogID=" + sport).get("Errors").toString());
		assertEquals(List.of(), ids("giraffe"));
		assertEquals(List.of(zebra + ""), ids("zebra"));
	}

	@Test
	void publishAndMoveUpdateTheIndex() throws Exception {
		site("pmd");
		long news = catalog("pnews"), arts = catalog("parts");
		// Status 0 content is not in the index until it is published.
		long lemur = content(news, "a lemur sleeps", 0);
		assertEquals(List.of(), ids("lemur"));
		Fixture.ok("ContentPublish.publish CatalogID=" + news + " IDs=" + lemur);
		assertEquals("30", search("lemur").get(0).getString("STATUS"));
		// The move updates CATALOGID with no explicit rebuild.
		Fixture.ok("ContentList.move CatalogID=" + news + " ContentIDs=" + lemur + " CatalogIDs=" + arts);
		assertEquals(arts + "", search("lemur").get(0).getString("CATALOGID"));
	}

	@Test
	void linksAndIndependentCopiesStayOut() throws Exception {
		site("rules");
		long news = catalog("rnews"), other = catalog("rother");
		long link = content(news, "a tapir walks", 0);
		// A link content stays out of the index even after it is published.
		new Q("update ZCContent set LinkFlag=?,RedirectURL=? where ID=?", "Y", "ZRL://rnews/", link).executeNoQuery();
		Fixture.ok("ContentPublish.publish CatalogID=" + news + " IDs=" + link);
		long koala = content(news, "a koala naps", 30);
		// A CopyType=1 copy leaves one hit for koala, with no parent code.
		Fixture.ok("ContentList.copy CatalogID=" + news + " ContentIDs=" + koala + " CatalogIDs=" + other + " CopyType=1");
		SingleIndexer.getInstance().start();
		assertEquals(List.of(), ids("tapir"));
		assertEquals(List.of(koala + ""), ids("koala"));
		assertTrue(StringUtil.isEmpty(search("koala").get(0).getString("PARRENTINNERCODE")));
	}

	@Test
	void indexConfigTakesCatalogsOutAndPutsThemBack() throws Exception {
		site("cfg");
		long news = catalog("cnews"), sport = catalog("csport");
		long panda = content(news, "a panda climbs", 30);
		content(sport, "a panda swims", 30);
		SingleIndexer.getInstance().start();
		assertEquals(2, ids("panda").size());

		// Saving sport into the list sets its IndexEnable to N; in the editor tree, Checked marks
		// the catalogs taken out, so news is false and sport true.
		Fixture.ok("IndexConfig.save CatalogIDs=[\"" + sport + "\"]");
		assertEquals("{\"IndexEnable\":\"N\"}", new Q("select ConfigProps from ZCCatalog where ID=?", sport).executeString());
		JSONArray tree = (JSONArray) Fixture.ok("IndexConfig.bindEditorTree SiteID=" + siteID).get("DataTable");
		assertEquals(List.of(false, true), List.of(((JSONObject) tree.get(0)).get("Checked"), ((JSONObject) tree.get(1)).get("Checked")));
		await(List.of(panda + ""));

		// An empty list sets IndexEnable back to Y, and both panda hits return.
		Fixture.ok("IndexConfig.save CatalogIDs=");
		assertEquals("{\"IndexEnable\":\"Y\"}", new Q("select ConfigProps from ZCCatalog where ID=?", sport).executeString());
		await(null);
	}

	/** Waits for the reindex that IndexConfig.save starts in the background: the panda hits become these (null: both). */
	static void await(List<String> expected) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart (about 10 seconds), because the reindex runs in the
		// background.
		for (int i = 0; i < 100; i++) {
			List<String> ids = ids("panda");
			if (expected == null ? ids.size() == 2 : ids.equals(expected)) {
				return;
			}
			Thread.sleep(100);
		}
		// The final assertEquals reports the last hits; with a null expected value it fails
		// whenever the loop timed out.
		assertEquals(expected, ids("panda"));
	}
}
