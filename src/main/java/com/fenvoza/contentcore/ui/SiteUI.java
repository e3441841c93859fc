/*
 * Handles site administration requests: the site tree, switching the current site, the site forms,
 * add, edit, delete, site properties, publishing, import, export, default templates, applying
 * templates to catalogs, sibling ordering and copying from an existing site. Delete, publish,
 * import, export and copy run as LongTimeTask instances, and the request only gets back the task
 * ID. Delete, publish and copy each refuse to start while a task of their type is alive. After a
 * successful commit, the changed sites are written to the ContentCoreCache Site entries, and
 * catalogs to its Catalog entries. The current site is shared state, kept both as a user value and
 * as a cookie.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.ICoreDataUser;
import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.bl.PublishPlatformBL;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.bl.SiteExportLongTimeTask;
import com.fenvoza.contentcore.bl.SiteImportLongTimeTask;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.config.CMSContextURL;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.property.PropertyInvalidException;
import com.fenvoza.contentcore.property.PropertyService;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.property.impl.FrontAppContextAddr;
import com.fenvoza.contentcore.property.impl.PublishPlatform;
import com.fenvoza.contentcore.resource.ResourceRelaBL;
import com.fenvoza.contentcore.resource.ResourceUtil;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.CoreDataUserService;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.LicenseInfo;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.ui.control.UploadAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.config.AppDataPath;
import com.fenvoza.platform.service.EventTypeService;
import com.fenvoza.platform.util.MessageCache;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.platform.util.OrderUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZDUser;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers the site operations under the alias Site. Every public method carries a Priv
 * annotation, and some privilege codes contain an ${ID} or ${SiteID} placeholder.
 */
@Alias("Site")
public class SiteUI extends UIFacade {
  @Priv
  public void initApplication() {
    // Zero means the user has no current site, so SiteName is set only for a nonzero ID.
    long siteID = SiteBL.getCurrentSite();
    $S("SiteID", siteID);
    if (siteID != 0) {
      $S("SiteName", SiteUtil.getName(siteID));
    }
  }

  @Priv
  public void bindTree(TreeAction ta) {
    // Builds the site tree. An optional Name filter is a substring match and an optional Path
    // filter is an exact match. Rows are ordered by orderflag, and the privilege filter then
    // removes sites the user may not see.
    String name = $V("Name");
    String path = $V("Path");
    // 只取树结构所需的字段
    Q qb = new Q("select ID,ParentID,Name from zcsite where 1=1");

    // The count is taken before any filter is appended, so it covers every site row. When the
    // licensed limit is positive and the count is above it, the process exits instead of building
    // the tree.
    int total = DBUtil.getCount(qb);
    if (LicenseInfo.getOtherLimit() > 0 && total > LicenseInfo.getOtherLimit()) {
      LogUtil.info("超出了授权的站点数!");
      System.exit(0);// 非法操作，强制结束程序
    }
    if (StringUtil.isNotEmpty(name)) {
      // The name is wrapped in % wildcards and bound as a parameter, so Name=news matches any site
      // name containing news.
      qb.append(" and name like ?", "%" + name + "%");
    }
    if (StringUtil.isNotEmpty(path)) {
      qb.append(" and Path= ?", path);
    }

    qb.append(" order by orderflag");
    ta.setRootText(Lang.get("Contentcore.AllSite"));
    DataTable dt = qb.fetch();
    // Filtering happens in memory after the fetch, so the query still reads every matching row.
    // Each row's id is checked against the com.fenvoza.cms.Site. privilege prefix.
    dt = dt.filter(new Filter<DataRow>() {
        @Override
        public boolean filter(DataRow dr) {
          return SitePrivService.hasPriv(dr.getLong("id"), "com.fenvoza.cms.Site.");
        }
      });
    // Every row gets the same icon value.
    dt.insertColumn("Icon", "icons/icon040a1.png");
    ta.bindData(dt);
  }

  /**
   * 切换站点
   */
  @Priv
  public void changeSite() {
    long id = $L("SiteID");
    // A zero SiteID skips the switch but still fires AfterChangeSite. A nonzero ID without site
    // privilege returns at once and does not fire the extension.
    if (id != 0) {
      if (!SitePrivService.hasPriv(id, "com.fenvoza.cms.Site.")) {
        return;
      }
      // The choice is stored on the user and also in a cookie named CurrentSite.
      User.setValue("CurrentSite", id);
      Cookies.setCookie("CurrentSite", Long.toString(id));
    }
    ExtendManager.invoke("com.fenvoza.contentcore.AfterChangeSite", this);
  }

  @Priv("ContentCore.SiteMenu")
  public void init() {
    long siteID = $L("ID");
    // When ParentID is given, the parent's name and ID are echoed for the form, whether or not a
    // site ID is present.
    String parentID = $V("ParentID");

    if (StringUtil.isNotNull(parentID)) {
      ZCSite site = SiteUtil.getDAO(parentID);
      if (site != null) {
        $S("ParentName", site.getName());
        $S("ParentID", site.getID());

      }
    }
    // A nonzero ID loads the stored row and puts all of its columns into the response.
    if (siteID != 0) {
      ZCSite dao = new ZCSite();
      dao.setID(siteID);
      dao.fill();
      Response.putAll(dao.toMapx());

      // The stored ParentID is looked up separately from any request ParentID. A missing parent
      // leaves ParentName unset.
      if (dao.getParentID() != 0) {

        if (SiteUtil.getDAO(dao.getParentID()) != null) {
          $S("ParentName", SiteUtil.getDAO(dao.getParentID()).getName());
        }
      }

      // Logo source rules: an empty logo shows a placeholder image. A value starting with http, in
      // any case, is used as is. Anything else is served under ../preview/<site path>/, so path
      // news with logo upload/a.png gives ../preview/news/upload/a.png.
      if (ObjectUtil.empty(dao.getLogoFile())) {
        $S("LogoSrc", "../platform/images/addpicture.png");
      } else {
        String logoPath = dao.getLogoFile();
        if (logoPath.toLowerCase().startsWith("http")) {
          $S("LogoSrc", logoPath);
        } else {
          $S("LogoSrc", "../preview/" + dao.getPath() + "/" + logoPath);
          // Only relative logos are looked up as resources, so ResourceID is absent for empty or
          // external logos.
          ZCResources resource = ResourceUtil.getDAOByPath(dao.getLogoFile());
          if (ObjectUtil.notEmpty(resource)) {
            $S("ResourceID", resource.getID());
          }
        }

      }

      // The edit privilege is checked per site by appending the site ID to the privilege code, for
      // example com.fenvoza.cms.Site.Edit.12.
      boolean hasSiteEditPriv = PrivCheck.check("com.fenvoza.cms.Site.Edit." + siteID);

      $S("HasSiteEditPriv", hasSiteEditPriv);

      String branchName = new Q("select name from zdbranch where branchInnercode=?", dao.getBranchInnerCode())
          .executeString();
      // The branch name goes through LangUtil.decode here and in similarNewInit, but not in the
      // new-site branch below.
      branchName = LangUtil.decode(branchName);
      $S("BranchName", branchName);
    } else {
      // A new site defaults to the user's own branch code and name.
      $S("BranchInnerCode", User.getBranchInnerCode());
      String branchName = new Q("select name from zdbranch where branchInnercode=?", User.getBranchInnerCode())
          .executeString();
      $S("BranchName", branchName);
    }

  }

  @Priv
  public void initDefault() {
    // Loads landing-page data for the current site. With no current site the request fails and
    // nothing else is set.
    long id = SiteBL.getCurrentSite();
    if (id == 0) {
      fail("无任何站点权限");
      return;
    }
    $S("ID", id);
    $S("SiteURL", SiteUtil.getDAO(id).getURL());
    // The user row is looked up by user name. A missing last login time becomes the localized
    // unknown text, and a missing IP becomes an empty string.
    ZDUser user = new ZDUser();
    user.setUserName(User.getUserName());
    user.fill();
    if (ObjectUtil.notEmpty(user.getLastLoginTime())) {
      $S("LastLoginTime", user.getLastLoginTime());
    } else {
      $S("LastLoginTime", Lang.get("Contentcore.UnKnow"));
    }
    if (ObjectUtil.notEmpty(user.getLastLoginIP())) {
      $S("LastLoginIP", user.getLastLoginIP());
    } else {
      $S("LastLoginIP", "");
    }

    // CatalogName is set only when a nonzero CatalogID names an existing catalog.
    long catalogID = $L("CatalogID");
    if (catalogID != 0) {
      ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
      if (catalog != null)
        $S("CatalogName", catalog.getName());
    }

    $S("MessageCount", MessageCache.getNoReadCount());
    $S("CMSContextURL", CMSContextURL.getValue());
    $S("FrontAppContextAddr", FrontAppContextAddr.getValue(id, false));
    $S("ProductName", Config.getAppName());
    // The real name is preferred, and an empty real name falls back to the login name.
    $S("CurrentUser", StringUtil.isEmpty(User.getRealName()) ? User.getUserName() : User.getRealName());

  }

  /**
   * 添加站点
   */
  @Priv("ContentCore.SiteMenu.Add")
  public void add() {
    // Checks run in this order: insert allowance, licensed site count, path uniqueness in the
    // table and on disk, then name uniqueness. The first failure ends the request.
    if (!SiteUtil.canInsertSite()) {
      fail(Lang.get("Contentcore.Site.SiteMaxNum"));
      return;
    }
    int total = new Q("select count(*) from zcsite").executeInt();
    // A count equal to the limit already fails, so with a limit of 5 and five sites present, the
    // sixth is refused.
    if (total >= LicenseInfo.OtherLimit) {
      fail(Lang.get("Contentcore.SiteLicenseWarning"));
      return;
    }
    // The raw Path value is passed to FileUtil.exists without the ResourceRoot prefix that edit
    // adds.
    if (new Q("select count(*) from zcsite where Path = ?", $V("Path")).executeInt() > 0
        || FileUtil.exists($V("Path"))) {
      fail(Lang.get("Contentcore.DirectoryNameExists"));
      return;
    }

    if (SiteBL.isNameExists(Request.getString("Name"), 0)) {
      fail(Lang.get("Contentcore.SiteNameExists"));
      return;
    }

    ZCSite site = new ZCSite();
    site.setValue(Request);
    String parentID = $V("ParentID");
    // Only a ParentID of exactly "0" triggers this lookup. If no site has that ID, ParentID is set
    // to 0.
    if ("0".equalsIgnoreCase(parentID)) {
      ZCSite parentSite = SiteUtil.getDAO(parentID);
      if (parentSite == null) {
        site.setParentID(0);
      }
    }

    // The ID comes from the SiteID sequence and replaces any ID copied from the request.
    long siteID = NoUtil.getMaxID("SiteID");
    site.setID(siteID);

    // An empty ParentID defaults to 0, which makes the site a top-level node.
    if (ObjectUtil.empty(site.getParentID())) {
      site.setParentID(0);
    }

    if (!site.getURL().endsWith("/")) {
      site.setURL(site.getURL() + "/");
    }

    site.setOrderFlag(OrderUtil.getDefaultOrder());
    site.setBranchInnerCode(Request.getString("BranchInnerCode"));
    site.setAddTime(new Date());
    site.setAddUser(User.getUserName());
    site.setIndexTemplate("template/index.template.html");
    // The site insert and each core data user's onSiteCreate work share one transaction, so they
    // commit or fail together.
    Transaction trans = new Transaction();
    trans.add(site, 1);

    List<ICoreDataUser> dataUsers = CoreDataUserService.getInstance().getAll();
    for (ICoreDataUser user : dataUsers) {
      user.onSiteCreate(site, trans);
    }

    if (trans.commit()) {
      // The cache, the site directories and the privileges are touched only after a successful
      // commit.
      CacheManager.set("ContentCoreCache", "Site", site.getID(), site);
      SiteBL.initDirectory(site);
      // A creator other than the admin is granted privilege on the new site. The branch privilege
      // cache is then dropped, the session privileges are reloaded, and the new privilege string
      // is returned as Privs.
      if (!AdminUserName.getValue().equals(User.getUserName())) {
        SiteBL.addUserSitePriv(User.getUserName(), site.getID());
        CacheManager.removeType("Platform", "BranchPriv");
        User.setPrivilege(PrivBL.getUserPriv(User.getUserName()));
        $S("Privs", User.getPrivilege().toString());
      }
      $S("ID", site.getID());
      EventTypeService.put("com.fenvoza.cms.site.Add", site);
      success(Lang.get("Common.AddSuccess"));
    } else {
      fail(Lang.get("Common.AddFailed"));
    }
  }

  @Priv("com.fenvoza.cms.Site.Edit.${ID}")
  public void edit() {
    // fill loads the stored row over the request values, so getPath below still holds the stored
    // path when it is compared with the requested Path.
    ZCSite site = new ZCSite();
    site.setValue(Request);
    site.fill();
    String oldPath = "";
    String newPath = "";
    if (SiteBL.isNameExists(Request.getString("Name"), site.getID())) {
      fail(Lang.get("Contentcore.SiteNameExists"));
      return;
    }
    // On a path change, the old root comes from SiteUtil and the new root is ResourceRoot plus the
    // new path. An existing target directory, or another site using the same path, fails the edit.
    if (!site.getPath().equals($V("Path"))) {
      oldPath = SiteUtil.getSiteRoot(site.getID());
      newPath = ResourceRoot.getValue() + $V("Path");
      if (FileUtil.exists(newPath)) {
        fail(Lang.get("Contentcore.DuplicationDirName"));
        return;
      }
      // The trailing slash is added after the exists check, so that check sees the path without
      // it.
      if (!newPath.endsWith("/"))
        newPath = newPath + "/";
      if (new Q("select count(*) from zcsite where ID<>? and Path = ?", site.getID(), $V("Path")).executeInt() > 0) {
        fail(Lang.get("Contentcore.DuplicationDirName"));
        return;
      }
    }
    // Request values are applied again only after the path checks, replacing the stored values
    // loaded by fill.
    site.setValue(Request);
    site.setModifyUser(User.getUserName());
    site.setModifyTime(new Date());
    if (!site.getURL().endsWith("/")) {
      site.setURL(site.getURL() + "/");
    }
    Set<ZCPlatformProperty> platformProperties = new HashSet<ZCPlatformProperty>();
    Transaction trans = new Transaction();
    // Index template handling may add platform properties and changes to the shared transaction
    // before the site update joins it. The collected properties are cached only after commit.
    PublishPlatformBL.dealIndexTemplate(Request, platformProperties, site, trans);
    trans.add(site, 2);
    // Logo usage records are updated in the same transaction as the site.
    ResourceRelaBL.dealLogoFileUsageLog("Site", site.getID(), site.getLogoFile(), trans);

    if (trans.commit()) {
      if (!site.getPath().equals($V("Path")) && !FileUtil.exists(oldPath)) {
        SiteBL.initDirectory(site);
      }
      CacheManager.set("ContentCoreCache", "Site", site.getID(), site);
      ContentCoreCache.setPlatformProperties(platformProperties);
      // The directory is moved only when both paths were set, which happens only on a path change,
      // and they differ.
      if (StringUtil.isNotNull(newPath) && StringUtil.isNotNull(oldPath) && !newPath.equals(oldPath)) {
        FileUtil.move(oldPath, newPath);
      }
      success(Lang.get("Common.ModifySuccess"));
    } else {
      fail(Lang.get("Common.ModifyFailed"));
    }
  }

  @Priv("com.fenvoza.cms.Site.Delete.${SiteID}")
  public void delete() {
    final long siteID = $L("SiteID");
    // Deletion runs in a background task of type DeleteSite. Only one may be alive, and a running
    // one makes this request fail.
    if (siteID == 0) {
      fail(Lang.get("Contentcore.SiteIDWrong"));
      return;
    }

    LongTimeTask ltt = LongTimeTask.getInstanceByType("DeleteSite");
    if (ltt != null && ltt.isAlive()) {
      fail(Lang.get("Contentcore.SitePublisTaskIsRunning"));
      return;
    }
    ltt = new LongTimeTask() {
        public void execute() {
          long start = System.currentTimeMillis();
          // The task passes itself to SiteBL.delete and logs the elapsed time in whole seconds, so
          // 2500 ms is logged as 2.
          SiteBL.delete(siteID, this);
          LogUtil.info("删除站点完成，耗时(s)：" + (System.currentTimeMillis() - start) / 1000);
        }
      };
    ltt.setType("DeleteSite");
    ltt.setUser(User.getCurrent());
    ltt.start();
    $S("TaskID", ltt.getTaskID());
    // CurrentSite is read right after the task starts, next to the returned task ID.
    $S("CurrentSite", SiteBL.getCurrentSite());
  }

  @Priv
  public void initProperties() {
    // Parses the site's stored config string, adds site default values, and returns them with the
    // preview prefix. A zero ID or unknown site returns with nothing set.
    long id = $L("ID");
    if (id == 0) {
      return;
    }
    ZCSite site = SiteUtil.getDAO(id);
    if (site == null)
      return;

    Mapx<String, String> map = PropertyUtil.parse(site.getConfigProps());
    PropertyService.getInstance().addSiteDefaultValues(map);
    Response.putAll(map);
    $S("Prefix", SiteUtil.getPreviewPrefix(site.getID()));
  }

  @Priv("com.fenvoza.cms.Site.ExtendAdmin.${ID}")
  public void saveProperties() {
    try {
      // Validation runs before the ID is read, and an invalid property fails with the exception
      // message.
      PropertyService.getInstance().validateSite(Request);
    } catch (PropertyInvalidException e) {
      fail(e.getMessage());
      return;
    }
    long id = $L("ID");
    // A zero ID or a missing site returns without calling success or fail.
    if (id == 0)
      return;
    ZCSite site = SiteUtil.getDAO(id);
    if (site == null)
      return;

    // Request values are merged with the stored config string, and the result is written back as a
    // single string.
    Mapx<String, String> map = PropertyService.getInstance().processSite(site.getConfigProps(),
        Request);
    site.setConfigProps(PropertyUtil.toString(map));
    site.update();
    CacheManager.set("ContentCoreCache", "Site", site.getID(), site);

    // Publish platform IDs are comma separated. getPublishPlatformRoot is called for each one
    // except pc (compared case-insensitively), so pc,wap calls it only for wap.
    String platformStr = map.getString(PublishPlatform.ID);
    if (ObjectUtil.notEmpty(platformStr)) {
      String[] platformArr = platformStr.split(",");
      for (String platformID : platformArr) {
        if (!"pc".equalsIgnoreCase(platformID)) {
          PublishPlatformUtil.getPublishPlatformRoot(site.getID(), platformID);
        }
      }
    }
    EventTypeService.put("com.fenvoza.cms.site.Update", site);
    success(Lang.get("Common.SaveSuccess"));
  }

  @Priv("com.fenvoza.cms.Site.Publish.${SiteID}")
  public void publishIndex() {
    // Publishes only the site index. Errors are read from Errorx after the call, not from a return
    // value.
    PublishBL.publishSiteIndex(SiteUtil.getDAO($V("SiteID")));
    if (Errorx.hasError()) {
      fail(Lang.get("Contentcore.PublishFailureMessage1") + ":" + Errorx.getAllMessage());
    } else {
      success(Lang.get("Contentcore.Catalog.PublishSuccess"));
    }
  }

  @Priv("com.fenvoza.cms.Site.Publish.${SiteID}")
  public void publish() {
    // A PublishStatus that is not an integer becomes -1. For example, an empty value or abc gives
    // -1, while 30 gives 30.
    String status = $V("PublishStatus");
    final long siteID = $L("SiteID");
    final String increment = $V("Increment");
    if (siteID == 0) {
      fail(Lang.get("Contentcore.SiteIDWrong"));
      return;
    }
    final ZCSite site = SiteUtil.getDAO(siteID);
    final int publishStatus;
    if (StringUtil.isNotEmpty(status) && NumberUtil.isInt(status)) {
      publishStatus = Integer.valueOf(status);
    } else {
      publishStatus = -1;
    }

    // Only one PublishSite task may be alive at a time.
    LongTimeTask ltt = LongTimeTask.getInstanceByType("PublishSite");
    if (ltt != null && ltt.isAlive()) {
      fail(Lang.get("Contentcore.SitePublisTaskIsRunning"));
      return;
    }
    ltt = new LongTimeTask() {
        public void execute() {
          long start = System.currentTimeMillis();
          int contentCount = 0;
          // Every catalog of the site is published in query order. Incremental mode publishes only
          // TOPUBLISH contents; otherwise publishStatus is passed on.
          DAOSet<ZCCatalog> catalogs = new ZCCatalog()
              .query(new Q("where SiteID=?", siteID));
          for (int k = 0; k < catalogs.size(); k++) {
            setCurrentInfo(Lang.get("Contentcore.PublishingCatalog") + "：" + catalogs.get(k).getName());
            int total = 0;
            if (YesOrNo.isYes(increment)) {
              total = PublishBL.publishCatalogContents(catalogs.get(k), ContentStatus.TOPUBLISH, this);
            } else {
              total = PublishBL.publishCatalogContents(catalogs.get(k), publishStatus, this);
            }
            // The content counts of all catalogs are summed for the final log line.
            contentCount += total;
            // Each catalog's type then publishes the catalog itself and is told whether the run is
            // incremental.
            ICatalogType ct = CatalogUtil.getCatalogType(catalogs.get(k).getID());
            ct.publish(catalogs.get(k), YesOrNo.isYes(increment));
          }
          // Collected errors are copied onto the task, but the index is still published.
          if (Errorx.hasError()) {
            addError(Errorx.getAllMessage());
          }
          setCurrentInfo(Lang.get("Contentcore.IndexIsPublishing"));
          PublishBL.publishSiteIndex(SiteUtil.getDAO(siteID));
          // The percent is set to 99 after the index is published and is not raised to 100 here.
          setPercent(99);
          LogUtil.info("全站发布完成，耗时(s)：" + (System.currentTimeMillis() - start) / 1000 + " 。 发布内容总计：" + contentCount);
          // The extension receives the site object loaded before the task started.
          ExtendManager.invoke("com.fenvoza.contentcore.extend.AfterSitePublished", site);
        }
      };
    ltt.setType("PublishSite");
    ltt.setUser(User.getCurrent());
    ltt.start();
    $S("TaskID", ltt.getTaskID());
  }

  @Priv("ContentCore.SiteMenu.Add")
  public void importSite(UploadAction ua) {
    // Checks run in this order: licensed count, insert allowance, name uniqueness, then path
    // uniqueness. The parent site comes from SiteID.
    int total = new Q("select count(*) from zcsite").executeInt();
    if (total >= LicenseInfo.OtherLimit) {
      fail(Lang.get("Contentcore.SiteLicenseWarning"));
      return;
    }

    long parentSiteID = $L("SiteID");

    if (!SiteUtil.canInsertSite()) {
      fail(Lang.get("Contentcore.Site.SiteMaxNum"));
      return;
    }
    String siteName = $V("SiteName");
    String sitePath = $V("SitePath");

    if (SiteBL.isNameExists(siteName, 0)) {
      fail(Lang.get("Contentcore.SiteNameExists"));
      return;
    }

    if (new Q("select count(*) from zcsite where Path = ?", sitePath).executeInt() > 0
        || FileUtil.exists(sitePath)) {
      fail(Lang.get("Contentcore.DirectoryNameExists"));
      return;
    }

    // The upload is written into the siteimport folder under the app data path, which is created
    // when needed.
    FileUtil.mkdir(AppDataPath.getValue() + "siteimport/");
    String uploadName = ua.getFirstFile().getName();
    // Only the text after the last slash or backslash is kept, so a/b/site.zip and C:\x\site.zip
    // both become site.zip. A name without separators is kept whole, since -1 plus one is 0.
    uploadName = uploadName.substring(Math.max(uploadName.lastIndexOf('/'), uploadName.lastIndexOf('\\')) + 1);
    final String file = AppDataPath.getValue() + "siteimport/" + uploadName;
    try {
      // A write failure prints the stack trace and fails with its message before any task is
      // created.
      ua.getFirstFile().write(new File(file));
    } catch (Exception e1) {
      e1.printStackTrace();
      fail(e1.getMessage());
      return;
    }

    try {
      // The import is done by a task of type ImportSite, which receives the parent ID, the name,
      // the path and the saved file path.
      LongTimeTask ltt = new SiteImportLongTimeTask(parentSiteID, siteName, sitePath, file);
      ltt.setType("ImportSite");
      ltt.setUser(User.getCurrent());
      ltt.start();
      $S("TaskID", ltt.getTaskID());
    } catch (Exception e) {
      fail(e.getMessage());
    }
  }

  @Priv("com.fenvoza.cms.Site.Export.${SiteID}")
  public void exportSite() {
    long siteID = $L("SiteID");
    String exportType = $V("ExportSiteType");
    if (siteID == 0) {
      fail(Lang.get("Contentcore.SiteIDWrong"));
      return;
    }
    // The archive name is built from the site path and a yyyyMMddHHmmss timestamp, for example
    // site_news_<timestamp>.zip.
    String fileName = "site_" + SiteUtil.getPath(siteID) + "_" + DateUtil.getCurrentDate("yyyyMMddHHmmss") + ".zip";

    try {
      // Export runs in a background task, and both its task ID and the file name are returned. No
      // type or user is set on this task.
      LongTimeTask ltt = new SiteExportLongTimeTask(siteID, exportType, fileName);
      ltt.start();
      $S("TaskID", ltt.getTaskID());
      $S("Path", fileName);
    } catch (Exception e) {
      fail(e.getMessage());
    }
  }

  @Priv
  public void bindDefaultTemplateList(ListAction la) {
    // A zero ID falls back to the current site, and an empty PlatformID falls back to pc.
    long siteID = $L("ID");
    if (siteID == 0) {
      siteID = SiteBL.getCurrentSite();
    }
    String platformID = $V("PlatformID");
    if (StringUtil.isNull(platformID))
      platformID = "pc";
    DAOSet<ZCDefaultTemplate> set = new ZCDefaultTemplate()
        .query(new Q("where SiteID=? and PlatformID=?", siteID, platformID));
    DataTable dt = new DataTable();
    dt.insertColumn("Name");
    dt.insertColumn("ID");
    dt.insertColumn("ListTemplateType");
    dt.insertColumn("DetailTemplateType");
    dt.insertColumn("ListTemplate");
    dt.insertColumn("DetailTemplate");
    // Produces one row per registered content type, even one with no stored template. The first
    // stored row with a matching content type fills the template columns; otherwise they stay
    // empty.
    for (IContentType ct : ContentTypeService.getAllContentType()) {
      String listTemplate = "";
      String detailTemplate = "";
      for (ZCDefaultTemplate t : set) {
        if (t.getContentType().equals(ct.getExtendItemID())) {
          listTemplate = t.getListTemplate();
          detailTemplate = t.getDetailTemplate();
          break;
        }
      }
      dt.insertRow(new Object[] { ct.getExtendItemName(), ct.getExtendItemID(), ct.getListTemplateTypeID(),
                                  ct.getDetailTemplateTypeID(), listTemplate, detailTemplate });
    }
    la.bindData(dt);
  }

  @Priv("com.fenvoza.cms.Site.ExtendAdmin.${ID}")
  public void saveDefaultTemplate() {
    // The same site and platform fallbacks as bindDefaultTemplateList are used, so saving and
    // listing work on the same rows.
    long siteID = $L("ID");
    if (siteID == 0) {
      siteID = SiteBL.getCurrentSite();
    }
    String platformID = $V("PlatformID");
    if (StringUtil.isNull(platformID))
      platformID = "pc";
    DAOSet<ZCDefaultTemplate> set = new ZCDefaultTemplate()
        .query(new Q("where SiteID=? and PlatformID=?", siteID, platformID));
    Transaction trans = new Transaction();
    for (IContentType ct : ContentTypeService.getAllContentType()) {
      // Values are read per content type as <typeID>.DefaultListTemplate and
      // <typeID>.DefaultDetailTemplate.
      String listTemplate = $V(ct.getExtendItemID() + ".DefaultListTemplate");
      String detailTemplate = $V(ct.getExtendItemID() + ".DefaultDetailTemplate");
      boolean exist = false;
      // Every matching stored row is updated, not only the first, even when both new values are
      // empty.
      for (ZCDefaultTemplate t : set) {
        if (t.getContentType().equals(ct.getExtendItemID())) {
          t.setListTemplate(listTemplate);
          t.setDetailTemplate(detailTemplate);
          t.setModifyUser(User.getUserName());
          t.setModifyTime(new Date());
          trans.update(t);
          exist = true;
        }
      }
      // A new row is inserted only when no row existed and at least one template is given.
      if (!exist && (StringUtil.isNotNull(listTemplate) || StringUtil.isNotNull(detailTemplate))) {
        ZCDefaultTemplate dao = new ZCDefaultTemplate();
        dao.setSiteID(siteID);
        dao.setContentType(ct.getExtendItemID());
        dao.setListTemplate(listTemplate);
        dao.setDetailTemplate(detailTemplate);
        dao.setPlatformID(platformID);
        dao.setAddTime(new Date());
        dao.setAddUser(User.getUserName());
        trans.insert(dao);
        // New rows are added to the loaded set, so the cache can be refreshed with the full set
        // after commit.
        set.add(dao);
      }
    }
    if (trans.commit()) {
      success(Lang.get("Common.SaveSuccess"));
      ContentCoreCache.setDefaultTemplates(set);
    } else {
      // On failure, the transaction's exception message is logged before the request fails.
      LogUtil.info(trans.getExceptionMessage());
      fail(Lang.get("Common.SaveFailed"));
    }
  }

  /**
   * 将模板应用到站点下指定内容类型的所选栏目中
   */
  @Priv("com.fenvoza.cms.Site.ExtendAdmin.${SiteID}")
  public void applyTemplateToChildren() {
    // Catalogs are selected by site, content type and the CatalogIDs list.
    String contentType = $V("ContentType");
    String field = $V("Field");
    String value = $V("Value");
    long siteID = $L("SiteID");
    String catalogIDs = $V("CatalogIDs");
    String overwrite = $V("Overwrite");

    if (siteID == 0) {
      fail(Lang.get("InvalidID"));
      return;
    }
    String platformID = $V("PlatformID");

    DAOSet<ZCCatalog> catalogs = new ZCCatalog()
        .query(new Q().where().eq("siteID", siteID).and().eq("ContentType", contentType).and().in("ID", catalogIDs));

    Transaction trans = new Transaction();
    DAOSet<ZCCatalog> changed = new DAOSet();
    // For a platform other than pc the work goes to SiteBL.dealPlatformCatalogTemplate. changed
    // then stays empty, so no catalog cache entries are refreshed here.
    if (StringUtil.isNotNull(platformID) && !"pc".equals(platformID)) {
      SiteBL.dealPlatformCatalogTemplate(Request, catalogs, trans);
    } else {
      for (ZCCatalog catalog : catalogs) {
        // Catalogs without edit privilege are skipped without any message.
        if (!PrivCheck.check("com.fenvoza.cms.Catalog.Edit." + catalog.getID()))
          continue;
        // A Field of ListTemplate sets the list template, and any other Field sets the detail
        // template. With Overwrite set to No, catalogs that already have a template keep it.
        if ("ListTemplate".equals(field)) {
          if (StringUtil.isNotEmpty(catalog.getListTemplate()) && YesOrNo.isNo(overwrite)) {
            continue;
          }
          catalog.setListTemplate(value);
        } else {
          if (StringUtil.isNotEmpty(catalog.getDetailTemplate()) && YesOrNo.isNo(overwrite)) {
            continue;
          }
          catalog.setDetailTemplate(value);
        }
        changed.add(catalog);
      }
    }

    // The changed catalogs are added after any platform work, so everything commits in one
    // transaction.
    trans.update(changed);
    if (trans.commit()) {
      for (ZCCatalog catalog : changed) {
        CacheManager.set("ContentCoreCache", "Catalog", catalog.getID(), catalog);
      }
      success(Lang.get("Common.ExecuteSuccess"));
    } else {
      fail(Lang.get("Common.ExecuteFailed"));
    }
  }

  @Priv("com.fenvoza.cms.Site.Edit.${SiteID}")
  public void sortSite() {
    // Move is the number of places to shift among siblings with the same ParentID. A positive Move
    // shifts toward lower OrderFlag, a negative Move toward higher, and zero does nothing.
    int move = Request.getInt("Move");
    if (move != 0) {
      long siteID = $L("SiteID");
      long parentID = $L("ParentID");
      ZCSite site = SiteUtil.getDAO(siteID);
      Q qb = new Q("where ParentID=? and OrderFlag > ? order by OrderFlag", parentID, site.getOrderFlag());
      if (move > 0) {
        qb = new Q("where ParentID=? and OrderFlag < ? order by OrderFlag desc", parentID, site.getOrderFlag());
      }
      // Up to |Move| neighbours are fetched, nearest first, in the direction of the move.
      DAOSet<ZCSite> set = new ZCSite().query(qb, Math.abs(move), 0);
      if (set != null && set.size() > 0) {
        // The site takes the OrderFlag of the farthest neighbour fetched, and each neighbour steps
        // one place back. With flags 10, 11 and the site at 12, Move 2 gives the site 10 and the
        // others 11 and 12.
        site.setOrderFlag(set.get(set.size() - 1).getOrderFlag());
        Current.getTransaction().update(site);

        for (int i = 0; i < set.size(); i++) {
          set.get(i).setOrderFlag(move > 0 ? set.get(i).getOrderFlag() + 1 : set.get(i).getOrderFlag() - 1);
          Current.getTransaction().update(set.get(i));
        }
      }
      // The site and its shifted siblings are written to the cache only after commit.
      if (Current.getTransaction().commit()) {
        CacheManager.set("ContentCoreCache", "Site", site.getID(), site);
        for (ZCSite dao : set) {
          CacheManager.set("ContentCoreCache", "Site", dao.getID(), dao);
        }
        Response.setStatusAndMessage(1, Lang.get("Code.SortSuccess"));
      } else {
        Response.setStatusAndMessage(0, Lang.get("Code.SortFailed"));
      }
    }
  }

  /**
   * 站点类似创建初始化
   */
  @Priv
  public void similarNewInit() {
    // Loads the source site for the similar-copy form, and an unknown ID fails. The parent name is
    // read straight from the table.
    long id = $L("ID");
    ZCSite siteDao = new ZCSite();
    siteDao.setID(id);

    if (!siteDao.fill()) {
      fail(Lang.get("Contentcore.NotFundSiteName"));
      return;
    }

    long parentID = siteDao.getParentID();
    if (parentID != 0) {
      Q qb = new Q("select Name from zcsite where ID=?", parentID);
      String parentName = qb.executeOneValue().toString();
      $S("ParentName", parentName);
    }
    Response.putAll(siteDao.toMapx());

    String branchName = new Q("select name from zdbranch where branchInnercode=?", siteDao.getBranchInnerCode())
        .executeString();
    branchName = LangUtil.decode(branchName);

    $S("BranchName", branchName);
  }

  /**
   * 类似创建站点
   */
  @Priv("ContentCore.SiteMenu.Add")
  public void similarNewCopy() {
    // Before copying, this checks the licensed count, path and name uniqueness, and that no
    // similarNew task is alive.
    int total = new Q("select count(*) from zcsite").executeInt();
    if (total >= LicenseInfo.OtherLimit) {
      fail(Lang.get("Contentcore.SiteLicenseWarning"));
      return;
    }

    if (new Q("select count(*) from zcsite where Path = ?", $V("Path")).executeInt() > 0
        || FileUtil.exists($V("Path"))) {
      fail(Lang.get("Contentcore.DirectoryNameExists"));
      return;
    }
    if (SiteBL.isNameExists($V("Name"), 0)) {
      fail(Lang.get("Contentcore.SiteNameExists"));
      return;
    }
    LongTimeTask ltt = LongTimeTask.getInstanceByType("similarNew");
    if (ltt != null && ltt.isAlive()) {
      fail(Lang.get("Contentcore.SitePublisTaskIsRunning"));
      return;
    }
    // Request values are captured into final locals and a site object before the task starts,
    // because the anonymous task can only use final locals.
    final String copyCatalog = $V("CopyCatalogYesOrNo");
    final String copyTemplate = $V("CopyTemplateYesOrNo");
    final long sourceSiteID = $L("SourceSiteID");
    final ZCSite site = new ZCSite();
    site.setValue(Request);
    final String operator = User.getUserName();

    ltt = new LongTimeTask() {
        public void execute() {
          long start = System.currentTimeMillis();
          Transaction trans = new Transaction();
          // The new ID, order flag, add time and user are set inside the task. The index template
          // path here starts with a slash, unlike the one set in add.
          site.setID(NoUtil.getMaxID("SiteID"));

          if (ObjectUtil.empty(site.getParentID())) {
            site.setParentID(0);
          }

          site.setOrderFlag(OrderUtil.getDefaultOrder());
          site.setAddTime(new Date());
          site.setAddUser(operator);
          site.setIndexTemplate("/template/index.template.html");
          trans.insert(site);
          // Catalog and template copying join the site insert's transaction. The site template
          // files are copied only after commit.
          if (YesOrNo.isYes(copyCatalog)) {
            SiteBL.copyCatalog(sourceSiteID, site, trans, this);
          }
          if (YesOrNo.isYes(copyTemplate)) {
            SiteBL.copyTemplate(sourceSiteID, site, trans, this);
          }
          if (trans.commit()) {
            SiteBL.initDirectory(site);
            // The privilege grant follows add, but uses the operator captured before the task
            // started.
            if (!AdminUserName.getValue().equals(operator)) {
              SiteBL.addUserSitePriv(operator, site.getID());
              CacheManager.removeType("Platform", "BranchPriv");
              User.setPrivilege(PrivBL.getUserPriv(operator));
              // Privs is set on the enclosing facade from inside the task.
              SiteUI.this.$S("Privs", User.getPrivilege().toString());
            }
            if (YesOrNo.isYes(copyTemplate)) {
              SiteBL.copySiteTemplate(sourceSiteID, site.getID(), this);
            }
          }
          // The percent is set to 90 whether or not the commit succeeded.
          setPercent(90);

          LogUtil.info("类似创建，耗时(s)：" + (System.currentTimeMillis() - start) / 1000);

        }
      };
    ltt.setType("similarNew");
    ltt.setUser(User.getCurrent());
    ltt.start();
    $S("TaskID", ltt.getTaskID());
  }

}
