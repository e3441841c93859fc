/*
 * Lets editors pick catalogs of a site whose content is left out of search indexing.
 * bindEditorTree loads the site's catalog tree and marks a catalog Checked when its IndexEnable
 * config property is off. save reads the checked IDs back, sets IndexEnable to N for checked
 * catalogs and Y for the rest, and updates only the catalogs that changed. After a successful
 * commit, save clears their cache entries and starts reindexing them on a background thread.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.property.impl.IndexEnable;
import com.fenvoza.contentcore.util.CatalogTree;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.search.index.SingleIndexer;

import java.util.Date;

@Alias("IndexConfig")
public class IndexConfigUI extends UIFacade {
    @Priv
    public void bindEditorTree(TreeAction ta) {
        CatalogTree ct = new CatalogTree();
        ct.setParentID($L("ParentID"));
        ct.setType("Default");
        long siteID = $L("SiteID");
        // A SiteID of 0 falls back to the current site.
        if (siteID == 0) {
            ct.setSiteID(SiteBL.getCurrentSite());
        } else {
            ct.setSiteID(siteID);
        }

        DataTable dt = ct.loadTreeTable(false);
        dt.insertColumn("Checked");
        for (DataRow dr : dt) {
            ZCCatalog catalog = CatalogUtil.getDAO(dr.getLong("ID"));
            // Checked means indexing is off, the same rule save applies.
            if (!IndexEnable.getValue(catalog.getConfigProps())) {
                dr.set("Checked", true);
            } else {
                dr.set("Checked", false);
            }
        }
        ta.setRootText(SiteUtil.getDAO(ct.getSiteID()).getName());
        ta.bindData(dt);
    }

    @Priv(value = "ContentCore.IndexMenu")
    public void save() {
        String catalogIDs = $V("CatalogIDs");
        // Brackets are stripped so a JSON-style list such as [1,2] or ["1","2"] splits into its
        // IDs; the check below tests both bare and quoted forms.
        if (StringUtil.isNotEmpty(catalogIDs) && catalogIDs.startsWith("[")) {
            catalogIDs = catalogIDs.substring(1);
        }
        if (StringUtil.isNotEmpty(catalogIDs) && catalogIDs.endsWith("]")) {
            catalogIDs = catalogIDs.substring(0, catalogIDs.lastIndexOf("]"));
        }
        String[] ids = StringUtil.splitEx(catalogIDs, ",");
        DAOSet<ZCCatalog> updates = new DAOSet<>();
        DAOSet<ZCCatalog> catalogs = new ZCCatalog().query(new Q("where SiteID=?", SiteBL.getCurrentSite()));
        for (ZCCatalog catalog : catalogs) {
            Mapx<String, String> map = PropertyUtil.parse(catalog.getConfigProps());
            // 选中的栏目表示不启用索引
            if (ObjectUtil.in(catalog.getID() + "", ids) || ObjectUtil.in("\"" + catalog.getID() + "\"", ids)) {
                // Catalogs already in the wanted state are skipped, so only real changes are
                // updated, uncached and reindexed.
                if (YesOrNo.isNo(map.getString("IndexEnable"))) {
                    continue;
                }
                map.put("IndexEnable", "N");
            } else {
                if (YesOrNo.isYes(map.getString("IndexEnable"))) {
                    continue;
                }
                map.put("IndexEnable", "Y");
            }
            catalog.setConfigProps(PropertyUtil.toString(map));
            Current.getTransaction().update(catalog);
            updates.add(catalog);
        }
        // Cache removal and reindexing happen only after the transaction commits.
        if (Current.getTransaction().commit()) {
            ContentCoreCache.removeCatalogSet(updates);
            final Mapx<String, Object> params = new Mapx<String, Object>();
            params.put("SiteID", SiteBL.getCurrentSite());
            params.put("LastModifyTime", new Date(0));
            // One thread starts the indexer for each changed catalog in turn, reusing params with
            // CatalogID replaced each time; the request reports success without waiting for it.
            final DAOSet<ZCCatalog> reindexed = updates.clone();
            new Thread() {
                @Override
                public void run() {
                    for (ZCCatalog catalog : reindexed) {
                        params.put("CatalogID", catalog.getID());
                        SingleIndexer.getInstance().start(false, true, false, params);
                    }
                }
            }.start();
            success(Lang.get("Common.SaveSuccess"));
        } else {
            fail(Lang.get("Common.SaveFailed"));
        }
    }
}
