/*
 * Opens a fresh data folder through ConsoleHost.open and checks that each listed table and its
 * B-prefixed backup table exist, looking them up in INFORMATION_SCHEMA by upper-case name. It also
 * checks that the admin user exists and that SchemaCreator finds no table still missing.
 */
package com.fenvoza.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.SchemaCreator;
import com.fenvoza.host.ConsoleHost;

/**
 * The host's start code opens a fresh data folder: every table of the plug-in and its backup table exist.
 */
class TablesTest {
	@Test
	void freshDataFolderGetsEveryTableAndBackupTable(@TempDir Path dir) {
		ConsoleHost.open(dir.toString());
		String[] tables = { "ZCSite", "ZCCatalog", "ZCContent", "ZCContentLog", "ZCContentNote", "ZCDefaultTemplate",
				"ZCInteractiveTemplate", "ZCLinkCheckLog", "ZCOperation", "ZCPlatformProperty", "ZCResources",
				"ZCResourcesRela", "ZCSiteConfig", "ZCTemplate", "ZCTemplateLog", "ZCTemplateZip" };
		for (String table : tables) {
			for (String name : new String[] { table, "B" + table }) {
				assertEquals(1, new Q("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME=?", name.toUpperCase()).executeInt(), name);
			}
		}
		assertEquals(1, new Q("select count(*) from ZDUser where UserName=?", "admin").executeInt());
		assertTrue(SchemaCreator.createMissingTables().isEmpty());
	}
}
