/*
 * Starts ConsoleHost on a fresh temp folder and sends it commands. call returns the JSON answer as
 * a string, and run reads one command per line from a stream. The first test checks the exact
 * first answers; the second checks that work started by the last lines finishes before the
 * database closes at the end of input.
 */
package com.fenvoza.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.framework.data.Q;
import com.fenvoza.search.SearchParameters;
import com.fenvoza.search.service.SearchService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start as the README gives it: the host opens a fresh data folder, starts the plug-ins and answers calls.
 */
class ConsoleHostTest {
	@Test
	void startAnswersTheFirstCalls(@TempDir Path dir) {
		ConsoleHost.start(dir.toString(), null);
		// With no site yet, SiteID is 0.
		assertEquals("{\"status\":1,\"message\":\"\",\"SiteID\":0}", ConsoleHost.call("Site.initApplication"));
		assertEquals("{\"status\":1,\"message\":\"\",\"Result\":[{\"Key\":\"Default\",\"Name\":\"@{Contentcore.DefaultCatalogType}\"}]}",
				ConsoleHost.call("Catalog.getCatalogTypes"));
		// A fresh host refuses to add a site and answers with the license warning.
		assertEquals("{\"status\":0,\"message\":\"Contentcore.SiteLicenseWarning\"}",
				ConsoleHost.call("Site.add Name=Demo Path=demo URL=http://localhost/demo/"));
		// An unknown method still answers JSON, starting with status 0.
		assertEquals(0, ConsoleHost.call("Site.noSuchMethod").indexOf("{\"status\":0"));
	}

	/** The reindex and the template log that the last lines start on their own threads end before the database closes. */
	@Test
	void theEndOfInputLetsTheStartedWorkEnd(@TempDir Path dir) throws Exception {
		ConsoleHost.start(dir.toString(), null);
		long site = Fixture.addSite("Demo", "demo");
		long news = Fixture.addCatalog(0, "News", "news");
		long id = Fixture.addContent(news, "Panda", "a panda swims", 30);
		new Q("update ZCContent set PlatformAttribute=1,CopyType=0 where ID=?", id).executeNoQuery();
		// The second save sends an empty catalog list after the first one named News.
		String input = "IndexConfig.save CatalogIDs=" + news + "\nIndexConfig.save CatalogIDs=\n"
				+ "Catalog.applyTemplateToChildren ID=" + news + " Field=DetailTemplate Value=template/d.html\n";
		ConsoleHost.run(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		// The end of input closed the database, so it is opened again before reading.
		ConsoleHost.open(dir.toString());
		assertEquals("template/d.html", new Q("select TemplateName from ZCTemplateLog where CatalogID=?", news).executeString());
		SearchParameters sps = new SearchParameters();
		sps.addFulltextField("CONTENT", "panda", true, true);
		sps.addEqualField("SITEID", String.valueOf(site), true);
		// The full-text search finds the content by the word panda in its summary.
		assertEquals(String.valueOf(id), SearchService.search(sps, true).Data.getString(0, "ID"));
	}
}
