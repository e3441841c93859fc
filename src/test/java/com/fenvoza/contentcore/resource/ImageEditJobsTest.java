/*
 * Edits uploaded images in place through CommonImageCutting calls and
 * CatalogResources.cuttingSave, then checks the sizes and pixels of the results. Each uploaded
 * image is red on its left half and blue on its right, so sampling a pixel after a cut, rotation
 * or watermark shows which part of the picture ended up where. upload stores an image in the Pics
 * catalog and returns its path under the site, pixel reads one colour back through onSite, and
 * edit runs one call and returns its message. The host directory is dir/host, so a file outside
 * the site can still be placed inside the temp directory.
 */
package com.fenvoza.contentcore.resource;

import static com.fenvoza.contentcore.Fixture.call;
import static com.fenvoza.contentcore.Fixture.ok;
import static com.fenvoza.contentcore.resource.ResourceJobsTest.image;
import static com.fenvoza.contentcore.resource.ResourceJobsTest.onSite;
import static com.fenvoza.contentcore.resource.ResourceJobsTest.size;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvoza.contentcore.Fixture;
import com.fenvoza.framework.Current;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Image editing in place through the console's CommonImageCutting calls, and CatalogResources.cuttingSave.
 */
class ImageEditJobsTest {
	@TempDir
	static Path dir;
	static long site, pics;

	@BeforeAll
	static void start() {
		Fixture.start(dir.resolve("host"));
		site = Fixture.addSite("Demo", "demo");
		pics = Fixture.addCatalog(0, "Pics", "pics");
	}

	/** Uploads a w x h image (left half red, right half blue) and gives its path under the site. */
	static String upload(String name, int w, int h) throws Exception {
		// nanoTime gives each upload its own input directory, so two uploads of the same file name
		// do not collide.
		long id = ok("CatalogResources.upload ID=" + pics + " File=" + image(dir.resolve("in" + System.nanoTime()), name, w, h)).getLong("ResourceID");
		// The upload answers only with the resource id, and the path comes from its DAO.
		return ResourceUtil.getDAO(id).getPath();
	}

	static Color pixel(String path, int x, int y) throws Exception {
		// new Color(int) ignores alpha, so comparing the result with Color.RED checks only the RGB
		// value.
		return new Color(ImageIO.read(onSite(site, path)).getRGB(x, y));
	}

	static String edit(String call, String path, String args) {
		return call("CommonImageCutting." + call + " SiteID=" + site + " Path=" + path + " " + args).getString("message");
	}

	@Test
	void cutRotatePressAndCustomThumbnail() throws Exception {
		String path = upload("a.png", 300, 200);
		String thumb = path.replace(".png", "_120x120.png");
		// Init on a _120x120 thumbnail answers the site's preview prefix and stores the original
		// image's path, with a query added, in Current.
		assertEquals("/preview/demo/", ok("CommonImageCutting.init SiteID=" + site + " Path=" + thumb).getString("Prefix"));
		assertTrue(((String) Current.get("Path")).startsWith(path + "?"));
		// The underscore in my_xmas is not read as a thumbnail size, so the path stays as given.
		ok("CommonImageCutting.init SiteID=" + site + " Path=upload/my_xmas.png");
		assertTrue(((String) Current.get("Path")).startsWith("upload/my_xmas.png?"));

		// The crop box is read in the half-size image. 300x200 becomes 150x100 with red on x 0-74,
		// so x 50 to 149 keeps red in columns 0-24 and blue in 25-99. Read in the original image,
		// the whole crop would be red. The ?1 query is ignored.
		assertEquals("Common.ExecuteSuccess", edit("cutting", path + "?1", "Scale=0.5 x=50 y=0 w=100 h=100"));
		assertEquals("100x100", size(onSite(site, path)));
		assertEquals(Color.RED, pixel(path, 0, 50));
		assertEquals(Color.BLUE, pixel(path, 99, 50));

		// After a 90 degree turn and a vertical flip, red on the left and blue on the right become
		// blue on top and red at the bottom.
		assertEquals("Common.ExecuteSuccess", edit("rotate", path, "Degree=90 IsFlipY=true"));
		assertEquals(Color.BLUE, pixel(path, 50, 0));
		assertEquals(Color.RED, pixel(path, 50, 99));

		// Opicty is the call's opacity argument as named, and the text is drawn at the top left.
		assertEquals("Common.ExecuteSuccess", edit("pressText", path, "Text=WWW FontFamily=Dialog FontSize=40 FontWeight=bold Color=#00FF00 Opicty=1 x=0 y=0"));
		BufferedImage img = ImageIO.read(onSite(site, path));
		int green = 0;
		// Counts strongly green pixels in the top 100x50 band, where the text lands.
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 50; y++) {
				green += new Color(img.getRGB(x, y)).getGreen() > 200 ? 1 : 0;
			}
		}
		assertTrue(green > 50, "green pixels: " + green);

		String mark = upload("mark.bmp", 20, 20);
		// The 20x20 mark, also red left and blue right, is given by its preview URL with a query
		// and is placed at 70,70.
		assertEquals("Common.ExecuteSuccess", edit("pressImage", path,
				"WaterImages=[{\"src\":\"/preview/demo/" + mark + "?5\",\"opicty\":\"1\",\"left\":70,\"top\":70}]"));
		// x 75 falls in the mark's red half and x 85 in its blue half, while 50,99, outside the
		// mark, keeps the red below it.
		assertEquals(Color.RED, pixel(path, 75, 80));
		assertEquals(Color.BLUE, pixel(path, 85, 80));
		assertEquals(Color.RED, pixel(path, 50, 99));

		// A 20x20 box writes a t_-prefixed copy and the _120x120 thumbnail, both 20x20.
		ok("CommonImageCutting.saveThumbnailInfo Path=" + path + " x=0 y=0 w=20 h=20");
		int slash = path.lastIndexOf('/') + 1;
		assertEquals("20x20", size(onSite(site, path.substring(0, slash) + "t_" + path.substring(slash))));
		assertEquals("20x20", size(onSite(site, thumb)));
		// w=0 and h=0 remake the thumbnail from the whole 100x100 image, which already fits within
		// 120x120.
		ok("CommonImageCutting.saveThumbnailInfo Path=" + path + " w=0 h=0");
		assertEquals("100x100", size(onSite(site, thumb)));
	}

	@Test
	void cuttingSaveRemakesThumbnailsAtTheCatalogsSize() throws Exception {
		// The catalog's article image size, 40x30, decides the extra thumbnail that cuttingSave
		// makes.
		ok("Catalog.saveProperties ID=" + pics + " ArticleImageWidth=40 ArticleImageHeight=30");
		assertEquals("40", ok("Catalog.initProperties ID=" + pics).getString("ArticleImageWidth"));
		String path = upload("b.jpg", 200, 100);
		String thumb = path.replace(".jpg", "_120x120.jpg");
		edit("rotate", path, "Degree=90");
		// The rotation leaves the thumbnail made at upload: 200x100 fitted into 120x120 is 120x60.
		assertEquals("120x60", size(onSite(site, thumb)));
		long id = ResourceUtil.getDAOByPath(site, path).getID();
		// Given the thumbnail path, cuttingSave finds the original's resource and answers with its
		// id.
		assertEquals(id, ok("CatalogResources.cuttingSave SiteID=" + site + " CatalogID=" + pics + " src=edited.jpg Path=" + thumb).getLong("ResourceID"));
		// The rotated 100x200 image is fitted again: into 120x120 it becomes 60x120, and into
		// 40x30 the scale is min(40/100, 30/200) = 0.15, so 15x30.
		assertEquals("60x120", size(onSite(site, thumb)));
		assertEquals("15x30", size(onSite(site, path.replace(".jpg", "_40x30.jpg"))));

		// A path with no resource fails with the path appended to the message, and a call without
		// SiteID gives InvalidID.
		assertEquals("Common.ExecuteFailed:Path=upload/none.jpg", call("CatalogResources.cuttingSave SiteID=" + site + " Path=upload/none.jpg").getString("message"));
		assertEquals("Common.InvalidID", call("CatalogResources.cuttingSave Path=" + path).getString("message"));
	}

	@Test
	void pathsOutsideTheSiteAndBadArgumentsAreRefused() throws Exception {
		String outside = image(dir.resolve("host/outside"), "o.png", 40, 40);
		String up = "../../outside/o.png";
		// From the site, ../../outside/o.png reaches the file outside it, so the refusals below
		// are not caused by a missing file.
		assertTrue(onSite(site, up).exists());
		String path = upload("c.png", 40, 40);
		assertEquals("Contentcore.ImageCutting.NotExist", edit("cutting", up, "Scale=0.5"));
		assertEquals("Contentcore.ImageCutting.NotExist", edit("rotate", up, "Degree=90"));
		assertEquals("Contentcore.ImageCutting.NotExist", edit("pressText", up, "Text=x Color=#000000 Opicty=1"));
		// A watermark source that climbs out through upload/../ is refused as if none were given.
		assertEquals("Contentcore.ImageCutting.WaterImageNotNull",
				edit("pressImage", path, "WaterImages=[{\"src\":\"upload/../" + up + "\",\"opicty\":\"1\",\"left\":0,\"top\":0}]"));
		assertEquals("Contentcore.ResourceNotExist", call("CommonImageCutting.saveThumbnailInfo Path=" + up + " w=5 h=5").getString("message"));
		// The outside image keeps its size and gets no t_ copy.
		assertEquals("40x40", size(new java.io.File(outside)));
		assertFalse(Files.exists(dir.resolve("host/outside/t_o.png")));

		// Non-numeric, missing or badly formatted arguments each end in a message; those without a
		// key of their own fall back to ExecuteFailed, as does a file that is not an image.
		assertEquals("Contentcore.ImageCutting.DegreeError", edit("rotate", path, "Degree=right"));
		assertEquals("Contentcore.ImageCutting.PressTextNotNull", edit("pressText", path, "Color=#000000"));
		assertEquals("Common.ExecuteFailed", edit("cutting", path, "Scale=half"));
		assertEquals("Common.ExecuteFailed", edit("pressText", path, "Text=x Color=green Opicty=1"));
		String text = path.substring(0, path.lastIndexOf('/') + 1) + "n.png";
		// A text file with a .png name, so that reading it as an image fails.
		Files.writeString(onSite(site, text).toPath(), "not an image");
		assertEquals("Common.ExecuteFailed", call("CommonImageCutting.saveThumbnailInfo Path=" + text + " w=5 h=5").getString("message"));
		assertEquals("Common.ExecuteFailed", edit("rotate", text, "Degree=90"));
		assertEquals("Common.ExecuteFailed", edit("pressImage", path, "WaterImages=[{\"src\":\"" + path + "\",\"opicty\":\"half\",\"left\":0,\"top\":0}]"));
		// An empty WaterImages argument is refused like a missing one.
		assertEquals("Contentcore.ImageCutting.WaterImageNotNull", edit("pressImage", path, ""));
		String big = upload("big.png", 80, 80);
		// An 80x80 mark on a 40x40 image is refused with WaterImage.Error.
		assertEquals("Contentcore.WaterImage.Error", edit("pressImage", path, "WaterImages=[{\"src\":\"" + big + "\",\"opicty\":\"1\",\"left\":0,\"top\":0}]"));
		// None of the refused edits changed the image: it is still 40x40 and red at 0,0.
		assertEquals("40x40", size(onSite(site, path)));
		assertEquals(Color.RED, pixel(path, 0, 0));
	}
}
