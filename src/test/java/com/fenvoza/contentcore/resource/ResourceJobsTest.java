/*
 * Drives the resource library's console calls against one site and three catalogs that are created
 * once, before any test runs. Helpers write input images and text files under the temp folder,
 * upload them, and read the stored files back from the site root, so assertions can check pixel
 * sizes and file contents. Inside each test the steps form a chain: later calls reuse the IDs,
 * paths and files that earlier calls produced. The catalogs are shared and never emptied, so the
 * list and count checks filter by catalog or by original name.
 */
package com.fenvoza.contentcore.resource;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.schema.ZCResources;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The resource library: upload, list, replace, copy, relate, thumbnails, download and delete through the
 * console's CatalogResources calls.
 */
class ResourceJobsTest {
	/**
	 * Static, so that start() can use it before any test; every helper writes under it.
	 */
	@TempDir
	static Path dir;
	/**
	 * The site and catalog IDs that every test uploads into; no test removes what an earlier test
	 * added.
	 */
	static long site, news, pics, more;

	@BeforeAll
	static void start() {
		// The host must be started under its own subfolder before the site and catalogs can be
		// added to it.
		Fixture.start(dir.resolve("host"));
		site = Fixture.addSite("Demo", "demo");
		news = Fixture.addCatalog(0, "News", "news");
		pics = Fixture.addCatalog(0, "Pics", "pics");
		more = Fixture.addCatalog(0, "More", "more");
	}

	/** A w x h image, left half red, right half blue, written in the format of the name's extension. */
	static String image(Path dir, String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Columns with x < w / 2 are red and the rest blue, so a 300-pixel-wide image has
				// columns 0 to 149 red.
				img.setRGB(x, y, x < w / 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
			}
		}
		// createDirectories also succeeds when the folder already exists, so repeated calls with
		// the same folder work.
		File f = Files.createDirectories(dir).resolve(name).toFile();
		// The format name is the text after the last dot, so "a.png" is written as png and "m.gif"
		// as gif.
		ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), f);
		return f.getPath();
	}

	static String file(String name, String text) throws Exception {
		// Every text input goes into the "in" folder, and writeString truncates an existing file
		// that has the same name.
		return Files.writeString(Files.createDirectories(dir.resolve("in")).resolve(name), text).toString();
	}

	static File onSite(long siteID, String path) {
		// Plain string concatenation of the site root and the resource's stored relative path.
		return new File(SiteUtil.getSiteRoot(siteID) + path);
	}

	static String size(File f) throws Exception {
		BufferedImage img = ImageIO.read(f);
		// Formats the size as "WxH", so that one assertEquals compares both dimensions.
		return img.getWidth() + "x" + img.getHeight();
	}

	static long upload(long catalogID, String file) {
		return ok("CatalogResources.upload ID=" + catalogID + " File=" + file).getLong("ResourceID");
	}

	@Test
	void uploadListReplaceCopyRelateDownloadDelete() throws Exception {
		// A 300x200 upload with a requested 200x100 thumbnail; the answer's ResourcePath names
		// that thumbnail, not the original.
		JSONObject uploaded = ok("CatalogResources.upload ID=" + news + " Width=200 Height=100 File=" + image(dir.resolve("in"), "a.png", 300, 200));
		long img = uploaded.getLong("ResourceID");
		ZCResources resource = ResourceUtil.getDAO(img);
		assertEquals("image", resource.getResourceType());
		assertEquals("a.png", resource.getOldName());
		assertTrue(resource.getPath().matches("upload/resources/image/\\d{4}/\\d{2}/\\d{2}/" + img + "\\.png"), resource.getPath());
		// Strips ".png" (4 characters) to get the base that thumbnail names extend, as in base +
		// "_200x100.png".
		String base = resource.getPath().substring(0, resource.getPath().length() - 4);
		assertEquals(base + "_200x100.png", uploaded.getString("ResourcePath"));
		assertEquals("300x200", size(onSite(site, resource.getPath())));
		// Thumbnails keep the aspect ratio: for 200x100 the scale is min(200/300, 100/200) = 0.5,
		// giving 150x100; for the default 120x120 it is min(0.4, 0.6) = 0.4, giving 120x80.
		assertEquals("150x100", size(onSite(site, base + "_200x100.png")));
		assertEquals("120x80", size(onSite(site, base + "_120x120.png")));
		long doc = upload(news, file("notes.txt", "hello"));
		assertEquals("file", ResourceUtil.getDAO(doc).getResourceType());
		assertEquals("hello", Files.readString(onSite(site, ResourceUtil.getDAO(doc).getPath()).toPath()));

		// The OldName filter "notes" matches the text file only, not a.png.
		JSONArray rows = (JSONArray) ok("CatalogResources.resourcesDataGrid ID=" + news + " OldName=notes PageSize=20").get("DataTable");
		assertEquals(1, rows.size());
		assertEquals(doc, ((JSONObject) rows.get(0)).getLong("ID"));

		// A 60x40 image with the same name, written to a separate folder, replaces the original;
		// being smaller than 120x120, its thumbnail stays 60x40, and the requested 200x100
		// thumbnail is removed.
		ok("CatalogResources.uploadEdit ID=" + news + " ResourceID=" + img + " File=" + image(dir.resolve("in2"), "a.png", 60, 40));
		assertEquals("60x40", size(onSite(site, resource.getPath())));
		assertEquals("60x40", size(onSite(site, base + "_120x120.png")));
		assertFalse(onSite(site, base + "_200x100.png").exists());
		assertTrue(ResourceUtil.getDAO(img).getModifyTime() != null);

		// Copies into two catalogs at once; each copy's OldName gains the suffix
		// "--Contentcore.Copy", hence the count of 2.
		ok("CatalogResources.copy ResourcesIDs=" + img + " CatalogIDs=" + pics + "," + more);
		JSONArray copies = (JSONArray) ok("CatalogResources.resourcesDataGrid ID=" + more + " PageSize=20").get("DataTable");
		ZCResources copy = ResourceUtil.getDAO(((JSONObject) copies.get(0)).getLong("ID"));
		assertEquals("60x40", size(onSite(site, copy.getPath())));
		assertEquals(2, new Q("select count(*) from ZCResources where OldName=?", "a.png--Contentcore.Copy").executeInt());
		// Each copy has its own file on the site, not just a database row.
		for (Object path : new Q("select Path from ZCResources where CatalogID in (?,?)", pics, more).fetch().getColumnValues("Path")) {
			assertTrue(onSite(site, (String) path).exists(), (String) path);
		}

		// Relates both resources to article 7, which both the relation lookup and the later
		// refused delete rely on.
		ok("CatalogResources.saveRela DataID=7 DataType=Article DelFlag=Y ResourceIDs=" + img + "," + doc);
		assertEquals("Article:7;", ResourceRelaBL.getRelationshipByResource(doc));
		assertEquals(resource.getPath(), ok("CatalogResources.getResourcePath ID=" + img).getString("Path"));
		// Asks for a 50x50 thumbnail of the replaced 60x40 image: the scale is min(50/60, 50/40) ≈
		// 0.833, giving 50x33.
		JSONObject thumb = (JSONObject) ((JSONArray) ok("CatalogResources.generateThumbnail Width=50 Height=50 IDs=" + img).get("DT")).get(0);
		assertEquals(base + "_50x50.png", thumb.getString("ResourcePath"));
		assertEquals("50x33", size(onSite(site, base + "_50x50.png")));

		Path out = dir.resolve("download.txt");
		// The download call writes the stored file to the path given in Out.
		ok("contentcore/resource/download ID=" + doc + " Out=" + out);
		assertEquals("hello", Files.readString(out));

		// Without Force, a resource that has relations is refused, the message names them, and its
		// file stays in place.
		assertEquals("Contentcore.ExistenceOfRelationshipArticle:7;", call("CatalogResources.del ID=" + news + " ResourcesID=" + img).getString("message"));
		assertTrue(onSite(site, resource.getPath()).exists());
		// With Force=Y the row goes to the backup table BZCResources, and both the file and its
		// thumbnail are removed.
		ok("CatalogResources.del ID=" + news + " Force=Y ResourcesID=" + img);
		assertNull(ResourceUtil.getDAO(img));
		assertEquals(1, new Q("select count(*) from BZCResources where ID=?", img).executeInt());
		assertFalse(onSite(site, resource.getPath()).exists());
		assertFalse(onSite(site, base + "_120x120.png").exists());
	}

	@Test
	void typesDecideFolderThumbnailsAndRefusal() throws Exception {
		// An 80x60 jpg fits inside 120x120, so its thumbnail keeps the original size.
		long jpg = upload(pics, image(dir.resolve("in"), "small.jpg", 80, 60));
		ZCResources resource = ResourceUtil.getDAO(jpg);
		assertEquals("80x60", size(onSite(site, resource.getPath().replace(".jpg", "_120x120.jpg"))));
		// The resource type and folder come from the extension alone; the contents are never
		// checked as media.
		long video = upload(pics, file("clip.mp4", "not really a video"));
		long audio = upload(pics, file("song.mp3", "not really audio"));
		ZCResources clip = ResourceUtil.getDAO(video);
		assertTrue(clip.getPath().startsWith("upload/resources/video/"));
		// A video's logo path is its own path with .jpg, but no logo file is made from this fake
		// video.
		assertEquals(clip.getPath().replace(".mp4", ".jpg"), clip.getLogoFile());
		assertEquals("not really a video", Files.readString(onSite(site, clip.getPath()).toPath()));
		assertFalse(onSite(site, clip.getLogoFile()).exists());
		assertTrue(ResourceUtil.getDAO(audio).getPath().startsWith("upload/resources/audio/"));
		// ".mp" matches both clip.mp4 and song.mp3, and no other name in this catalog.
		JSONArray rows = (JSONArray) ok("CatalogResources.resourcesDataGrid ID=" + pics + " OldName=.mp PageSize=20").get("DataTable");
		assertEquals(2, rows.size());

		int before = new Q("select count(*) from ZCResources").executeInt();
		// An .exe is refused with status 0, and the unchanged row count shows that no row was
		// kept.
		JSONObject refused = call("CatalogResources.upload ID=" + pics + " File=" + file("tool.exe", "MZ"));
		assertEquals(0, refused.getInt("status"));
		assertEquals("Contentcore.UploadFailure", refused.getString("message"));
		assertEquals(before, new Q("select count(*) from ZCResources").executeInt());

		// Replacing a jpg with a png is refused, and the stored file keeps its old 80x60 size.
		assertEquals("Contentcore.NotUpdateFileType",
				call("CatalogResources.uploadEdit ID=" + pics + " ResourceID=" + jpg + " File=" + image(dir.resolve("in"), "other.png", 10, 10)).getString("message"));
		assertEquals("80x60", size(onSite(site, resource.getPath())));
	}

	@Test
	void directoryRuleMultiUploadAndFrontForms() throws Exception {
		upload(more, image(dir.resolve("in"), "day.png", 10, 10));
		// Under the rule YYYY/MM the path has no day folder, which the pattern on the next upload
		// checks.
		ok("Site.saveProperties ID=" + site + " ResourceDirectoryRule=YYYY/MM");
		// With MultiUpload=Y the answer carries a DT array of rows; the 90x90 image gets a 30x30
		// thumbnail.
		JSONArray dt = (JSONArray) ok("CatalogResources.upload ID=" + more + " MultiUpload=Y Width=30 Height=30 File=" + image(dir.resolve("in"), "m.gif", 90, 90)).get("DT");
		JSONObject row = (JSONObject) dt.get(0);
		assertTrue(row.getString("Path").matches("upload/resources/image/\\d{4}/\\d{2}/\\d+\\.gif"), row.getString("Path"));
		assertEquals("30x30", size(onSite(site, row.getString("ResourcePath"))));
		// Restores the daily rule that the first test's path pattern expects, since the site is
		// shared.
		ok("Site.saveProperties ID=" + site + " ResourceDirectoryRule=YYYY/MM/DD");

		// A front upload is recorded with "Member" as the adding user.
		long front = ok("CatalogResources.frontUpload ID=" + more + " File=" + file("front.pdf", "%PDF")).getLong("ResourceID");
		assertEquals("Member", ResourceUtil.getDAO(front).getAddUser());
		ok("CatalogResources.frontSaveRela DataID=9 DataType=Comment ResourceIDs=" + front);
		assertEquals("Comment:9;", ResourceRelaBL.getRelationshipByResource(front));
		assertEquals("mp3,wav,wma", ok("CatalogResources.frontResourceUploadInit ResourceType=audio").getString("AllowType"));
		assertEquals("videoResources.zhtml", ok("CatalogResources.initResourceDialog ResourceType=video").getString("SelectorURL"));
		assertEquals("checkbox", ok("CatalogResources.initResourceDialog ResourceType=image").getString("InputType"));
	}

	@Test
	void uploadInitGivesAllowTypesAndTheCatalogsSitePrefix() {
		// The prefix follows the site of the given catalog.
		JSONObject init = ok("CatalogResources.resourceUploadInit ResourceType=image CatalogID=" + news);
		assertEquals("jpg,jpeg,gif,png,bmp", init.getString("AllowType"));
		assertEquals("/preview/demo/", init.getString("Prefix"));
		assertEquals("txt", ok("CatalogResources.resourceUploadInit ManualAllowType=txt").getString("AllowType"));
		// Adding a site makes it the current one, which CatalogID=0 then reports; the finally
		// block switches back to the demo site for the other tests.
		long other = Fixture.addSite("Other", "other");
		try {
			// A catalog of the demo site still gives the demo prefix while another site is
			// current.
			assertEquals("/preview/demo/", ok("CatalogResources.resourceUploadInit ResourceType=file CatalogID=" + news).getString("Prefix"));
			assertEquals("/preview/other/", ok("CatalogResources.resourceUploadInit CatalogID=0").getString("Prefix"));
		} finally {
			ok("Site.changeSite SiteID=" + site);
		}
		// The new site's ID is greater than the demo site's.
		assertTrue(other > site);
	}
}
