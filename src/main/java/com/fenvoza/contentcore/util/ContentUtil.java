/*
 * Converts between comma-separated attribute codes or publish-platform IDs and integer masks,
 * turns internal ZRL links into readable labels, and builds the link and static file paths for a
 * content item. Attribute codes get their number from the memo of each ContentAttribute code in
 * CodeCache, and platforms from their order. The reverse conversions map those numbers back to
 * codes or IDs. getContentLink chooses between a preview link and a published link from the
 * template context. getPublishedURL tries a link redirect, then the URL modifiers, then the
 * dynamic detail page, then the detail name rule, in that order.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.ICoreURLModifier;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.code.DetailNameRule;
import com.fenvoza.contentcore.property.impl.FrontAppContextAddr;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.CoreURLModifierService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.util.CodeCache;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZDCode;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class ContentUtil {
    /**
     * 根据属性代码集合生成多属性值
     * 
     * @param attributes
     * @return
     */
    public static int attributeToInt(String attributes) {
        // Input that StringUtil.isNull accepts returns 0 without touching the code cache.
        if (StringUtil.isNull(attributes)) {
            return 0;
        }
        String[] attr = StringUtil.splitEx(attributes, ",");
        int value = 0;
        for (String attrCode : attr) {
            // Each code is looked up on its own, so a code listed twice is counted twice.
            ZDCode code = CodeCache.get("ContentAttribute", attrCode);// 缓存
            // Codes missing from the cache or with an empty memo add nothing. Memos of 1 and 4 sum
            // to 5. A memo that is not an integer makes parseInt throw NumberFormatException.
            if (ObjectUtil.notEmpty(code) && StringUtil.isNotEmpty(code.getMemo())) {
                value += Integer.parseInt(code.getMemo());
            }
        }
        return value;
    }

    /**
     * 根据平台ID生成多平台值
     * 
     * @param attributes
     * @return
     */
    public static int platformAttributeToInt(String attributes) {
        if (StringUtil.isNull(attributes)) {
            return 0;
        }
        String[] attr = StringUtil.splitEx(attributes, ",");
        int value = 0;
        for (String platformID : attr) {
            IPublishPlatform platform = PublishPlatformService.getInstance().get(platformID);// 缓存
            // Platforms that are unknown or have an order of 0 or below add nothing; positive
            // orders are summed the same way as attribute memos.
            if (ObjectUtil.notEmpty(platform) && platform.getOrder() > 0) {
                value += platform.getOrder();
            }
        }
        return value;
    }

    /**
     * 二进制值生成属性代码集合
     */
    public static String attributeToString(int attribute) {
        if (attribute == 0) {
            return null;
        }
        // Builds a reverse map from memo number to code value, so each number taken from the mask
        // can be turned back into its code.
        Mapx<String, ZDCode> attrMap = CodeCache.getMapx("ContentAttribute");
        Mapx<Integer, String> powMap = new Mapx<Integer, String>();
        for (ZDCode code : attrMap.values()) {
            if (code.getMemo() != null) {
                // Codes with a null memo are skipped; when two codes share a memo, the one put
                // last wins.
                powMap.put(Integer.parseInt(code.getMemo()), code.getCodeValue());
            }
        }
        // Each number that NumberUtil.getBinaryList derives from the mask is looked up in powMap.
        // The slot for a number with no code holds whatever getString returns for a missing key.
        ArrayList<Integer> list = NumberUtil.getBinaryList(attribute);
        String[] codes = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            codes[i] = powMap.getString(list.get(i));
        }
        // A mask of 0 returns null rather than an empty string, so callers see null for "no
        // attributes".
        return StringUtil.join(codes);
    }

    public static String platformAttributeToString(int attribute) {
        if (attribute == 0) {
            return null;
        }
        // Same reverse mapping as attributeToString, keyed by each platform row's Order and
        // yielding its ID.
        DataTable dt = PublishPlatformService.getPublishPlatformDataTable();
        Mapx<Integer, String> powMap = new Mapx<Integer, String>();
        for (int i = 0; i < dt.getRowCount(); i++) {
            powMap.put(dt.getInt(i, "Order"), dt.getString(i, "ID"));
        }
        ArrayList<Integer> list = NumberUtil.getBinaryList(attribute);
        String[] platformIDs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            platformIDs[i] = powMap.getString(list.get(i));
        }
        return StringUtil.join(platformIDs);
    }

    /**
     * 获取重定向内的名称信息
     * 
     * @param redirect
     * @return
     */
    public static String getRedirectURLName(String redirect) {
        // Values that are not internal links come back unchanged. An internal link becomes a
        // localized label: the type name plus the content title, or the catalog label plus the
        // catalog name.
        if (InternalURLUtil.isInteralURL(redirect)) {
            InternalURLUtil.InternalURL iu = InternalURLUtil.parseInteralURL(redirect);
            long sourceContentID = iu.getContentID();
            long catalogID = iu.getCatalogID();
            String type = iu.getContentType();
            // With a content ID, the item is loaded through its content type; otherwise the link
            // is treated as a link to a catalog.
            if (ObjectUtil.notEmpty(sourceContentID)) {
                IContentType ct = ContentTypeService.getContentType(type);
                IContent c = ct.loadContent(sourceContentID);
                // An item without a title gets the not-found text after the type name instead of a
                // title.
                if (ObjectUtil.notEmpty(c.getTitle())) {
                    redirect = LangUtil.decode(ct.getExtendItemName()) + "：" + c.getTitle();
                } else {
                    redirect = LangUtil.decode(ct.getExtendItemName()) + "："
                            + Lang.get("ContentCore.ContentNotFound");
                }
            } else {
                ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
                if (catalog != null) {
                    redirect = Lang.get("Contentcore.Catalog") + "：" + catalog.getName();
                } else {
                    redirect = Lang.get("Contentcore.Catalog") + "：" + Lang.get("Contentcore.NotFindCatalog");
                }
            }

        }
        return redirect;
    }

    public static String getContentLink(ZCContent content, AbstractExecuteContext context) {
        // The platform is resolved before branching, so preview and published links both target
        // the same platform.
        String platformID = PublishPlatformUtil.getPlatformID(context);
        String link = null;
        // A preview link goes to the dynamic preview page, e.g. FrontAppContext + preview URL +
        // "?ID=12&platformID=pc".
        if (context.isPreview()) {
            IContentType ct = ContentTypeService.getContentType(content.getContentTypeID());
            String prefix = context.eval("FrontAppContext");
            link = prefix + ct.getDetailPreviewURL() + "?ID=" + content.getID() + "&platformID=" + platformID;
        } else {
            String prefix = context.eval("Prefix");
            link = getPublishedURL(prefix, content, platformID);
        }

        return link;
    }

    public static String getPublishedURL(String prefix, ZCContent content, String publishPlatformID) {
        ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
        // A missing catalog returns an empty string, while a missing site further down returns
        // null.
        if (catalog == null) {
            return "";
        }

        // An empty platform ID falls back to "pc" for every later step, including the redirect and
        // the detail path.
        if (StringUtil.isEmpty(publishPlatformID)) {
            publishPlatformID = "pc";
        }
        // Linked content resolves its redirect URL in non-preview mode; a redirect that is not a
        // ZRL link is returned as stored.
        if (YesOrNo.isYes(content.getLinkFlag())) {
            return InternalURLUtil.getActualURL(prefix, content.getRedirectURL(), false, publishPlatformID);
        }

        // 第一个不跳过该栏目的URL修改器决定链接
        for (ICoreURLModifier um : CoreURLModifierService.getInstance().getAll()) {
            if (um.pass(catalog)) {
                continue;
            }
            // Once a modifier answers, the generate-flag, site and detail-name steps below never
            // run for this content.
            return um.modify(content, prefix, publishPlatformID);
        }

        IContentType ct = ContentTypeService.getContentType(content.getContentTypeID());

        // Catalogs that are not statically generated send content to the interactive detail page
        // on the site's front app context. When the content type is unknown, the code goes on to
        // the static path.
        if (!YesOrNo.isYes(catalog.getGenerateFlag()) && ct != null) {
            return FrontAppContextAddr.getValue(content.getSiteID(), false) + ct.getDetailInteractiveURL()
                    + "?ContentType=" + ct.getExtendItemID() + "&ID=" + content.getID();
        }

        // The site record is only checked for existence; the path itself comes from the prefix and
        // the detail name rule.
        ZCSite site = SiteUtil.getDAO(catalog.getSiteID());
        if (site == null) {
            return null;
        }
        return prefix + DetailNameRule.getContentPath(content, publishPlatformID);
    }

    /**
     * For each publish platform, collects the detail page path under that platform's site root,
     * plus the paths of matching files in the same directory.
     */
    public static List<String> getContentStaticFiles(final ZCContent content) {
        List<String> filePaths = new ArrayList<String>();
        List<IPublishPlatform> pts = PublishPlatformService.getInstance().getAll();
        for (IPublishPlatform pt : pts) {
            // The site root depends on the platform, so the same content yields one detail path
            // per platform.
            String siteRoot = SiteUtil.getSiteRoot(content.getSiteID(), pt.getExtendItemID());
            String path = siteRoot + DetailNameRule.getContentPath(content);
            filePaths.add(path);
            // The directory is everything before the last slash; filenamePrefix is the text
            // between that slash and the last dot.
            String dir = path.substring(0, path.lastIndexOf("/"));
            File file = new File(dir);
            if (file.exists()) {
                // The match compares everything before the last underscore with the main file's
                // name minus its extension.
                final String filenamePrefix = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                // For ".../123.shtml" the prefix is "123". "123_2.shtml" matches because the text
                // before its last underscore is "123". "123_2_x.shtml" compares "123_2" and is
                // left out.
                String[] files = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Rejects names with no underscore, and names whose first underscore is at
                        // index 0. This also keeps lastIndexOf("_") from returning -1 in the
                        // substring below.
                        if (name.indexOf("_") <= 0) {
                            return false;
                        }
                        if (name.substring(0, name.lastIndexOf("_")).equals(filenamePrefix)) {
                            return true;
                        }
                        return false;
                    }
                });
                for (String name : files) {
                    filePaths.add(dir + "/" + name);
                }
            }
        }
        return filePaths;
    }
}
