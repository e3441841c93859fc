/*
 * Publishes a site built by the fixture from four template files, then reads the generated .shtml
 * pages and ZCContent statuses back. start creates Demo Site and writes the index, list, detail
 * and include templates under its resource root. Each test then builds its own catalog pair
 * through data with a distinct prefix, so paths such as pf1/list.shtml and rc1/list.shtml never
 * clash. page and status read results back, and api drives the publishcontent API method outside
 * the console. The statuses seen are 20 before publishing, 30 once published, 40 after going
 * offline, 60 when the API marks a content for editing, and 10, which blocks publishing.
 */
package com.fenvoza.contentcore.publish;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.item.DefaultCatalogType;
import com.fenvoza.contentcore.service.CatalogTypeService;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.platform.api.APIRequest;
import com.fenvoza.platform.api.APIResponse;
import com.fenvoza.platform.service.APIMethodService;
import com.fenvoza.schema.ZCCatalog;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Publishing on a site with templates, two Article catalogs of three contents each.
 */
class PublishJobsTest {
	@TempDir
	static Path dir;
	/**
	 * The Demo Site's resource directory, ending in a slash so file names can be appended.
	 */
	static String root;

	@BeforeAll
	static void start() {
		Fixture.start(dir);
		Fixture.addSite("Demo Site", "demo");
		root = ResourceRoot.getValue() + "demo/";
		// Each template starts with a z:config line giving its type and name; the index renders
		// the root catalogs, a relative image path and a cms:sql of every published content.
		FileUtil.writeText(root + "template/index.template.html", "<z:config type=\"SiteIndex\" name=\"index\" />\n<title>${Site.Name}</title>"
				+ "<cms:catalog level=\"Root\"><a href=\"${Catalog.Link}\">${Catalog.Name}</a></cms:catalog><img src=\"../images/logo.png\">"
				+ "<cms:sql sql=\"select Title,PublishDate from ZCContent where Status=30 order by ID\"><p>${Data.Title} ${Data.PublishDate}</p></cms:sql>");
		// List rows come from a cms:sql bound to the catalog id, and cms:pagebar splits them into
		// list.shtml, list_2.shtml and so on, following the catalog's ListPageSize.
		FileUtil.writeText(root + "template/list.html", "<z:config type=\"ArticleList\" name=\"list\" />\n<h1>${Catalog.Name}</h1><cms:sql "
				+ "sql=\"select Title from ZCContent where CatalogID=? and Status=30 order by ID\" params=\"${Catalog.ID}\"><li>${Data.Title}</li></cms:sql><cms:pagebar />");
		// The detail template adds the position breadcrumb and includes include/foot.html, which
		// is written next.
		FileUtil.writeText(root + "template/detail.html", "<z:config type=\"ArticleDetail\" name=\"detail\" />\n<h1>${Article.Title}</h1>"
				+ "<div>${Content.Summary}</div><cms:position /><cms:include file=\"include/foot.html\" />");
		FileUtil.writeText(root + "include/foot.html", "<footer>${Site.Name}</footer>");
	}

	/** Two catalogs &lt;prefix&gt;1, &lt;prefix&gt;2 (two contents a page) of three contents each with the status: {&lt;prefix&gt;1, &lt;prefix&gt;2, contents...}. */
	static long[] data(String prefix, int status, boolean platform) {
		// The tests use this index layout: [0] and [1] are the catalogs, [2] to [4] the contents
		// of the first and [5] to [7] those of the second, titled "<prefix> title 0" to 5 in that
		// order. ListPageSize=2 puts two rows on a list page.
		return Fixture.addCatalogsWithContents(prefix, status, " ListPageSize=2", platform);
	}

	static String page(String path) {
		// Null for a missing file lets tests assert that a page was removed.
		return FileUtil.exists(root + path) ? FileUtil.readText(root + path) : null;
	}

	static int status(long id) {
		return new Q("select Status from ZCContent where ID=?", id).executeInt();
	}

	@Test
	void platformTurnedOnPublishesAndOffClears() {
		long[] ids = data("pf", 30, false);
		// After this call all six contents carry PlatformAttribute 1, and their detail and list
		// pages exist.
		ok("PublishPlatform.addContentPlatformAttribute CatalogIDs=" + ids[0] + "," + ids[1] + " platformID=pc PubulishFlag=Y");
		assertEquals(6, new Q("select count(*) from ZCContent where PlatformAttribute=1 and CatalogID in (?,?)", ids[0], ids[1]).executeInt());
		// ids[7] is the third content of pf2, titled pf title 5.
		assertTrue(page("pf2/" + ids[7] + ".shtml").contains("<h1>pf title 5</h1>"));
		assertTrue(page("pf1/list.shtml").contains("<li>pf title 0</li>"));
		// Removing the platform resets the attribute to 0, and publishing then finds nothing
		// selected; that message ends in a newline.
		ok("PublishPlatform.deleteContentPlatfromAttribute CatalogIDs=" + ids[0] + "," + ids[1] + " platformID=pc");
		assertEquals(6, new Q("select count(*) from ZCContent where PlatformAttribute=0 and CatalogID in (?,?)", ids[0], ids[1]).executeInt());
		assertEquals("Contentcore.PublishPlatform.NoSelect\n", call("ContentPublish.publish IDs=" + ids[2] + " CatalogID=" + ids[0]).getString("message"));
	}

	@Test
	void pagesRenderTheContextTagsAndLinks() {
		long[] ids = data("rc", 20, true);
		// The body links to ids[5] through an internal URL and shows an image under
		// {ContextPath}preview/demo/; both are rewritten on the page.
		long linking = Fixture.addContent(ids[0], "Linking", "See <a href=\"" + InternalURLUtil.getInteralURL(ids[1], ids[5])
				+ "\">it</a><img src=\"{ContextPath}preview/demo/upload/p.png\">", 20);
		// This call comes after Linking is added, so it covers Linking too, which data did not
		// create.
		ok("PublishPlatform.addContentPlatformAttribute CatalogIDs=" + ids[0] + " platformID=pc");
		ok("ContentPublish.publish IDs=" + ids[2] + "," + ids[3] + "," + ids[4] + "," + linking + " CatalogID=" + ids[0]);
		assertEquals("<h1>Linking</h1><div>See <a href=\"/rc2/" + ids[5] + ".shtml\">it</a><img src=\"http://localhost/demo/upload/p.png\"></div>"
				+ "<a href=\"/\">Demo Site</a> &gt; <a href=\"/rc1/\">rc1</a> &gt; <a href=\"/rc1/" + linking + ".shtml\">Linking</a>"
				+ "<footer>Demo Site</footer>", page("rc1/" + linking + ".shtml"));
		// With two rows a page, four published contents fill list.shtml and list_2.shtml, and the
		// pagebar follows the rows directly.
		assertTrue(page("rc1/list.shtml").contains("<li>rc title 2</li><li>Linking</li><div class=\"pagebar\">"));
		assertTrue(page("rc1/list.shtml").contains("<a href=\"/rc1/list_2.shtml\">2</a>"));
		assertTrue(page("rc1/list_2.shtml").contains("<span class=\"current\">2</span>"));
		assertTrue(page("index.shtml").startsWith("<title>Demo Site</title>"));
		// The index's ../images/logo.png is written as the root path /images/logo.png.
		assertTrue(page("index.shtml").contains("<a href=\"/rc1/\">rc1</a><a href=\"/rc2/\">rc2</a><img src=\"/images/logo.png\">"));
		// The imagerela attribute in this body is dropped on output, leaving only src.
		long quoted = Fixture.addContent(ids[0], "Quoted", "<img src=\"q.png\" imagerela='7'>", 20);
		// Run again because Quoted was added after the previous attribute call.
		ok("PublishPlatform.addContentPlatformAttribute CatalogIDs=" + ids[0] + " platformID=pc");
		ok("ContentPublish.publish IDs=" + quoted + " CatalogID=" + ids[0]);
		assertTrue(page("rc1/" + quoted + ".shtml").startsWith("<h1>Quoted</h1><div><img src=\"q.png\"></div>"));
	}

	@Test
	void contentsPublishQueueAndGoOffline() {
		long[] ids = data("cp", 20, true);
		// Publishing three status-20 contents answers PublishSuccess and moves them to 30.
		assertEquals("Contentcore.PublishSuccess", ok("ContentPublish.publish IDs=" + ids[2] + "," + ids[3] + "," + ids[4]
				+ " CatalogID=" + ids[0]).getString("message"));
		assertEquals(30, status(ids[3]));
		assertTrue(page("cp1/" + ids[3] + ".shtml").startsWith("<h1>cp title 1</h1><div>cp body 1</div>"));
		assertTrue(page("cp1/list.shtml").contains("<li>cp title 0</li><li>cp title 1</li>"));
		// Going offline sets status 40, deletes the detail page and rebuilds the list without
		// title 1.
		ok("ContentPublish.offLine IDs=" + ids[3] + " CatalogID=" + ids[0]);
		assertEquals(40, status(ids[3]));
		assertNull(page("cp1/" + ids[3] + ".shtml"));
		assertTrue(page("cp1/list.shtml").contains("<li>cp title 0</li><li>cp title 2</li>"));
		// Status 0 is set directly, so that toPublish can be seen moving it to 20; only
		// searchResultPublish then makes it 30.
		new Q("update ZCContent set Status=0 where ID=?", ids[5]).executeNoQuery();
		ok("ContentPublish.toPublish IDs=" + ids[5] + " CatalogID=" + ids[1]);
		assertEquals(20, status(ids[5]));
		// searchResultPublish takes IDs alone, with no CatalogID, and still rebuilds cp2's list
		// and the index.
		ok("ContentPublish.searchResultPublish IDs=" + ids[5] + "," + ids[6]);
		assertEquals(30, status(ids[5]));
		assertTrue(page("cp2/" + ids[6] + ".shtml").contains("cp title 4"));
		assertTrue(page("cp2/list.shtml").contains("<li>cp title 3</li><li>cp title 4</li>"));
		// An index row is the title, a space and the publish date, whose text here begins with 2.
		assertTrue(page("index.shtml").contains("<p>cp title 4 2"));
	}

	@Test
	void apiPublishesOrMarksForEditing() {
		long[] ids = data("ap", 20, true);
		// ispublish=true answers Status 1 and publishes the content, its list and the index.
		assertEquals(1, api(ids[2], "true").getInt("Status"));
		assertEquals(30, status(ids[2]));
		assertTrue(page("ap1/" + ids[2] + ".shtml").contains("ap title 0"));
		assertTrue(page("ap1/list.shtml").contains("<li>ap title 0</li>"));
		assertTrue(page("index.shtml").contains("<p>ap title 0 2"));
		api(ids[3], "false");
		// ispublish=false does not publish; it leaves the content at status 60.
		assertEquals(60, status(ids[3]));
		// An id with no content answers the ContentNoteExist message in the response's Message
		// field.
		assertEquals("Contentcore.ContentNoteExist", api(99999, "true").getString("Message"));
	}

	static APIResponse api(long id, String publish) {
		// The API method reads contentid and ispublish from this map; the id goes in as a long and
		// the flag as a string.
		Mapx<String, Object> params = new Mapx<String, Object>();
		params.put("contentid", id);
		params.put("ispublish", publish);
		APIResponse response = new APIResponse();
		// Console calls leave values in Current, which ImageEditJobsTest reads back, so clearing
		// it first gives the API call an empty Current.
		Current.clear();
		APIMethodService.getInstance().get("publishcontent").execute(new APIRequest(params), response);
		return response;
	}

	@Test
	void siteIndexAndWholeSitePublish() {
		long[] ids = data("sp", 20, true);
		// Deleting the index first means that any index found afterwards was written by
		// publishIndex.
		FileUtil.delete(root + "index.shtml");
		// SiteID=1 is the Demo Site, the first site the fixture adds.
		ok("Site.publishIndex SiteID=1");
		assertTrue(page("index.shtml").contains("<a href=\"/sp1/\">sp1</a>"));
		ok("Site.publish SiteID=1");
		// For i from 2 to 7, an i below 5 means sp1, and the title number is i - 2; for example, i
		// = 5 checks sp2 with sp title 3.
		for (int i = 2; i < 8; i++) {
			assertEquals(30, status(ids[i]));
			assertTrue(page("sp" + (i < 5 ? 1 : 2) + "/" + ids[i] + ".shtml").contains("<h1>sp title " + (i - 2) + "</h1>"));
		}
		assertTrue(page("sp2/list.shtml").contains("<li>sp title 3</li><li>sp title 4</li>"));
	}

	/** A site without URL publishes its index, whose hit counter is read from the site's own front application address. */
	@Test
	void siteIndexOfASiteWithoutURL() {
		// A second site, with its own resource root bare/.
		long site = Fixture.addSite("Bare", "bare");
		// Demo, ID 1, is made the current site again.
		ok("Site.changeSite SiteID=1");
		// With URL null, the hit counter address is taken from FrontAppContextAddr in ConfigProps.
		new Q("update ZCSite set URL=null,ConfigProps='{\"FrontAppContextAddr\":\"http://front/\"}' where ID=?", site).executeNoQuery();
		// Cached Site entries are dropped so the direct SQL update is read.
		CacheManager.removeType("ContentCoreCache", "Site");
		String bare = ResourceRoot.getValue() + "bare/";
		FileUtil.writeText(bare + "template/index.template.html", "<z:config type=\"SiteIndex\" name=\"index\" />\n${Site.TotalHitCount}");
		ok("Site.publishIndex SiteID=" + site);
		// ${Site.TotalHitCount} comes out as a script tag calling counter/site on the front
		// address with Type=Total and the site id.
		assertTrue(FileUtil.readText(bare + "index.shtml").contains("<script src=\"http://front/counter/site?Type=Total&SiteID=" + site + "&"));
	}

	@Test
	void catalogsPublishFromTheTreeAndWithoutTemplateAreRefused() {
		long[] ids = data("cg", 20, true);
		// A Default-type catalog with no templates set, used for the refusals below.
		long bare = ok("Catalog.add Name=Bare Alias=bare Path=bare ParentID=0 ContentType=Article Type=Default PlatformID=pc").getLong("ID");
		assertTrue(ok("Catalog.bindPublishTree ParentID=0").get("DataTable").toString().contains("\"Name\":\"cg2\""));
		// Publishing it is refused with SetTemplateFirst.
		assertEquals("Contentcore.SetTemplateFirst", call("CatalogPublisher.publish CatalogIDs=" + bare
				+ " PublishChild=true PublishDetail=true").getString("message"));
		// Publishing cg2 with PublishChild and PublishDetail publishes its contents and writes its
		// index.shtml, while cg1's ids[2] stays at 20.
		ok("CatalogPublisher.publish CatalogIDs=" + ids[1] + " PublishChild=true PublishDetail=true");
		assertEquals(30, status(ids[7]));
		assertTrue(page("cg2/" + ids[7] + ".shtml").contains("cg title 5"));
		assertTrue(page("cg2/index.shtml").contains("<li>cg title 3</li>"));
		assertEquals(20, status(ids[2]));
		long bareContent = Fixture.addContent(bare, "Bare content", "", 20);
		ok("PublishPlatform.addContentPlatformAttribute CatalogIDs=" + bare + " platformID=pc");
		// PublishStatus=20 selects contents still at 20: cg1's move to 30, while the content of
		// the catalog without templates stays at 20.
		ok("CatalogPublisher.publish CatalogIDs=" + ids[0] + "," + bare + " PublishStatus=20 PublishDetail=true");
		assertEquals(30, status(ids[2]));
		assertEquals(20, status(bareContent));
	}

	/** A catalog type of another plug-in; it notes the catalogs it publishes. */
	public static class NotingType extends DefaultCatalogType {
		/**
		 * Collects catalog ids from every publish of this type across the class; nothing clears
		 * the list, so the check below expects only the one registration made in its test.
		 */
		static final List<Long> published = new ArrayList<>();

		/**
		 * A catalog's Type must equal this id, as Type=Noting does in the test.
		 */
		public String getExtendItemID() {
			return "Noting";
		}

		public void publish(ZCCatalog catalog, boolean afterContentChange) {
			// Records the catalog instead of writing any page.
			published.add(catalog.getID());
		}
	}

	@Test
	void childCatalogsPublishWithTheirOwnType() {
		long[] ids = data("ct", 20, true);
		// The type is registered before any catalog of that Type is added.
		CatalogTypeService.getInstance().register(new NotingType());
		long child = ok("Catalog.add Name=ct3 Alias=ct3 Path=ct1/ct3 ParentID=" + ids[0]
				+ " ContentType=Article Type=Noting PlatformID=pc ListTemplate=template/list.html").getLong("ID");
		ok("CatalogPublisher.publish CatalogIDs=" + ids[0] + " PublishChild=true");
		// Publishing ct1 with PublishChild hands ct3 to NotingType, while ct1 itself still renders
		// through the list template.
		assertEquals(List.of(child), NotingType.published);
		assertTrue(page("ct1/list.shtml").contains("<h1>ct1</h1>"));
	}

	@Test
	void catalogPreviewAndShow() {
		long[] ids = data("pv", 30, true);
		// Out names the file the preview is written to, inside the temp directory.
		String out = dir.resolve("preview.html").toString();
		ok("catalog/preview ID=" + ids[0] + " Out=" + out);
		assertTrue(FileUtil.readText(out).contains("<h1>pv1</h1><li>pv title 0</li>"));
		ok("catalog/show ID=" + ids[1] + " PageIndex=1 Out=" + out);
		assertTrue(FileUtil.readText(out).contains("<li>pv title 3</li>"));
		// Preview links are absolute, carrying the host and site path; this one points back to
		// list.shtml.
		assertTrue(FileUtil.readText(out).contains("<a href=\"http://localhost/demo/pv2/list.shtml\">Prev</a>"));
	}

	@Test
	void publishRefusesWorkflowExpiredAndBrokenTemplates() {
		long[] ids = data("rf", 20, true);
		// Status 10 does not fail the call: it answers WorkflowContentPublishFailed, and the
		// status stays at 10.
		new Q("update ZCContent set Status=10 where ID=?", ids[2]).executeNoQuery();
		assertEquals("Contentcore.WorkflowContentPublishFailed", ok("ContentPublish.publish IDs=" + ids[2] + " CatalogID=" + ids[0]).getString("message"));
		assertEquals(10, status(ids[2]));
		// A DownlineDate in the past refuses the publish with OfflineTimeBeforeNow.
		new Q("update ZCContent set DownlineDate='2000-01-01 00:00:00' where ID=?", ids[3]).executeNoQuery();
		assertEquals("Contentcore.OfflineTimeBeforeNow", call("ContentPublish.publish IDs=" + ids[3] + " CatalogID=" + ids[0]).getString("message"));
		// A detail template that uses an unregistered tag, given to rf2.
		FileUtil.writeText(root + "template/bad.html", "<z:config type=\"ArticleDetail\" name=\"bad\" />\n<cms:nosuch />");
		new Q("update ZCCatalog set DetailTemplate='template/bad.html' where ID=?", ids[1]).executeNoQuery();
		// rf1 gets a list template file that does not exist and no detail template.
		new Q("update ZCCatalog set ListTemplate='template/none.html',DetailTemplate=null where ID=?", ids[0]).executeNoQuery();
		// Catalog rows are cached, so the direct updates need this removal to take effect.
		CacheManager.removeType("ContentCoreCache", "Catalog");
		// A missing detail template is reported per platform, tagged [pc], and the message names
		// the title of ids[4], rf title 2.
		assertEquals("\n[pc] Contentcore.SetTemplateFirst：内容“rf title 2”\n", call("ContentPublish.publish IDs=" + ids[4] + " CatalogID=" + ids[0]).getString("message"));
		new Q("update ZCCatalog set DetailTemplate='template/gone' where ID=?", ids[0]).executeNoQuery();
		CacheManager.removeType("ContentCoreCache", "Catalog");
		// A detail template path that does not exist gets its own message, which carries the path.
		assertEquals("\n[pc] 内容“rf title 2”的模板不存在：template/gone\n", call("ContentPublish.publish IDs=" + ids[4] + " CatalogID=" + ids[0]).getString("message"));
		assertEquals(20, status(ids[4]));
		// 45 is the character offset of <cms:nosuch>: the z:config line is 44 characters long,
		// then comes its newline.
		assertTrue(call("ContentPublish.publish IDs=" + ids[5] + " CatalogID=" + ids[1]).getString("message").contains("Tag <cms:nosuch> at 45 is not registered"));
		// Catalog publishing answers with an Errors list that names the missing list template.
		assertTrue(ok("CatalogPublisher.publish CatalogIDs=" + ids[0]).get("Errors").toString().contains("template/none.html"));
	}
}
