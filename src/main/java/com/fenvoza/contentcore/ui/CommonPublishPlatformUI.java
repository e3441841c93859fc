/*
 * Request handlers that read and save publishing settings per site, per catalog and per publish
 * platform. Templates and a serialized Properties string are kept in ZCPlatformProperty rows,
 * while the "pc" platform's catalog templates and list settings are written onto the ZCCatalog row
 * itself. Each handler reads request values, loads or creates DAO rows, queues them in a
 * transaction (mode 1 for rows it creates, 2 for rows it loaded), and after a successful commit
 * pushes the changed rows into the ContentCoreCache. The apply-to-children handlers spread one
 * template value over a catalog and its descendants matched by InnerCode prefix, skipping each
 * catalog the user may not edit.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.bl.TemplateLogBL;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCPlatformProperty;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <Pre>
 * 多发布平台支持
 * 按站点、栏目、发布平台读写ZCPlatformProperty表中的模板和属性配置，
 * PC平台的栏目数据保存在ZCCatalog中。
 * 应用到子栏目时，需检查com.fenvoza.cms.Catalog.Edit.栏目ID 权限，无权限的子栏目会被跳过。
 */
@Alias("CommonPublishPlatform")
public class CommonPublishPlatformUI extends UIFacade {
    /**
     * 初始化
     */
    @Priv
    public void init() {
        // Sets SiteID to the current site, so the page has a site even when the request named
        // none.
        $S("SiteID", SiteBL.getCurrentSite());

    }

    /**
     * 加载配置项
     */
    @Priv
    public void loadPlatformConfig() {

        // A SiteID of 0 falls back to the current site, as every handler here does.
        long siteID = $L("SiteID");
        if (siteID == 0)
            siteID = SiteBL.getCurrentSite();
        // CatalogID 0 selects the site-level configuration rather than a catalog's.
        long catalogID = $L("CatalogID");

        String platformID = $V("PlatformID");
        // An empty PlatformID defaults to "pc".
        if (StringUtil.isNull(platformID)) {
            platformID = "pc";
        }

        // 获取配置项
        Mapx<String, Object> config = PublishPlatformUtil.getPlatConfigMapx(siteID, catalogID, platformID);
        // Stored values are copied into the response first, so the template-type defaults set
        // below overwrite any keys of the same name.
        if (!ObjectUtil.empty(config)) {
            Response.putAll(config);
        }

        // 设置默认值
        if (siteID != 0) {
            // Site pages default to the site index template type; a catalog request overwrites
            // this right after.
            $S("IndexTemplateType", "SiteIndex");// 站点模板类型默认是首页模板
        }
        // For a catalog, the detail and list template types come from the content type registered
        // for the catalog's content type and site.
        if (catalogID != 0) {
            ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
            IContentType ct = ContentTypeService.getContentType(catalog.getContentType(),catalog.getSiteID());
            $S("IndexTemplateType", "CatalogIndex");// 栏目首页模板
            $S("DetailTemplateType", ct.getDetailTemplateTypeID());// 内容详细模板
            $S("ListTemplateType", ct.getListTemplateTypeID());// 内容列表模板

        }

    }

    /**
     * 保存配置项
     */
    @Priv
    public void savePlatformConfig() {
        // 根据栏目和发布平台保存发布模板和属性设置
        long siteID = $L("SiteID");
        // Same fallback as in loadPlatformConfig. PlatformID is not defaulted here, so it is
        // stored exactly as sent.
        if (siteID == 0)
            siteID = SiteBL.getCurrentSite();
        long catalogID = $L("CatalogID");
        String platformID = $V("PlatformID");
        ZCPlatformProperty dao = new ZCPlatformProperty();
        Transaction trans = new Transaction();

        // Collects the key/value pairs that become the row's Properties string. The keys differ
        // between catalog-level and site-level rows.
        Mapx<String, String> map = new Mapx<String, String>();
        // This condition is true only for positive IDs. A negative CatalogID takes the site branch
        // and is reset to 0; for example, -5 saves the site keys under catalog 0.
        if (catalogID != 0 && catalogID > 0) {
            map.put("DetailNameRule", Request.getString("DetailNameRule"));// 内容详细页发布路径规则
            map.put("ListPageSize", Request.getString("ListPageSize"));// 列表每页内容数
            map.put("ListMaxPage", Request.getString("ListMaxPage"));// 列表最大页码数
            map.put("CatalogPublishPolicy", Request.getString("CatalogPublishPolicy"));
            map.put("Catalog_StartTime", Request.getString("Catalog_StartTime"));
            map.put("Catalog_Period", Request.getString("Catalog_Period"));
            map.put("Catalog_PeriodType", Request.getString("Catalog_PeriodType"));
            map.put("Catalog_PlanType", Request.getString("Catalog_PlanType"));
            map.put("Catalog_CronExpression", Request.getString("Catalog_CronExpression"));
            map.put("CatalogPublishMode", Request.getString("CatalogPublishMode"));// 存储发布模式
        } else {
            catalogID = 0;
            map.put("ImageHeight", Request.getString("ImageHeight"));// 缩略图高
            map.put("ImageWidth", Request.getString("ImageWidth"));// 缩略图宽
            map.put("Suffix", Request.getString("Suffix"));// 图片后缀
            map.put("SiteUrl", Request.getString("SiteUrl"));// 网址
            map.put("OtherImageSpecification", Request.getString("OtherImageSpecification"));
            map.put("SitePublishPolicy", Request.getString("SitePublishPolicy"));
            map.put("Site_StartTime", Request.getString("Site_StartTime"));
            map.put("Site_Period", Request.getString("Site_Period"));
            map.put("Site_PeriodType", Request.getString("Site_PeriodType"));
            map.put("Site_PlanType", Request.getString("Site_PlanType"));
            map.put("Site_CronExpression", Request.getString("Site_CronExpression"));
            map.put("SitePublishMode", Request.getString("SitePublishMode"));// 存储发布模式
        }

        // fill() loads the row that matches site, catalog and platform. When it succeeds, the
        // loaded row is queued as an update.
        dao.setSiteID(siteID);
        dao.setCatalogID(catalogID);
        dao.setPlatformID(platformID);
        if (dao.fill())
            trans.add(dao, 2);
        else {
            // The key fields are set again before the insert, so the new row carries exactly these
            // keys.
            dao.setSiteID(siteID);
            dao.setPlatformID(platformID);
            // A catalog row copies the catalog's InnerCode; if the catalog cannot be loaded, the
            // inner code is left unset. Site-level rows use catalog 0 and inner code "0".
            if (catalogID != 0) {
                dao.setCatalogID(catalogID);
                ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
                if (!ObjectUtil.empty(catalog))
                    dao.setCatalogInnerCode(catalog.getInnerCode());
            } else {
                dao.setCatalogID(0);
                dao.setCatalogInnerCode("0");
            }
            dao.setAddUser(User.getUserName());
            dao.setAddTime(new Date());
            trans.add(dao, 1);
        }
        // The DAO is already queued, and these setters change that same queued instance before
        // commit.
        String indexTemplate = Request.getString("IndexTemplate");
        String listTemplate = Request.getString("CatalogListTemplate");
        String detailTemplate = Request.getString("CatalogDetailTemplate");
        dao.setIndexTemplate(indexTemplate);
        dao.setListTemplate(listTemplate);
        dao.setDetailTemplate(detailTemplate);
        // The Properties string is rebuilt from this branch's keys only, so it replaces the stored
        // set of keys rather than merging with it.
        dao.setProperties(PropertyUtil.toString(map));

        if (trans.commit()) {
            // The cache key is siteID|platformID|catalogID with the catalog ID after any reset.
            // For example, a site-level save for site 12 on pc uses "12|pc|0".
            CacheManager.set(ContentCoreCache.class.getSimpleName(), "PlatformProperty", siteID + "|" + platformID + "|" + catalogID, dao);
            success(Lang.get("Common.SaveSuccess"));
        } else {
            fail(Lang.get("Common.SaveFailed"));
        }

    }

    /**
     * 
     * 左侧树菜单栏目应用到子栏目，动作
     */
    @Priv
    public void applyToChildren() {
        long siteID = $L("SiteID");
        if (siteID == 0)
            siteID = SiteBL.getCurrentSite();
        long catalogID = $L("CatalogID");
        String propertyID = $V("PropertyID");
        String value = $V("Value");
        String platformID=$V("PlatformID");
        // All four inputs are required; a missing catalog, property, value or platform fails
        // before any query runs.
        if (catalogID == 0 || StringUtil.isNull(propertyID) || StringUtil.isNull(value) || StringUtil.isNull(platformID)) {
            fail(Lang.get("Common.ExecuteFailed"));
            return;
        }
        ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
        if (ObjectUtil.empty(catalog)) {
            fail(Lang.get("Common.ExecuteFailed"));
            return;
        }

        Transaction trans = new Transaction();
        
        // Loads this platform's existing rows for the catalog and every descendant in one query by
        // InnerCode prefix. For example, prefix "0001" matches "0001" and "00010002".
        DAOSet<ZCPlatformProperty> savedProperties=new ZCPlatformProperty().query(new Q(" where SiteID=? and CatalogInnerCode like ? and PlatformID=?",new Object[]{siteID,catalog.getInnerCode() + "%",platformID}));
        // Rows are indexed by catalog ID as a string, so each child below is found with one lookup
        // instead of another query.
        Mapx<String,ZCPlatformProperty> propertyByCatalog=new Mapx<String,ZCPlatformProperty>();
        if(!ObjectUtil.empty(savedProperties)&&savedProperties.size()>0){
            for(ZCPlatformProperty property:savedProperties){
                propertyByCatalog.put(String.valueOf(property.getCatalogID()), property);
            }
        }
        
        // Targets the parent itself and the descendants under its InnerCode, limited to catalogs
        // with the same content type.
        DAOSet<ZCCatalog> catalogs = new ZCCatalog().query(new Q()
                .where("ContentType", catalog.getContentType()).and().likeRight("InnerCode", catalog.getInnerCode()));
        DAOSet<ZCPlatformProperty> newSet=new DAOSet<ZCPlatformProperty>();
        for (ZCCatalog child : catalogs) {
            // A child without edit permission is logged and skipped; the remaining children are
            // still updated in the same transaction.
            if (!PrivCheck.check("com.fenvoza.cms.Catalog.Edit." + child.getID())) {
                LogUtil.warn("应用到子栏目失败：无子栏目“" + child.getName() + "”的修改权限！");
                continue;
            }
            ZCPlatformProperty dao=propertyByCatalog.get(String.valueOf(child.getID()));
            // A child with no row for this platform gets a new row with its own InnerCode.
            // Otherwise its loaded row is updated.
            if(ObjectUtil.empty(dao)){
                dao=new ZCPlatformProperty();
                dao.setSiteID(siteID);
                dao.setPlatformID(platformID);
                dao.setCatalogID(child.getID());
                dao.setCatalogInnerCode(child.getInnerCode());
                dao.setAddUser(User.getUserName());
                dao.setAddTime(new Date());
                newSet.add(dao);
                trans.add(dao, 1);
            }else{
                newSet.add(dao);
                trans.add(dao, 2);
            }
            // Only "CatalogListTemplate" sets the list template; any other PropertyID writes the
            // value as the detail template.
            if("CatalogListTemplate".equals(propertyID)){
                dao.setListTemplate(value);
            }else{
                dao.setDetailTemplate(value);
            }
        }

        // The cache is refreshed only after the commit succeeds, using the same objects that were
        // written.
        if (trans.commit()) {
            success(Lang.get("Common.SaveSuccess"));
            ContentCoreCache.setPlatformProperties(newSet);
            success(Lang.get("Common.ExecuteSuccess"));
        } else {
            fail(Lang.get("Common.ExecuteFailed"));
        }
    }
    
    /**
     * 将用户的设置绑定到其他发布平台上
     * @param la
     */
    @Priv
    public void bindOtherPlatformTemplate(ListAction la) {
        // SiteID of 0 falls back to the current site; the catalog ID is read from the "ID"
        // parameter.
        long siteid=$L("SiteID")==0?SiteBL.getCurrentSite():$L("SiteID");
        long catalogid=$L("ID");
        // Without a catalog or site, nothing is bound to the list.
        if(catalogid==0||siteid==0){
            return;
        }else{
            ZCCatalog c=CatalogUtil.getDAO(catalogid);
            IContentType ct = ContentTypeService.getContentType(c.getContentType(),c.getSiteID());
            // One row per platform in use on the site. If there is none, an empty table is bound
            // so the list renders empty.
            DataTable dt= PublishPlatformService.getUsedPublishPlatformDataTable(siteid);
            if(ObjectUtil.empty(dt)||dt.getRowCount()<=0){
                la.bindData(new DataTable());
                return;
            }
            // All of the catalog's platform rows are loaded once and matched to each platform row
            // inside the loop.
            DataTable catalogProperties=new QueryBuilder("select * from ZCPlatformProperty where siteID=? and catalogID=?",new Object[]{siteid,catalogid}).executeDataTable();//栏目自身发布平台信息
            // Adds the columns the loop fills, so every platform row has the same shape even when
            // it has no stored settings.
            dt.insertColumns(new String[]{"DetailTemplateType","ListTemplateType","IndexTemplate","DetailTemplate","ListTemplate","DetailNameRule","ListPageSize","ListMaxPage","SiteID"});//添加新列
            
            for(DataRow dr:dt){
                //默认的模板类型
                dr.set("DetailTemplateType", ct.getDetailTemplateTypeID());// 内容详细模板
                // Virtual catalogs list with the VirContentList template type instead of the
                // content type's list type.
                if("Virtual".equals(c.getType())){
                    dr.set("ListTemplateType", "VirContentList");
                }else{
                    dr.set("ListTemplateType", ct.getListTemplateTypeID());// 内容列表模板
                }
                
                // 各平台的栏目属性：首页模板、列表模板、详细模板、列表页每页数据项、列表页的最大页数、内容详细页发布路径
                dr.set("SiteID", siteid);
                // The pc row takes its values straight from the catalog record and skips the
                // property rows.
                if("pc".equals(dr.get("ID"))){//如果是pc端，则直接使用栏目自身的数据
                    dr.set("IndexTemplate", c.getIndexTemplate());
                    dr.set("DetailTemplate", c.getDetailTemplate());
                    dr.set("ListTemplate", c.getListTemplate());
                    dr.set("DetailNameRule", c.getDetailNameRule());
                    dr.set("ListPageSize", c.getListPageSize());
                    dr.set("ListMaxPage", c.getListMaxPage());
                    continue;
                }
                // Platform IDs are compared case-insensitively. If several rows match, the last
                // one's values remain; if none match, the added columns stay unset.
                for(DataRow propertyRow:catalogProperties){
                    if(!propertyRow.getString("PlatformID").equalsIgnoreCase(dr.getString("ID"))){
                        continue;
                    }
                    //解析该平台的属性配置
                    Mapx<String,String> config=PropertyUtil.parse(propertyRow.getString("Properties"));
                    dr.set("IndexTemplate", propertyRow.getString("IndexTemplate"));
                    dr.set("DetailTemplate", propertyRow.getString("DetailTemplate"));
                    dr.set("ListTemplate", propertyRow.getString("ListTemplate"));
                    // List and naming settings come from the parsed Properties string, and are set
                    // only when it holds any entries.
                    if(ObjectUtil.notEmpty(config)){
                        //配置项
                        dr.set("DetailNameRule", config.getString("DetailNameRule"));// 内容详细页发布路径规则
                        dr.set("ListPageSize", config.getString("ListPageSize"));// 列表每页内容数
                        dr.set("ListMaxPage", config.getString("ListMaxPage"));// 列表最大页码数
                    }
                }
            }
            
            la.bindData(dt);
            return;
        }
    }

    /**
     * 保存栏目表相关信息
     */
    @Priv("com.fenvoza.cms.Catalog.Edit.${CatalogID}")
    public void saveCatalogProperties() {
        // CatalogID also fills the edit permission name checked by the annotation, so 0 or an
        // unknown catalog fails here without saving.
        long catalogID = $L("CatalogID");

        if (catalogID == 0) {
            fail(Lang.get("Common.ExecuteFailed"));
            return;
        }
        ZCCatalog c = CatalogUtil.getDAO(catalogID);

        if (ObjectUtil.empty(c)) {
            fail(Lang.get("Common.ExecuteFailed"));
            return;
        }
        // Request keys carry a platform suffix, for example "ListTemplate_pc" or
        // "ListPageSize_wap". One request holds the fields for every platform.
        Mapx<String, Object> map = Request.clone();// 包含了所有发布平台的数据
        // Existing rows for this catalog are loaded once and matched per platform in the loop.
        DAOSet<ZCPlatformProperty> savedProperties = new ZCPlatformProperty().query(new Q("where siteID=? and catalogID=?", new Object[]{c.getSiteID(),catalogID}));
        Mapx<String, Object> values = null;
        Set<ZCPlatformProperty> set=new HashSet<ZCPlatformProperty>();
        // Only platforms in use on the catalog's site are saved; fields for other platforms in the
        // request are ignored.
        List<IPublishPlatform> list = PublishPlatformService.getUsedPublishPlatform(c.getSiteID());
        for (IPublishPlatform pt : list) {
            ZCPlatformProperty p = null;
            String platformID = pt.getExtendItemID();
            if ("pc".equalsIgnoreCase(platformID)) {
                values = new Mapx<String, Object>();
                Iterator<String> iterator = map.keySet().iterator();
                while(iterator.hasNext()){
                    String key=iterator.next();
                    // A key qualifies when removing "_pc" leaves one of the six catalog field
                    // names; for example, "ListMaxPage_pc" sets ListMaxPage on the catalog.
                    if (key.contains("_pc") && ObjectUtil.in(StringUtil.replaceEx(key, "_pc", ""), "IndexTemplate", "ListTemplate", "DetailTemplate", "DetailNameRule", "ListPageSize", "ListMaxPage")) {
                        values.put(StringUtil.replaceEx(key, "_pc", ""), map.getString(key));
                    }
                }
                c.setValue(values);
                c.setModifyTime(new Date());
                c.setModifyUser(StringUtil.isEmpty(User.getUserName()) ? "System" : User.getUserName());
                // The catalog update and all platform rows share the current request transaction,
                // so they are committed together at the end.
                Current.getTransaction().add(c, 2);
                continue;
            }
            // Finds this platform's existing row by a case-insensitive ID match. When none is
            // found, a new row is built below.
            for (ZCPlatformProperty saved : savedProperties) {
                if (platformID.equalsIgnoreCase(saved.getPlatformID())) {
                    p = saved;
                    break;
                }
            }
            boolean isAdd = false;
            if (ObjectUtil.empty(p)) {
                p = new ZCPlatformProperty();
                p.setSiteID(c.getSiteID());
                p.setPlatformID(platformID);
                p.setCatalogID(catalogID);
                p.setCatalogInnerCode(c.getInnerCode());
                p.setAddTime(new Date());
                p.setAddUser(StringUtil.isEmpty(User.getUserName()) ? "System" : User.getUserName());
                isAdd = true;
            } else {
                p.setModifyTime(new Date());
                p.setModifyUser(StringUtil.isEmpty(User.getUserName()) ? "System" : User.getUserName());
            }
            
            values = new Mapx<String, Object>();
            Mapx<String, String> config = new Mapx<String, String>();//存储配置项
            Iterator<String> iterator = map.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                // These three settings are matched case-insensitively and go into the Properties
                // string instead of row columns. For example, "ListPageSize_wap" is stored under
                // "ListPageSize".
                if(key.equalsIgnoreCase("DetailNameRule_" + platformID) || key.equalsIgnoreCase("ListPageSize_" + platformID) || key.equalsIgnoreCase("ListMaxPage_" + platformID)){//配置项使用Properties获取
                    config.put(StringUtil.replaceEx(key, "_" + platformID, ""), map.getString(key));
                    continue;
                }
                // Only the three template keys are copied to columns. Any other suffixed key is
                // ignored.
                if (key.contains("_" + platformID) && ObjectUtil.in(StringUtil.replaceEx(key, "_" + platformID, ""), "IndexTemplate", "ListTemplate", "DetailTemplate")) {
                    values.put(StringUtil.replaceEx(key, "_" + platformID, ""), map.getString(key));
                }
            }
            // Properties is rebuilt from the keys this request sent and replaces the stored
            // string.
            values.put("Properties", PropertyUtil.toString(config));
            p.setValue(values);
            if(isAdd){
                Current.getTransaction().add(p, 1);
            }else{
                Current.getTransaction().add(p, 2);
            }
            set.add(p);
        }

        if (Current.getTransaction().commit()) {
            // 刷新栏目缓存
            CacheManager.remove(ContentCoreCache.class.getSimpleName(), "Catalog", c.getID());

            // After the commit, the cached catalog is replaced with the saved object and the
            // platform rows are pushed into the cache.
            CacheManager.set(ContentCoreCache.class.getSimpleName(), "Catalog", c.getID(), c);
            ContentCoreCache.setPlatformProperties(set);
            success(Lang.get("Common.ExecuteSuccess"));
        } else {
            fail(Lang.get("Common.ExecuteFailed"));
        }

    }
    
    
    /**
     * 应用到所有子栏目，根据用户的操作，更改子栏目的数据
     */
    @Priv
    public void applyToChildrenProperties() {
        long siteID = $L("SiteID");
        if (siteID == 0)
            siteID = SiteBL.getCurrentSite();
        long catalogID = $L("CatalogID");
        // Value is not required, so an empty value is applied to the children as is.
        String value = $V("Value");
        String platformID=$V("PlatformID");
        if (catalogID == 0 || StringUtil.isNull(platformID)) {
            fail(Lang.get("Common.ExecuteFailed"));
            return;
        }

        ZCCatalog c = CatalogUtil.getDAO(catalogID);
        if (ObjectUtil.empty(c)) {
            fail(Lang.get("Common.ExecuteFailed"));
            return;
        }

        // Targets the catalog and its descendants by InnerCode prefix that share both its content
        // type and its catalog Type.
        DAOSet<ZCCatalog> catalogs = new ZCCatalog().query(new Q("where ContentType=? and InnerCode like ? and Type = ?", new Object[]{c.getContentType(),
                c.getInnerCode() + "%",c.getType()}));
        DAOSet<ZCCatalog> updatedCatalogs = new DAOSet<ZCCatalog>();

        // Field must name one of the three template columns; otherwise the request fails before
        // anything is changed.
        String templateType = $V("Field");// 应用到子栏目的配置属性的名称
        if (!ObjectUtil.in(templateType, "IndexTemplate", "ListTemplate", "DetailTemplate")) {
            fail(Lang.get("Common.ExecuteFailed"));
            return;
        }
        Transaction trans = new Transaction();
        
        // For pc, the field is also written onto each permitted ZCCatalog row, and all of those
        // rows are queued as one set of updates.
        if("pc".equalsIgnoreCase(platformID)){// PC平台数据由ZCCatalog处理
            for (ZCCatalog catalog : catalogs) {
                if (!PrivCheck.check("com.fenvoza.cms.Catalog.Edit." + catalog.getID())) {
                    LogUtil.warn("应用到子栏目失败：无子栏目“" + catalog.getName() + "”的修改权限！");
                    continue;
                }
                Mapx<String, Object> map = new Mapx<String, Object>();
                map.put(templateType, value);
                catalog.setValue(map);
                updatedCatalogs.add(catalog);
            }
            trans.add(updatedCatalogs, 2);
        }
        
        // Platform property rows are updated for every platform, pc included, so a pc request
        // writes both tables.
        DAOSet<ZCPlatformProperty> savedProperties=new ZCPlatformProperty().query(new Q(" where SiteID=? and CatalogInnerCode like ? and PlatformID=?",new Object[]{siteID,c.getInnerCode() + "%",platformID}));
        Mapx<String,ZCPlatformProperty> propertyByCatalog=new Mapx<String,ZCPlatformProperty>();
        if(!ObjectUtil.empty(savedProperties)&&savedProperties.size()>0){
            for(ZCPlatformProperty property:savedProperties){
                propertyByCatalog.put(String.valueOf(property.getCatalogID()), property);
            }
        }
        
        DAOSet<ZCPlatformProperty> newSet=new DAOSet<ZCPlatformProperty>();
        for (ZCCatalog child : catalogs) {
            // Permission is checked again here, so the same children skipped above are skipped for
            // the property rows.
            if (!PrivCheck.check("com.fenvoza.cms.Catalog.Edit." + child.getID())) {
                LogUtil.warn("应用到子栏目失败：无子栏目“" + child.getName() + "”的修改权限！");
                continue;
            }
            ZCPlatformProperty p=propertyByCatalog.get(String.valueOf(child.getID()));
            
            Mapx<String, Object> map = new Mapx<String, Object>();
            map.put(templateType, value);
            // A child with no row gets a new one carrying only this template field. An existing
            // row has just that field overwritten.
            if(ObjectUtil.empty(p)){
                p=new ZCPlatformProperty();
                p.setSiteID(siteID);
                p.setPlatformID(platformID);
                p.setCatalogID(child.getID());
                p.setCatalogInnerCode(child.getInnerCode());
                p.setAddUser(User.getUserName());
                p.setAddTime(new Date());
                p.setValue(map);
                newSet.add(p);
                trans.add(p, 1);
            }else{
                p.setValue(map);
                newSet.add(p);
                trans.add(p, 2);
            }
        }

        // The outcome is logged with the catalog, field and value either way. Only catalogs
        // changed in the pc branch are re-cached.
        if (trans.commit()) {
            
            TemplateLogBL.success(catalogID,$V("Field"),value, "applytochidren",null);
            for (ZCCatalog child : updatedCatalogs) {
                CacheManager.set(ContentCoreCache.class.getSimpleName(), "Catalog", child.getID(), child);
            }
            ContentCoreCache.setPlatformProperties(newSet);
            success(Lang.get("Common.ExecuteSuccess"));
        } else {
            
            TemplateLogBL.fail(catalogID, $V("Field"),value, "applytochidren",null);
            fail(Lang.get("Common.ExecuteFailed"));
        }

    }
    
    /**
     * <pre>
     * 初始化栏目类型
     * V虚拟栏目
     * L外部链接
     * N其他栏目
     * </pre>
     */
    @Priv
    public void initCatalogType() {
        // A request without an ID is treated as an ordinary catalog, "N".
        long catalogID = $L("ID");
        if (catalogID == 0) {
            $S("Type", "N");
            return;
        }

        ZCCatalog c = CatalogUtil.getDAO(catalogID);

        // Maps the catalog Type: "Virtual" becomes V, "Link" becomes L, and any other value
        // becomes N.
        if ("Virtual".equals(c.getType())) {
            $S("Type", "V");
        } else if ("Link".equals(c.getType())) {
            $S("Type", "L");
        } else {
            $S("Type", "N");
        }
    }


}
