/*
 * Tests catalog commands by sending command lines through Fixture's ok and call helpers and
 * reading the results back from ZCCatalog, the backup tables and the demo site's folder. The start
 * method runs once, before any test, and sets up one site whose ID every test shares. The tests
 * also share one database and never remove their catalogs, so each test uses its own names,
 * aliases and paths. The helpers row, count, hasID and folder turn table rows, query counts, tree
 * answers and site paths into values the assertions can compare. Two tests switch the current site
 * or user, and each switches back in a finally block so the tests after it run as before.
 */
package com.fenvoza.contentcore.catalog;

import static com.fenvoza.contentcore.Fixture.addCatalog;
import static com.fenvoza.contentcore.Fixture.addContent;
import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.platform.PlatformData;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZDPrivilege;
import com.fenvoza.schema.ZDUser;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Catalogs through the console host's dispatch. */
class CatalogJobsTest {
	/**
	 * JUnit creates this static directory once for the class, before start runs, and Fixture keeps
	 * its data under it.
	 */
	@TempDir
	static Path dir;
	/**
	 * ID of the demo site, used wherever a command or privilege name needs the site.
	 */
	static long site;

	@BeforeAll
	static void start() {
		Fixture.start(dir);
		site = Fixture.addSite("Demo", "demo");
	}

	/**
	 * Reads a catalog row by ID and returns null when fill finds no row, which is how the tests
	 * check that a catalog is gone (merge) or still there (clean).
	 */
	static ZCCatalog row(long id) {
		ZCCatalog catalog = new ZCCatalog();
		catalog.setID(id);
		return catalog.fill() ? catalog : null;
	}

	/**
	 * The args bind to the ? marks of the SQL in order.
	 */
	static int count(String sql, Object... args) {
		return new Q(sql, args).executeInt();
	}

	/**
	 * Compares IDs as strings, so a numeric 5 and a text "5" both match. An answer without a
	 * DataTable makes the loop throw instead of returning false.
	 */
	static boolean hasID(JSONObject answer, long id) {
		for (Object row : (JSONArray) answer.get("DataTable")) {
			if (String.valueOf(id).equals(String.valueOf(((JSONObject) row).get("ID")))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves a path inside the demo site's folder. If the root already ends with a separator,
	 * File folds the doubled slash.
	 */
	static File folder(String path) {
		return new File(ResourceRoot.getValue() + "/demo/" + path);
	}

	@Test
	void addSaveSortHideDelete() {
		ok("Site.saveDefaultTemplate ID=" + site + " Article.DefaultListTemplate=template/list.html Article.DefaultDetailTemplate=template/detail.html");
		long news = addCatalog(0, "News", "news");
		// Uses Catalog.add directly, not addCatalog, so the child gets an explicit path under
		// news.
		long sports = ok("Catalog.add Name=Sports Alias=sports Path=news/sports ParentID=" + news
				+ " ContentType=Article Type=Default PlatformID=pc").getLong("ID");
		ZCCatalog catalog = row(sports);
		// A child's inner code is its parent's code followed by a six-digit number, and the first
		// child gets 000001.
		assertEquals(row(news).getInnerCode() + "000001", catalog.getInnerCode());
		assertEquals(2, catalog.getTreeLevel());
		// 20 is the status of a catalog that is in effect. With the site's CatalogUndoEnable on, a
		// new catalog starts at 10 instead (see CatalogRecycleUndoTest).
		assertEquals(20, catalog.getStatus());
		assertEquals("template/list.html", catalog.getListTemplate());
		assertEquals("template/detail.html", catalog.getDetailTemplate());
		assertEquals(1, row(news).getChildCount());
		assertTrue(folder("news/sports").isDirectory());

		// The template's z:config has no type attribute, so offering it as an index template is
		// refused with TemplateTypeError.
		FileUtil.writeText(folder("template/bare.html").getPath(), "<z:config>\n<p>index</p>");
		assertTrue(call("Catalog.save ID=" + sports + " Alias=sports Name=Sports Path=news/sports PlatformID=pc IndexTemplate=template/bare.html")
				.getString("message").startsWith("Contentcore.TemplateTypeError"));
		// Renaming the path moves the folder: news/sports disappears and news/sport exists. The
		// stored path gets a trailing slash.
		ok("Catalog.save ID=" + sports + " Alias=sports Name=Sport Path=news/sport PlatformID=pc");
		assertEquals("Sport", row(sports).getName());
		assertEquals("news/sport/", row(sports).getPath());
		assertTrue(folder("news/sport").isDirectory() && !folder("news/sports").exists());

		long golf = addCatalog(news, "Golf", "golf");
		// Golf was added after Sports, and Move=1 brings its OrderFlag below Sports' OrderFlag.
		ok("Catalog.sortCatalog CatalogID=" + golf + " Move=1");
		assertTrue(row(golf).getOrderFlag() < row(sports).getOrderFlag());
		addCatalog(sports, "Tee", "tee");
		assertTrue(row(golf).getOrderFlag() < row(sports).getOrderFlag());
		// Hiding News passes VisibleFlag N to its existing children and to children added later. A
		// save that does not send VisibleFlag keeps N.
		ok("Catalog.changeVisible CatalogID=" + news + " VisibleFlag=N");
		assertEquals("N", row(golf).getVisibleFlag());
		assertEquals("N", row(addCatalog(news, "Hidden", "hidden")).getVisibleFlag());
		ok("Catalog.save ID=" + news + " Alias=news Name=News Path=news PlatformID=pc");
		assertEquals("N", row(news).getVisibleFlag());

		// The content sits in a child of News, so the delete has to reach contents below the
		// subtree's top.
		long doc = addContent(sports, "Match", "text", 30);
		// The delete answers status 2, so the answer's status is checked directly instead of
		// through ok.
		assertEquals(2, call("Catalog.del CatalogID=" + news).getInt("status"));
		// News, Sports and Golf leave ZCCatalog and each gets a BZCCatalog copy marked Delete. The
		// deeper catalogs Tee and Hidden are not counted here.
		assertEquals(0, count("select count(*) from ZCCatalog where ID in (?,?,?)", news, sports, golf));
		assertEquals(3, count("select count(*) from BZCCatalog where BackupMemo='Delete' and ID in (?,?,?)", news, sports, golf));
		assertEquals(0, count("select count(*) from ZCContent where ID=?", doc));
		assertEquals(1, count("select count(*) from BZCContent where ID=? and BackupMemo='Delete'", doc));
	}

	@Test
	void treesAndHelpers() {
		long top = addCatalog(0, "Trees", "trees");
		long leaf = addCatalog(top, "Leaf", "leaf");
		// bindCopyContentTree is the only tree that needs a SiteID. The tree name is passed as the
		// assertion message, so a failure names the binder.
		for (String tree : new String[] { "bindSiteCatalogTree", "bindAdminTree", "bindAdminChooseTree",
				"bindCopyContentTree SiteID=" + site, "bindSimilarTree", "bindEditorTree" }) {
			assertTrue(hasID(ok("Catalog." + tree), leaf), tree);
		}
		assertEquals("Leaf", ok("Catalog.init ID=" + leaf).getString("Name"));
		assertEquals("Article", ok("Catalog.initSelector CatalogID=" + leaf).getString("ContentType"));
		assertEquals("Default", ((JSONObject) ((JSONArray) ok("Catalog.getCatalogTypes").get("Result")).get(0)).getString("Key"));
		assertEquals("Article", ((JSONObject) ((JSONArray) ok("Catalog.getContentTypes ParentID=" + top).get("Result")).get(0)).getString("Key"));
		// A catalog of type Default answers four child tabs.
		assertEquals(4, ((JSONArray) ok("Catalog.getChildTabList ID=" + leaf + " Type=Default").get("DataTable")).size());
		// The assertions show the name becoming the letters xwzx, joined to the parent path as
		// trees/xwzx/ and to the parent alias with an underscore as trees_xwzx.
		JSONObject names = ok("Catalog.getAliasAndDir CatalogName=新闻中心 PPath=trees/ PAlias=trees");
		assertEquals("trees/xwzx/", names.getString("Path"));
		assertEquals("trees_xwzx", names.getString("Alias"));
		// similarAdd creates a new catalog modelled on leaf under top. Top's ChildCount goes from
		// 1 to 2, and a plain add after it makes 3.
		long copy = ok("Catalog.similarAdd CatalogID=" + leaf + " ParentID=" + top + " Name=Leaf2 Alias=leaf2 Path=trees/leaf2").getLong("ID");
		assertEquals(top, row(copy).getParentID());
		assertEquals(2, row(top).getChildCount());
		addCatalog(top, "Leaf3", "leaf3");
		assertEquals(3, row(top).getChildCount());
	}

	@Test
	void importIndentedLines() {
		long parent = addCatalog(0, "Batch", "batch");
		// Four lines, each level indented two more spaces: A with child A1 and grandchild A11,
		// then B as a sibling of A.
		String text = "BatchColumn=\"A\\n  A1\\n    A11\\nB\"";
		// The check must pass, since ok fails the test when the command is refused.
		ok("Catalog.checkImportCatalog " + text);
		// The preview shows one row per line, four in all.
		assertEquals(4, ((JSONArray) ok("Catalog.importTreeDataBind ParentID=" + parent + " " + text).get("DataTable")).size());
		ok("Catalog.importCatalog " + text + " ParentID=" + parent + " ContentType=Article PlatformID=pc");
		// Each row is name, tree level and path. Batch is at level 1, so A is at 2 with path
		// batch/a/, and A11 is at 4 with path batch/a/a1/a11/.
		String[][] expected = { { "A", "2", "batch/a/" }, { "A1", "3", "batch/a/a1/" }, { "A11", "4", "batch/a/a1/a11/" },
				{ "B", "2", "batch/b/" } };
		for (String[] catalog : expected) {
			assertEquals(1, count("select count(*) from ZCCatalog where Name=? and TreeLevel=? and Path=?", catalog[0], catalog[1], catalog[2]), catalog[0]);
		}
		// Only A and B become direct children of Batch.
		assertEquals(2, row(parent).getChildCount());
	}

	@Test
	void moveSubtree() {
		long from = addCatalog(0, "From", "from");
		long mid = addCatalog(from, "Mid", "mid");
		long low = addCatalog(mid, "Low", "low");
		long to = addCatalog(0, "To", "to");
		long doc = addContent(low, "Deep", "text", 30);
		// Moves Mid, with Low beneath it, from under From to under To.
		ok("Catalog.move CatalogID=" + mid + " PCatalogID=" + to);
		assertEquals(to, row(mid).getParentID());
		// Mid becomes To's first child (000001), and Low stays Mid's first child (another 000001).
		// Together they add twelve digits to To's code.
		assertEquals(row(to).getInnerCode() + "000001000001", row(low).getInnerCode());
		assertEquals(3, row(low).getTreeLevel());
		// From lost its only child, so it is a leaf again.
		assertEquals(1, row(from).getIsLeaf());
		assertEquals(1, row(to).getChildCount());
		// The content's CatalogInnerCode is rewritten along with its catalog's code.
		assertEquals(row(low).getInnerCode(), new Q("select CatalogInnerCode from ZCContent where ID=?", doc).executeString());
		// A parent ID of 0 moves Mid to the site's top level, so its level becomes 1 and To is
		// left with no children.
		ok("Catalog.move CatalogID=" + mid + " PCatalogID=0");
		assertEquals(1, row(mid).getTreeLevel());
		assertEquals(0, row(to).getChildCount());
		assertEquals(1, row(to).getIsLeaf());
		// a catalog is not moved under itself
		assertEquals("[\"Contentcore.Catalog.MoveWarn\"]", call("Catalog.move CatalogID=" + low + " PCatalogID=" + low).get("Errors").toString());
		assertEquals(mid, row(low).getParentID());
		assertEquals(1, row(mid).getChildCount());
	}

	@Test
	void pathRenameTakesOnlyTheSubtreeOfItsSite() {
		long other = Fixture.addSite("Other", "other");
		long foreign;
		try {
			foreign = ok("Catalog.add Name=Desk Alias=odesk Path=desk/inner ParentID=0 ContentType=Article Type=Default PlatformID=pc").getLong("ID");
		} finally {
			// the other site goes again, so that a new login's first site stays this one
			new Q("delete from ZCSite where ID=?", other).executeNoQuery();
			ok("Site.changeSite SiteID=" + site);
		}
		long desk = addCatalog(0, "Desk", "desk");
		long inner = ok("Catalog.add Name=Mydesk Alias=mydesk Path=desk/mydesk ParentID=" + desk + " ContentType=Article Type=Default PlatformID=pc").getLong("ID");
		// Changing Desk's path to office rewrites the prefix of its descendants in this site. The
		// other site's desk/inner/ keeps its path.
		ok("Catalog.save ID=" + desk + " Alias=desk Name=Desk Path=office PlatformID=pc");
		assertEquals("office/mydesk/", row(inner).getPath());
		assertEquals("desk/inner/", row(foreign).getPath());
	}

	@Test
	void mergeLeafIntoCatalog() {
		long parent = addCatalog(0, "MergeFrom", "mergefrom");
		long leaf = addCatalog(parent, "MergeLeaf", "mergeleaf");
		long target = addCatalog(0, "MergeTo", "mergeto");
		long doc = addContent(leaf, "Moved", "text", 30);
		// A resource row with the fixed ID 9001 is put in leaf, so the merge has a resource to
		// carry over.
		ZCResources res = new ZCResources();
		res.setID(9001L);
		res.setSiteID(site);
		res.setCatalogID(leaf);
		res.setCatalogInnerCode(row(leaf).getInnerCode());
		res.setName("logo.png");
		assertTrue(res.insert());
		// Merging moves leaf's content and resource to target, removes leaf, and leaves its former
		// parent with no children.
		ok("Catalog.merge CatalogID=" + target + " MergeCatalogID=" + leaf);
		assertEquals(target, new Q("select CatalogID from ZCContent where ID=?", doc).executeLong());
		assertEquals(target, new Q("select CatalogID from ZCResources where ID=9001").executeLong());
		assertEquals(null, row(leaf));
		assertEquals(0, row(parent).getChildCount());
		// only a leaf of the same types may merge
		long child = addCatalog(target, "MergeChild", "mergechild");
		// Here target, which now has a child, is offered for merging into that child. The answer
		// is status 0 with MergeConditions.
		JSONObject refused = call("Catalog.merge CatalogID=" + child + " MergeCatalogID=" + target);
		assertEquals(0, refused.getInt("status"));
		assertEquals("Contentcore.MergeConditions", refused.getString("message"));
	}

	@Test
	void cleanCatalogAndChildren() {
		long parent = addCatalog(0, "Clean", "clean");
		long child = addCatalog(parent, "CleanChild", "cleanchild");
		long parentDoc = addContent(parent, "One", "text", 30);
		long childDoc = addContent(child, "Two", "text", 30);
		// CleanChildren=Y also empties the child's contents into BZCContent, but the child catalog
		// itself stays.
		ok("Catalog.clean CatalogID=" + parent + " CleanChildren=Y");
		assertEquals(0, count("select count(*) from ZCContent where CatalogID in (?,?)", parent, child));
		assertEquals(2, count("select count(*) from BZCContent where ID in (?,?)", parentDoc, childDoc));
		assertTrue(row(child) != null);
	}

	@Test
	void extendedProperties() {
		long parent = addCatalog(0, "Props", "props");
		long child = addCatalog(parent, "PropsChild", "propschild");
		// AutoKeyword answers N before anything is saved.
		assertEquals("N", ok("Catalog.initProperties ID=" + parent).getString("AutoKeyword"));
		ok("Catalog.saveProperties ID=" + parent + " IndexEnable=N AutoKeyword=Y");
		// ConfigProps holds only the posted keys, as a JSON string in the order they were posted.
		assertEquals("{\"IndexEnable\":\"N\",\"AutoKeyword\":\"Y\"}", row(parent).getConfigProps());
		// The child's ConfigProps becomes the same string as the parent's.
		ok("Catalog.applyToChildren ID=" + parent);
		assertEquals(row(parent).getConfigProps(), row(child).getConfigProps());
		// a value the property does not allow is refused and nothing is saved
		JSONObject refused = call("Catalog.saveProperties ID=" + parent + " IndexEnable=X");
		assertEquals(0, refused.getInt("status"));
		assertTrue(row(parent).getConfigProps().contains("\"IndexEnable\":\"N\""));
		// under a catalog of another type a new catalog takes the values of the nearest ancestor of its type
		new Q("update ZCCatalog set Type='Link' where ID=?", child).executeNoQuery();
		ContentCoreCache.removeCatalog(row(child));
		// PropsLeaf sits under a Link catalog but gets AutoKeyword Y from Props, its nearest
		// ancestor of the Default type.
		assertTrue(row(addCatalog(child, "PropsLeaf", "propsleaf")).getConfigProps().contains("\"AutoKeyword\":\"Y\""));
		// a save whose commit fails (the properties outgrow their column) answers the failure
		assertEquals("Common.SaveFailed", call("Catalog.saveProperties ID=" + parent + " PublishPlatform=" + "x".repeat(4000)).getString("message"));
	}

	@Test
	void exportAndImportContents() {
		long source = addCatalog(0, "Export", "export");
		long target = addCatalog(0, "Import", "import");
		addContent(source, "First", "text", 30);
		addContent(source, "Second", "text", 30);
		// The answer's Path is a file name inside the _siteExport folder under the resource root.
		String name = ok("Catalog.exportCatalog SiteID=" + site + " CatalogID=" + source + " ContentType=Article").getString("Path");
		File zdt = new File(ResourceRoot.getValue() + "/_siteExport/" + name);
		assertTrue(zdt.isFile());
		// Importing copies the contents into target, and the source still has both of its contents
		// afterwards.
		ok("Catalog.importCatalogContent CatalogID=" + target + " File=" + zdt.getAbsolutePath());
		assertEquals(2, count("select count(*) from ZCContent where CatalogID=? and Title in ('First','Second')", target));
		assertEquals(2, count("select count(*) from ZCContent where CatalogID=?", source));
	}

	@Test
	void addRefusesTakenAliasOrPathAndGrantsTheCreator() {
		long taken = addCatalog(0, "Taken", "taken");
		// The alias taken is refused first. The next line uses a new alias but a taken path.
		assertEquals("Contentcore.Catalog.AliasExists", call("Catalog.add Name=X Alias=taken Path=x1 ParentID=0 ContentType=Article Type=Default").getString("message"));
		assertEquals("Contentcore.Catalog.PathExists", call("Catalog.add Name=X Alias=x2 Path=taken ParentID=0 ContentType=Article Type=Default").getString("message"));
		// A user in the root branch is given only the privilege to add catalogs and access to this
		// site.
		ZDUser user = new ZDUser();
		user.setUserName("editor");
		user.setBranchInnerCode(PlatformData.RootBranchInnerCode);
		assertTrue(user.insert());
		ZDPrivilege priv = PrivBL.getDAO("U", "editor");
		priv.setPrivs("ContentCore.Catalog.Add,com.fenvoza.cms.Site." + site);
		assertTrue(priv.insert());
		// Switches the current user. The finally block logs admin back in so the tests after this
		// one are not run as editor.
		PlatformData.login("editor");
		try {
			ok("Site.changeSite SiteID=" + site);
			long own = addCatalog(0, "Own", "own");
			// The creator gets the edit privilege on the catalog it added, and the save on the
			// next line depends on it.
			assertTrue(PrivBL.getPrivilege("U", "editor").hasPriv("com.fenvoza.cms.Catalog.Edit." + own));
			ok("Catalog.save ID=" + own + " Alias=own Name=Own2 Path=own PlatformID=pc");
			// The editor has no privilege on Taken, so adding a child under it is refused.
			assertEquals("Contentcore.CatalogSubAddPrivDeny", call("Catalog.add Name=Y Alias=y Path=y ParentID=" + taken
					+ " ContentType=Article Type=Default").getString("message"));
		} finally {
			PlatformData.login("admin");
		}
	}
}
