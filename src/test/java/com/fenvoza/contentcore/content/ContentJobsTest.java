/*
 * Tests the content list, publishing, note and scheduler commands on a site whose list template
 * prints the titles of a catalog's contents at status 30, and whose detail template prints one
 * title. Each test builds fresh data with data(prefix, status): ids[0] and ids[1] are the two
 * catalogs, ids[2] to ids[4] are the first catalog's contents and ids[5] to ids[7] the second's.
 * Published pages are written below root, in a folder named after the catalog, as <ID>.shtml, next
 * to each catalog's list.shtml. The tests read results back through value, rows and titles, and by
 * checking those files.
 */
package com.fenvoza.contentcore.content;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.utility.FileUtil;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Contents (of publishing, only mapped copies going offline) in two Article catalogs of three contents each, on a site with templates.
 */
class ContentJobsTest {
	@TempDir
	static Path dir;
	/**
	 * The demo site's folder, ending in a slash, holding the templates and published pages.
	 */
	static String root;

	@BeforeAll
	static void start() {
		Fixture.start(dir);
		Fixture.addSite("Demo Site", "demo");
		root = ResourceRoot.getValue() + "demo/";
		// Lists the catalog's contents at status 30 in ID order, one li per title.
		FileUtil.writeText(root + "template/list.html", "<z:config type=\"ArticleList\" name=\"list\" />\n<cms:sql "
				+ "sql=\"select Title from ZCContent where CatalogID=? and Status=30 order by ID\" params=\"${Catalog.ID}\"><li>${Data.Title}</li></cms:sql>");
		FileUtil.writeText(root + "template/detail.html", "<z:config type=\"ArticleDetail\" name=\"detail\" />\n<h1>${Article.Title}</h1>");
	}

	/** Two catalogs &lt;prefix&gt;1, &lt;prefix&gt;2 of three contents each with the status, for the pc platform: {&lt;prefix&gt;1, &lt;prefix&gt;2, contents...}. */
	static long[] data(String prefix, int status) {
		return Fixture.addCatalogsWithContents(prefix, status, "", true);
	}

	static String value(String column, long id) {
		// Only fixed column names are passed in. Numbers come back as text, so they are compared
		// as "1" or "30".
		return new Q("select " + column + " from ZCContent where ID=?", id).executeString();
	}

	static JSONArray rows(String line) {
		return (JSONArray) ok(line).get("DataTable");
	}

	/**
	 * Each title is followed by a semicolon, so three titles give "a;b;c;".
	 */
	static String titles(JSONArray rows) {
		StringBuilder sb = new StringBuilder();
		for (Object row : rows) {
			sb.append(((JSONObject) row).getString("Title")).append(';');
		}
		return sb.toString();
	}

	@Test
	void listFiltersOrdersAndNamesCopySources() {
		long[] ids = data("ls", 20);
		new Q("update ZCContent set Status=30 where ID=?", ids[3]).executeNoQuery();
		JSONObject init = ok("ContentList.init CatalogID=" + ids[0]);
		assertEquals("ls1", init.getString("Name"));
		assertEquals("article/articleQuickEditor.zhtml", init.getString("QuickEditorURL"));
		// Without an order type the grid lists the newest first (2, 1, 0). OrderType=Title sorts
		// by title ascending.
		assertEquals("ls title 2;ls title 1;ls title 0;", titles(rows("ContentList.bindGrid CatalogID=" + ids[0])));
		assertEquals("ls title 0;ls title 1;ls title 2;", titles(rows("ContentList.bindGrid CatalogID=" + ids[0] + " OrderType=Title")));
		assertEquals("ls title 1;", titles(rows("ContentList.bindList CatalogID=" + ids[0] + " Type=PUBLISHED")));
		// The keyword is quoted because it holds a space. A content at 20 shows the WaitToPublish
		// status name.
		JSONObject row = (JSONObject) rows("ContentList.bindList CatalogID=" + ids[0] + " Keyword=\"title 2\"").get(0);
		assertEquals("@{Contentcore.WaitToPublish}", row.getString("StatusName"));
		// PageSize=1 limits the page to one row, although the second catalog holds three.
		assertEquals(1, rows("ContentList.bindGrid CatalogID=" + ids[1] + " Type=ADD PageSize=1").size());
		// After the mapped copy (CopyType 2) into ls2, the source row's Flags names the target
		// catalog and site as ls2@Demo Site.
		ok("ContentList.copy ContentIDs=" + ids[2] + " CatalogIDs=" + ids[1] + " CopyType=2 CatalogID=" + ids[0]);
		assertTrue(((JSONObject) rows("ContentList.bindGrid CatalogID=" + ids[0] + " Type=TOPUBLISH").get(1)).getString("Flags").contains("ls2@Demo Site"));
		assertEquals("ContentCore.CopyType.Mapping Contentcore.Block.SourceCatalog:ls1",
				ok("ContentList.getCopySourceCatalog ID=" + ids[2] + " Type=2 SiteID=1").getString("message"));
		// the mapped copy is listed with its source's values
		new Q("update ZCContent set Title='ls title 0 edited' where ID=?", ids[2]).executeNoQuery();
		assertTrue(titles(rows("ContentList.bindGrid CatalogID=" + ids[1])).contains("ls title 0 edited;"));
	}

	@Test
	void lockIsRefusedWhileAnotherUserHoldsIt() {
		long[] ids = data("lk", 20);
		// Locking records the current user, admin, as LockUser.
		ok("ContentList.lock ContentID=" + ids[2] + " IsLock=Y");
		assertEquals("Y admin", value("IsLock", ids[2]) + " " + value("LockUser", ids[2]));
		// Simulates a lock held by another user. Unlocking is refused and LockUser stays editor.
		new Q("update ZCContent set IsLock='Y', LockUser='editor' where ID=?", ids[3]).executeNoQuery();
		assertEquals("Contentcore.Content.LockEditMsg", call("ContentList.lock ContentID=" + ids[3] + " IsLock=N").getString("message"));
		assertEquals("editor", value("LockUser", ids[3]));
		// Unlocking the CopyType 3 copy, found through its CopyID, clears the lock on the source
		// ids[2].
		ok("ContentList.copy ContentIDs=" + ids[2] + " CatalogIDs=" + ids[1] + " CopyType=3 CatalogID=" + ids[0]);
		long link = new Q("select ID from ZCContent where CopyID=?", ids[2]).executeLong();
		ok("ContentList.lock ContentID=" + link + " IsLock=N");
		assertEquals("N", value("IsLock", ids[2]));
	}

	@Test
	void copiesAndMoves() {
		long[] ids = data("cm", 30);
		for (int type = 1; type <= 3; type++) {
			// Copies ids[2], ids[3] and ids[4] into the second catalog with types 1, 2 and 3. A
			// type 1 copy starts at status 0, while types 2 and 3 keep the source's 30.
			ok("ContentList.copy ContentIDs=" + ids[1 + type] + " CatalogIDs=" + ids[1] + " CopyType=" + type + " CatalogID=" + ids[0]);
			Q q = new Q("select Status from ZCContent where CatalogID=? and CopyType=? and CopyID=?", ids[1], type, ids[1 + type]);
			assertEquals(type == 1 ? 0 : 30, q.executeInt());
		}
		// Publishing first creates the page. The move then deletes it from cm1, writes it under
		// cm2, and rebuilds cm2's list page.
		ok("ContentPublish.publish IDs=" + ids[2] + " CatalogID=" + ids[0]);
		ok("ContentList.move ContentIDs=" + ids[2] + " CatalogIDs=" + ids[1] + " CatalogID=" + ids[0]);
		assertEquals(String.valueOf(ids[1]), value("CatalogID", ids[2]));
		assertFalse(FileUtil.exists(root + "cm1/" + ids[2] + ".shtml"));
		assertEquals("<h1>cm title 0</h1>", FileUtil.readText(root + "cm2/" + ids[2] + ".shtml"));
		assertTrue(FileUtil.readText(root + "cm2/list.shtml").contains("<li>cm title 0</li>"));
		// Moving back gives the content two move log entries, and an unknown target ID of 999 is
		// refused with CatalogIDWrong.
		ok("ContentList.searchResultMove ContentIDs=" + ids[2] + " TargetCatalogID=" + ids[0]);
		assertEquals(String.valueOf(ids[0]), value("CatalogID", ids[2]));
		assertEquals(2, new Q("select count(*) from ZCContentLog where ContentID=? and ActionName='move'", ids[2]).executeInt());
		assertEquals("Contentcore.CatalogIDWrong", call("ContentList.searchResultMove ContentIDs=" + ids[2] + " TargetCatalogID=999").getString("message"));
	}

	@Test
	void offLineTakesTheMappedCopyAlong() {
		long[] ids = data("oc", 30);
		ok("ContentList.copy ContentIDs=" + ids[2] + " CatalogIDs=" + ids[1] + " CopyType=2 CatalogID=" + ids[0]);
		// Taking the source offline puts its mapped copy at status 40 too.
		ok("ContentPublish.offLine IDs=" + ids[2] + " CatalogID=" + ids[0]);
		assertEquals(40, new Q("select Status from ZCContent where CopyID=?", ids[2]).executeInt());
	}

	@Test
	void deleteBacksUpContentsAndCopiesUnlessLinked() {
		long[] ids = data("dl", 20);
		// Publishes three contents so their pages and the list page exist before the deletes.
		ok("ContentPublish.publish IDs=" + ids[2] + "," + ids[3] + "," + ids[4] + " CatalogID=" + ids[0]);
		ok("ContentList.copy ContentIDs=" + ids[2] + " CatalogIDs=" + ids[1] + " CopyType=2 CatalogID=" + ids[0]);
		// Block 7, named Front, is attached to ids[2] through RecommendBlock, and the check's
		// message ends with the block's name.
		new Q("insert into ZCBlock (ID,SiteID,Name,Type) values (?,?,?,?)", 7, 1, "Front", "Manual").executeNoQuery();
		new Q("update ZCContent set RecommendBlock='7:5' where ID=?", ids[2]).executeNoQuery();
		assertTrue(ok("ContentList.checkRecommendBlock IDs=" + ids[2] + " CatalogID=" + ids[0]).getString("BlockMessage").endsWith("Front"));
		// Deleting removes the source and its mapped copy, backs both up marked Delete, and drops
		// the page and the title from the list.
		ok("ContentList.del IDs=" + ids[2] + " CatalogID=" + ids[0]);
		assertEquals(0, new Q("select count(*) from ZCContent where ID=? or CopyID=?", ids[2], ids[2]).executeInt());
		assertEquals(2, new Q("select count(*) from BZCContent where (ID=? or CopyID=?) and BackupMemo='Delete'", ids[2], ids[2]).executeInt());
		assertFalse(FileUtil.exists(root + "dl1/" + ids[2] + ".shtml"));
		assertFalse(FileUtil.readText(root + "dl1/list.shtml").contains("dl title 0"));
		String internalURL = InternalURLUtil.getInteralURL(ids[0], ids[3]);
		// ids[5] becomes a link to ids[3]'s internal URL, so deleting ids[3] is refused with a
		// message naming ids[5].
		new Q("update ZCContent set LinkFlag='Y', RedirectURL=? where ID=?", internalURL, ids[5]).executeNoQuery();
		assertTrue(call("ContentList.del IDs=" + ids[3] + " CatalogID=" + ids[0]).getString("message").contains("(ID=" + ids[5] + ")"));
		new Q("insert into ZCImage (ID,Name,CatalogID,GroupID,SourceURL) values (?,?,?,?,?)", 1, "pic", ids[1], ids[6],
				InternalURLUtil.getInteralURL(ids[0], ids[4])).executeNoQuery();
		assertTrue(call("ContentList.del IDs=" + ids[4] + " CatalogID=" + ids[0]).getString("message").contains("[图片标题为:pic]"));
		assertEquals(2, new Q("select count(*) from ZCContent where ID in (?,?)", ids[3], ids[4]).executeInt());
	}

	@Test
	void orderAndFlags() {
		long[] ids = data("of", 30);
		// A future TopDate sets TopFlag to 1 and stores the date. A past date is refused with
		// VerifyTopEndTime.
		ok("ContentList.setTop IDs=" + ids[2] + " CatalogID=" + ids[0] + " TopDate=\"2099-01-01 00:00:00\"");
		assertEquals("1", value("TopFlag", ids[2]));
		assertTrue(value("TopDate", ids[2]).startsWith("2099-01-01"));
		assertEquals("Article.VerifyTopEndTime", call("ContentList.setTop IDs=" + ids[3] + " CatalogID=" + ids[0]
				+ " TopDate=\"2000-01-01 00:00:00\"").getString("message"));
		ok("ContentList.setNotTop IDs=" + ids[2] + " CatalogID=" + ids[0]);
		assertEquals("0", value("TopFlag", ids[2]));
		// From the newest-first order 2;1;0, placing title 0 before ids[4]'s OrderFlag gives
		// 0;2;1. Dragging title 1 to title 0's OrderFlag then gives 1;0;2.
		ok("ContentList.sort Target=" + value("OrderFlag", ids[4]) + " IDs=" + ids[2] + " Type=Before TopFlag=false CatalogID=" + ids[0]);
		assertEquals("of title 0;of title 2;of title 1;", titles(rows("ContentList.bindGrid CatalogID=" + ids[0])));
		ok("ContentList.dragSort ID=" + ids[3] + " TargetOrderFlag=" + value("OrderFlag", ids[2]) + " TopFlag=0");
		assertEquals("of title 1;of title 0;of title 2;", titles(rows("ContentList.bindGrid CatalogID=" + ids[0])));
		ok("ContentList.setRecommended IDs=" + ids[2] + " CatalogID=" + ids[0]);
		ok("ContentList.setHot IDs=" + ids[2] + " CatalogID=" + ids[0]);
		// Attribute adds up flags: recommended and hot give 24, dropping recommended leaves 8 for
		// hot, so recommended counts 16.
		assertEquals("24", value("Attribute", ids[2]));
		ok("ContentList.cancelRecommended IDs=" + ids[2] + " CatalogID=" + ids[0]);
		assertEquals("8", value("Attribute", ids[2]));
		ok("ContentList.cancelHot IDs=" + ids[2] + " CatalogID=" + ids[0]);
		assertEquals("0", value("Attribute", ids[2]));
	}

	@Test
	void notesAreAddedSavedAndDeleted() {
		long[] ids = data("nt", 20);
		String line = " ContentID=" + ids[2] + " CatalogID=" + ids[0] + " ContentType=Article";
		ok("ContentNote.add" + line + " Content=\"<b>check</b> it\"");
		// A note of 126 characters is refused as too long.
		assertEquals("Contentcore.NoteTooLong", call("ContentNote.add" + line + " Content=" + "x".repeat(126)).getString("message"));
		JSONArray notes = (JSONArray) ok("ContentNote.noteDataBind" + line).get("DataTable");
		assertEquals(1, notes.size());
		JSONObject note = (JSONObject) notes.get(0);
		assertEquals("&lt;b&gt;check&lt;/b&gt; it", note.getString("Detail"));
		ok("ContentNote.save ID=" + note.getLong("ID") + " CatalogID=" + ids[0] + " Content=changed");
		// Deleting moves the note to BZCContentNote with the saved text, and two note log entries
		// remain for the content.
		ok("ContentNote.del IDs=" + note.getLong("ID") + line);
		assertEquals(0, new Q("select count(*) from ZCContentNote where ContentID=?", ids[2]).executeInt());
		assertEquals("changed", new Q("select Detail from BZCContentNote where ID=?", note.getLong("ID")).executeString());
		assertEquals(2, new Q("select count(*) from ZCContentLog where ContentID=? and ActionName='note'", ids[2]).executeInt());
	}

	@Test
	void schedulerArchivesOldAndTakesExpiredOffline() {
		long[] ids = data("sc", 30);
		// The page must exist so the offline step can delete it. A second page, _2, is written by
		// hand to check that it goes too.
		ok("ContentPublish.publish CatalogID=" + ids[0] + " IDs=" + ids[3]);
		assertTrue(FileUtil.exists(root + "sc1/" + ids[3] + ".shtml"));
		FileUtil.writeText(root + "sc1/" + ids[3] + "_2.shtml", "page 2");
		// ids[2] and ids[5] get an old publish date so they are archived (50). ids[3] and ids[6]
		// get a past offline date so they go offline (40). ids[4] and ids[7] stay at 30.
		new Q("update ZCContent set PublishDate='2000-01-01 00:00:00' where ID in (?,?)", ids[2], ids[5]).executeNoQuery();
		new Q("update ZCContent set DownlineDate='2000-01-01 00:00:00' where ID in (?,?)", ids[3], ids[6]).executeNoQuery();
		for (int i = 0; i < 2; i++) {
			// Both catalogs need archiving (ArchiveTimeType=1) and offline switched on for the
			// scheduler to act on their contents.
			ok("Catalog.saveProperties ID=" + ids[i] + " ArchiveTimeType=1 OffLineEnable=Y");
		}
		assertEquals("1", ok("Catalog.initProperties ID=" + ids[1]).getString("ArchiveTimeType"));
		ok("Schedule.run");
		assertEquals("50 40 30 50 40 30", value("Status", ids[2]) + " " + value("Status", ids[3]) + " " + value("Status", ids[4]) + " "
				+ value("Status", ids[5]) + " " + value("Status", ids[6]) + " " + value("Status", ids[7]));
		// Archived contents are backed up with the memo ARCHIVE.
		assertEquals(2, new Q("select count(*) from BZCContent where ID in (?,?) and BackupMemo='ARCHIVE'", ids[2], ids[5]).executeInt());
		assertEquals(1, new Q("select count(*) from ZCContentLog where ContentID=? and ActionName='archive'", ids[5]).executeInt());
		assertEquals(1, new Q("select count(*) from ZCContentLog where ContentID=? and ActionName='offline'", ids[3]).executeInt());
		assertFalse(FileUtil.exists(root + "sc1/" + ids[3] + ".shtml"));
		assertFalse(FileUtil.exists(root + "sc1/" + ids[3] + "_2.shtml"));
	}

	@Test
	void modelBaseMergesAndCleansCatalogContents() {
		long[] ids = data("mb", 20);
		// A mapped copy of ids[5] gives the first catalog four contents, and the merge adds the
		// second catalog's three, making 7.
		ok("ContentList.copy ContentIDs=" + ids[5] + " CatalogIDs=" + ids[0] + " CopyType=2 CatalogID=" + ids[1]);
		ok("Catalog.merge CatalogID=" + ids[0] + " MergeCatalogID=" + ids[1]);
		assertEquals(7, new Q("select count(*) from ZCContent where CatalogID=?", ids[0]).executeInt());
		ok("Catalog.clean CatalogID=" + ids[0]);
		assertEquals(0, new Q("select count(*) from ZCContent where CatalogID=?", ids[0]).executeInt());
		// Cleaning backs up six contents whose CopyType is null; the mapped copy is not among
		// them.
		assertEquals(6, new Q("select count(*) from BZCContent where CatalogID=? and CopyType is null", ids[0]).executeInt());
	}
}
