/*
 * Tests page widgets built from ZCBlock rows, the API data calls and the platform admin pages that
 * include contentcore fragments. The fixture holds one Demo site with a News catalog and its child
 * Local. blocks() rewrites ZCBlock directly before each widget test, and loginAs() switches to a
 * user holding chosen privilege codes. admin() logs admin back in after every test, so each test
 * starts as admin. arr() and column() pull a JSON array from an answer and one field from each of
 * its rows.
 */
package com.fenvoza.contentcore.other;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.platform.PlatformData;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.schema.ZDUser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Page widgets (the block plug-in's blocks), the data API, the admin pages. */
public class WidgetAndApiJobsTest {
	@TempDir
	static Path dir;
	/**
	 * IDs set once in start() and read by every test.
	 */
	static long site, news, local;

	@BeforeAll
	static void start() {
		Fixture.start(dir);
		site = Fixture.addSite("Demo", "demo");
		news = Fixture.addCatalog(0, "News", "news");
		local = Fixture.addCatalog(news, "Local", "local");
	}

	@AfterEach
	void admin() {
		// Tests switch users through loginAs, so admin is restored after each one.
		PlatformData.login("admin");
	}

	/** Logs the user in (made in ZDUser when missing) with exactly the given privilege codes added. */
	static void loginAs(String user, String... codes) {
		ZDUser row = new ZDUser();
		row.setUserName(user);
		// fill() loads the user by name; a missing user is inserted under the root branch.
		if (!row.fill()) {
			row.setBranchInnerCode(PlatformData.RootBranchInnerCode);
			row.insert();
		}
		Mapx<String, String> changes = new Mapx<>();
		for (String code : codes) {
			// Each code is mapped to "1" in the changes passed to setPriv.
			changes.put(code, "1");
		}
		Transaction tran = new Transaction();
		// Privileges are set for user type "U" in a transaction that is committed before the login
		// below.
		PrivBL.setPriv(new DAOSet<>(), user, "U", tran, changes);
		tran.commit();
		PlatformData.login(user);
	}

	static JSONArray arr(JSONObject answer, String key) {
		// A plain cast: a missing key gives null, and a value that is not an array throws.
		return (JSONArray) answer.get(key);
	}

	static List<Object> column(JSONArray rows, String name) {
		List<Object> list = new ArrayList<>();
		for (Object row : rows) {
			// A row without the field adds null to the list.
			list.add(((JSONObject) row).get(name));
		}
		return list;
	}

	/** Only the given blocks of the site: {ID, CatalogID}, not published. */
	static void blocks(long[]... blocks) {
		// Deletes every block in the table, not only the site's.
		new Q("delete from ZCBlock").executeNoQuery();
		for (long[] block : blocks) {
			// Each block is a Manual block, unpublished, named "Block <id>" with code "b<id>"; {6,
			// news} gives code b6 on News.
			new Q("insert into ZCBlock (ID,SiteID,CatalogID,Name,Code,Type,PublishFlag,AddTime) values (?,?,?,?,?,?,?,?)", block[0], site, block[1],
					"Block " + block[0], "b" + block[0], "Manual", "N", new Date()).executeNoQuery();
		}
	}

	@Test
	void pageWidgets() {
		// Block 5 belongs to no catalog (0) and block 6 to News.
		blocks(new long[] { 5, 0 }, new long[] { 6, news });
		loginAs("admin", "com.fenvoza.block.Block", "com.fenvoza.block.Block.Add");
		assertEquals(List.of("Block"), column(arr(ok("PageWidget.getTypes"), "Result"), "ID"));
		assertEquals(List.of("block/blockAdd.zhtml"), column(arr(ok("PageWidget.bindTypeList"), "DataTable"), "AddURL"));
		JSONArray rows = arr(ok("PageWidget.bindList CatalogID=" + news), "DataTable");
		// Listing for News puts News's own block 6 ahead of block 5.
		assertEquals(List.of(6L, 5L), column(rows, "ID"));
		// Alias shows the block's Code column.
		assertEquals(List.of("b6", "b5"), column(rows, "Alias"));
		assertEquals("com.fenvoza.block.Block.", ((JSONObject) rows.get(0)).getString("PrivPrefix"));
		// Widget IDs take the form <type>_<block ID>.
		ok("PageWidget.publish IDs=Block_5");
		assertEquals(List.of(5L), column(arr(ok("PageWidget.bindList IsPublished=true"), "DataTable"), "ID"));
		assertEquals("Common.DeleteSuccess", ok("PageWidget.del IDs=Block_6").getString("message"));
		// After publishing 5 and deleting 6, only block 5 remains, with PublishFlag Y.
		assertEquals("5:Y", new Q("select group_concat(concat(ID, ':', PublishFlag)) from ZCBlock").executeString());
		// the catalog's own widgets come first in the order they were added
		blocks(new long[] { 5, 0 }, new long[] { 6, news }, new long[] { 9, news });
		assertEquals(List.of(6L, 9L, 5L), column(arr(ok("PageWidget.bindList CatalogID=" + news), "DataTable"), "ID"));
	}

	@Test
	void widgetRulesPrivilegesAndFailingType() {
		// Block 7 belongs to no catalog, and block 8 to News, which the editor below has no
		// privilege on.
		blocks(new long[] { 7, 0 }, new long[] { 8, news });
		// View privilege without the add privilege: the type is listed but not offered for adding; a block of a
		// catalog the user may not see is left out.
		loginAs("editor", "com.fenvoza.block.Block", "com.fenvoza.cms.Site." + site);
		assertEquals(1, arr(ok("PageWidget.getTypes"), "Result").size());
		assertEquals(0, arr(ok("PageWidget.bindTypeList"), "DataTable").size());
		assertEquals(List.of(7L), column(arr(ok("PageWidget.bindList"), "DataTable"), "ID"));
		// The view privilege alone does not allow deleting.
		assertEquals("No privilege: ContentCore.EditWorkSpace.Widget", call("PageWidget.del IDs=Block_7").getString("message"));
		// The widget privilege without the block's own publish privilege.
		loginAs("editor", "ContentCore.EditWorkSpace.Widget");
		assertEquals("Common.PrivDeny", call("PageWidget.publish IDs=Block_7").getString("message"));
		// A type's method that fails stops the loop with its message.
		PlatformData.login("admin");
		// Block_9 does not exist, and the asserts below show that Block_7 was not deleted either.
		assertEquals("Common.InvalidID", call("PageWidget.del IDs=Block_9,Block_7").getString("message"));
		assertEquals(0, new Q("select count(*) from ZCBlock where PublishFlag='Y'").executeInt());
		assertEquals(2, new Q("select count(*) from ZCBlock").executeInt());
	}

	@Test
	void dataApi() {
		assertEquals("[{\"ID\":" + site + ",\"Name\":\"Demo\"}]", arr(ok("API.site columns=ID,Name"), "DataTable").toString());
		// With no level given, every catalog is returned: News, then Local.
		assertEquals(List.of(news, local), column(arr(ok("API.catalog"), "DataTable"), "ID"));
		assertEquals(List.of(news), column(arr(ok("API.catalog level=Root"), "DataTable"), "ID"));
		assertEquals(List.of(local), column(arr(ok("API.catalog level=Child id=" + news), "DataTable"), "ID"));
		// With CurrentAndChild, the catalog of inner code 000001 and its child come back, here
		// News then Local.
		assertEquals(List.of(news, local), column(arr(ok("API.catalog level=CurrentAndChild innercode=000001"), "DataTable"), "ID"));
		// A single catalog found by alias and site, with only the listed columns.
		Object self = arr(ok("API.catalog level=self alias=local siteid=" + site + " columns=ID,Link,ListLink,IndexEnable"), "DataTable").get(0);
		assertEquals("{\"ID\":" + local + ",\"Link\":\"http://localhost/demo/local/\",\"ListLink\":\"http://localhost/demo/local/list.shtml\",\"IndexEnable\":\"Y\"}", self.toString());
		assertEquals("[{\"ID\":\"Article\",\"Name\":\"Article\"}]", arr(ok("API.contenttype"), "List").toString());
	}

	@Test
	void apiRulesCallerPrivilegesAndErrors() {
		// The reader holds a content privilege on Local only, so the catalog list shrinks to
		// Local.
		loginAs("reader", "com.fenvoza.cms.Catalog.Content." + local);
		assertEquals(List.of(local), column(arr(ok("API.catalog"), "DataTable"), "ID"));
		// Child with no catalog ID is refused, as is an unknown ID in the next call.
		assertEquals("Contentcore.CatalogNoAssign", call("API.catalog level=Child").getString("message"));
		assertEquals("Contentcore.CatalogNoAssign", call("API.catalog level=Current id=99").getString("message"));
		assertEquals("No such API method: article", call("API.article").getString("message"));
	}

	@Test
	void adminPages() {
		// Each row gives the page, the contentcore fragment it must include, and text its output
		// must contain.
		String[][] pages = { { "ApplicationSiteSelect", "applicationSiteSelect.zhtml", "Site.changeSite" },
				{ "ApplicationScript", "applicationScript.zhtml", "Site.initApplication" }, { "ApplicationToolbar", "applicationToolbar.zhtml", "Site.publishIndex" },
				{ "SiteConfig", "siteConfigExtend.zhtml", "Site.saveProperties" }, { "CatalogConfig", "catalogConfigExtend.zhtml", "Catalog.saveProperties" },
				{ "UserPreferences", "userPreferencesExtend.zhtml", "name=\"CatalogTreeLevel\"" } };
		for (String[] page : pages) {
			JSONObject answer = ok("Page.com.fenvoza.platform." + page[0]);
			assertEquals("[\"contentcore/" + page[1] + "\"]", arr(answer, "Includes").toString());
			// The page name is the failure message, so a failing row is easy to spot.
			assertEquals(true, answer.getString("Out").contains(page[2]), page[0]);
		}
		JSONObject tab = ok("Page.com.fenvoza.platform.PrivTab Type=R ID=editors");
		// The Type and ID given to PrivTab are passed on in the include's query string.
		assertEquals("[\"contentcore/modulesPrivExtend.zhtml?MType=ArticleContent&Type=R&ID=editors\"]", arr(tab, "Includes").toString());
		assertEquals(true, tab.getString("Out").contains("ModulesPriv.save"));
	}
}
