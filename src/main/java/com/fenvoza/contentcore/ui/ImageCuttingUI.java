/*
 * Edits image files under a site's root on request: init hands the editor the original image path,
 * and the other handlers scale and crop, watermark, rotate and flip, or build a separate cropped
 * thumbnail. Each handler except saveThumbnailInfo joins the request Path to the SiteID's root and
 * normalizes it, drops any "?" query part, and continues only if isInsideRoot accepts it and the
 * file exists. saveThumbnailInfo resolves against the current site instead. cutting and rotate
 * pass the same path as source and target to ImageUtil, so they overwrite the original. Errors
 * report a localized message through fail and return at once, and exceptions from image work are
 * printed and reported as an execution failure.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.resource.ResourceUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.annotation.Verify;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.media.ImageUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.nio.file.InvalidPathException;
import java.util.ArrayList;
import java.util.List;

@Alias("CommonImageCutting")
public class ImageCuttingUI extends UIFacade {
    @Priv
    public void init() {
        // A SiteID of 0 means no site was given, so Prefix is set only when one is supplied.
        long SiteID = $L("SiteID");
        if (SiteID != 0) {
            $S("Prefix", SiteUtil.getPreviewPrefix(SiteID));
        }
        String Path = $V("Path");
        //去掉缩略图的“_宽x高”后缀，使用原图
        int lastUnderLine = Path.lastIndexOf("_");
        int lastPoint = Path.lastIndexOf(".");
        int lastX = Path.lastIndexOf("x", lastPoint);
        // Strips only when an "x" follows the last underscore and the name ends in "_<width>x<height>"
        // before the dot. A path with no dot makes lastIndexOf return -1, the "x" search finds
        // nothing and the path is left unchanged.
        if (lastX > 0 && lastUnderLine > 0 && lastX > lastUnderLine
                && Path.substring(lastUnderLine + 1, lastPoint).matches("\\d+x\\d+")) {
            // Example: "img/pic_200x150.jpg" becomes "img/pic.jpg", while "img/a_b.jpg" is kept
            // because no "x" follows the underscore.
            Path = Path.substring(0, lastUnderLine) + Path.substring(lastPoint);
        }
        // The timestamp gives each load a distinct URL, so a cached copy of an image edited
        // earlier is not reused; every handler later cuts the path at "?".
        Path = Path + "?" + System.currentTimeMillis();
        Request.put("Path", Path);
    }

    /**
     * 图片裁切
     */
    @Priv
    public void cutting() {
        String Path = $V("Path");
        long SiteID = $L("SiteID");
        if (StringUtil.isEmpty(Path) || SiteID == 0) {
            fail(Lang.get("Contentcore.ImageCutting.NotExist"));
            return;
        }

        String siteRoot = SiteUtil.getSiteRoot(SiteID);
        // Normalizing happens before the query part is cut, and the containment check below uses
        // the final path.
        Path = FileUtil.normalizePath(siteRoot + Path);
        if (Path.indexOf("?") > 0) {
            Path = Path.substring(0, Path.indexOf("?"));
        }
        File f = new File(Path);
        // isInsideRoot rejects a Path whose ".." segments climb out of the site root, even if that
        // file exists.
        if (!isInsideRoot(siteRoot, Path) || !f.exists()) {
            fail(Lang.get("Contentcore.ImageCutting.NotExist"));
            return;
        }
        try {
            // A missing or non-numeric Scale throws and ends in ExecuteFailed. Scaling runs first,
            // so x, y, w and h are in scaled pixels: Scale 0.5 turns 800x600 into 400x300 before
            // the crop.
            double Scale = Double.valueOf($V("Scale"));
            if (Scale != 1.0) {
                ImageUtil.scaleRateImageFile(Path, Path, Scale);
            }
            // Both w and h must be integers for a crop; otherwise the request only scales.
            if (NumberUtil.isInt($V("w")) && NumberUtil.isInt($V("h"))) {
                ImageUtil.cuttingImage(Path, Path, $I("x"), $I("y"), $I("w"), $I("h"));
            }
        } catch (Exception e) {
            fail(Lang.get("Common.ExecuteFailed"));
            e.printStackTrace();
            return;
        }
        success(Lang.get("Common.ExecuteSuccess"));
    }

    @Priv
    @Verify(ignoredKeys = "WaterImages")
    public void pressImage() {
        String Path = $V("Path");
        long SiteID = $L("SiteID");
        String WaterImages = $V("WaterImages");
        if (StringUtil.isEmpty(Path) || SiteID == 0) {
            fail(Lang.get("Contentcore.ImageCutting.NotExist"));
            return;
        }
        if (StringUtil.isEmpty(WaterImages)) {
            fail(Lang.get("Contentcore.ImageCutting.WaterImageNotNull"));
            return;
        }

        //获取所有的水印图片集合
        List<Mapx<String, Object>> watermarks = new ArrayList<Mapx<String, Object>>();
        // WaterImages is a JSON array of objects carrying src, opicty, left and top; an empty
        // array applies nothing and still reports success.
        JSONArray images = (JSONArray) JSON.parse(WaterImages);
        for (Object object : images) {
            @SuppressWarnings("unchecked")
            Mapx<String, Object> image = (Mapx<String, Object>) JSON.parseJSONObject(object.toString());
            String src = image.getString("src");
            // Anything before "upload/" is dropped so the src is rebased onto the site root:
            // "/preview/upload/w.png?123" becomes root + "upload/w.png".
            src = src.substring(src.indexOf("upload/"));
            src = FileUtil.normalizePath(SiteUtil.getSiteRoot(SiteID) + src);

            if (src.indexOf("?") > 0) {
                src = src.substring(0, src.indexOf("?"));
            }
            // One bad watermark fails the whole request before the target image is resolved or
            // changed.
            if (!isInsideRoot(SiteUtil.getSiteRoot(SiteID), src) || !FileUtil.exists(src)) {
                fail(Lang.get("Contentcore.ImageCutting.WaterImageNotNull"));
                return;
            }
            image.put("src", src);
            watermarks.add(image);
        }
        //判断原文件
        String siteRoot = SiteUtil.getSiteRoot(SiteID);
        Path = FileUtil.normalizePath(siteRoot + Path);
        if (Path.indexOf("?") > 0) {
            Path = Path.substring(0, Path.indexOf("?"));
        }
        File f = new File(Path);
        if (!isInsideRoot(siteRoot, Path) || !f.exists()) {
            fail(Lang.get("Contentcore.ImageCutting.NotExist"));
            return;
        }

        try {
            for (Mapx<String, Object> image : watermarks) {
                // Sizes are read again on each pass. A watermark wider or taller than the target
                // stops the loop, and watermarks earlier in the list have already been passed to
                // pressImage by then.
                Dimension srcD = ImageUtil.getDimension(Path);
                double sw = srcD.getWidth();
                double sh = srcD.getHeight();
                Dimension water = ImageUtil.getDimension(image.getString("src"));
                double ww = water.getWidth();
                double wh = water.getHeight();
                if (ww > sw || wh > sh) {
                    fail(Lang.get("Contentcore.WaterImage.Error"));
                    return;
                }
                // opicty is parsed as a float, and left and top are the watermark's offsets on the
                // target.
                ImageUtil.pressImage(Path, image.getString("src"), Float.valueOf(image.getString("opicty")), image.getInt("left"),
                        image.getInt("top"));
            }
        } catch (Exception e) {
            fail(Lang.get("Common.ExecuteFailed"));
            e.printStackTrace();
            return;
        }
        success(Lang.get("Common.ExecuteSuccess"));
    }

    @Priv
    public void pressText() {
        String Path = $V("Path");
        long SiteID = $L("SiteID");
        if (StringUtil.isEmpty(Path) || SiteID == 0) {
            fail(Lang.get("Contentcore.ImageCutting.NotExist"));
            return;
        }
        if (StringUtil.isEmpty($V("Text"))) {
            fail(Lang.get("Contentcore.ImageCutting.PressTextNotNull"));
            return;
        }

        String siteRoot = SiteUtil.getSiteRoot(SiteID);
        Path = FileUtil.normalizePath(siteRoot + Path);
        if (Path.indexOf("?") > 0) {
            Path = Path.substring(0, Path.indexOf("?"));
        }
        File f = new File(Path);
        if (!isInsideRoot(siteRoot, Path) || !f.exists()) {
            fail(Lang.get("Contentcore.ImageCutting.NotExist"));
            return;
        }
        // Style bits are OR-ed, so neither flag gives Font.PLAIN (0) and both give BOLD | ITALIC.
        int style = 0;
        if ("bold".equals($V("FontWeight"))) {
            style |= Font.BOLD;
        }
        if ("italic".equals($V("FontStyle"))) {
            style |= Font.ITALIC;
        }
        Font font = new Font($V("FontFamily"), style, $I("FontSize"));
        boolean isUnderLine = "underline".equals($V("TextDecoration"));
        Color outlineColor = null;
        if (StringUtil.isNotEmpty($V("OutlineColor"))) {
            // Color.decode takes forms such as "#FF0000" or "0xFF0000"; when OutlineColor is empty
            // the outline color stays null.
            outlineColor = Color.decode($V("OutlineColor"));
        }
        try {
            int outlineSize = 0;
            // The outline size stays 0 unless Outline reads as yes.
            if (YesOrNo.isYes($V("Outline"))) {
                outlineSize = $I("OutlineSize");
            }
            ImageUtil.pressText(Path, $V("Text"), font, Color.decode($V("Color")), outlineColor, outlineSize, isUnderLine,
                    Float.valueOf($V("Opicty")), $I("x"), $I("y"));
        } catch (Exception e) {
            fail(Lang.get("Common.ExecuteFailed"));
            e.printStackTrace();
            return;
        }
        success(Lang.get("Common.ExecuteSuccess"));
    }

    @Priv
    public void rotate() {
        String Path = $V("Path");
        long SiteID = $L("SiteID");
        // Only the exact string "true" turns a flip on.
        boolean IsFlipX = "true".equals($V("IsFlipX"));
        boolean IsFlipY = "true".equals($V("IsFlipY"));
        if (StringUtil.isEmpty(Path) || SiteID == 0) {
            fail(Lang.get("Contentcore.ImageCutting.NotExist"));
            return;
        }
        // Degree is optional, but when given it has to be an integer.
        if (StringUtil.isNotEmpty($V("Degree")) && !NumberUtil.isInt($V("Degree"))) {
            fail(Lang.get("Contentcore.ImageCutting.DegreeError"));
            return;
        }

        String siteRoot = SiteUtil.getSiteRoot(SiteID);
        Path = FileUtil.normalizePath(siteRoot + Path);
        if (Path.indexOf("?") > 0) {
            Path = Path.substring(0, Path.indexOf("?"));
        }
        File f = new File(Path);
        if (!isInsideRoot(siteRoot, Path) || !f.exists()) {
            fail(Lang.get("Contentcore.ImageCutting.NotExist"));
            return;
        }
        try {
            // The steps run in order: rotate first, then flip with true for IsFlipX, then with
            // false for IsFlipY, each overwriting the file.
            if (StringUtil.isNotEmpty($V("Degree"))) {
                ImageUtil.rotateImageFile(Path, Path, Integer.valueOf($V("Degree")));
            }
            if (IsFlipX) {
                ImageUtil.flipImageFile(Path, Path, true);
            }
            if (IsFlipY) {
                ImageUtil.flipImageFile(Path, Path, false);
            }
        } catch (Exception e) {
            fail(Lang.get("Common.ExecuteFailed"));
            e.printStackTrace();
            return;
        }
        success(Lang.get("Common.ExecuteSuccess"));
    }

    @Priv
    public void saveThumbnailInfo() {
        String path = $V("Path");
        // Root comes from the current site, not from a SiteID parameter, and the path is cut at
        // its last "?".
        String root = SiteUtil.getSiteRoot(SiteBL.getCurrentSite());
        path = root + path;
        if (path.indexOf("?") > 0) {
            path = path.substring(0, path.lastIndexOf("?"));
        }
        if (!isInsideRoot(root, path) || !FileUtil.exists(path)) {
            fail(Lang.get("Contentcore.ResourceNotExist"));
            return;
        }
        // With a positive w and h, the crop is written to a "t_" sibling ("upload/a.jpg" goes to
        // "upload/t_a.jpg"), leaving the original unchanged, and the thumbnails are reset.
        // Otherwise any existing "t_" file is deleted and the thumbnails reset; if none exists,
        // nothing changes and the call succeeds.
        if ($I("w") > 0 && $I("h") > 0) {
            String tempPath = path.substring(0, path.lastIndexOf("/") + 1) + "t_" + path.substring(path.lastIndexOf("/") + 1);
            try {
                ImageUtil.cuttingImage(path, tempPath, $I("x"), $I("y"), $I("w"), $I("h"));
                ResourceUtil.resetThumbnails(path);
            } catch (Exception e) {
                fail(Lang.get("Common.ExecuteFailed"));
                e.printStackTrace();
                return;
            }
        } else {
            String t_sourceImage = path.substring(0, path.lastIndexOf("/") + 1) + "t_" + path.substring(path.lastIndexOf("/") + 1);
            if (FileUtil.exists(t_sourceImage)) {
                if (!FileUtil.delete(t_sourceImage)) {
                    fail(Lang.get("Common.ExecuteFailed"));
                    return;
                } else {
                    ResourceUtil.resetThumbnails(path);
                }
            }
        }
        success(Lang.get("Common.ExecuteSuccess"));
    }

    /**
     * Compares normalized absolute paths element by element, so "/data/site2/a.jpg" is not inside
     * "/data/site", and "/data/site/../x.jpg" normalizes to "/data/x.jpg" and fails. A path string
     * the file system cannot parse returns false.
     */
    private static boolean isInsideRoot(String root, String file) {
        try {
            return new File(file).getAbsoluteFile().toPath().normalize()
                    .startsWith(new File(root).getAbsoluteFile().toPath().normalize());
        } catch (InvalidPathException e) {
            return false;
        }
    }
}
