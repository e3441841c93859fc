/*
 * Exercises the site link check through console calls. A local HTTP server, started once for the
 * class, records each request's method and path and answers 200 for /ok and 404 otherwise, so
 * outer links get a known status. Each test first calls site(), which clears the recorded requests
 * and points the shared siteID and root at a fresh site. catalog() and published() then build
 * pages under that root, and check() runs the check and tallies the site's ZCLinkCheckLog rows by
 * Type. The tests cover one fault of each type, a second check started while one runs, and runs
 * narrowed by flag and catalog together with the log views.
 */
package com.fenvoza.contentcore.linkcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.bl.LinkChecker;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.utility.FileUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The link check of a published site; outer links go to a server of the test on 127.0.0.1 (/ok answers 200, the
 * rest 404).
 */
class LinkCheckJobsTest {
	/**
	 * Config header put at the top of the extra templates in the first test, so each declares a
	 * template type just as detail and list do.
	 */
	static final String HEAD = "<z:config type=\"ArticleList\" name=\"t\" />\n";
	/**
	 * The server, its base URL and the request log are shared by every test in the class; siteID
	 * and root change with each site() call.
	 */
	static HttpServer server;
	static String outer;
	/**
	 * A concurrent list, because the server's handler adds entries on the server's own thread
	 * while the test thread reads and clears the list.
	 */
	static List<String> requests = new CopyOnWriteArrayList<>();
	static long siteID;
	static Path root;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Each entry is method plus path, such as "HEAD /ok", and the first test compares
			// against exactly that form.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		outer = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Fixture.start(dir);
	}

	@AfterAll
	static void stop() {
		// A delay of 0 closes open exchanges at once.
		server.stop(0);
	}

	/** A new site with the detail and list templates; it becomes the current site. */
	static void site(String path) throws Exception {
		// Clearing here means request assertions see only the current test's traffic.
		requests.clear();
		// The site's name and path are both the given path.
		siteID = Fixture.addSite(path, path);
		// template() resolves against root, so site() must run before any template() call.
		root = Path.of(SiteUtil.getSiteRoot(siteID));
		template("detail", "<z:config type=\"ArticleDetail\" name=\"d\" />\n<h1>${Article.Title}</h1>${Article.Summary}");
		template("list", "<z:config type=\"ArticleList\" name=\"l\" />\n<p>list</p>");
	}

	static void template(String name, String text) throws Exception {
		// Writes template/<name>.template.html, the same path form that catalog() assigns as the
		// detail and list template.
		Files.writeString(root.resolve("template/" + name + ".template.html"), text);
	}

	/**
	 * Adds a root catalog through Catalog.add and returns the new ID from the answer; with
	 * templates false the catalog gets no detail or list template, which is how the "bare" catalog
	 * in the first test comes about.
	 */
	static long catalog(String alias, boolean templates) {
		return Fixture.ok("Catalog.add Name=" + alias + " Alias=" + alias + " Path=" + alias + " ParentID=0 ContentType=Article Type=Default"
				+ " PlatformID=pc ListPageSize=20" + (templates ? " DetailTemplate=template/detail.template.html ListTemplate=template/list.template.html" : ""))
				.getLong("ID");
	}

	/** An article on the pc platform, published through the console; its page shows the body. */
	static long published(long catalogID, String body) {
		long id = Fixture.addContent(catalogID, "T", body, 0);
		// The two columns are set straight in ZCContent before the publish call runs.
		new Q("update ZCContent set PlatformAttribute=?,CopyType=? where ID=?", 1, 0, id).executeNoQuery();
		// Publishing writes the page as <catalog path>/<id>.shtml under the site root; the first
		// test deletes such files to cause ContentNoFile rows.
		Fixture.ok("ContentPublish.publish CatalogID=" + catalogID + " IDs=" + id);
		return id;
	}

	/** Runs the check and counts the site's log rows by type. */
	static Map<String, Integer> check(String params) {
		JSONObject answer = Fixture.ok("LinkCheck.check SiteID=" + siteID + " " + params);
		// Any error reported by the check fails the test here, before the log rows are counted.
		assertEquals("[]", answer.get("Errors").toString());
		Map<String, Integer> types = new TreeMap<>();
		// Only the current site's rows are counted; the third test shows that a run replaces the
		// site's rows from earlier runs.
		for (DataRow dr : new Q("select Type from ZCLinkCheckLog where SiteID=?", siteID).executeDataTable()) {
			// Counts rows per type, so two InnerMiss rows become {InnerMiss=2}; TreeMap keeps
			// failure messages sorted, and equality with Map.of ignores order.
			types.merge(dr.getString("Type"), 1, Integer::sum);
		}
		return types;
	}

	@Test
	void checkFindsEachFaultAndNothingOnRightPages() throws Exception {
		site("demo");
		// Creates the image and the anchored page that the clean articles link to, so those links
		// resolve.
		Files.writeString(root.resolve("images/logo.png"), "png");
		Files.writeString(root.resolve("about.html"), "<p id=\"team\">team</p>");
		long news = catalog("news", true), sport = catalog("sport", true), arts = catalog("arts", true);
		long a = published(news, "<a href=\"" + outer + "ok\">ok</a><img src=\"/images/logo.png\"><a href=\"/about.html#team\">team</a>");
		long b = published(news, "<a href=\"" + outer + "ok\">ok</a>");
		// The relative ../images/logo.png on a sport page resolves to the same images/logo.png at
		// the site root.
		published(sport, "<img src=\"../images/logo.png\">");
		published(arts, "text");
		template("gone1", HEAD + "<p>one</p>");
		template("gone2", HEAD + "<p>two</p>");
		// With the Outer flag on, a fully valid site logs no rows at all.
		assertEquals(Map.of(), check("Flags=[\"Outer\"]"));
		// Two pages link to the same /ok URL, yet the server sees a single HEAD request.
		assertEquals(List.of("HEAD /ok"), requests);

		// Each new page adds one inner miss (/nofile.html, missing.png) and one outer link whose
		// path is not /ok, so it gets 404.
		published(news, "<a href=\"/nofile.html\">x</a><a href=\"" + outer + "gone1\">y</a>");
		published(news, "<img src=\"missing.png\"><a href=\"" + outer + "gone2\">y</a>");
		// Removing the published files of a and b gives the two ContentNoFile rows.
		Files.delete(root.resolve("news/" + a + ".shtml"));
		Files.delete(root.resolve("news/" + b + ".shtml"));
		// Deleting the sport and arts folders gives the two DirMiss rows.
		FileUtil.delete(root.resolve("sport").toString());
		FileUtil.delete(root.resolve("arts").toString());
		// The two templates present at the first run are now removed, which gives the two
		// TemplateMiss rows.
		Files.delete(root.resolve("template/gone1.template.html"));
		Files.delete(root.resolve("template/gone2.template.html"));
		// Templates with unknown cms tags give the two TemplateError rows.
		template("bad1", HEAD + "<cms:nosuch>x</cms:nosuch>");
		template("bad2", HEAD + "<cms:wrong />");
		// The bare catalog, which has neither template set, accounts for the two TemplateNotSet
		// rows.
		catalog("bare", false);
		assertEquals(Map.of("ContentNoFile", 2, "DirMiss", 2, "InnerMiss", 2, "OuterMiss", 2, "TemplateError", 2, "TemplateMiss", 2,
				"TemplateNotSet", 2), check("Flags=[\"Outer\"]"));
		// The Detail of each OuterMiss row carries the server's status, here Status=404.
		assertEquals(2, new Q("select count(*) from ZCLinkCheckLog where SiteID=? and Type=? and Detail like ?", siteID, "OuterMiss", "%Status=404%").executeInt());
		// Each DirMiss row names its catalog through CatalogInnerCode.
		assertEquals(2, new Q("select count(*) from ZCLinkCheckLog where SiteID=? and Type=? and CatalogInnerCode is not null", siteID, "DirMiss").executeInt());
	}

	/** A check started while another runs is told so and leaves the rows of the running one alone. */
	@Test
	void aCheckWhileAnotherRunsIsTurnedAway() throws Exception {
		site("busy");
		// asked opens once the slow request arrives; answer holds that request's response until
		// the test releases it.
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// This context takes /slow requests ahead of the "/" context, and it waits for the test
		// before answering 200.
		server.createContext("/slow", exchange -> {
			asked.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// The page has a slow outer link and one missing inner link, so the running check will log
		// a single InnerMiss.
		published(catalog("busy", true), "<a href=\"" + outer + "slow\">x</a><a href=\"/none.html\">y</a>");
		// The first check runs directly on its own thread with outer links on, so it is the one
		// that requests /slow.
		LinkChecker first = new LinkChecker(siteID);
		first.setOuterFlag(true);
		Thread running = new Thread(first::check);
		running.start();
		// Once this returns, the first check is blocked inside its outer request and is therefore
		// still running.
		asked.await();
		// The second check goes through the console while the first one is held open.
		JSONObject second = Fixture.ok("LinkCheck.check SiteID=" + siteID + " Flags=[]");
		// Releasing the slow response only after the second call returns keeps the two checks
		// overlapping.
		answer.countDown();
		running.join();
		assertEquals("@{Contentcore.LinkCheck.TaskRunning}", second.getString("FinishedInfo"));
		// Exactly one InnerMiss row remains: the running check's row, which the turned-away check
		// neither cleared nor doubled.
		assertEquals(1, new Q("select count(*) from ZCLinkCheckLog where SiteID=? and Type=?", siteID, "InnerMiss").executeInt());
	}

	@Test
	void optionsNarrowedRunsAndTheLogViews() throws Exception {
		site("two");
		// The first option offered is the Outer flag.
		JSONArray options = (JSONArray) Fixture.ok("LinkCheck.getOptions SiteID=" + siteID).get("Result");
		assertEquals("Outer", ((JSONObject) options.get(0)).getString("Key"));
		long one = catalog("one", true), other = catalog("other", true);
		// Catalog one has an outer link answered 404 plus an inner miss; catalog other has only an
		// inner miss.
		published(one, "<a href=\"" + outer + "off\">x</a><a href=\"/none.html\">y</a>");
		published(other, "<a href=\"/none2.html\">y</a>");

		// Outer links unticked: none is asked for; a later run replaces the site's earlier rows.
		assertEquals(Map.of("InnerMiss", 2), check("Flags=[]"));
		// Limited to catalog other, the run leaves only that catalog's single row; the two rows
		// from the run before are gone.
		assertEquals(Map.of("InnerMiss", 1), check("Flags=[] CatalogID=" + other));
		assertEquals(Map.of("InnerMiss", 2, "OuterMiss", 1), check("Flags=[\"Outer\"]"));
		// /off is requested once over all three runs, so the two runs without the Outer flag made
		// no outer requests.
		assertEquals(1, requests.stream().filter(r -> r.endsWith("/off")).count());

		// The grid filters by type and catalog, so only catalog one's InnerMiss row is returned.
		JSONObject grid = Fixture.ok("LinkCheck.bindLogData SiteID=" + siteID + " Type=InnerMiss CatalogID=" + one);
		JSONObject row = (JSONObject) ((JSONArray) grid.get("DataTable")).get(0);
		assertEquals(1, ((JSONArray) grid.get("DataTable")).size());
		// The grid shows the type as a message key, not the raw stored value.
		assertEquals("@{Contentcore.LinkCheck.InnerInvalid}", row.getString("Type"));
		assertEquals("one", row.getString("CatalogName"));
		// The detail is read by the row's ID and gives both the raw Type and its display TypeName.
		JSONObject detail = Fixture.ok("LinkCheck.initDetail SiteID=" + siteID + " ID=" + row.getString("ID"));
		assertEquals("InnerMiss", detail.getString("Type"));
		assertEquals("@{Contentcore.LinkCheck.InnerInvalid}", detail.getString("TypeName"));
		assertEquals("one", detail.getString("CatalogName"));
	}
}
