/*
 * Checks grants and refusals from the side of a user who is not the admin. start does all of the
 * admin's work first: the site, News and Sport, the platform rows, a menu row for writer, East's
 * site grant and writer's grants on News. Only then does ConsoleHost.start log in editor, and
 * changeSite picks the site, so every call in the tests runs as editor. The order matters because
 * editor cannot save privileges itself, as the last test shows.
 */
package com.fenvoza.contentcore.privilege;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static com.fenvoza.contentcore.privilege.PrivilegeJobsTest.privs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.service.CatalogPrivService;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.host.ConsoleHost;
import com.fenvoza.platform.service.MenuPrivService;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Grants and the checks of a user who is not the admin: the admin makes the data and ticks the role writer's and the
 * branch East's privileges, then the host logs in the user editor (Desk, below East; role writer), as host.user does.
 */
class UserPrivilegeTest {
	@TempDir
	static Path dir;

	static long site, news, sport;

	@BeforeAll
	static void start() {
		Fixture.start(dir);
		site = Fixture.addSite("Demo", "demo");
		news = Fixture.addCatalog(0, "News", "news");
		sport = Fixture.addCatalog(0, "Sport", "sport");
		// Reuses the branch, role and user rows of PrivilegeJobsTest, so the inner codes below
		// match those.
		PrivilegeJobsTest.addPlatformRows();
		// the menu privileges, as the platform's role page saves them
		new Q("insert into ZDPrivilege(OwnerType,Owner,Privs) values('R','writer','ContentCore.Catalog.Add,ContentCore.EditWorkSpace.Article')")
				.executeNoQuery();
		// East is the branch above editor's branch Desk.
		ok("SitePriv.save ID=00010001 Type=B Data={\"com.fenvoza.cms.Site." + site + "\":\"1\"}");
		// StartOrStop is granted on News but not on Sport, and the refusal test relies on that
		// difference.
		ok("CatalogPriv.save ID=writer Type=R Data={\"com.fenvoza.cms.Catalog." + news + "\":1,\"com.fenvoza.cms.Catalog.StartOrStop." + news + "\":1}");
		ConsoleHost.start(dir.toString(), "editor");
		ok("Site.changeSite SiteID=" + site);
	}

	@Test
	void grantsOnCreationGoToTheUserAndTheBranchesAboveIt() {
		// 21 catalog items and 6 site items are registered; the loop below checks that each of
		// them was granted.
		assertEquals(21, CatalogPrivService.getInstance().size());
		assertEquals(6, SitePrivService.getInstance().size());
		for (String menu : List.of("ContentCore.Catalog", "ContentCore.SiteMenu", "ContentCore.TemplateMenu", "ContentCore.IndexMenu",
				"ContentCore.PublishPlatform", "ContentCore.TagMenu", "ContentCore.EditWorkSpace")) {
			assertNotNull(MenuPrivService.getInstance().get(menu), menu);
		}
		// Adding a catalog as editor grants its keys to editor, to Desk and to East, but not to
		// 0001, as the checks below show.
		long desk = Fixture.addCatalog(0, "Desk", "desk");
		SiteBL.addUserSitePriv("editor", site);
		for (String[] owner : new String[][] { { "U", "editor" }, { "B", "000100010001" }, { "B", "00010001" } }) {
			List<String> privs = privs(owner[0], owner[1]);
			assertTrue(privs.containsAll(List.of("com.fenvoza.cms.Catalog." + desk, "com.fenvoza.cms.Catalog.Content." + desk,
					"com.fenvoza.cms.Site." + site)));
			// A key is an item's extend id, a dot and the object id, for example
			// com.fenvoza.cms.Catalog.Edit followed by "." and Desk's id.
			CatalogPrivService.getInstance().getAll().forEach(i -> assertTrue(privs.contains(i.getExtendItemID() + "." + desk)));
			SitePrivService.getInstance().getAll().forEach(i -> assertTrue(privs.contains(i.getExtendItemID() + "." + site)));
		}
		assertEquals(List.of(), privs("B", "0001"));
		JSONArray tree = (JSONArray) ok("Catalog.bindEditorTree ParentID=0").get("DataTable");
		// Exactly these two names, in this order, make up editor's top-level tree.
		assertEquals(List.of("Articles", "Desk"), tree.stream().map(r -> ((JSONObject) r).get("Name")).toList());
	}

	@Test
	void aUserIsRefusedWhatItsRowsDoNotGrant() {
		// News passes because writer holds StartOrStop on it, and reading VisibleFlag back proves
		// the change was stored.
		ok("Catalog.changeVisible CatalogID=" + news + " VisibleFlag=N");
		assertEquals("N", new Q("select VisibleFlag from ZCCatalog where ID=?", news).executeString());
		// The refusal names the exact key that was missing for Sport.
		assertEquals("No privilege: com.fenvoza.cms.Catalog.StartOrStop." + sport,
				call("Catalog.changeVisible CatalogID=" + sport + " VisibleFlag=N").get("message"));
		// Saving privileges is refused, and the message names the privileges, joined by ||, that
		// the check looked for.
		assertEquals("No privilege: Platform.Role.SetPriv||Platform.User.SetPriv||Platform.Branch.SetPrivRange",
				call("SitePriv.save ID=editor Type=U Data={\"com.fenvoza.cms.Site." + site + "\":\"1\"}").get("message"));
		// Even opening the catalog privilege page is refused to editor.
		assertEquals("No privilege: Platform.Role||Platform.User||Platform.Branch", call("CatalogPriv.init ID=editor Type=U").get("message"));
	}
}
