/*
 * Runs console calls against a fixture started once in a temporary folder, with TestPointActions
 * registered on seven extension points before the start, so each action's effect appears in later
 * calls. All tests share the one Demo site and the fixture's data. preferencesCodeListsAndConfig
 * and preferenceCodeAndPageRules cover user preferences, code lists and saved configuration read
 * back after reopening the console host. shareTypes builds share scripts from the site's config
 * props. pointsAndEvents compares the order of the point calls and of the catalog and site events
 * with the calls that caused them.
 */
package com.fenvoza.contentcore.other;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.IShareType;
import com.fenvoza.contentcore.bl.ShareBL;
import com.fenvoza.contentcore.config.AllowEditFileType;
import com.fenvoza.contentcore.item.CatalogTreeLevel;
import com.fenvoza.contentcore.item.ShowHiddenCatalog;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.ShareTypeService;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.host.ConsoleHost;
import com.fenvoza.platform.MessageEvent;
import com.fenvoza.platform.PlatformData;
import com.fenvoza.platform.util.CodeCache;
import com.fenvoza.platform.util.MessageCache;
import com.fenvoza.schema.ZCSite;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Preferences, code lists and configuration, share types, points (actions registered as another plug-in would) and events. */
public class HookJobsTest {
	@TempDir
	static Path dir;
	static long site;

	@BeforeAll
	static void start() {
		// Each pair is a nested class of TestPointActions and the point it is attached to; some
		// point names carry an "extend." prefix.
		String[][] actions = { { "CatalogSave", "BeforeCatalogSave" }, { "CatalogInit", "BeforeCatalogInit" }, { "ExtendData", "AddCatalogExtendData" },
				{ "PropSave", "extend.BeforeCatalogPropSave" }, { "TypeLoad", "ContentTypeLoad" }, { "SitePublished", "extend.AfterSitePublished" }, { "Merge", "BeforeCatalogMerge" } };
		List<String> lines = new ArrayList<>();
		for (String[] action : actions) {
			// Gives, for example, the line for TestPointActions$CatalogSave on point
			// com.fenvoza.contentcore.BeforeCatalogSave; "$" is the binary-name separator of a
			// nested class.
			lines.add("<extendAction class=\"" + TestPointActions.class.getName() + "$" + action[0] + "\" point=\"com.fenvoza.contentcore." + action[1] + "\"/>");
		}
		// Registered before Fixture.start, so the fixture starts with these actions in place.
		Fixture.register("test.points", lines.toArray(new String[0]));
		Fixture.start(dir);
		site = Fixture.addSite("Demo", "demo");
	}

	@Test
	void preferencesCodeListsAndConfig() {
		// The whole JSON string is compared, so key order, the default values and the status and
		// message fields all matter.
		assertEquals("{\"status\":1,\"message\":\"\",\"AutoFillContentEditor\":\"Y\",\"CatalogTreeLevel\":\"2\",\"CopyDefaultMapping\":\"Y\","
				+ "\"ShowHiddenCatalog\":\"N\",\"ShowImageName\":\"Y\",\"ShowSubTitleAndShortTitle\":\"N\"}", ok("UserPreferences.init").toString());
		ok("UserPreferences.save CatalogTreeLevel=3 ShowHiddenCatalog=Y");
		// Preferences are stored per user and preference ID in ZDUserPreference.
		assertEquals("3", new Q("select Value from ZDUserPreference where UserName=? and PrefID=?", "admin", "CatalogTreeLevel").executeString());
		// The two getters are checked after a fresh login as admin.
		PlatformData.login("admin");
		assertEquals(3, CatalogTreeLevel.getValue());
		assertEquals("Y", ShowHiddenCatalog.getValue());

		assertEquals(9, ((JSONArray) ok("Code.getItems CodeType=ContentStatus").get("Result")).size());
		// Keys of the code type named SitePubishPolicy, spelled as it stands, in their listed
		// order.
		assertEquals("[sitemanual, siteauto]", CodeCache.getMapx("SitePubishPolicy").keySet().toString());
		ok("Code.add CodeType=ArchiveTime CodeValue=36 CodeName=Three");
		// A code added through the console can be read from CodeCache right after.
		assertEquals("Three", CodeCache.get("ArchiveTime", "36").getCodeName());

		ok("Config.save Content.AllowEditFileType=html,txt");
		Config.setValue("Content.AllowEditFileType", null); // the next start: only what the data folder keeps
		// The host is reopened on the same folder, so the setting comes back from what was saved
		// there.
		ConsoleHost.open(dir.toString());
		assertEquals(true, AllowEditFileType.isAllow("txt"));
		// css is refused and txt is allowed, so the saved list now governs the check.
		assertEquals(false, AllowEditFileType.isAllow("css"));
	}

	@Test
	void preferenceCodeAndPageRules() {
		// CatalogTreeLevel 0 rejects the whole save, including the valid ShowImageName=N sent with
		// it.
		assertEquals("Invalid value of CatalogTreeLevel: 0", call("UserPreferences.save ShowImageName=N CatalogTreeLevel=0").getString("message"));
		assertEquals("Y", ok("UserPreferences.init").getString("ShowImageName"));
		// No row is stored for ShowImageName, so init still reports its default Y.
		assertEquals(0, new Q("select count(*) from ZDUserPreference where PrefID=?", "ShowImageName").executeInt());
		assertEquals("Items cannot be added to code type ContentStatus", call("Code.add CodeType=ContentStatus CodeValue=99 CodeName=X").getString("message"));
	}

	@Test
	void shareTypes() {
		ZCSite dao = SiteUtil.getDAO(site);
		// Config props are written straight to the site row as JSON and saved with update().
		dao.setConfigProps("{\"ShareCode\":\"123\",\"ShareStyle\":\"red\",\"ShareColor\":\"blue\",\"ShareType\":\"slide\"}");
		dao.update();
		Mapx<String, Object> settings = new Mapx<>();
		// Parsed back from the stored props, so the scripts are built from what was saved.
		settings.putAll(PropertyUtil.parse(SiteUtil.getDAO(site).getConfigProps()));
		List<String> scripts = new ArrayList<>();
		for (IShareType type : ShareTypeService.getInstance().getAll()) {
			// Only line index 1 of each script is kept, the document.write line, prefixed by the
			// type's ID.
			scripts.add(type.getExtendItemID() + ": " + ShareBL.dealStringContent(type.getJsName(), settings).toString().split("\n")[1]);
		}
		// Three share types in getAll order, each filling its class prefix with the style and
		// taking code, color and type from the settings.
		assertEquals(List.of("bdshare: document.write('<div class=\"bdshare_red\" data-code=\"123\" data-color=\"blue\" data-type=\"slide\"></div>');",
				"bshare: document.write('<div class=\"bshare_red\" data-code=\"123\" data-color=\"blue\" data-type=\"slide\"></div>');",
				"jiathisshare: document.write('<div class=\"jiathis_red\" data-code=\"123\" data-color=\"blue\" data-type=\"slide\"></div>');"), scripts);
	}

	@Test
	void pointsAndEvents() {
		// Catalogs added next belong to Other, as the API.catalog call with siteid=Other shows.
		long other = Fixture.addSite("Other", "other");
		// The unread count before any action, so the later subList covers only this test's events.
		int seen = MessageCache.getNoReadCount();
		TestPointActions.log.clear();
		long news = Fixture.addCatalog(0, "News", "news");
		long old = Fixture.addCatalog(0, "Old", "old");
		// Renaming Old to Older fires BeforeCatalogSave a third time.
		ok("Catalog.save ID=" + old + " Name=Older Alias=old Path=old");
		// Extra comes from the CatalogInit action, which reads the catalog's new name.
		assertEquals("from Older", ok("Catalog.init ID=" + old).getString("Extra"));
		// The ExtendData action adds an Extra column with value x to every row.
		assertEquals("[{\"ID\":" + news + ",\"Extra\":\"x\"},{\"ID\":" + old + ",\"Extra\":\"x\"}]", call("API.catalog loadextend=true siteid=" + other + " columns=ID,Extra").get("DataTable").toString());
		ok("Catalog.saveProperties ID=" + old + " IndexEnable=N");
		ok("API.contenttype");
		// The merge logs "Older News": the catalog being merged comes first and its target second.
		ok("Catalog.merge CatalogID=" + news + " MergeCatalogID=" + old);
		ok("Site.publish SiteID=" + other);
		ok("Catalog.clean CatalogID=" + news);
		call("Catalog.del CatalogID=" + news);
		ok("Site.saveProperties ID=" + other);
		ok("Site.delete SiteID=" + other);
		// The log keeps call order; clean, delete, site property save and site delete add no
		// lines.
		assertEquals(List.of("BeforeCatalogSave News news true", "BeforeCatalogSave Old old true", "BeforeCatalogSave Older old true",
				"BeforeCatalogPropSave Older {\"IndexEnable\":\"N\"}", "ContentTypeLoad 0", "BeforeCatalogMerge Older News", "AfterSitePublished Other"), TestPointActions.log);
		List<String> events = new ArrayList<>();
		// Events raised during this test sit between the earlier unread count and the current one.
		for (MessageEvent event : MessageCache.getUnread().subList(seen, MessageCache.getNoReadCount())) {
			events.add(event.toString());
		}
		// Merge and publish add no events here; each add, save, clean and delete adds one, with
		// the object ID as JSON.
		assertEquals(List.of("com.fenvoza.cms.catalog.Add {\"ID\":" + news + "}", "com.fenvoza.cms.catalog.Add {\"ID\":" + old + "}",
				"com.fenvoza.cms.catalog.Save {\"ID\":" + old + "}", "com.fenvoza.cms.catalog.Clean {\"ID\":" + news + "}",
				"com.fenvoza.cms.catalog.Delete {\"ID\":" + news + "}", "com.fenvoza.cms.site.Update {\"ID\":" + other + "}",
				"com.fenvoza.cms.site.Delete {\"ID\":" + other + "}"), events);
	}
}
