/*
 * Drives the privilege pages' console calls as the admin and checks the ZDPrivilege rows they
 * leave. A single @BeforeAll builds one site, the catalog News with Local below it, one content in
 * Local and the platform rows, and every test works from those static ids. Nothing resets the rows
 * between tests, so grants saved by one test stay in the database for the others, and most checks
 * use contains rather than equality. privs reads one owner's comma-joined Privs value back as a
 * list, and row picks one row out of a call's DataTable.
 */
package com.fenvoza.contentcore.privilege;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * As the admin: privileges of a role, a user and a branch saved from the privilege pages and assigned on
 * one scope to many owners, on the branches East (level 2) and Desk (level 3, below East), the role writer of East and
 * the user editor of Desk.
 */
class PrivilegeJobsTest {
	/**
	 * JUnit fills this static directory once, before start runs, and every test of the class
	 * shares it.
	 */
	@TempDir
	static Path dir;

	static long site, news, local, content;

	@BeforeAll
	static void start() {
		// Fixture.start has to run before the adds and queries that follow, which all go through
		// it.
		Fixture.start(dir);
		site = Fixture.addSite("Demo", "demo");
		// A parent of 0 makes News a top-level catalog; Local is created below it, so saving Local
		// can be seen to pull in News.
		news = Fixture.addCatalog(0, "News", "news");
		local = Fixture.addCatalog(news, "Local", "local");
		// The content gets status 30, the value PublishJobsTest reads back from a published
		// content.
		content = Fixture.addContent(local, "Hello", "body", 30);
		addPlatformRows();
	}

	/** The branches East and Desk, the role writer of East, the user editor of Desk with the role writer. */
	static void addPlatformRows() {
		// Each inner code extends its parent's by four digits, so Desk's 000100010001 sits below
		// East's 00010001, which sits below 0001; TreeLevel counts those four-digit groups, 2 and
		// 3.
		new Q("insert into ZDBranch(BranchInnerCode,ParentInnerCode,Name,TreeLevel) values('00010001','0001','East',2)").executeNoQuery();
		new Q("insert into ZDBranch(BranchInnerCode,ParentInnerCode,Name,TreeLevel) values('000100010001','00010001','Desk',3)").executeNoQuery();
		new Q("insert into ZDRole(RoleCode,RoleName,BranchInnerCode) values('writer','Writer','00010001')").executeNoQuery();
		new Q("insert into ZDUser(UserName,BranchInnerCode) values('editor','000100010001')").executeNoQuery();
		// The ZDUserRole row gives the user editor the role writer on top of its own branch Desk.
		new Q("insert into ZDUserRole(UserName,RoleCode) values('editor','writer')").executeNoQuery();
	}

	/** The privilege codes of the owner's ZDPrivilege row. */
	static List<String> privs(String ownerType, String owner) {
		// One row holds all of an owner's privilege codes as a comma-joined string, so "a,b" gives
		// [a, b]; a null value, as when the owner has no row, gives an empty list.
		String privs = new Q("select Privs from ZDPrivilege where OwnerType=? and Owner=?", ownerType, owner).executeString();
		return privs == null ? List.of() : Arrays.asList(privs.split(","));
	}

	static JSONObject row(JSONObject answer, int i) {
		// Calls answer with their rows under DataTable, and i counts from 0.
		return (JSONObject) ((JSONArray) answer.get("DataTable")).get(i);
	}

	@Test
	void savesWhatWasTickedForRoleUserAndBranch() {
		// Type R makes ID a role code; each key is a privilege item, a dot and the site id, and
		// "1" marks it ticked.
		ok("SitePriv.save ID=writer Type=R Data={\"com.fenvoza.cms.Site." + site + "\":\"1\",\"com.fenvoza.cms.Site.Edit." + site + "\":\"1\"}");
		assertTrue(privs("R", "writer").containsAll(List.of("com.fenvoza.cms.Site." + site, "com.fenvoza.cms.Site.Edit." + site)));
		// Demo is the only site, so row 0 of the site list is its row, and a ticked site comes
		// back as this literal Checked text.
		assertEquals("checked='true'", row(ok("SitePriv.bindSiteList ID=writer Type=R"), 0).get("Checked"));

		// Type U makes ID a user name; these ticks are numbers rather than strings and are stored
		// the same way.
		ok("CatalogPriv.save ID=editor Type=U Data={\"com.fenvoza.cms.Catalog." + local + "\":1,\"com.fenvoza.cms.Catalog.Edit." + local + "\":1}");
		// Only Local was ticked, yet News's catalog key appears too: saving a catalog also grants
		// its parents.
		assertTrue(privs("U", "editor").containsAll(List.of("com.fenvoza.cms.Catalog." + news, "com.fenvoza.cms.Catalog." + local,
				"com.fenvoza.cms.Catalog.Edit." + local)));
		// Row 3 of Local's item list is the Edit item, as the Item check below confirms.
		JSONObject edit = row(ok("CatalogPriv.bindPrivItemList ID=editor Type=U Parent.ID=" + local), 3);
		assertEquals("com.fenvoza.cms.Catalog.Edit", edit.get("Item"));
		assertEquals("checked='true'", edit.get("Checked"));

		// Type B makes ID a branch inner code, here East's.
		ok("ModulesPriv.save ID=00010001 Type=B Data={\"com.fenvoza.article.Content." + content + "\":\"1\"}");
		assertTrue(privs("B", "00010001").contains("com.fenvoza.article.Content." + content));
		// The list is asked of Desk, not East, and with a SiteID; the last test shows that without
		// one there are no rows. ColumnName carries the content's title.
		JSONObject listed = ok("ModulesPriv.bindList ID=000100010001 Type=B MType=ArticleContent SiteID=" + site);
		assertEquals("Hello", row(listed, 0).get("ColumnName"));
		assertEquals("checked='true'", row(listed, 0).get("Checked"));
	}

	@Test
	void assignsOneScopeToManyOwners() {
		// Data maps each owner to its own key map, so one call can assign a scope to several
		// owners of the given type, as the branch call below does for Desk and East together.
		ok("AssignPriv.save OwnerType=R Data={\"writer\":{\"com.fenvoza.cms.Site.Publish." + site + "\":\"1\"}}");
		ok("AssignPriv.save OwnerType=U Data={\"editor\":{\"com.fenvoza.cms.Catalog.Publish." + news + "\":\"1\"}}");
		ok("AssignPriv.save OwnerType=B Data={\"000100010001\":{\"com.fenvoza.cms.Catalog.Content.Edit." + local
				+ "\":\"1\"},\"00010001\":{\"com.fenvoza.cms.Catalog.Content.Edit." + local + "\":\"1\"}}");
		assertTrue(privs("R", "writer").contains("com.fenvoza.cms.Site.Publish." + site));
		assertTrue(privs("U", "editor").contains("com.fenvoza.cms.Catalog.Publish." + news));
		assertTrue(privs("B", "000100010001").contains("com.fenvoza.cms.Catalog.Content.Edit." + local));
		assertTrue(privs("B", "00010001").contains("com.fenvoza.cms.Catalog.Content.Edit." + local));
		// PrivsMapx maps each owner to the keys it holds in the content scope of the catalog given
		// by ID, each key with the value "1".
		JSONObject owners = (JSONObject) ok("AssignPriv.init OwnerType=B PrivType=content ID=" + local).get("PrivsMapx");
		assertEquals("1", ((JSONObject) owners.get("000100010001")).get("com.fenvoza.cms.Catalog.Content.Edit." + local));
		assertEquals("1", ((JSONObject) owners.get("00010001")).get("com.fenvoza.cms.Catalog.Content.Edit." + local));
	}

	@Test
	void ownersAreOfferedOnlyWhatTheBranchAboveHolds() {
		// the role writer's range is its branch East, which holds nothing on News: every catalog item is disabled
		JSONArray items = (JSONArray) ok("CatalogPriv.bindPrivItemList ID=writer Type=R Parent.ID=" + news).get("DataTable");
		// Since East holds nothing on News, all 11 items of the default catalog page come back
		// disabled.
		assertEquals(11, items.size());
		assertTrue(items.stream().allMatch(i -> "disabled".equals(((JSONObject) i).get("Disabled"))));
		// the content page lists the ten content items instead
		JSONArray contentItems = (JSONArray) ok("CatalogPriv.bindPrivItemList ID=writer Type=R Parent.ID=" + news
				+ " PageURL=contentcore/catalogContentPriv.zhtml").get("DataTable");
		// The content page, chosen by PageURL, lists 10 items, starting with Add.
		assertEquals(10, contentItems.size());
		assertEquals("com.fenvoza.cms.Catalog.Content.Add", ((JSONObject) contentItems.get(0)).get("Item"));
		// Desk's range is East: Desk is offered a content scope only once East holds it
		JSONArray owners = (JSONArray) ok("AssignPriv.bindOwnerList OwnerType=B PrivType=content ID=" + news).get("DataTable");
		// The expected list is exact: 0001 and East in that order, with no row for Desk.
		assertEquals(List.of("0001", "00010001"), owners.stream().map(o -> ((JSONObject) o).get("Owner")).toList());
		// the admin is never given rows on creation: News was added by the admin
		assertEquals(List.of(), privs("U", "admin"));
	}

	@Test
	void catalogSavesGrantTheParentsAndApplyToTheChildren() {
		// The News ticks in ParentPrivMap are applied under the Content. prefix, with PrivMap left
		// empty.
		ok("CatalogPriv.applyToChildCatalog ID=writer Type=R PrivPrefix=com.fenvoza.cms.Catalog.Content. ParentPrivMap={\"com.fenvoza.cms.Catalog.Content."
				+ news + "\":\"1\",\"com.fenvoza.cms.Catalog.Content.Edit." + news + "\":\"1\"} PrivMap={}");
		// Traced: the ticks Content.News and Content.Edit.News give writer Content.Local and
		// Content.Edit.Local. The parent News gets only Content.News, not Content.Edit.News.
		List<String> privs = privs("R", "writer");
		// The list is passed as the failure message, so a failing run shows the whole row.
		assertTrue(privs.contains("com.fenvoza.cms.Catalog.Content.Edit." + local), privs.toString());
		assertTrue(privs.contains("com.fenvoza.cms.Catalog.Content." + local));
		assertTrue(privs.contains("com.fenvoza.cms.Catalog.Content." + news));
		assertFalse(privs.contains("com.fenvoza.cms.Catalog.Content.Edit." + news));
	}

	@Test
	void sitePageDropsKeysOfMissingSitesAndCatalogs() {
		// The keys for site 99 and catalog 98 name nothing this fixture created, while the last
		// key names Demo; only that last key survives the save.
		ok("SitePriv.save ID=00010001 Type=B Data={\"com.fenvoza.cms.Site.99\":\"1\",\"com.fenvoza.cms.Catalog.98\":\"1\",\"com.fenvoza.cms.Catalog.Edit.98\":\"1\",\"com.fenvoza.cms.Site."
				+ site + "\":\"1\"}");
		List<String> privs = privs("B", "00010001");
		assertTrue(privs.contains("com.fenvoza.cms.Site." + site));
		assertFalse(privs.contains("com.fenvoza.cms.Site.99"));
		assertFalse(privs.contains("com.fenvoza.cms.Catalog.98"));
		assertFalse(privs.contains("com.fenvoza.cms.Catalog.Edit.98"));
	}

	@Test
	void unchangedAssignmentsFailAndModulesDefaultToTheFirst() {
		// An owner with an empty key map and a call with no Data at all both end in the same
		// no-change message.
		assertEquals("Contentcore.TemplateNoChange", call("AssignPriv.save OwnerType=R Data={\"writer\":{}}").get("message"));
		assertEquals("Contentcore.TemplateNoChange", call("AssignPriv.save OwnerType=R").get("message"));
		// The module list puts ArticleContent first, and init given no MType takes that module's
		// prefix.
		assertEquals("ArticleContent", ((JSONObject) ((JSONArray) ok("ModulesPriv.getPrivType").get("Result")).get(0)).get("Key"));
		assertEquals("com.fenvoza.article.Content.", ok("ModulesPriv.init ID=writer Type=R").get("PrivPrefix"));
		// Without SiteID the module list has no DataTable, unlike the same call with SiteID in the
		// first test.
		assertNull(ok("ModulesPriv.bindList ID=writer Type=R MType=ArticleContent").get("DataTable"));
	}
}
