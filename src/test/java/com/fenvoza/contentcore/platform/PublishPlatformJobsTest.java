/*
 * Tests template assignment for the site and its catalogs, the pc and wap platform settings, and
 * the export, import and restore of the site template package. Methods run in name order and share
 * one database, so assignTemplates runs before assignTemplatesRules, platforms before
 * platformsRules, and templatePackage before wapTemplatePackage, and a later method reads values
 * an earlier one saved. For example, assignTemplatesRules expects catalog 1 to keep the detail
 * template set in assignTemplates. start() makes site 1 with root catalogs 1 and 2 and adds pc
 * list and detail templates; the tests refer to these by literal IDs.
 */
package com.fenvoza.contentcore.platform;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.ZipUtil;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Templates assigned to the site and its catalogs, platform settings, the site template package (run in the order of the method names). */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class PublishPlatformJobsTest {
	@TempDir
	static Path dir;

	static final String LIST = "template/list.template.html";
	static final String DETAIL = "template/detail.template.html";

	@BeforeAll
	static void start() {
		Fixture.start(dir);
		Fixture.addSite("Demo", "demo");
		Fixture.addCatalog(0, "News", "news");
		Fixture.addCatalog(0, "Sport", "sport");
		// Adds the pc list and detail templates; templatePackage later deletes the list file under
		// the site folder and expects it back.
		ok("Template.add SiteID=1 PlatformID=pc fileName=list tempType=ArticleList");
		ok("Template.add SiteID=1 PlatformID=pc fileName=detail tempType=ArticleDetail");
		// Its answer is not checked; the call only has to succeed.
		ok("Template.bindSelectGrid SiteID=1 PlatformID=pc");
	}

	static JSONObject row(JSONObject answer) {
		return (JSONObject) ((JSONArray) answer.get("DataTable")).get(0);
	}

	static String catalog(long id, String column) {
		// Returns the column's value as a string; a NULL column gives null, as assignTemplates
		// asserts.
		return new Q("select " + column + " from ZCCatalog where ID=?", id).executeString();
	}

	@Test
	void assignTemplates() throws InterruptedException {
		// Sets the site's default pc list and detail templates for Article.
		ok("Site.saveDefaultTemplate ID=1 PlatformID=pc Article.DefaultListTemplate=" + LIST + " Article.DefaultDetailTemplate=" + DETAIL);
		JSONObject defaults = row(ok("Site.bindDefaultTemplateList ID=1 PlatformID=pc"));
		assertEquals(LIST, defaults.getString("ListTemplate"));
		assertEquals(DETAIL, new Q("select DetailTemplate from ZCDefaultTemplate where SiteID=1 and ContentType='Article'").executeString());
		// Overwrite=Y sets the list template on catalogs 1 and 2 whatever they held before.
		ok("Site.applyTemplateToChildren SiteID=1 ContentType=Article Field=ListTemplate Value=" + LIST + " CatalogIDs=1,2 Overwrite=Y PlatformID=pc");
		assertEquals(LIST, catalog(2, "ListTemplate"));
		ok("Catalog.applyTemplateToChildren ID=1 Field=DetailTemplate Value=" + DETAIL);
		assertEquals(DETAIL, ok("Catalog.initCatalogTemplate ID=1 PlatformID=pc").getString("DetailTemplate"));
		// Catalog 2 is not a child of catalog 1, so its detail template stays NULL.
		assertEquals(null, catalog(2, "DetailTemplate"));
		// Polls up to 50 times 100 ms, about 5 s, until the first ZCTemplateLog row appears.
		for (int i = 0; i < 50 && new Q("select count(*) from ZCTemplateLog").executeInt() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(DETAIL, new Q("select TemplateName from ZCTemplateLog where CatalogID=1 and TemplateType='DetailTemplate'").executeString());
		// Saves catalog 2's pc index template and publish mode; the load below reads both back.
		ok("PublishPlatform.savePCConfig _Type=Catalog ID=2 IndexTemplate=template/index.template.html CatalogPublishMode=1");
		JSONObject config = ok("PublishPlatform.loadCatalogTemplateConfig _Type=Catalog ID=2");
		assertEquals("template/index.template.html", config.getString("IndexTemplate"));
		assertEquals("1", config.getString("CatalogPublishMode"));
		// SitePublishPolicy is stored inside the site's ConfigProps JSON rather than in a column
		// of its own.
		ok("PublishPlatform.savePCConfig _Type=Site IndexTemplate=template/home.template.html SitePublishPolicy=2");
		assertEquals("template/home.template.html", row(ok("PublishPlatform.getUsedIndexTemplate SiteID=1")).getString("IndexTemplate"));
		assertTrue(new Q("select ConfigProps from ZCSite where ID=1").executeString().contains("\"SitePublishPolicy\":\"2\""));
		// Sets the site index template to template/index.template.html once the checks are done.
		ok("PublishPlatform.savePCConfig _Type=Site IndexTemplate=template/index.template.html");
	}

	@Test
	void assignTemplatesRules() {
		// With Overwrite=N, catalog 1 keeps its detail template and only catalog 2, which had
		// none, gets x.
		ok("Site.applyTemplateToChildren SiteID=1 ContentType=Article Field=DetailTemplate Value=x CatalogIDs=1,2 Overwrite=N PlatformID=pc");
		assertEquals(DETAIL, catalog(1, "DetailTemplate"));
		assertEquals("x", catalog(2, "DetailTemplate"));
		// This refusal answers InvalidID without the Common. prefix, unlike the call below.
		assertEquals("InvalidID", call("Site.applyTemplateToChildren SiteID=0 Field=ListTemplate").getString("message"));
		assertEquals("Common.InvalidID", call("PublishPlatform.loadCatalogTemplateConfig _Type=Catalog ID=x").getString("message"));
	}

	@Test
	void platforms() {
		assertEquals("pc", ok("PublishPlatform.init").getString("defaultPlatform"));
		assertTrue(ok("PublishPlatform.getPublishPlatforms").get("Result").toString().contains("\"ID\":\"pc\""));
		assertEquals("pc", row(ok("PublishPlatform.getUsedPlatforms")).getString("ID"));
		assertEquals("pc", row(ok("PublishPlatform.getPlatforms")).getString("ID"));
		assertEquals(1, ok("CommonPublishPlatform.init").getInt("SiteID"));
		// CatalogID=0 saves the site's own wap settings.
		ok("CommonPublishPlatform.savePlatformConfig SiteID=1 CatalogID=0 PlatformID=wap IndexTemplate=template/wap.template.html ImageWidth=120");
		JSONObject site = ok("CommonPublishPlatform.loadPlatformConfig SiteID=1 CatalogID=0 PlatformID=wap");
		assertEquals("template/wap.template.html", site.getString("IndexTemplate"));
		assertEquals("120", site.getString("ImageWidth"));
		// Catalog 1's wap page size is saved and read back as the string "15".
		ok("CommonPublishPlatform.savePlatformConfig SiteID=1 CatalogID=1 PlatformID=wap CatalogListTemplate=" + LIST + " ListPageSize=15");
		assertEquals("15", ok("CommonPublishPlatform.loadPlatformConfig SiteID=1 CatalogID=1 PlatformID=wap").getString("ListPageSize"));
		// Catalog 2's wap detail template lands in its ZCPlatformProperty row.
		ok("CommonPublishPlatform.applyToChildren SiteID=1 CatalogID=2 PropertyID=CatalogDetailTemplate Value=" + DETAIL + " PlatformID=wap");
		assertEquals(DETAIL, new Q("select DetailTemplate from ZCPlatformProperty where CatalogID=2 and PlatformID='wap'").executeString());
		// Fields ending in _pc go to the ZCCatalog columns, so ListPageSize reads 33.
		ok("CommonPublishPlatform.saveCatalogProperties CatalogID=2 ListPageSize_pc=33 ListTemplate_pc=" + LIST);
		assertEquals("33", catalog(2, "ListPageSize"));
		assertEquals(33, row(ok("CommonPublishPlatform.bindOtherPlatformTemplate SiteID=1 ID=2")).getInt("ListPageSize"));
		ok("CommonPublishPlatform.applyToChildrenProperties SiteID=1 CatalogID=1 PlatformID=pc Field=IndexTemplate Value=template/cat.template.html");
		assertEquals("template/cat.template.html", catalog(1, "IndexTemplate"));
		assertEquals("N", ok("CommonPublishPlatform.initCatalogType ID=2").getString("Type"));
	}

	@Test
	void platformsRules() {
		// Each failing call answers status 0.
		assertEquals(0, call("CommonPublishPlatform.applyToChildren SiteID=1 CatalogID=0 PropertyID=x Value=y PlatformID=wap").getInt("status"));
		assertEquals(0, call("CommonPublishPlatform.applyToChildrenProperties SiteID=1 CatalogID=1").getInt("status"));
		assertEquals(0, call("CommonPublishPlatform.saveCatalogProperties CatalogID=99").getInt("status"));
	}

	@Test
	void templatePackage() {
		ok("Catalog.applyTemplateToChildren ID=1 Field=ListTemplate Value=" + LIST);
		ok("Site.saveDefaultTemplate ID=1 PlatformID=pc Article.DefaultListTemplate=" + LIST + " Article.DefaultDetailTemplate=" + DETAIL);
		// An interactive template row is inserted so the package must carry
		// interactiveTemplateConfig.xml.
		new Q("insert into ZCInteractiveTemplate(ID,SiteID,PlatformID,Code,Template) values(1,1,'pc','CommentTemplate','template/comment.html')").executeNoQuery();
		String root = ResourceRoot.getValue();
		JSONObject export = ok("PublishPlatform.exportTemplateZip SiteID=1 PlatformID=pc");
		// The export is written under the resource root in _siteExport, at the path the answer
		// gives.
		String zip = root + "_siteExport/" + export.getString("Path");
		String entries = ZipUtil.getFileListInZip(zip).keySet().toString();
		assertTrue(entries.contains(LIST) && entries.contains("catalogTemplateConfig.xml") && entries.contains("defaultTemplateConfig.xml"));
		assertTrue(entries.contains("interactiveTemplateConfig.xml"));
		JSONObject history = row(ok("TemplateZipHistory.historyDataBind SiteID=1 PlatformID=pc"));
		assertEquals(export.getString("Path"), history.getString("FileName"));
		// The import works from a copy in the test folder, because the exported file is deleted
		// later along with its history row.
		FileUtil.copy(zip, dir + "/package.zip");
		// Template names are changed and the list file deleted, so only a working import can bring
		// them back.
		new Q("update ZCCatalog set ListTemplate='changed'").executeNoQuery();
		new Q("update ZCInteractiveTemplate set Template='changed'").executeNoQuery();
		FileUtil.delete(root + "demo/" + LIST);
		ok("PublishPlatform.importTemplateZip SiteID=1 PlatformID=pc Version=Y File=" + dir + "/package.zip");
		assertEquals(LIST, catalog(1, "ListTemplate"));
		assertEquals("template/comment.html", new Q("select Template from ZCInteractiveTemplate where ID=1").executeString());
		assertTrue(FileUtil.exists(root + "demo/" + LIST));
		// The export and the import each leave a ZCTemplateZip row, giving 2.
		assertEquals(2, new Q("select count(*) from ZCTemplateZip where SiteID=1").executeInt());
		FileUtil.delete(root + "demo/" + LIST);
		new Q("update ZCCatalog set ListTemplate='changed'").executeNoQuery();
		new Q("update ZCDefaultTemplate set ListTemplate='changed'").executeNoQuery();
		// Restoring from the export's history row recreates the file and both catalog and default
		// templates, and adds a third row.
		ok("TemplateZipHistory.restore SiteID=1 PlatformID=pc ID=" + history.getString("ID"));
		assertTrue(FileUtil.exists(root + "demo/" + LIST));
		assertEquals(LIST, catalog(1, "ListTemplate"));
		assertEquals(LIST, new Q("select ListTemplate from ZCDefaultTemplate where SiteID=1 and ContentType='Article'").executeString());
		assertEquals(3, new Q("select count(*) from ZCTemplateZip where SiteID=1").executeInt());
		// Deleting the history row also removes its zip file and brings the count back to 2.
		ok("TemplateZipHistory.del SiteID=1 platformID=pc ID=" + history.getString("ID"));
		assertFalse(FileUtil.exists(zip));
		assertEquals(2, new Q("select count(*) from ZCTemplateZip where SiteID=1").executeInt());
		// an upload that is no zip package answers the failure
		FileUtil.writeText(dir + "/package.rar", "no zip");
		// A file that is not a zip package makes the import fail with Common.ExecuteFailed.
		assertEquals("Common.ExecuteFailed", call("PublishPlatform.importTemplateZip SiteID=1 PlatformID=pc File=" + dir + "/package.rar").getString("message"));
	}

	/** A wap package where each catalog has a wap row (here as many rows as catalogs) gives the wap templates back on import. */
	@Test
	void wapTemplatePackage() {
		// Life makes a third catalog, so the wap package covers three catalogs.
		Fixture.addCatalog(0, "Life", "life");
		ok("CommonPublishPlatform.savePlatformConfig SiteID=1 CatalogID=1 PlatformID=wap IndexTemplate=template/wap.template.html CatalogListTemplate=" + LIST);
		JSONObject export = ok("PublishPlatform.exportTemplateZip SiteID=1 PlatformID=wap");
		FileUtil.copy(ResourceRoot.getValue() + "_siteExport/" + export.getString("Path"), dir + "/wap.zip");
		// Only catalog 1's wap rows are changed, so the import has to restore them from the
		// package.
		new Q("update ZCPlatformProperty set IndexTemplate='changed',ListTemplate='changed' where CatalogID=1").executeNoQuery();
		ok("PublishPlatform.importTemplateZip SiteID=1 PlatformID=wap Version=Y File=" + dir + "/wap.zip");
		// One query form; the column name is filled in with String.format.
		String wap = "select %s from ZCPlatformProperty where CatalogID=1 and PlatformID='wap'";
		assertEquals("template/wap.template.html", new Q(String.format(wap, "IndexTemplate")).executeString());
		assertEquals(LIST, new Q(String.format(wap, "ListTemplate")).executeString());
	}
}
