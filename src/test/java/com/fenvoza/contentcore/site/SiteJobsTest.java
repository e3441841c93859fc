/*
 * Drives the site calls of SiteUI through the console host. Each test creates its own sites
 * through site(), which seeds one row each in the catalog, content, template and resource tables,
 * so the count, export and delete checks can expect exactly one row per table per site. Site
 * folders live under wwwroot in the temp folder, and root() resolves paths there. Calls that would
 * add a site are refused by the licence, and those tests check that no row or folder was left
 * behind.
 */
package com.fenvoza.contentcore.site;

import static com.fenvoza.contentcore.Fixture.addCatalog;
import static com.fenvoza.contentcore.Fixture.addContent;
import static com.fenvoza.contentcore.Fixture.addSite;
import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.bl.SiteImportLongTimeTask;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.orm.ZDTParser;
import com.fenvoza.framework.orm.ZDTParser.ZDTTableInfo;
import com.fenvoza.framework.ui.control.LongTimeTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The site calls of SiteUI through the console host, each on sites of its own, every site with a catalog,
 * a content, a template row and a resource row.
 */
public class SiteJobsTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() {
		Fixture.start(dir);
	}

	/** A site (path: the name in lower case) with a catalog, a published content, a template row and a resource row; it becomes the current site. */
	private static long site(String name) {
		// The site folder is the lower-cased name; the catalog path is "news" for every site.
		long id = addSite(name, name.toLowerCase());
		addContent(addCatalog(0, name + " news", "news"), name + " first", "body", 30);
		// The template and resource rows take the site's own ID as their ID, which keeps them
		// apart across sites.
		new Q("insert into ZCTemplate(ID,SiteID,PlatformID,FileName,Name,TemplateType) values(?,?,?,?,?,?)", id, id, "pc",
				"/template/index.template.html", "Index", "Index").executeNoQuery();
		new Q("insert into ZCResources(ID,SiteID,Name) values(?,?,?)", id, id, name + " logo").executeNoQuery();
		return id;
	}

	private static int count(String table, long siteID) {
		// ZCSite is keyed by ID and the other tables by SiteID; the table name goes into the SQL,
		// so callers pass only the fixed names.
		return new Q("select count(*) from " + table + " where " + (table.endsWith("ZCSite") ? "ID" : "SiteID") + "=?", siteID)
				.executeInt();
	}

	private static Path root(String path) {
		return dir.resolve("wwwroot").resolve(path);
	}

	@Test
	void manageSites() {
		long aster = site("Aster");
		long birch = site("Birch");
		// The name filter "Ast" matches Aster only.
		JSONArray tree = (JSONArray) ok("Site.bindTree Name=Ast").get("DataTable");
		assertEquals(1, tree.size());
		assertEquals("Aster", ((JSONObject) tree.get(0)).getString("Name"));

		ok("Site.changeSite SiteID=" + aster);
		assertEquals(aster, ok("Site.initApplication").getLong("SiteID"));
		assertEquals(aster, ok("Site.initDefault").getLong("ID"));
		assertEquals("Aster", ok("Site.init ID=" + aster).getString("Name"));

		// Changing Path moves the site folder: the template appears under aster2 and the old
		// folder is gone.
		ok("Site.edit ID=" + aster + " Name=\"Aster Two\" Path=aster2 URL=http://localhost/aster2");
		assertEquals("aster2", new Q("select Path from ZCSite where ID=?", aster).executeString());
		assertTrue(Files.exists(root("aster2/template/index.template.html")));
		assertFalse(Files.exists(root("aster")));

		// Move=1 puts birch's OrderFlag below aster's.
		ok("Site.sortSite SiteID=" + birch + " ParentID=0 Move=1");
		assertTrue(new Q("select OrderFlag from ZCSite where ID=?", birch).executeLong() < new Q(
				"select OrderFlag from ZCSite where ID=?", aster).executeLong());

		// The licence refuses a new site, and no row named Demo remains.
		assertEquals("Contentcore.SiteLicenseWarning", call("Site.add Name=Demo Path=demo URL=http://localhost/demo/").getString("message"));
		assertEquals(0, new Q("select count(*) from ZCSite where Name='Demo'").executeInt());
	}

	@Test
	void similarNew() {
		long cedar = site("Cedar");
		assertEquals("cedar", ok("Site.similarNewInit ID=" + cedar).getString("Path"));
		int sites = new Q("select count(*) from ZCSite").executeInt();
		// Copying a site is refused the same way; neither the site count nor the folders change.
		assertEquals("Contentcore.SiteLicenseWarning", call("Site.similarNewCopy Name=Copy Path=copy URL=http://localhost/copy/ SourceSiteID="
				+ cedar + " CopyCatalogYesOrNo=Y CopyTemplateYesOrNo=Y").getString("message"));
		assertEquals(sites, new Q("select count(*) from ZCSite").executeInt());
		assertFalse(Files.exists(root("copy")));
	}

	@Test
	void properties() {
		long elm = site("Elm");
		// Properties are stored as JSON in ConfigProps; initProperties reads them back and reports
		// pc as the default publish platform.
		ok("Site.saveProperties ID=" + elm + " WaterImagePosition=3 StaticFileType=.html");
		String props = new Q("select ConfigProps from ZCSite where ID=?", elm).executeString();
		assertTrue(props.contains("\"WaterImagePosition\":\"3\"") && props.contains("\"StaticFileType\":\".html\""), props);
		JSONObject answer = ok("Site.initProperties ID=" + elm);
		assertEquals("3", answer.getString("WaterImagePosition"));
		assertEquals(".html", answer.getString("StaticFileType"));
		assertEquals("pc", answer.getString("PublishPlatform"));
		// Adding the wap platform creates the folder name + "_wap".
		ok("Site.saveProperties ID=" + elm + " PublishPlatform=pc,wap");
		assertTrue(Files.isDirectory(root("elm_wap")));
	}

	@Test
	void exportSite() throws Exception {
		long fir = site("Fir");
		site("Gum");
		Files.writeString(root("fir/upload/note.txt"), "uploaded");
		// The answer's Path is the archive's name inside _siteExport; its .zdt entry is copied out
		// to be parsed.
		String name = ok("Site.exportSite SiteID=" + fir + " ExportSiteType=SiteData,ResourceFile,TemplateFile").getString("Path");
		Path zip = dir.resolve("wwwroot/_siteExport").resolve(name);
		Path zdt = dir.resolve("export.zdt");
		List<String> entries = new ArrayList<String>();
		try (ZipFile zf = new ZipFile(zip.toFile())) {
			for (ZipEntry entry : java.util.Collections.list(zf.entries())) {
				entries.add(entry.getName());
				if (entry.getName().endsWith(".zdt")) {
					Files.copy(zf.getInputStream(entry), zdt);
				}
			}
		}
		assertTrue(entries.contains("fir/upload/note.txt") && entries.contains("fir/template/index.template.html"), entries.toString());
		// The export's temporary folder is removed once the archive is written.
		assertFalse(Files.exists(dir.resolve("wwwroot/_siteExportTemp")));

		ZDTParser parser = new ZDTParser(zdt.toString());
		parser.parse();
		List<String> tables = new ArrayList<String>();
		for (ZDTTableInfo table : parser.getTables()) {
			tables.add(table.Name);
			DataTable dt = parser.getDataTable(table, 0, 1000);
			assertEquals(1, dt.getRowCount(), table.Name);
			// Each table holds exactly the one seeded row of fir, none from Gum, and the table
			// order is fixed.
			assertEquals(fir, dt.getLong(0, table.Name.equals("ZCSite") ? "ID" : "SiteID"), table.Name);
		}
		assertEquals(List.of("ZCSite", "ZCCatalog", "ZCContent", "ZCResources", "ZCTemplate"), tables);
	}

	@Test
	void importSite() throws Exception {
		Path upload = dir.resolve("site.zip");
		// A one-byte file stands for the upload; the licence refuses before any import, and no
		// siteimport folder is left.
		Files.write(upload, new byte[] { 1 });
		int sites = new Q("select count(*) from ZCSite").executeInt();
		assertEquals("Contentcore.SiteLicenseWarning",
				call("Site.importSite File=" + upload + " SiteID=0 SiteName=Imported SitePath=imported").getString("message"));
		assertEquals(sites, new Q("select count(*) from ZCSite").executeInt());
		assertFalse(Files.exists(dir.resolve("appdata/siteimport")));
	}

	/** The import task (the licence refuses Site.importSite) takes an archive of resources only and reports an archive it cannot read. */
	@Test
	void importTaskTakesResourcesAndReportsABrokenArchive() throws Exception {
		long maple = site("Maple");
		Files.writeString(root("maple/upload/note.txt"), "uploaded");
		String name = ok("Site.exportSite SiteID=" + maple + " ExportSiteType=ResourceFile").getString("Path");
		Files.delete(root("maple/upload/note.txt"));
		// The task is built directly because Site.importSite is refused; importing the
		// resource-only archive puts note.txt back into the maple folder.
		LongTimeTask task = new SiteImportLongTimeTask(0, "Maple2", "maple2", dir.resolve("wwwroot/_siteExport").resolve(name).toString());
		task.start();
		task.waitFinish();
		assertEquals(List.of(), task.getErrors());
		assertEquals("uploaded", Files.readString(root("maple/upload/note.txt")));

		Path broken = dir.resolve("broken.zip");
		Files.write(broken, new byte[] { 1 });
		task = new SiteImportLongTimeTask(0, "Maple3", "maple3", broken.toString());
		task.start();
		task.waitFinish();
		// The one-byte archive cannot be read, so the task reports exactly one error.
		assertEquals(1, task.getErrors().size());
	}

	/** After a new start (nothing cached), the site's rows go into the backup tables and its folder goes; the other site stays and becomes current. */
	@Test
	void deleteSiteMovesItsRowsToBackup() {
		long hazel = site("Hazel");
		long ivy = site("Ivy");
		// Clears the cached catalogs, so the delete works from the database rows.
		CacheManager.removeType("ContentCoreCache", "Catalog");
		ok("Site.delete SiteID=" + ivy);
		for (String table : new String[] { "ZCSite", "ZCCatalog", "ZCContent", "ZCTemplate", "ZCResources" }) {
			assertEquals(0, count(table, ivy), table);
			assertEquals(1, count(table, hazel), table);
		}
		for (String table : new String[] { "BZCCatalog", "BZCContent", "BZCTemplate", "BZCResources" }) {
			assertEquals(1, count(table, ivy), table);
		}
		assertFalse(Files.exists(root("ivy")));
		assertTrue(Files.exists(root("hazel")));
		// After the current site ivy is deleted, hazel becomes current.
		assertEquals(hazel, ok("Site.initApplication").getLong("SiteID"));
	}

	@Test
	void editRefusesNameOrPathOfAnotherSite() {
		long juniper = site("Juniper");
		site("Kauri");
		// A name held by another site gives SiteNameExists, and a path held by another gives
		// DuplicationDirName; the row keeps its name and path.
		assertEquals("Contentcore.SiteNameExists",
				call("Site.edit ID=" + juniper + " Name=Kauri Path=juniper URL=http://localhost/juniper/").getString("message"));
		assertEquals("Contentcore.DuplicationDirName",
				call("Site.edit ID=" + juniper + " Name=Juniper Path=kauri URL=http://localhost/kauri/").getString("message"));
		assertEquals("Juniper", new Q("select Name from ZCSite where ID=?", juniper).executeString());
		assertEquals("juniper", new Q("select Path from ZCSite where ID=?", juniper).executeString());
	}

	@Test
	void savePropertiesRefusesABadValue() {
		long larch = site("Larch");
		ok("Site.saveProperties ID=" + larch + " StaticFileType=.htm");
		// One bad value refuses the whole save, so StaticFileType keeps ".htm" as well.
		assertEquals("Contentcore.PropertyInvalid: Contentcore.Property.WaterImagePosition=abc",
				call("Site.saveProperties ID=" + larch + " WaterImagePosition=abc StaticFileType=.html").getString("message"));
		assertEquals("{\"StaticFileType\":\".htm\"}", new Q("select ConfigProps from ZCSite where ID=?", larch).executeString());
	}
}
