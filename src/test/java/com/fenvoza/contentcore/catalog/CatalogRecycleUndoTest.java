/*
 * Tests the catalog recycle bin through the RecycleBin commands, and the deferred catalog
 * operations that the site's CatalogUndoEnable turns on. Before the tests, start loads a plug-in
 * from an XML string that attaches Recovered to the recovery point, so every recovery appends the
 * recovered ID to a static list. status reads a catalog's Status column, giving null once the row
 * is gone, and listed joins the IDs that the bin lists under a parent. Both tests share one site
 * and one database, and deferredOperations turns CatalogUndoEnable back to N at its end.
 */
package com.fenvoza.contentcore.catalog;

import static com.fenvoza.contentcore.Fixture.addCatalog;
import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.point.CatalogRecycleBinRecoveryAction;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The catalog recycle bin through the platform's recycle bin page, and the deferred catalog operations. */
class CatalogRecycleUndoTest {
	@TempDir
	static Path dir;
	static long site;

	/** A listener of the recovery point, registered as another plug-in would. */
	public static class Recovered extends CatalogRecycleBinRecoveryAction {
		/**
		 * Static, because the instance the plug-in manager creates is not reachable from the test.
		 * The list is never cleared.
		 */
		static final List<String> ids = new ArrayList<String>();

		public void execute(String id, Transaction tran) {
			ids.add(id);
		}

		public boolean isUsable() {
			return true;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		Fixture.start(dir);
		site = Fixture.addSite("Demo", "demo");
		// The plug-in XML binds Recovered's class name to the catalog recycle bin recovery point.
		String xml = "<plugin><id>test.listener</id><extendAction class=\"" + Recovered.class.getName()
				+ "\" point=\"com.fenvoza.contentcore.CatalogRecycleBinRecovery\"/></plugin>";
		PluginManager.getInstance().load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static String status(long catalogID) {
		// Status comes back as text, and as null when the row does not exist.
		return new Q("select Status from ZCCatalog where ID=?", catalogID).executeString();
	}

	/** The IDs of the deleted catalogs that RecycleBin.list gives under the parent (0: the site's root). */
	static String listed(long parentID) {
		// The trailing space is trimmed, so an empty bin answers an empty string.
		StringBuilder ids = new StringBuilder();
		for (Object row : (JSONArray) ok("RecycleBin.list Type=Catalog CatalogID=" + parentID).get("DataTable")) {
			ids.append(((JSONObject) row).get("ID")).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	void recycleBin() {
		long top = addCatalog(0, "Bin", "bin");
		long mid = addCatalog(top, "BinMid", "binmid");
		long low = addCatalog(mid, "BinLow", "binlow");
		long gone = addCatalog(0, "Gone", "gone");
		call("Catalog.del CatalogID=" + top);
		call("Catalog.del CatalogID=" + gone);
		// Only top-level catalogs are listed under 0. Gone, which was deleted and created after
		// Top, comes first, and Mid is not listed because it sits under Top.
		assertEquals(gone + " " + top, listed(0));
		assertEquals(String.valueOf(low), listed(mid));

		// Recovering Low also brings back Mid and Top at status 20. The listener sees only Low's
		// ID, and Gone stays in the bin.
		ok("RecycleBin.recover Type=Catalog IDs=" + low);
		for (long id : new long[] { top, mid, low }) {
			assertEquals("20", status(id));
		}
		assertEquals(List.of(String.valueOf(low)), Recovered.ids);
		assertEquals(String.valueOf(gone), listed(0));

		// Deleting from the bin removes the BZCCatalog copy for good.
		ok("RecycleBin.delete Type=Catalog IDs=" + gone);
		assertEquals(0, new Q("select count(*) from BZCCatalog where ID=?", gone).executeInt());
		assertEquals("", listed(0));

		// a catalog whose name is taken again at its place stays in the bin, and so does its child
		long twin = addCatalog(0, "Twin", "twin");
		long kid = addCatalog(twin, "TwinKid", "twinkid");
		call("Catalog.del CatalogID=" + twin);
		// A new catalog named Twin at the same place blocks recovery. Both recovers answer ok, but
		// Twin stays out and so does its child.
		addCatalog(0, "Twin", "twin2");
		ok("RecycleBin.recover Type=Catalog IDs=" + twin);
		ok("RecycleBin.recover Type=Catalog IDs=" + kid);
		assertNull(status(twin));
		assertNull(status(kid));
		assertEquals(String.valueOf(twin), listed(0));
	}

	@Test
	void deferredOperations() {
		long kept = addCatalog(0, "Kept", "kept");
		// With undo on, a new catalog starts at status 10, and the add and the delete are each
		// recorded as a pending ZCOperation (status 10).
		ok("Site.saveProperties ID=" + site + " CatalogUndoEnable=Y");
		long added = addCatalog(0, "Added", "added");
		assertEquals("10", status(added));
		ok("Catalog.del CatalogID=" + kept);
		assertEquals(2, new Q("select count(*) from ZCOperation where Status=10 and SiteID=?", site).executeInt());
		// Rolling back removes Added, brings Kept back at 20, and marks both operations 0.
		ok("SiteOperation.rollBack");
		assertNull(status(added));
		assertEquals("20", status(kept));
		assertEquals(2, new Q("select count(*) from ZCOperation where Status=0").executeInt());

		long later = addCatalog(0, "Later", "later");
		ok("Catalog.del CatalogID=" + kept);
		// takeEffect runs the two pending operations: Later becomes 20 and Kept is deleted.
		ok("SiteOperation.takeEffect");
		assertEquals("20", status(later));
		assertNull(status(kept));

		ok("Catalog.del CatalogID=" + later);
		// After this run there are three operations at 20: the two from takeEffect and this
		// delete.
		ok("Operation.executeAll");
		assertNull(status(later));
		assertEquals(0, new Q("select count(*) from ZCOperation where Status=10").executeInt());
		assertEquals(3, new Q("select count(*) from ZCOperation where Status=20").executeInt());

		// an operation that fails (its catalog was deleted meanwhile) does not stop the ones after it
		long gone = addCatalog(0, "Gone", "gone");
		ok("Catalog.del CatalogID=" + gone);
		ok("Site.saveProperties ID=" + site + " CatalogUndoEnable=N");
		call("Catalog.del CatalogID=" + gone);
		ok("Site.saveProperties ID=" + site + " CatalogUndoEnable=Y");
		long next = addCatalog(0, "Next", "next");
		// The run answers ExecuteFailed, yet the add of Next, recorded after Gone's operations,
		// still takes effect.
		assertEquals("Common.ExecuteFailed", call("Operation.executeAll").getString("message"));
		assertEquals("20", status(next));
		// Turns undo off again so the site goes back to immediate operations.
		ok("Site.saveProperties ID=" + site + " CatalogUndoEnable=N");
	}
}
