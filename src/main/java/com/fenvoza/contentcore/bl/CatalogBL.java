/*
 * Static business logic for the catalog tree: it creates a catalog from form values, builds
 * catalogs in bulk from indented text, moves a subtree, renames catalog paths, deletes a subtree
 * together with its content and index entries, and grants catalog privileges. The code treats
 * InnerCode as a hierarchical key: a descendant's code starts with its ancestor's code, so "like
 * code%" queries select a whole subtree. Every depth check assumes a child code is six characters
 * longer than its parent's code. Most methods only change objects or queue them in a
 * caller-supplied Transaction, and the caller must commit it; delete creates, commits and closes
 * its own transaction.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.ChildTab;
import com.fenvoza.contentcore.ICatalogPrivItem;
import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.ICoreDataUser;
import com.fenvoza.contentcore.code.CatalogStatus;
import com.fenvoza.contentcore.service.CatalogPrivService;
import com.fenvoza.contentcore.service.CatalogTypeService;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.CoreDataUserService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.User;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.BlockingTransaction;
import com.fenvoza.framework.data.DataColumn;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.ChineseSpelling;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.service.EventTypeService;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.platform.util.OrderUtil;
import com.fenvoza.platform.util.PlatformCache;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZDBranch;
import com.fenvoza.schema.ZDPrivilege;
import com.fenvoza.search.index.SingleIndexer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 栏目管理BL
 */
public class CatalogBL {
    /**
     * Sequence key passed to NoUtil.getMaxID; the value it returns becomes the ID of each catalog
     * built by transToCatalog and getImportData.
     */
    public static final String CATALOGIDKEY = "CatalogID";

    /**
     * 取当前最大栏目ID
     */
    public static long getCatalogMaxID() {
        // Called once per new catalog, after any field copying, so that the ID taken here replaces
        // an ID copied from another row.
        return NoUtil.getMaxID(CATALOGIDKEY);
    }

    /**
     * 判断栏目名称是否重复
     */
    public static boolean isNameExists(String name, long siteID, long parentID, long catalogID) {
        // Names only need to be unique among siblings: the same SiteID and ParentID. Root catalogs
        // are compared under ParentID 0.
        Q qb = new Q("select count(*) from zccatalog where name=? and SiteID=? and ParentID=?", new Object[]{name, siteID, parentID});
        // A positive catalogID leaves out the catalog being edited, so keeping its own name is not
        // a duplicate. Pass 0 when checking a catalog that is not yet saved.
        if (catalogID > 0) {
            qb.append(" and ID<>?", new Object[]{catalogID});
        }
        if (qb.executeLong() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断栏目别名是否重复
     */
    public static boolean isAliasExists(String alias, long siteID, long catalogID) {
        // Unlike names, aliases must be unique across the whole site, whatever the parent. The
        // catalogID exclusion works as in isNameExists.
        Q qb = new Q("select count(*) from ZCCatalog where Alias=? and SiteID=?", new Object[]{alias, siteID});
        if (catalogID > 0) {
            qb.append(" and ID<>?", new Object[]{catalogID});
        }
        if (qb.executeLong() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断栏目路径是否重复
     */
    public static boolean isPathExists(String path, long siteID, long catalogID) {
        // Paths are also unique across the site. getImportData calls this with 0 and appends
        // sequence numbers until it returns false.
        Q qb = new Q("select count(*) from ZCCatalog where path=? and SiteID=?", new Object[]{path, siteID});
        if (catalogID > 0) {
            qb.append(" and ID<>?", new Object[]{catalogID});
        }
        if (qb.executeLong() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 处理栏目路径，去掉开头的"/"，不以"/"结尾时补上"/"
     */
    public static String dealCatalogPath(String path) {
        // Only one leading slash is removed. "/news/sports" becomes "news/sports/", "//a" becomes
        // "/a/", and an empty string becomes "/". A null path throws NullPointerException.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // The trailing slash lets changeCatalogPath match descendant paths by prefix without
        // "news/" also matching "newsletter/".
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    /**
     * 由表单属性生成栏目信息
     *
     * @param dc ParentID:栏目的父栏目ID。SiteID:站点ID。ContentType:栏目的内容模型ID。
     * @return ZCCatalog 对象
     */
    public static ZCCatalog transToCatalog(Mapx<String, Object> dc, Transaction trans) {
        // Returns an unsaved catalog. Changes are queued in trans: an update of the parent (kind
        // 2), privilege rows, then an insert of the new catalog (kind 1). If a depth limit is
        // exceeded, it returns null after adding an Errorx message.
        String alias = dc.getString("Alias").trim();
        String name = dc.getString("Name").trim();
        long parentID = dc.getLong("ParentID");
        long siteID = dc.getLong("SiteID");

        // A SiteID of 0 in the form means the current site.
        if (siteID == 0) {
            siteID = SiteBL.getCurrentSite();
        }
        // parent starts as an empty object, not null. It becomes null only when getDAO finds no
        // row for a non-zero ParentID. In both cases the root branch at 193 is used, because
        // neither has an InnerCode.
        ZCCatalog parent = new ZCCatalog();
        ZCCatalog catalog = new ZCCatalog();
        String type = dc.getString("ContentType");
        String catalogType = dc.getString("Type");
        // Root catalogs are level 1. A child gets its parent's level plus one at 194.
        int treeLevel = 1;
        // The parent's ChildCount and IsLeaf change as soon as the parent is loaded, before the
        // limit checks below.
        if (parentID != 0L) {
            parent = CatalogUtil.getDAO(parentID);
            if (parent != null) {
                parent.setChildCount(parent.getChildCount() + 1);
                parent.setIsLeaf(0);
                trans.add(parent, 2);
                // 超过指定的树级别，添加栏目失败
                if (parent.getInnerCode().length() + 6 > catalog.getColumn("InnerCode").getLength()) {
                    Errorx.addError(Lang.get("Contentcore.TreeLevel.ExceedsLimit"));
                    return null;
                }
                // 当前树级别已经到达最大值时，添加栏目失败
                if (parent.getTreeLevel() + 1 > CatalogUtil.maxTreeLevel) {
                    Errorx.addError(Lang.get("Contentcore.TreeLevel.ExceedsLimit"));
                    return null;
                }

                // 父栏目类型不同时，向上寻找同类型的上级栏目
                if (!parent.getContentType().equals(type) || !parent.getType().equals(catalogType)) {
                    long pid = parent.getParentID();
                    ZCCatalog preDAO = new ZCCatalog();
                    while (pid > 0) {
                        preDAO.setID(pid);
                        if (preDAO.fill()) {
                            if (preDAO.getContentType().equals(type) && preDAO.getType().equals(catalogType)) {
                                // 找到同类型的父栏目
                                catalog.setValue(preDAO.toMapx());
                                break;
                            }
                            pid = preDAO.getParentID();// 继续向上级栏目寻找
                        }
                    }
                }
                // 在同类型的栏目下追加子栏目
                else {
                    // If the types match, the new catalog starts as a copy of the parent's
                    // columns, for example its templates. Its identity and tree fields are
                    // replaced below.
                    catalog.setValue(parent.toMapx());
                }
            }
        } else {
            // Only a root catalog takes all form values directly. A child takes only the explicit
            // fields read from dc further down.
            catalog.setValue(dc);
        }

        // Status depends only on the form's Invisible flag. "Y" hides the catalog, and any other
        // value publishes it.
        catalog.setStatus("Y".equals(dc.getString("Invisible")) ? CatalogStatus.Invisible : CatalogStatus.Published);

        // A loaded parent has an InnerCode, so the child takes the parent's site and VisibleFlag,
        // ignoring the form SiteID. Otherwise the catalog becomes a root with ParentID 0, and
        // VisibleFlag defaults to "Y".
        if (parent != null && StringUtil.isNotEmpty(parent.getInnerCode())) {
            treeLevel = (int) parent.getTreeLevel() + 1;
            catalog.setParentID(parent.getID());
            catalog.setSiteID(parent.getSiteID());
            catalog.setTreeLevel(treeLevel);
            catalog.setVisibleFlag(parent.getVisibleFlag());
        } else {
            // siteID here is the form value or, when that was 0, the current site.
            ZCSite site = SiteUtil.getDAO(siteID);
            catalog.setParentID(0L);
            catalog.setSiteID(site.getID());
            catalog.setTreeLevel(treeLevel);
            String visibleFlag = dc.getString("VisibleFlag");
            if (visibleFlag == null || "".equals(visibleFlag)) {
                catalog.setVisibleFlag("Y");
            } else {
                catalog.setVisibleFlag(visibleFlag);
            }

            parentID = 0L;
        }
        // The ID is assigned before privileges are granted, because extendParentPriv and setPriv
        // build privilege keys from catalog.getID().
        catalog.setID(getCatalogMaxID());
        catalog.setIsLeaf(1);
        catalog.setAlias(alias);
        catalog.setName(name);
        // Creates the code from the parent's code, or from null when the parent row could not be
        // loaded.
        String innerCode = CatalogUtil.createCatalogInnerCode(parent == null ? null : parent.getInnerCode());
        catalog.setInnerCode(innerCode);
        // If the user has no branch code, the catalog gets the fixed code "000001".
        if (StringUtil.isNotEmpty(User.getBranchInnerCode())) {
            catalog.setBranchInnerCode(User.getBranchInnerCode());
        } else {
            catalog.setBranchInnerCode("000001");
        }

        catalog.setURL(dc.getString("URL"));
        catalog.setPath(dc.getString("Path"));
        catalog.setContentType(type);
        catalog.setType(dc.getString("Type"));
        catalog.setChildCount(0);
        catalog.setTotal(0L);
        catalog.setHitCount(0L);
        // An empty value gives 20 rows per page. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        String listPageSize = dc.getString("ListPageSize");
        if (StringUtil.isEmpty(listPageSize)) {
            catalog.setListPageSize(20);
        } else {
            catalog.setListPageSize(Integer.parseInt(listPageSize));
        }
        // An empty ListMaxPage is stored as -1. GenerateFlag below defaults to "Y" when the form
        // value is null.
        String listMaxPage = dc.getString("ListMaxPage");
        if (StringUtil.isEmpty(listMaxPage)) {
            catalog.setListMaxPage(-1L);
        } else {
            catalog.setListMaxPage(listMaxPage);
        }
        if (StringUtil.isNotNull(dc.getString("GenerateFlag"))) {
            catalog.setGenerateFlag(dc.getString("GenerateFlag"));
        } else {
            catalog.setGenerateFlag("Y");
        }

        if (ObjectUtil.empty(dc.getDate("AddTime"))) {
            dc.put("AddTime", new Date());
        }
        // Form values never set the order. The catalog always gets OrderUtil's default order.
        catalog.setOrderFlag(OrderUtil.getDefaultOrder());
        catalog.setLogoFile(null);
        catalog.setClusterSourceID(null);
        catalog.setIndexTemplate(null);
        catalog.setProp1(dc.getString("Prop1"));
        catalog.setProp2(dc.getString("Prop2"));
        catalog.setProp3(dc.getString("Prop3"));
        catalog.setProp4(dc.getString("Prop4"));
        catalog.setAddUser(User.getUserName());
        catalog.setAddTime(dc.getDate("AddTime"));
        catalog.setModifyUser(null);
        catalog.setModifyTime("");

        // Parent privileges are inherited only when the form asks for it and the catalog actually
        // has a parent. This must run after setParentID and setID, because both are used in the
        // privilege keys.
        String isExtend = dc.getString("IsExtendParentPriv");
        if (YesOrNo.isYes(isExtend) && catalog.getParentID() > 0) {
            // 继承父栏目权限
            extendParentPriv(catalog, type, trans);
        }
        // 把当前栏目的所有权限设置到添加操作者的权限中
        setPriv(catalog, type, trans);
        // The catalog insert is queued after the parent update and privilege rows. Nothing is
        // written until the caller commits trans.
        trans.add(catalog, 1);
        return catalog;
    }

    /**
     * 移动栏目
     *
     * @param catalog             要移动的栏目
     * @param targetParentCatalog 移动到的栏目,如果为null表示移动到根节点下
     * @param task                长时间任务
     * @return 移动成功返回所有被移动的栏目(包括移动到目标栏目和被移动栏目的子栏目),否则返回null
     */
    public static DAOSet<ZCCatalog> moveCatalog(ZCCatalog catalog, ZCCatalog targetParentCatalog, LongTimeTask task) {
        // Changes objects in memory only. The returned set holds the moved catalog, every
        // descendant with its new code and level, the target parent and the old parent, and the
        // caller must save them. On failure it adds a task error and returns null.
        if (catalog == null) {
            return null;
        }

        // With no target, these defaults move the catalog to the root: no parent code, level 1,
        // ParentID 0.
        String parentInnerCode = null;
        long treelevel = 1L;
        long pid = 0;
        // If the target is the catalog itself or one of its descendants, the move is refused,
        // because the loop would otherwise give the subtree codes under its own code.
        if (targetParentCatalog != null) {
            // Moving a catalog under itself or one of its own descendants would create a cycle in
            // the tree.
            if (isCatalogChildren(catalog, targetParentCatalog)) {
                task.addError(Lang.get("Contentcore.Catalog.MoveWarn"));
                return null;
            }

            treelevel = (targetParentCatalog.getTreeLevel() + 1);
            parentInnerCode = targetParentCatalog.getInnerCode();
            // 超过指定的树级别，移动栏目失败
            if (parentInnerCode != null && parentInnerCode.length() + 6 > targetParentCatalog.getColumn("InnerCode").getLength() || treelevel > CatalogUtil.maxTreeLevel) {
                task.addError(Lang.get("Contentcore.TreeLevel.ExceedsLimit") + ":" + catalog.getName());
                return null;
            }

            pid = targetParentCatalog.getID();
        } else if (catalog.getParentID() == pid) {
            // Moving a root catalog to the root changes nothing and is refused with the same
            // warning as an invalid target.
            task.addError(Lang.get("Contentcore.Catalog.MoveWarn"));
            return null;
        }

        // The moved catalog gets a fresh code under the target's code, or a root code when
        // parentInnerCode is null.
        String innerCodeNew = CatalogUtil.createCatalogInnerCode(parentInnerCode);// 根据移动到的栏目,生成一个新的序号。

        String innerCode = catalog.getInnerCode();// 被移动栏目的序号
        // The code prefix together with "level at most own level + 1" selects the catalog and its
        // direct children only. Deeper rows are reached by recursion in moveCatalogChildren.
        // Ordering by InnerCode puts the moved catalog first, because its code is a prefix of the
        // others.
        String sql = " where innercode like ? and treelevel <= ? order by InnerCode,OrderFlag";
        DAOSet<ZCCatalog> set = catalog.query(new Q(sql, new Object[]{innerCode + "%", catalog.getTreeLevel() + 1}));
        DAOSet<ZCCatalog> childset = new DAOSet<ZCCatalog>();
        if (set != null && set.size() != 0) {
            task.setCurrentInfo(Lang.get("Contentcore.Catalog.Moving") + ":" + catalog.getName());
            for (int i = 0; i < set.size(); i++) {
                // The clone keeps the old InnerCode and TreeLevel. The recursive call needs them
                // to find this row's children in the database.
                ZCCatalog olddao = (ZCCatalog) set.get(i).clone();
                // The row for the moved catalog gets the new code, level and ParentID. The
                // caller's catalog object also gets the new code and level, but not the new
                // ParentID.
                if (set.get(i).getInnerCode().equals(innerCode)) {
                    catalog.setInnerCode(innerCodeNew);
                    catalog.setTreeLevel(treelevel);
                    set.get(i).setInnerCode(innerCodeNew);
                    set.get(i).setTreeLevel(treelevel);
                    set.get(i).setParentID(pid);
                    // 记录当前栏目
                    if (Current.getCookies() != null) {
                        Current.getCookies().setCookie("Content.LastCatalog", set.get(i).getID() + "");
                        Current.getCookies().setCookie("Content.LastCatalogCode", innerCodeNew);
                    }
                } else {
                    // Direct children keep their ParentID, because their parent's ID does not
                    // change. Each child gets a new code under the new code and is one level
                    // deeper. Its own children are then rebuilt recursively from the old copy.
                    set.get(i).setInnerCode(CatalogUtil.createCatalogInnerCode(innerCodeNew));
                    set.get(i).setTreeLevel(treelevel + 1);
                    childset.addAll(moveCatalogChildren(olddao, set.get(i), task));
                }
                task.setCurrentInfo(Lang.get("Contentcore.Catalog.Moving") + ":" + olddao.getName());
                // Dividing by size + 1 keeps the progress below 100 during the loop. With three
                // rows it reports 25, 50 and 75.
                task.setPercent(((i + 1) * 100) / (set.size() + 1));
            }
            set.addAll(childset);
            // 更新目标栏目的子栏目
            if (targetParentCatalog != null) {
                // The target gains one child and stops being a leaf. Its row is added to the
                // returned set so the caller saves it.
                targetParentCatalog.setChildCount(targetParentCatalog.getChildCount() + 1);
                targetParentCatalog.setIsLeaf("0");
                set.add(targetParentCatalog);
            }
            // 更新被移动栏目的父栏目的子节点个数
            if (catalog.getParentID() != 0) {
                // catalog's ParentID was not changed in the loop (only the row in set was), so it
                // still names the old parent. That parent loses one child.
                ZCCatalog pCatalogDAO = CatalogUtil.getDAO(catalog.getParentID());
                pCatalogDAO.setChildCount(pCatalogDAO.getChildCount() - 1);
                // The count never goes below zero. A parent left with no children becomes a leaf
                // again.
                if (pCatalogDAO.getChildCount() <= 0) {
                    pCatalogDAO.setChildCount("0");
                    pCatalogDAO.setIsLeaf("1");
                }
                set.add(pCatalogDAO);
            }
            return set;
        }
        // Returns null without a task error when the query does not find even the catalog itself.
        return null;
    }

    /**
     * 判断要移动的栏目是否要移动到它子栏目位置
     *
     * @param moveDAO     被移动栏目实体
     * @param pDAONew     移动到的栏目实例
     * @return true - 目标栏目是被移动栏目本身或其子孙栏目，false - 不是
     */
    private static boolean isCatalogChildren(ZCCatalog moveDAO, ZCCatalog pDAONew) {
        // This walks up from the target itself for at most treelevel + 1 steps and stops early
        // when an ancestor cannot be loaded.
        long pTreelevel = pDAONew.getTreeLevel();
        // Rows are compared by ID. Starting from the target's own ID also rejects moving a catalog
        // under itself.
        long pCatalogParent = pDAONew.getID();
        // For example, for a target at level 3 the loop checks the target and at most three
        // ancestors above it.
        for (long i = pTreelevel; i >= 0; i--) {
            ZCCatalog pCatalog = CatalogUtil.getDAO(pCatalogParent);
            if (pCatalog != null && pCatalog.getID() == moveDAO.getID()) {
                return true;
            }
            if (pCatalog == null) {
                break;
            }
            // 继续向上级栏目检查
            pCatalogParent = pCatalog.getParentID();
        }
        return false;
    }

    /**
     * catalog is the pre-move copy that holds the old InnerCode. targetParentCatalog is the same
     * row after it has received its new code and level.
     */
    private static DAOSet<ZCCatalog> moveCatalogChildren(ZCCatalog catalog, ZCCatalog targetParentCatalog, LongTimeTask task) {
        // Returns every descendant below this row with new codes and levels, as one flat set. A
        // child's ParentID is not changed, because its parent keeps its ID.
        if (catalog == null || targetParentCatalog == null) {
            return null;
        }

        // The old code is saved in innerCode before it is overwritten on the next line. The query
        // below still needs the old code to find the children.
        String parentInnerCode = targetParentCatalog.getInnerCode();
        String innerCode = catalog.getInnerCode();
        // The old copy now carries the new code. Its TreeLevel is still the old value, and the
        // query uses that value.
        catalog.setInnerCode(targetParentCatalog.getInnerCode());
        long treelevel = targetParentCatalog.getTreeLevel();
        // 超过指定的树级别，移动栏目子节点失败
        if (parentInnerCode.length() + 6 > targetParentCatalog.getColumn("InnerCode").getLength() || treelevel + 1 > CatalogUtil.maxTreeLevel) {
            task.addError(Lang.get("Contentcore.TreeLevel.ExceedsLimit") + ":" + catalog.getName());
            return null;
        }

        // Direct children only: the old code as prefix, excluding the row itself, and at most one
        // level deeper than the old level.
        String sql = "  where innercode like ? and  innercode<>?  and treelevel <= ? order by InnerCode,OrderFlag";
        DAOSet<ZCCatalog> set = catalog.query(new Q(sql, new Object[]{innerCode + "%", innerCode, catalog.getTreeLevel() + 1}));
        DAOSet<ZCCatalog> childset = new DAOSet<ZCCatalog>();
        // A parent with no children gives an empty set, so the recursion ends.
        if (set != null) {
            int total = set.size();
            for (int i = 0; i < total; i++) {
                ZCCatalog olddao = (ZCCatalog) set.get(i).clone();
                set.get(i).setInnerCode(CatalogUtil.createCatalogInnerCode(parentInnerCode));
                set.get(i).setTreeLevel(treelevel + 1);
                childset.addAll(moveCatalogChildren(olddao, set.get(i), task));
            }
            set.addAll(childset);
            return set;
        }
        return null;
    }

    /**
     * 通过文本数据获取树型结构
     *
     * @param text 该文本数据为显示为树型的文本数据
     */
    public static DataTable getTreeDataTable(String text) {
        // Turns indented text into rows of ID, ParentID, TreeLevel and Name. Each line is one
        // catalog, and every two leading spaces add one level. Top-level lines get TreeLevel 0.
        String[] catalogs = text.split("\n");// 每行为一栏目
        DataTable dt = new DataTable();
        // Column type codes are passed to DataColumn as they are.
        DataColumn ID = new DataColumn("ID", 3);
        DataColumn ParentID = new DataColumn("ParentID", 3);
        DataColumn Level = new DataColumn("TreeLevel", 8);
        DataColumn Name = new DataColumn("Name", 1);
        dt.insertColumn(ID);
        dt.insertColumn(ParentID);
        dt.insertColumn(Level);
        dt.insertColumn(Name);

        for (int i = 0; i < catalogs.length; i++) {
            String catalog = catalogs[i];
            // A skipped line still uses up its index, because the ID is the original line number i
            // + 1. IDs may therefore have gaps.
            if (StringUtil.isEmpty(catalog.trim())) {
                continue;
            }
            // Lines that contain "<script", in any letter case, are left out completely.
            if (catalog.toLowerCase().indexOf("<script") >= 0) {// 防脚本注入
                continue;
            }
            // 把每行中的数据进行简单的处理
            catalog = StringUtil.toDBC(catalog);
            // Normalising and right-trimming happen before the leading spaces are counted, so the
            // count is taken on the normalised line.
            catalog = StringUtil.rightTrim(catalog);

            // 从栏目的txt文件内容中得到每行的行前空格数
            int length = 0;
            // Only ordinary spaces and no-break spaces count as indentation, not tabs. For
            // example, "    Sports" has 4 spaces and gets level 2. Three spaces give level 1,
            // because 3 / 2 rounds down.
            for (int k = 0; k < catalog.length(); k++) {
                if (catalog.charAt(k) != ' ' && catalog.charAt(k) != '\u00A0') {
                    length = k;
                    break;
                }
            }
            // 得到栏目的级别
            int currentLevel = length / 2;
            // 去除栏目名称前的空格
            catalog = catalog.substring(length, catalog.length());
            // ParentID starts at 0, and the loop below fills it in.
            Object[] catalogRow = new Object[]{new Long(i + 1), new Long(0), new Integer(currentLevel), catalog};
            dt.insertRow(catalogRow);
        }
        // 设置栏目的父ID以生成栏目的树型结构
        for (int i = 0; i < dt.getRowCount(); i++) {
            // For each row, scans the following rows until one is at the same level or higher.
            // Rows exactly one level deeper get this row's ID as ParentID.
            int level = dt.getInt(i, "TreeLevel");
            int id = dt.getInt(i, "ID");
            for (int j = i + 1; j < dt.getRowCount(); j++) {
                // For example, with lines A(0), B(1), C(2), D(1): A's scan gives B and D parent A;
                // B's scan gives C parent B and stops at D.
                if (dt.getInt(j, "TreeLevel") <= level) {
                    break;
                }
                // A row that skips a level, for example level 2 straight under level 0, gets no
                // parent and keeps ParentID 0. getImportData then treats it as a top-level row.
                if (dt.getInt(j, "TreeLevel") == level + 1) {
                    dt.set(j, "ParentID", id);
                }
            }
        }
        return dt;
    }

    /**
     * 处理批量导入栏目的数据
     *
     * @param dc
     *            dc.getString("BatchColumn")导入栏目名称,用"\n"换行分隔.
     *            dc.getLong("SiteID") 网站ID, <code>ContentType:</code>内容类型
     * @param trans 数据库事务
     * @param task 长时间任务
     * @return 导入的栏目
     */
    public static DAOSet<ZCCatalog> getImportData(Mapx<String, Object> dc, Transaction trans, LongTimeTask task) {
        // 取数据
        String text = dc.getString("BatchColumn");
        // ParentID is the existing catalog chosen for the import. "0", "null" or an empty value
        // means the import goes under the site root.
        String parentID = dc.getString("ParentID");
        String contentType = dc.getString("ContentType");
        if (StringUtil.isEmpty(text)) {
            return null;
        }

        // The new catalogs are only returned, not queued. Only the chosen parent catalog is added
        // to trans.
        Long siteID = SiteBL.getCurrentSite();
        // treelevel is the base level. Each row's level is this base plus the row's indentation
        // level from the text.
        long treelevel = 1;
        String innerCode = null;
        String pID = "0";
        String pAlias = null;
        DataTable dt = getTreeDataTable(text);
        String pPath = null;
        // orderFlag is raised before each use, so the first imported catalog gets the default
        // order + 1.
        long orderFlag = OrderUtil.getDefaultOrder();// 记录排序号

        // aliasMap makes aliases unique within this batch. rowCatalogMap maps a text row ID to the
        // catalog created for it.
        Mapx<String, String> aliasMap = new Mapx<String, String>();// 用于存储生成的栏目别名唯一
        // A parent row always comes before its child rows in the text, so the parent's catalog is
        // already in this map when a child row needs it.
        Mapx<String, ZCCatalog> rowCatalogMap = new Mapx<String, ZCCatalog>();// 用于存储生成的栏目与数据表中ID的对应关系
        ZCCatalog topCatalog = new ZCCatalog();

        // 取得被添加的栏目的所在栏目的详细信息
        if (StringUtil.isNotEmpty(parentID) && !"0".equals(parentID) && !"null".equals(parentID)) {
            // topCatalog stays an empty object (ID 0) when no parent was chosen. This selects the
            // site-root branch at 560.
            topCatalog = CatalogUtil.getDAO(parentID);
        }

        DAOSet<ZCCatalog> set = new DAOSet<ZCCatalog>();
        // An empty text returned early, and an all-blank text gives total 0. The loop then does
        // not run and an empty set is returned.
        int total = dt.getRowCount();
        for (int i = 0; i < total; i++) {
            ZCCatalog catalog = new ZCCatalog();
            String catalogName = dt.getString(i, "Name");// 取栏目名称
            String parentRowID = dt.getString(i, "ParentID");// 取父栏目ID
            ZCCatalog pdao = new ZCCatalog();
            // 记录当前处理进度
            task.setCurrentInfo(Lang.get("Contentcore.Catalog.Importing") + ":" + catalogName);
            // With 4 rows, the progress goes 25, 50, 75, 100.
            task.setPercent(((i + 1) * 100) / total);
            // A ParentID other than 0 refers to an earlier text row. The child takes its parent's
            // catalog for code, ID, path and alias prefix, and that catalog's ChildCount and
            // IsLeaf change inside the returned set.
            if (!StringUtil.isEmpty(parentRowID) && !"0".endsWith(parentRowID)) {
                pdao = rowCatalogMap.get(parentRowID);
                innerCode = pdao.getInnerCode();
                pID = String.valueOf(pdao.getID());
                pPath = pdao.getPath();
                pdao.setChildCount(pdao.getChildCount() + 1);
                pdao.setIsLeaf(0);
                pAlias = pdao.getAlias();
            } else { // 父栏目ID为空情况
                // A top-level row under a chosen parent raises that parent's ChildCount by one for
                // each such row.
                if (topCatalog.getID() > 0) {
                    siteID = topCatalog.getSiteID();
                    treelevel = topCatalog.getTreeLevel() + 1;
                    innerCode = topCatalog.getInnerCode();
                    pID = String.valueOf(topCatalog.getID());
                    pAlias = topCatalog.getAlias();
                    pPath = topCatalog.getPath();
                    topCatalog.setChildCount(topCatalog.getChildCount() + 1);
                    topCatalog.setIsLeaf(0);
                    // Only this existing parent catalog is queued in trans. The new catalogs are
                    // only returned.
                    trans.add(topCatalog, 2);
                } else {
                    // 如果栏目导入时没有选择父级栏目,则选择当前站点
                    siteID = dc.getLong("SiteID");
                    if (siteID <= 0L) {
                        siteID = SiteBL.getCurrentSite();
                    }
                    treelevel = 1;
                    innerCode = null;
                    pID = "0";
                    pdao = new ZCCatalog();
                    pAlias = "";
                    pPath = "";
                }
            }
            // 超过指定的树级别，则更新前端显示信息
            if (StringUtil.isNotNull(innerCode) && innerCode.length() + 6 > catalog.getColumn("InnerCode").getLength()) {
                // The same code-length rule as in transToCatalog. A failure on any row discards
                // the whole batch and returns null.
                Errorx.addError(Lang.get("Contentcore.TreeLevel.ExceedsLimit"));
                return null;
            }
            // 超过指定的树级别，则更新前端显示信息
            if (treelevel + dt.getInt(i, "TreeLevel") > CatalogUtil.maxTreeLevel) {
                // The row's final level is the base plus its indentation. For example, base 2 with
                // indentation 3 gives level 5, which is checked against maxTreeLevel.
                Errorx.addError(Lang.get("Contentcore.TreeLevel.ExceedsLimit"));
                return null;
            }

            // 以下为栏目的属性赋值
            while (isNameExists(catalogName, siteID, Long.valueOf(pID), 0L)) {
                // Checks only saved rows. Catalogs built earlier in this batch are not yet in the
                // table, so each clash with a saved sibling appends a "CatalogNameNo" sequence
                // number.
                try {
                    catalogName = catalogName + NoUtil.getMaxID("CatalogNameNo");
                } catch (Exception e) {
                    Errorx.addError(e.getMessage() + Lang.get("Contentcore.CheckCatalogNameLength"));
                    return null;
                }
            }
            // The alias is the lowercased spelling of the name, prefixed with the parent's alias
            // and "_". For example, parent alias "news" and spelling "sports" give "news_sports".
            String alias = ChineseSpelling.getCapitalizedSpelling(catalogName).toLowerCase();
            if (StringUtil.isNotEmpty(pAlias)) {
                alias = pAlias + "_" + alias;
            }
            int suffix = 1;
            // The suffixes add up: "a" becomes "a1", then "a12", then "a123", until the alias is
            // unused within this batch.
            while (aliasMap.containsKey(alias)) {
                alias = alias + String.valueOf(suffix);
                suffix++;
            }
            // Recorded before the database check below. A sequence number added later is not
            // stored in aliasMap.
            aliasMap.put(alias, catalogName);

            // Site-wide clashes with saved catalogs append "AliasNo" sequence numbers.
            while (isAliasExists(alias, siteID, 0)) {
                try {
                    alias = alias + NoUtil.getMaxID("AliasNo");
                } catch (Exception e) {
                    Errorx.addError(e.getMessage() + Lang.get("Contentcore.CheckCatalogAliasLength"));
                    return null;
                }
            }

            String path = null;
            // 就栏目路径属性的处理
            if (!pPath.endsWith("/")) {
                // Ensures a trailing slash. For a root import pPath is "", so it becomes "/", and
                // dealCatalogPath later removes the leading slash.
                pPath += "/";
            }
            if (StringUtil.isNotEmpty(pAlias)) {
                // The path segment is the alias without the "parentAlias_" prefix. For example,
                // parent path "news/" and alias "news_sports" give "news/sports/". Suffixes added
                // to the alias stay in the segment.
                path = pPath + alias.substring(pAlias.length() + 1) + "/";
            } else {
                path = pPath + alias + "/";
            }
            if (ObjectUtil.notEmpty(path)) {
                path = CatalogBL.dealCatalogPath(path);
                // A clash appends a "PathNo" sequence number after the trailing slash.
                while (CatalogBL.isPathExists(path, siteID, 0)) {
                    try {
                        path += NoUtil.getMaxID("PathNo");
                    } catch (Exception e) {
                        Errorx.addError(e.getMessage() + Lang.get("Contentcore.CheckCatalogPathLength"));
                        return null;
                    }
                }
            }

            catalog.setPath(path);
            catalog.setParentID(pID);
            catalog.setSiteID(siteID);
            catalog.setTreeLevel(treelevel + dt.getInt(i, "TreeLevel"));
            // The code is created under the parent's code, or under null for a site-root row.
            catalog.setInnerCode(CatalogUtil.createCatalogInnerCode(innerCode));
            catalog.setID(CatalogBL.getCatalogMaxID());
            catalog.setName(catalogName);
            catalog.setAlias(alias);
            // 内容模型ID
            if (StringUtil.isNotEmpty(contentType) && !"null".equals(contentType)) {
                // Content model: the form value first, then the parent's model, then "Article".
                // For a top-level row pdao is a new empty object, not topCatalog, so such a row
                // does not inherit the chosen parent's model.
                catalog.setContentType(contentType);
            } else if (StringUtil.isNotEmpty(pdao.getContentType())) {
                catalog.setContentType(pdao.getContentType());
            } else {
                catalog.setContentType("Article");
            }
            catalog.setListTemplate(dc.getString("ListTemplate"));// 列表页模板
            catalog.setDetailTemplate(dc.getString("DetailTemplate"));// 内容页模板
            catalog.setChildCount(0);// 栏目子结点数为0
            catalog.setIsLeaf(1);// 栏目为叶子,当有子结点时变为非叶子结点
            catalog.setTotal(0L);// 栏目内容数为0
            catalog.setLogoFile(dc.getString("LogoFile"));// 栏目LOGO
            catalog.setListPageSize(20);
            catalog.setVisibleFlag("Y");
            // Each row gets the next order number in text order.
            orderFlag++;
            catalog.setOrderFlag(orderFlag);
            catalog.setGenerateFlag("Y");
            catalog.setHitCount(0L);// 点击数为0
            catalog.setSEOKeywords(dc.getString("Meta_Keywords"));
            catalog.setSEODescription(dc.getString("Meta_Description"));
            catalog.setListMaxPage("-1");
            catalog.setListPageSize(20);

            catalog.setAddUser(User.getUserName());
            catalog.setAddTime(new Date());
            catalog.setBranchInnerCode(User.getBranchInnerCode());
            // Every row, even a nested one, takes its Type from the chosen parent catalog. Without
            // a chosen parent the Type is "Default".
            if (StringUtil.isNotNull(topCatalog.getType())) {
                catalog.setType(topCatalog.getType());
            } else {
                catalog.setType("Default");
            }

            set.add(catalog);
            // Later child rows find this catalog by its text-row ID.
            rowCatalogMap.put(dt.getString(i, "ID"), catalog);
        }
        return set;
    }

    /**
     * Applies form values to an existing catalog. It returns a message string when the index
     * template has the wrong type, and null otherwise, including when any argument is null.
     */
    public static String checkAttribute(ZCCatalog catalog, Mapx<String, Object> dc, Transaction trans) {
        if (catalog == null || dc == null || trans == null) {
            return null;
        }
        // The old model and type are saved before setValue overwrites them, so a change can be
        // detected at 706.
        String oldContentType = catalog.getContentType();
        String oldCatalogType = catalog.getType();
        catalog.setValue(dc);
        // 检测是否栏目可见
        catalog.setStatus("Y".equals(dc.getString("Invisible")) ? CatalogStatus.Invisible : CatalogStatus.Published);
        // The index template is checked as a path relative to the catalog's site root.
        String sitePath = SiteUtil.getSiteRoot(catalog.getSiteID());
        // 检测栏目首页模板的类型是否合法
        if (StringUtil.isNotEmpty(dc.getString("IndexTemplate")) && !CatalogUtil.checkTemplate(sitePath + dc.getString("IndexTemplate"), "CatalogIndex")) {
            // 模板类型不一致,请重新选择首页模板!
            return Lang.get("Contentcore.TemplateTypeError") + Errorx.getAllMessage();
        }
        // The catalog is stamped only after the template check succeeds.
        catalog.setModifyUser(User.getUserName());
        catalog.setModifyTime(new Date());
        // 更新栏目的子节点个数和树结构信息
        catalog.setChildCount(new Q("select count(*) from zccatalog where parentid=?", new Object[]{catalog.getID()}).executeLong());
        // ChildCount is counted again from the table and not taken from the form. IsLeaf is
        // derived from that count.
        catalog.setIsLeaf(catalog.getChildCount() > 0 ? 0 : 1);
        // An empty ListPageSize becomes -1, unlike creation, where it defaults to 20.
        if (StringUtil.isEmpty(dc.getString("ListPageSize"))) {
            catalog.setListPageSize(-1);
        }

        if (!oldContentType.equals(catalog.getContentType()) || !oldCatalogType.equals(catalog.getType())) {
            // 修改栏目类型或者内容模型时，删除不必要的属性
            IContentType ct = ContentTypeService.getContentType(oldContentType);
            // clean is called on the old content model with the caller's transaction, so that
            // model can queue removal of its own data for this catalog.
            ct.clean(catalog.getID(), trans);
        }
        return null;
    }

    /**
     * 检测两个栏目是否可以进行合并。如果原栏目下有子栏目，则不能进行合并 。 内容类型不一致的不可以进行合并操作，栏目类型不一致的不可以进行合并
     *
     * @param mergedCatalog
     *            要被合并的栏目
     * @param targetCatalog
     *            要合并到的栏目
     * @return true:可以合并，false：不可以合并
     */
    public static boolean checkCanMerge(ZCCatalog mergedCatalog, ZCCatalog targetCatalog) {
        // Returns false on the first failed rule. Only a leaf catalog is merged, and only into a
        // different catalog with the same Type and ContentType.
        if (ObjectUtil.empty(mergedCatalog) || ObjectUtil.empty(targetCatalog)) {
            return false;
        }
        if (mergedCatalog.getIsLeaf() == 0) {
            return false;
        }
        if (!mergedCatalog.getType().equals(targetCatalog.getType())) {
            return false;
        }

        if (!mergedCatalog.getContentType().equals(targetCatalog.getContentType())) {
            return false;
        }

        // A catalog is never merged into itself, even when all other rules pass.
        if (mergedCatalog.getID() == targetCatalog.getID()) {
            return false;
        }
        // The catalog type must be registered with CatalogTypeService and must allow merging. An
        // unregistered type also gives false.
        ICatalogType catalogType = CatalogTypeService.getInstance().get(mergedCatalog.getType());
        if (ObjectUtil.empty(catalogType)) {
            return false;
        }
        if (!catalogType.canMerge()) {
            return false;
        }

        return true;
    }

    /**
     * 把栏目的权限信息添加到当前用户及其上级机构中
     *
     * @param catalogs     要设置的栏目权限集合
     * @param contentType  内容类型
     * @param trans        数据库事务对象
     */
    public static void setPriv(DAOSet<ZCCatalog> catalogs, String contentType, Transaction trans) {
        // The configured admin user gets nothing. Any other user gets full privileges on the given
        // catalogs, as does each of the user's branches up the branch tree.
        if (!AdminUserName.getValue().equals(User.getUserName())) {
            // 用户的权限，机构权限
            DAOSet<ZDPrivilege> set = new DAOSet<ZDPrivilege>();
            // "U" selects the user's privilege row. "B" rows for branches are added below.
            ZDPrivilege udao = PrivBL.getDAO("U", User.getUserName());
            set.add(udao);
            ZDBranch branch = PlatformCache.getBranch(User.getBranchInnerCode());
            // Walks from the user's branch up through ParentInnerCode. The walk stops before the
            // level-1 branch, which gets no grant, or when a branch is not cached.
            while (branch != null && branch.getTreeLevel() != 1) {
                ZDPrivilege bdao = PrivBL.getDAO("B", branch.getBranchInnerCode());
                set.add(bdao);
                // 父级机构
                branch = PlatformCache.getBranch(branch.getParentInnerCode());
            }

            // One Privilege is built for each owner row. It holds keys for every catalog, so the
            // key set is the same for the user and each branch.
            for (ZDPrivilege dao : set) {
                Privilege p = new Privilege();
                for (ZCCatalog catalog : catalogs) {
                    // 得到扩展项权限的Item
                    for (ICatalogPrivItem item : CatalogPrivService.getInstance().getAll()) {
                        // Extension items with no content type apply to every catalog. The other
                        // items apply only when they match contentType.
                        if (item.getContentType() != null && !item.getContentType().equals(contentType)) {
                            continue;
                        }
                        // Keys have the form "itemID.catalogID". The two fixed keys below follow
                        // the same form, for example "com.fenvoza.cms.Catalog.42" for catalog 42.
                        p.put(1, item.getExtendItemID() + "." + catalog.getID());
                    }
                    // 取得树查看栏目权限
                    p.put(1, "com.fenvoza.cms.Catalog.Content." + catalog.getID());
                    // 栏目权限项
                    p.put(1, "com.fenvoza.cms.Catalog" + "." + catalog.getID());
                }

                // If a row already exists, the new keys are merged with its stored privileges and
                // the row is backed up and updated. Otherwise a new row is inserted.
                if (dao.fill()) {
                    Privilege existingPrivilege = new Privilege();
                    existingPrivilege.parse(dao.getPrivs());
                    p.union(existingPrivilege);
                    dao.setModifyTime(new Date());
                    dao.setModifyUser(User.getUserName());
                    trans.backup(dao);
                    trans.update(dao);
                } else {
                    // The privilege text is set on dao after it is handed to trans, in both
                    // branches.
                    trans.insert(dao);
                    dao.setAddTime(new Date());
                    dao.setAddUser(User.getUserName());
                }
                dao.setPrivs(p.toString());
            }
        }
    }

    /**
     * 把栏目的权限信息添加到当前用户及其上级机构中
     *
     * @param catalog
     * @param contentType
     *            内容模型ID
     * @param trans
     *            数据库事务
     */
    public static void setPriv(ZCCatalog catalog, String contentType, Transaction trans) {
        DAOSet<ZCCatalog> catalogs = new DAOSet<ZCCatalog>();
        catalogs.add(catalog);
        setPriv(catalogs, contentType, trans);
    }

    /**
     * 继承父栏目权限,在整个系统中
     *
     * @param catalogs     当前要继承父栏目权限的栏目集合
     * @param contentType  内容模型ID
     * @param trans        数据库事务
     */
    public static void extendParentPriv(DAOSet<ZCCatalog> catalogs, String contentType, Transaction trans) {
        // Scans every privilege row in the system: user, branch and role rows alike. For each
        // catalog, any privilege a row holds on the parent ID is copied to the catalog's own ID.
        DAOSet<ZDPrivilege> daoSet = new ZDPrivilege().query();
        if (daoSet != null && daoSet.size() > 0) {
            for (ZDPrivilege dao : daoSet) {
                // Tracks whether this row gained a key, so that unchanged rows are not written or
                // re-cached.
                boolean ischange = false;
                Privilege p = new Privilege();
                p.parse(dao.getPrivs());
                for (ZCCatalog catalog : catalogs) {
                    // 得到扩展项权限的Item
                    for (ICatalogPrivItem item : CatalogPrivService.getInstance().getAll()) {
                        if ((item.getContentType() != null && !item.getContentType().equals(contentType))) {
                            continue;
                        }
                        // 权限中有父节点扩展项的权限,则继承该权限
                        if (p.hasPriv(item.getExtendItemID() + "." + catalog.getParentID())) {
                            // For example, a row holding "item.7" for parent 7 gains "item.42" for
                            // new catalog 42.
                            p.put(1, item.getExtendItemID() + "." + catalog.getID());
                            ischange = true;
                        }
                    }
                    // 取得树查看栏目权限
                    if (p.hasPriv("com.fenvoza.cms.Catalog.Content." + catalog.getParentID())) {
                        p.put(1, "com.fenvoza.cms.Catalog.Content." + catalog.getID());
                        ischange = true;
                    }
                    // 栏目权限项
                    if (p.hasPriv("com.fenvoza.cms.Catalog" + "." + catalog.getParentID())) {
                        p.put(1, "com.fenvoza.cms.Catalog" + "." + catalog.getID());
                        ischange = true;
                    }
                }
                // Changed rows are queued as updates in trans, and the platform cache gets the new
                // Privilege before the commit.
                if (ischange) {
                    dao.setPrivs(p.toString());
                    dao.setModifyTime(new Date());
                    dao.setModifyUser(User.getUserName());
                    trans.add(dao, 2);

                    String type = "BranchPriv";
                    // Owner type "R" is cached under RolePriv. Every other owner type, including
                    // "B" and others, is cached under BranchPriv.
                    if ("R".equals(dao.getOwnerType())) {
                        type = "RolePriv";
                    } else if ("B".equals(dao.getOwnerType())) {
                        type = "BranchPriv";
                    }
                    CacheManager.remove("Platform", type, dao.getOwner());
                    CacheManager.set("Platform", type, dao.getOwner(), p);
                }
            }
        }
    }

    /**
     * 继承父栏目权限,在整个系统中
     *
     * @param catalog
     *            当前要继承父栏目权限的栏目
     * @param contentType
     *            内容模型ID
     * @param trans
     *            数据库事务
     */
    public static void extendParentPriv(ZCCatalog catalog, String contentType, Transaction trans) {
        DAOSet<ZCCatalog> catalogs = new DAOSet<ZCCatalog>();
        catalogs.add(catalog);
        extendParentPriv(catalogs, contentType, trans);
    }

    /**
     * 更新栏目路径
     *
     * @param oldPath  旧的路径
     * @param catalogID  栏目ID
     * @param platformID  发布平台ID
     */
    public static void changeCatalogPath(String oldPath, long catalogID, String platformID) {
        // oldPath must be in dealCatalogPath form ("a/b/"), because it is compared with the
        // normalised new path and used as a prefix below.
        ZCCatalog dao = CatalogUtil.getDAO(catalogID);
        String newPath = CatalogBL.dealCatalogPath(dao.getPath());

        // 栏目路径没变,不处理
        if (oldPath.equals(newPath)) {
            return;
        }

        // The publish root comes from the current site and the given platform, not from the
        // catalog's SiteID.
        String prefix = PublishPlatformUtil.getPublishPlatformRoot(SiteBL.getCurrentSite(), platformID);
        String oldDir = FileUtil.normalizePath(prefix + oldPath);
        String newDir = FileUtil.normalizePath(prefix + newPath);
        // The directory is moved only when both the old and the new directory resolve strictly
        // inside the publish root. Otherwise only a warning is logged, and the stored paths are
        // still updated.
        if (isInsideRoot(prefix, oldDir) && isInsideRoot(prefix, newDir)) {
            FileUtil.move(oldDir, newDir);// 文件夹重命名
        } else {
            LogUtil.warn("Catalog path is outside of publish root: " + oldPath + " -> " + newPath);
        }

        // 更新该栏目所有下级栏目的路径
        DAOSet<ZCCatalog> set = dao.query(new Q("where path like ? and innercode !=? and SiteID=?", new Object[]{oldPath + "%", dao.getInnerCode(), dao.getSiteID()}));
        // Selects rows in the same site whose path starts with oldPath, leaving out the catalog
        // itself by InnerCode. The match is by path prefix, not by tree position.
        for (ZCCatalog catalog : set) {
            String path = catalog.getPath();
            // Only the leading oldPath is replaced, not a later occurrence inside the path.
            path = path.startsWith(oldPath) ? newPath + path.substring(oldPath.length()) : path;
            // For example, oldPath "news/" and newPath "info/" turn "news/sports/" into
            // "info/sports/".
            catalog.setPath(path);
            // Each row is saved at once, outside any transaction, and the cached copy is replaced.
            catalog.update();
            CacheManager.set("ContentCoreCache", "Catalog", catalog.getID(), catalog);
        }
    }

    private static boolean isInsideRoot(String root, String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison. A null root
            // becomes "", which resolves to the working directory.
            String base = new File(root == null ? "" : root).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops "/pub2/x" from passing for root "/pub". The root
            // itself is rejected, because only paths strictly below it count. Any IOException
            // gives false.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator) && !target.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 检测栏目是否配置了模板
     *
     * @param catalogid
     *            栏目ID
     * @param checkDetail
     *            是否检测内容页
     * @return true:配置了,false:不正确
     */
    public static boolean checkTemplate(long catalogid, boolean checkDetail, String platformID) {
        // Returns true only when the catalog can get a list page and, if requested, a detail page,
        // either from its own templates or from the site default for this platform and content
        // model.
        ZCCatalog catalog = CatalogUtil.getDAO(catalogid);
        if (catalog == null) {
            return false;
        }
        // A "Link" catalog needs no index or list template. An index or list template set on the
        // catalog is enough, and otherwise the site default must provide a list template.
        if (!"Link".equals(catalog.getType())) {
            if (StringUtil.isEmpty(catalog.getIndexTemplate()) && StringUtil.isEmpty(catalog.getListTemplate())) {
                ZCDefaultTemplate t = SiteUtil.getDefaultTemplate(catalog.getSiteID(), platformID, catalog.getContentType());
                if (t == null || StringUtil.isEmpty(t.getListTemplate())) {
                    return false;
                }
            }
        }

        // A detail template is needed only when the content model declares a detail template type.
        if (checkDetail) {
            IContentType ct = ContentTypeService.getContentType(catalog.getContentType());
            if (ct.getDetailTemplateTypeID() != null && StringUtil.isEmpty(catalog.getDetailTemplate())) {
                ZCDefaultTemplate t = SiteUtil.getDefaultTemplate(catalog.getSiteID(), platformID, catalog.getContentType());
                if (t == null || StringUtil.isEmpty(t.getDetailTemplate())) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * 删除栏目
     *
     * @param catalog
     *            要删除的目录
     * @param task
     *            长时间任务
     * @return 提交失败或出错时返回false
     */
    public static boolean delete(ZCCatalog catalog, LongTimeTask task) {
        // Owns its transaction and always closes it in finally. All steps are queued and committed
        // together. Reindexing, cache removal and the delete event follow only after a successful
        // commit.
        BlockingTransaction trans = new BlockingTransaction();
        try {
            // The parent loses one child, and it becomes a leaf with ChildCount 0 when none are
            // left.
            ZCCatalog pCatalog = CatalogUtil.getDAO(catalog.getParentID());
            if (pCatalog != null) {
                pCatalog.setChildCount(pCatalog.getChildCount() - 1);
                if (pCatalog.getChildCount() <= 0) {
                    pCatalog.setIsLeaf(1);
                    pCatalog.setChildCount(0);
                } else {
                    pCatalog.setIsLeaf(0);
                }
                trans.add(pCatalog, 2);
            }

            // 删除栏目下的所有内容
            int total = new Q("select count(1) from ZCContent where CatalogInnerCode like ?",
                    new Object[]{catalog.getInnerCode() + "%"})
                    .executeInt();
            // Content is deleted in pages of 100 across the whole subtree, because
            // CatalogInnerCode is matched by prefix. When total is 0 the loop does not run, so the
            // percent calculation never divides by zero.
            int pageSize = 100;
            for (int i = 0; i * pageSize < total; i++) {
                DAOSet<ZCContent> set = new ZCContent().fetch(new Q("where CatalogInnerCode like ?", new Object[]{catalog.getInnerCode() + "%"}),
                        pageSize, i);
                for (ZCContent dao : set) {
                    IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
                    IContent c = ct.loadContent(dao, null);
                    c.setTransaction(trans);
                    c.backup(User.getUserName(), null);
                    c.delete();
                }
                if (task != null) {
                    task.setCurrentInfo("正在删除栏目内容，请等待......");
                    // Content removal fills 0 to 90 percent. For example, with 250 items the pages
                    // report 0, 36 and 72.
                    task.setPercent((i * pageSize * 90) / total);
                }
            }
            if (task != null) {
                task.setPercent(90);
            }

            // 触发每个扩展项的删除命令
            for (ICoreDataUser cdu : CoreDataUserService.getInstance().getAll()) {
                // Each registered data user can queue its own cleanup for this catalog in the same
                // transaction.
                cdu.onCatalogDelete(catalog, trans);
                if (task != null) {
                    task.setCurrentInfo(Lang.get("Contentcore.Catalog.Deleting") + "：" + cdu.getExtendItemName());
                }
            }

            if (task != null) {
                task.setPercent(95);
                task.setCurrentInfo("正在删除栏目内容索引，请等待...");
            }

            // The prefix query returns the catalog itself and every descendant. All of them are
            // queued for deletion as kind 5.
            DAOSet<ZCCatalog> catalogSet = catalog.query(new Q(" where InnerCode like ?", new Object[]{catalog.getInnerCode() + "%"}));// 删除子栏目
            trans.add(catalogSet, 5);
            trans.setBackupMemo("Delete");
            // A commit failure returns false. An exception is logged and also ends in false after
            // the finally block.
            if (trans.commit()) {
                // 更新栏目内容的索引
                if (catalogSet != null && catalogSet.size() > 0) {
                    Mapx<String, Object> params = new Mapx<String, Object>();
                    params.put("SiteID", SiteBL.getCurrentSite());
                    params.put("LastModifyTime", new Date(0));// 删除工作，要删除所有时间的记录，此处必须要置为1970-1-1
                    for (ZCCatalog c : catalogSet) {
                        params.put("CatalogID", c.getID());
                        // Runs one index job for each deleted catalog. The CatalogID entry in
                        // params is replaced on each pass.
                        SingleIndexer.getInstance().start(true, false, false, params, task);
                    }
                }
                // 清空该栏目集下的所有栏目
                ContentCoreCache.removeCatalogSet(catalogSet);
                // 删除缓存
                ContentCoreCache.removeCatalog(catalog);
                if (task != null) {
                    task.setPercent(100);
                }
                EventTypeService.put("com.fenvoza.cms.catalog.Delete", catalog);
                return true;
            } else {
                LogUtil.info("删除失败");
                return false;
            }
        } catch (Exception e) {
            LogUtil.info("删除异常：" + e);
            e.printStackTrace();
        } finally {
            trans.close();
        }
        return false;
    }

    /**
     * 默认栏目管理配置的多个URL
     * @return 栏目返回List
     */
    public static List<ChildTab> defaultConfigURLList() {
        // Builds a new list on each call, so callers can change it. The {ID} and {Type}
        // placeholders in the URLs are left for the caller to fill in.
        List<ChildTab> list = new ArrayList<ChildTab>();
        list.add(new ChildTab("Info", "@{Common.BasicInfo}", "catalogBasic.zhtml?ID={ID}&CatalogType={Type}"));
        list.add(new ChildTab("Config", "@{Contentcore.ExtendConfig}", "catalogConfig.zhtml?ID={ID}"));
        list.add(new ChildTab("Template", "@{Contentcore.OtherPlateformTemplateSetting}", "catalogDefaultTemplate.zhtml?ID={ID}"));
        list.add(new ChildTab("Resources", "@{Contentcore.CatalogResource}", "catalogResources.zhtml?ID={ID}"));
        return list;
    }

    /**
     * 添加是否有子节点的标示列
     *
     * @param dt 数据集
     * @return DataTable 数据集
     */
    public static DataTable addHasChildFlagToCatalogDT(DataTable dt) {
        // oldDt refers to the same table that the filter reads. Every row is compared with every
        // other row, so the cost grows with the square of the row count.
        final DataTable oldDt = dt;
        // The column is added before filtering so that each row can be given a value.
        dt.insertColumn("hasChild");
        // The filter always returns true, so no rows are removed. It only sets each row's hasChild
        // value.
        dt = dt.filter(new Filter<DataRow>() {
            @Override
            public boolean filter(DataRow dr) {
                String innerCode = dr.getString("InnerCode");
                boolean hasChild = false;
                for (DataRow other : oldDt) {
                    String otherInnerCode = other.getString("InnerCode");
                    // A row has a child when any other row in this table has a longer InnerCode
                    // that starts with its code. For example, "AB" is marked because "ABCD" is
                    // present. Rows not in dt are not considered.
                    if (otherInnerCode.startsWith(innerCode) && otherInnerCode.length() > innerCode.length()) {
                        hasChild = true;
                        break;
                    }
                }
                dr.set("hasChild", hasChild);
                return true;
            }
        });
        return dt;
    }
}
