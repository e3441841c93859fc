package com.fenvoza.contentcore;

import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.service.CoreDataUserService;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.host.ConsoleHost;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.platform.util.OrderUtil;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCSite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Date;

/**
 * Test fixture: the host started as the README does on a fresh data folder, sites put into ZCSite by the test (no
 * licence allows Site.add), the rest through the console's calls.
 */
public class Fixture {
	public static void start(Path dir) {
		ConsoleHost.start(dir.toString(), null);
	}

	/** Runs one console line and gives its JSON answer. */
	public static JSONObject call(String line) {
		// The cast throws ClassCastException if the console answers with anything but a JSON
		// object.
		return (JSONObject) JSON.parse(ConsoleHost.call(line));
	}

	/** Runs one console line and checks that it succeeded. */
	public static JSONObject ok(String line) {
		JSONObject answer = call(line);
		// Only status 1 counts as success. The whole answer goes into the error so the failing
		// line can be seen.
		if (answer.getInt("status") != 1) {
			throw new AssertionError(line + " -> " + answer);
		}
		return answer;
	}

	/** A site put into ZCSite as Site.add would put it, with its folders and default index template; it becomes the current site. */
	public static long addSite(String name, String path) {
		ZCSite site = new ZCSite();
		site.setID(NoUtil.getMaxID("SiteID"));
		site.setName(name);
		site.setPath(path);
		site.setURL("http://localhost/" + path + "/");
		site.setParentID(0);
		site.setOrderFlag(OrderUtil.getDefaultOrder());
		site.setAddTime(new Date());
		site.setAddUser("admin");
		site.setIndexTemplate("template/index.template.html");
		// The site row and whatever each ICoreDataUser adds in onSiteCreate share one transaction,
		// so they commit together or not at all.
		Transaction trans = new Transaction();
		trans.add(site, 1);
		for (ICoreDataUser user : CoreDataUserService.getInstance().getAll()) {
			user.onSiteCreate(site, trans);
		}
		if (!trans.commit()) {
			throw new AssertionError(trans.getExceptionMessage());
		}
		// Folders are made only after a successful commit, so a failed commit leaves none behind.
		// The site becomes current only once it exists.
		SiteBL.initDirectory(site);
		ok("Site.changeSite SiteID=" + site.getID());
		return site.getID();
	}

	/** A catalog of Article contents added through Catalog.add under the parent (0: the site's root) of the current site. */
	public static long addCatalog(long parentID, String name, String alias) {
		// Only Name is quoted. The alias is put in as both Alias and Path.
		return ok("Catalog.add Name=\"" + name + "\" Alias=" + alias + " Path=" + alias + " ParentID=" + parentID
				+ " ContentType=Article Type=Default PlatformID=pc ListPageSize=20").getLong("ID");
	}

	/** An Article content put into ZCContent with the given status. */
	public static long addContent(long catalogID, String title, String body, int status) {
		ZCContent content = new ZCContent();
		content.setID(NoUtil.getMaxID("DocID"));
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		content.setSiteID(catalog.getSiteID());
		content.setCatalogID(catalogID);
		content.setCatalogInnerCode(catalog.getInnerCode());
		// This takes the first six characters of the catalog inner code. An inner code shorter
		// than six characters throws StringIndexOutOfBoundsException.
		content.setTopCatalog(catalog.getInnerCode().substring(0, 6));
		content.setContentTypeID("Article");
		content.setTitle(title);
		content.setSummary(body);
		content.setLinkFlag("N");
		content.setTopFlag(0);
		content.setTemplateFlag("N");
		content.setHitCount(0);
		content.setStickTime(0);
		content.setPublishFlag("Y");
		content.setStatus(status);
		content.setOrderFlag(OrderUtil.getDefaultOrder());
		content.setAddUser("admin");
		content.setAddTime(new Date());
		if (!content.insert()) {
			throw new AssertionError("content not inserted");
		}
		return content.getID();
	}

	/** Loads a registration file of another plug-in (before start, so that its items join their services). */
	public static void register(String pluginID, String... lines) {
		// The lines are joined with no separator, so each one must be a complete element.
		String xml = "<plugin><id>" + pluginID + "</id>" + String.join("", lines) + "</plugin>";
		try {
			PluginManager.getInstance().load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Two Article catalogs &lt;prefix&gt;1, &lt;prefix&gt;2 (list and detail templates template/list.html, template/detail.html, the extra
	 * Catalog.add pairs) of three contents each with the status, turned on for the pc platform when asked:
	 * {&lt;prefix&gt;1, &lt;prefix&gt;2, contents...}.
	 */
	public static long[] addCatalogsWithContents(String prefix, int status, String extra, boolean platform) {
		// The array holds two catalog IDs followed by six content IDs: 2 + 6 = 8.
		long[] ids = new long[8];
		for (int i = 0; i < 2; i++) {
			// extra is appended right after PlatformID=pc, so it must begin with a space. The
			// prefix goes into Name unquoted.
			ids[i] = ok("Catalog.add Name=" + prefix + (i + 1) + " Alias=" + prefix + (i + 1) + " Path=" + prefix + (i + 1) + " ParentID=0 ContentType=Article"
					+ " Type=Default PlatformID=pc" + extra + " ListTemplate=template/list.html DetailTemplate=template/detail.html").getLong("ID");
		}
		for (int i = 0; i < 6; i++) {
			// i / 3 puts contents 0 to 2 in the first catalog and 3 to 5 in the second. For
			// example, i = 4 uses ids[1] and is stored in ids[6].
			ids[2 + i] = addContent(ids[i / 3], prefix + " title " + i, prefix + " body " + i, status);
		}
		if (platform) {
			// Both catalogs are turned on in a single call, with their IDs joined by a comma.
			ok("PublishPlatform.addContentPlatformAttribute CatalogIDs=" + ids[0] + "," + ids[1] + " platformID=pc");
		}
		return ids;
	}
}
