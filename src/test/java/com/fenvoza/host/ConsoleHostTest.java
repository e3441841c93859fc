package com.fenvoza.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		assertEquals("{\"status\":1,\"message\":\"\",\"SiteID\":0}", ConsoleHost.call("Site.initApplication"));
		assertEquals("{\"status\":1,\"message\":\"\",\"Result\":[{\"Key\":\"Default\",\"Name\":\"@{Contentcore.DefaultCatalogType}\"}]}",
				ConsoleHost.call("Catalog.getCatalogTypes"));
		assertEquals("{\"status\":0,\"message\":\"Contentcore.SiteLicenseWarning\"}",
				ConsoleHost.call("Site.add Name=Demo Path=demo URL=http://localhost/demo/"));
		assertEquals(0, ConsoleHost.call("Site.noSuchMethod").indexOf("{\"status\":0"));
	}
}
