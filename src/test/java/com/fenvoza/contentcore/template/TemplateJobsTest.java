/*
 * Runs the template library, text editor, edit lock, history and diff, export, visual editor and
 * interactive templates through Fixture, which takes commands in the form "Class.method Key=Value
 * ..." and gives back JSON answers. Tests use ok where success is expected and call where they
 * read a failure status or message. Every test shares the state built once in start: one static
 * temp folder, the site Demo with the catalogs News and Sport, and the NewsList template.
 * Templates and files one test adds stay visible to the others.
 */
package com.fenvoza.contentcore.template;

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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The template library, its editor, history and diff, export, visual editor, interactive templates. */
public class TemplateJobsTest {
	/**
	 * JUnit creates one folder for the whole class because the field is static, and Fixture.start
	 * keeps its data there.
	 */
	@TempDir
	static Path dir;
	/**
	 * Site folder that ends in "demo/"; relative template paths are appended to it to reach files
	 * on disk.
	 */
	static String root;

	/**
	 * The add in start gives filePath=news and fileName=list, which make
	 * template/news/list.template.html, as library asserts.
	 */
	static final String LIST = "template/news/list.template.html";

	@BeforeAll
	static void start() {
		// Fixture.start must run before any site or catalog is added. The commands below pass
		// SiteID=1, the ID the test expects the first site to get.
		Fixture.start(dir);
		Fixture.addSite("Demo", "demo");
		Fixture.addCatalog(0, "News", "news");
		Fixture.addCatalog(0, "Sport", "sport");
		// ResourceRoot is read only after Fixture.start has run.
		root = ResourceRoot.getValue() + "demo/";
		ok("Template.add SiteID=1 PlatformID=pc fileName=list filePath=news tempName=NewsList tempType=ArticleList");
	}

	/**
	 * Grid answers keep their rows under "DataTable". When the key is absent the cast passes null,
	 * and row then fails with a NullPointerException.
	 */
	static JSONArray rows(JSONObject answer) {
		return (JSONArray) answer.get("DataTable");
	}

	static JSONObject row(JSONObject answer, int i) {
		return (JSONObject) rows(answer).get(i);
	}

	/**
	 * The content is wrapped in double quotes so that spaces stay within one value. Callers pass
	 * \" and \n as escapes, and historyDiffRestore shows that they arrive as a quote and a real
	 * line break.
	 */
	static String save(String file, String content) {
		return "TemplateEditor.textSave SiteID=1 PlatformID=pc FileName=" + file + " Content=\"" + content + "\"";
	}

	@Test
	void library() {
		assertTrue(FileUtil.readText(root + LIST).startsWith("<z:config type=\"ArticleList\" name=\"NewsList\" />"));
		// Listing the grid by type finds the template that start added, and its row in ZCTemplate
		// carries the name given as tempName.
		JSONObject grid = ok("Template.bindSelectGrid SiteID=1 PlatformID=pc Type=ArticleList");
		assertEquals(LIST, row(grid, 0).getString("FileName"));
		assertEquals("NewsList", new Q("select Name from ZCTemplate where FileName=?", LIST).executeString());
		assertTrue(rows(ok("Template.bindTree PlatformID=pc")).toString().contains("\"ParentID\":\"template/news\""));
		JSONObject init = ok("Template.init FileName=" + LIST + " PlatformID=pc");
		assertEquals("NewsList", init.getString("Name"));
		// TemplateType is returned as the type's display name, not its key ArticleList.
		assertEquals("Article list", init.getString("TemplateType"));
		JSONObject types = ok("TemplateEditor.bindTemplateTypes");
		assertTrue(types.get("Result").toString().contains("\"Key\":\"SiteIndex\""));
		// Catalog ID 2 is Sport, the second catalog added, so the user list of LIST names Sport.
		ok("Catalog.applyTemplateToChildren ID=2 Field=ListTemplate Value=" + LIST);
		assertEquals("Sport", row(ok("Template.bindUserList FileName=" + LIST + " PlatformID=pc"), 0).getString("Name"));
		// The template points at the catalog alias news, so the reference list returns the News
		// catalog.
		FileUtil.writeText(root + "template/refs.template.html", "<z:config type='SiteIndex' name='Refs' /><cms:catalog alias='news'>${Catalog.Name}</cms:catalog>");
		JSONObject refs = ok("Template.bindReferenceList FileName=template/refs.template.html PlatformID=pc");
		assertEquals("News", row(refs, 0).getString("Name"));
	}

	@Test
	void libraryRules() {
		// Adding the same path a second time is refused, even with tempName left out.
		assertEquals("Contentcore.template.templateExist",
				call("Template.add SiteID=1 PlatformID=pc fileName=list filePath=news tempType=ArticleList").getString("message"));
		assertEquals(0, call("Template.add SiteID=1 PlatformID=pc fileName=x tempType=Nope").getInt("status"));
		FileUtil.writeText(root + "template/bad.template.html", "<z:config type='SiteIndex' name='Bad' /><cms:nope>x</cms:nope>");
		// An unknown cms tag stops the compile and also makes the user list fail. An unclosed tag
		// also stops the compile.
		assertEquals(0, call("Template.compile FileName=template/bad.template.html PlatformID=pc").getInt("status"));
		assertEquals(0, call("Template.bindUserList FileName=template/bad.template.html PlatformID=pc").getInt("status"));
		FileUtil.writeText(root + "template/open.template.html", "<z:config type='SiteIndex' name='Open' /><cms:catalog>x");
		assertEquals(0, call("Template.compile FileName=template/open.template.html PlatformID=pc").getInt("status"));
		// The file is listed once so that it gets a row, then deleted, and the next listing drops
		// that row.
		FileUtil.writeText(root + "template/gone.template.html", "<z:config type='SiteIndex' name='Gone' />");
		ok("Template.bindSelectGrid SiteID=1 PlatformID=pc");
		FileUtil.delete(root + "template/gone.template.html");
		ok("Template.bindSelectGrid SiteID=1 PlatformID=pc");
		assertEquals(0, new Q("select count(*) from ZCTemplate where FileName='template/gone.template.html'").executeInt());
		// A row owned by site 2 points at a shared path. In each pass, site 1 lists the file, the
		// file is deleted, and the listing under test runs. The site 2 row must survive both the
		// site 1 grid and the tree.
		new Q("insert into ZCTemplate(ID,SiteID,PlatformID,FileName,Name,TemplateType) values(900,2,'pc','template/shared.template.html','Shared','SiteIndex')").executeNoQuery();
		for (String list : new String[] { "Template.bindSelectGrid SiteID=1 PlatformID=pc", "Template.bindTree PlatformID=pc" }) {
			FileUtil.writeText(root + "template/shared.template.html", "<z:config type='SiteIndex' name='Shared' />");
			ok("Template.bindSelectGrid SiteID=1 PlatformID=pc");
			FileUtil.delete(root + "template/shared.template.html");
			ok(list);
			assertEquals(1, new Q("select count(*) from ZCTemplate where SiteID=2 and FileName='template/shared.template.html'").executeInt());
		}
	}

	@Test
	void editWithLock() {
		String file = "template/edit.template.html";
		ok("Template.add SiteID=1 PlatformID=pc fileName=edit tempType=ArticleDetail");
		ok("Template.bindSelectGrid SiteID=1 PlatformID=pc");
		// The editor returns the file HTML-escaped, so the config tag begins with &lt;.
		assertTrue(ok("TemplateEditor.initTextEditor SiteID=1 PlatformID=pc FileName=" + file).getString("Content").startsWith("&lt;z:config"));
		ok(save(file, "<z:config type='ArticleDetail' name='Edited' />body"));
		assertEquals("<z:config type='ArticleDetail' name='Edited' />body", FileUtil.readText(root + file));
		assertEquals("Edited", new Q("select Name from ZCTemplate where FileName=?", file).executeString());
		// After the add and one save, two backups with the memo 'history' exist for the file.
		assertEquals(2, new Q("select count(*) from BZCTemplate where FileName=? and BackupMemo='history'", file).executeInt());
		// The same user can still save while holding the lock.
		ok("TemplateEditor.lockEdit SiteID=1 PlatformID=pc IsLock=Y FileName=" + file);
		ok(save(file, "<z:config type='ArticleDetail' name='Edited' />mine"));
		// Setting ModifyUser to another name makes the lock belong to someone else. The next save
		// is refused, the unlock answers status 0, and the file keeps "mine".
		new Q("update ZCTemplate set ModifyUser='other' where FileName=?", file).executeNoQuery();
		assertEquals("Contentcore.Template.LockEditMsg", call(save(file, "x")).getString("message"));
		assertEquals(0, call("TemplateEditor.lockEdit SiteID=1 PlatformID=pc IsLock=N FileName=" + file).getInt("status"));
		assertTrue(FileUtil.readText(root + file).endsWith("mine"));
	}

	@Test
	void fileChecks() {
		// A disallowed extension and paths that climb out of the template folder are refused with
		// the same message. Editing and locking check this as well as saving.
		assertEquals("Contentcore.NotSupportFileType", call(save("template/a.exe", "x")).getString("message"));
		assertEquals("Contentcore.NotSupportFileType", call(save("../other/x.html", "x")).getString("message"));
		assertEquals("Contentcore.NotSupportFileType", call("TemplateEditor.initTextEditor SiteID=1 FileName=../../x.html").getString("message"));
		assertEquals("Contentcore.NotSupportFileType", call("TemplateEditor.lockEdit SiteID=1 FileName=template/a.css").getString("message"));
		// Saving a missing file that is not a .template.html answers ok but returns the message as
		// Content, and no file is created.
		assertEquals("Staticize.TemplateNotExists", ok(save("template/none.html", "x")).getString("Content"));
		assertFalse(FileUtil.exists(root + "template/none.html"));
	}

	@Test
	void historyDiffRestore() {
		String file = "template/hist.template.html";
		ok("Template.add SiteID=1 PlatformID=pc fileName=hist tempType=ArticleDetail");
		ok("Template.bindSelectGrid SiteID=1 PlatformID=pc");
		// After the escapes, the name reads Hist and the body ends with the lines same and new.
		ok(save(file, "<z:config type='ArticleDetail' name=\\\"Hist\\\" />\\nsame\\nnew"));
		assertEquals("Hist", new Q("select Name from ZCTemplate where FileName=?", file).executeString());
		// The history grid lists the newest backup first, so row 0 is the save and row 1 is the
		// older backup.
		JSONObject grid = ok("Template.bindHistoryGrid SiteID=1 PlatformID=pc FileName=" + file);
		String id = row(grid, 0).getString("ID");
		String newer = row(grid, 0).getString("BackupNo");
		String older = row(grid, 1).getString("BackupNo");
		String keys = " SiteID=1 PlatformID=pc FileName=" + file + " ID=" + id;
		assertTrue(ok("Template.initHistoryView BackupNo=" + newer + keys).getString("Content").endsWith("same\nnew"));
		// The +Diff lists read the pair set by Diff.init, so they must follow it. In the newer
		// list the first line differs, because its name changed, and row 2 is "new". The older
		// list holds the full default page.
		ok("Diff.init BackupNo1=" + newer + " BackupNo2=" + older + keys);
		JSONObject newerLines = ok("+Diff.list1 OnlyDiff=N");
		assertEquals("Y", row(newerLines, 0).getString("Modified"));
		assertEquals("new", row(newerLines, 2).getString("Line"));
		assertTrue(rows(ok("+Diff.list2")).toString().contains("&lt;/html&gt;"));
		// Restoring the older backup writes the default detail page back to disk.
		ok("Template.restoreTemplate BackupNo=" + older + keys);
		assertTrue(FileUtil.readText(root + file).contains("<title>Article detail</title>"));
	}

	/** An added line and a deleted line keep the unchanged lines after them on both sides; a missing backup lists nothing. */
	@Test
	void diffOfAnInsertedLine() {
		String file = "template/ins.template.html";
		ok("Template.add SiteID=1 PlatformID=pc fileName=ins tempType=ArticleDetail");
		ok("Template.bindSelectGrid SiteID=1 PlatformID=pc");
		ok(save(file, "<z:config type='ArticleDetail' name='Ins' />\\na\\nb\\nc"));
		ok(save(file, "<z:config type='ArticleDetail' name='Ins' />\\na\\nx\\nb\\nc"));
		JSONObject grid = ok("Template.bindHistoryGrid SiteID=1 PlatformID=pc FileName=" + file);
		String keys = " SiteID=1 PlatformID=pc FileName=" + file + " ID=" + row(grid, 0).getString("ID");
		String newer = row(grid, 0).getString("BackupNo");
		String older = row(grid, 1).getString("BackupNo");
		ok("Diff.init BackupNo1=" + newer + " BackupNo2=" + older + keys);
		// On the older side, b sits at row 3, not row 2, because the older list keeps a row
		// opposite the inserted x. The rows line up as config, a, gap, b, c against config, a, x,
		// b, c.
		assertEquals("b", row(ok("+Diff.list2"), 3).getString("Line"));
		ok("Diff.init BackupNo1=" + older + " BackupNo2=" + newer + keys);
		assertEquals("b", row(ok("+Diff.list1 OnlyDiff=N"), 3).getString("Line"));
		// No backup numbered 1 exists for this file, so the list is empty.
		ok("Diff.init BackupNo1=" + older + " BackupNo2=1" + keys);
		assertEquals(0, rows(ok("+Diff.list1 OnlyDiff=N")).size());
	}

	@Test
	void export() throws Exception {
		FileUtil.writeText(root + "css/site.css", "body{}");
		FileUtil.writeText(root + "images/logo.png", "png");
		FileUtil.writeText(root + "images/top.png", "png");
		// secret.txt lies outside the site folder.
		FileUtil.writeText(dir + "/secret.txt", "no");
		ok(save("template/page.html", "x"));
		// The page links its files by a relative path, a site-absolute path, ${Site.URL}, a path
		// that climbs out of the site and an outside http URL.
		FileUtil.writeText(root + "template/page.template.html", "<z:config type='SiteIndex' name='P' /><link href='../css/site.css'>"
				+ "<img src='/images/logo.png'><img src='${Site.URL}/images/top.png'><img src='../../../secret.txt'><a href='http://x/y.png'>");
		String out = dir + "/export.zip";
		ok("template/export SiteID=1 PlatformID=pc FileName=template/page.template.html Out=" + out);
		// The zip holds the template and the three site files only, in that order. The climbing
		// path and the http link are left out.
		assertEquals("[template/page.template.html, css/site.css, images/logo.png, images/top.png]", ZipUtil.getFileListInZip(out).keySet().toString());
	}

	@Test
	void visualEditor() {
		FileUtil.writeText(root + "template/index.template.html",
				"<z:config type='SiteIndex' name='Home' /><html><head><title>${Site.Name}</title></head><body><cms:catalog level='Root'>${Catalog.Name};</cms:catalog></body></html>");
		String out = dir + "/editor.html";
		// init renders the template into the Out file. The title and the catalog loop are
		// evaluated against the site and its two catalogs.
		ok("contentcore/templateeditor/init SiteID=1 PlatformID=pc FileName=template/index.template.html Out=" + out);
		String html = FileUtil.readText(out);
		assertTrue(html.contains("var TemplateFileName = 'template/index.template.html';"));
		assertTrue(html.contains("<title>Demo</title></head><body>News;Sport;</body>"));
		ok("contentcore/templateeditor/init SiteID=1 PlatformID=pc FileName=" + LIST + " Out=" + out);
		// For the ArticleList template, init writes only this message to the Out file.
		assertEquals("Contentcore.NotVisualEditSupportTemplate", FileUtil.readText(out));
		// The JSON value replaces the attributes of the tag named by the key, which the file check
		// then finds rewritten.
		ok("TemplateVisualEditor.saveEdit SiteID=1 PlatformID=pc FileName=template/index.template.html 93={\"alias\":\"sport\",\"level\":\"Current\"}");
		assertTrue(FileUtil.readText(root + "template/index.template.html").contains("<cms:catalog alias=\"sport\" level=\"Current\">"));
		assertEquals(1, ok("TemplateVisualEditor.initTagDialog").getInt("SiteID"));
	}

	@Test
	void interactive() {
		// Type=i reads interactive templates. Saving article/comment.html writes
		// template/interactive/comment.html under the site, as the next assertion shows.
		assertTrue(ok("TemplateEditor.initTextEditor SiteID=1 PlatformID=pc Type=i FileName=article/comment.html").getString("Content").contains("Article comments"));
		ok("TemplateEditor.textSave SiteID=1 PlatformID=pc Type=i FileName=article/comment.html Content=mine");
		assertEquals("mine", FileUtil.readText(root + "template/interactive/comment.html"));
		String locked = " SiteID=1 PlatformID=pc Type=i FileName=article/lock.template.html";
		ok("TemplateEditor.textSave Content=\"<z:config type='SiteIndex' name='Lock' />mine\"" + locked);
		ok("TemplateEditor.lockEdit IsLock=Y" + locked);
		// The lock works as it does for plain templates: once another user holds it, the save is
		// refused and the file keeps "mine".
		new Q("update ZCTemplate set ModifyUser='other' where FileName='template/interactive/lock.template.html'").executeNoQuery();
		assertEquals("Contentcore.Template.LockEditMsg", call("TemplateEditor.textSave Content=x" + locked).getString("message"));
		assertTrue(FileUtil.readText(root + "template/interactive/lock.template.html").endsWith("mine"));
		// The grid lists two interactive templates, both from Article. Only the one saved above
		// shows the customized status.
		JSONObject grid = ok("InteractiveTemplate.dg1DataBind ID=1 PlatformID=pc");
		assertEquals(2, rows(grid).size());
		for (Object r : rows(grid)) {
			boolean mine = ((JSONObject) r).getString("DefaultFile").equals("article/comment.html");
			assertEquals(mine ? "@{Contentcore.Interactive.Customized}" : "", ((JSONObject) r).getString("Status"));
			assertEquals("Article", ((JSONObject) r).getString("Plugin"));
		}
	}
}
