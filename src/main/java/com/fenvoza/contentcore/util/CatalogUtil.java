/*
 * Static helpers for catalogs, mostly read from ContentCoreCache. They look catalogs up by ID,
 * name path, alias or InnerCode, walk parent chains, build paths and published URLs, resolve
 * inherited properties, check template headers, list content types allowed under a parent, and
 * filter catalog tables by type and privilege. InnerCode uses six characters per level, so a
 * child's code begins with its parent's code, and the descendant checks here rely on that prefix.
 * maxTreeLevel is the InnerCode column length divided by that width.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.ICoreURLModifier;
import com.fenvoza.contentcore.IProperty;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.property.PropertyService;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.CatalogTypeService;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.CoreURLModifierService;
import com.fenvoza.framework.User;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataCollection;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.Primitives;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCSite;

import java.io.File;
import java.util.Iterator;

/**
 * 栏目工具类
 */
public class CatalogUtil {
	/**
	 * 每一级栏目InnerCode的长度
	 */
	public static final int innerCodeLength = 6;
	/**
	 * 栏目结构树的最大层数
	 */
	public static final int maxTreeLevel = new ZCCatalog().getColumn("InnerCode").getLength() / innerCodeLength;
	/**
	 * Keys are matched case-insensitively, and the values are message placeholders rather than
	 * display text.
	 */
	public static Mapx<String, String> LEVEL_OPTIONS = new CaseIgnoreMapx<String, String>();
	static {
		LEVEL_OPTIONS.put("Child", "@{Contentcore.ChildCatalog}");
		LEVEL_OPTIONS.put("Root", "@{Contentcore.RootCatalog}");
		LEVEL_OPTIONS.put("Current", "@{Contentcore.BrotherCatalog}");
		LEVEL_OPTIONS.put("CurrentAndChild", "@{Contentcore.SelfAndChild}");
	}

	/**
	 * 根据ID从缓存获取栏目对象
	 * 
	 * @param id
	 *            栏目ID
	 * @return 栏目对象，如果id为0或缓存中不存在返回null
	 */
	public static ZCCatalog getDAO(long id) {
		// An ID of 0 returns null at once, and the cache is only read after contains confirms the
		// entry.
		if (id != 0 && CacheManager.contains("ContentCoreCache", "Catalog", id)) {
			return ContentCoreCache.getCatalog(id);
		}
		return null;
	}

	public static ZCCatalog getDAO(String id) {
		return getDAO(Primitives.getLong(id));
	}

	/**
	 * 根据ID获取父类别
	 * 
	 * @param id
	 *            栏目ID
	 * @return 父类别ID，如果栏目不存在返回0
	 */
	public static long getParentID(long id) {
		ZCCatalog catalog = ContentCoreCache.getCatalog(id);
		if (catalog == null) {
			return 0;
		}
		return catalog.getParentID();
	}

	public static DAOSet<ZCCatalog> getParentsByID(DAOSet<ZCCatalog> catalogSet, String id) {
		return getParentsByID(catalogSet, Primitives.getLong(id));
	}

	/**
	 * The catalog is added first and then each ancestor, stopping at one whose ParentID is not
	 * positive. Every catalog in the chain must be cached, because each lookup result is used
	 * directly. The caller's set is filled in place and returned.
	 */
	public static DAOSet<ZCCatalog> getParentsByID(DAOSet<ZCCatalog> catalogSet, long id) {
		ZCCatalog catalog = ContentCoreCache.getCatalog(id);
		catalogSet.add(catalog);
		if (catalog.getParentID() > 0) {
			getParentsByID(catalogSet, catalog.getParentID());
		}
		return catalogSet;
	}

	public static Mapx<Long, ZCCatalog> getParentsMapByID(DAOSet<ZCCatalog> catalogSet, long id) {
		Mapx<Long, ZCCatalog> mapx = new Mapx<Long, ZCCatalog>();
		// The passed set is filled as a side effect. The map holds the same catalogs keyed by ID.
		catalogSet = getParentsByID(catalogSet, id);
		if (catalogSet != null && catalogSet.size() > 0) {
			for (ZCCatalog c : catalogSet) {
				mapx.put(c.getID(), c);
			}
		} else {
			return mapx;
		}
		return mapx;
	}

	public static Mapx<Long, ZCCatalog> getParentsMapByID(DAOSet<ZCCatalog> catalogSet, String id) {
		return getParentsMapByID(catalogSet, Primitives.getLong(id));
	}

	/**
	 * 获取栏目类型接口实例
	 */
	public static ICatalogType getCatalogType(long id) {
		ZCCatalog catalog = getDAO(id);
		return getCatalogType(catalog);
	}

	/**
	 * 获取栏目类型接口实例
	 */
	public static ICatalogType getCatalogType(ZCCatalog catalog) {
		String type = catalog.getType();
		if (ObjectUtil.empty(type)) {
			// A catalog without a Type uses the "Default" catalog type.
			type = "Default";
		}
		return CatalogTypeService.getInstance().get(type);
	}

	/**
	 * 获取栏目的全路径
	 * 
	 * @param catalogID
	 *            栏目ID
	 * @return 全路径，如"News/World/"
	 */
	public static String getFullPath(long catalogID) {
		// Turns a stored path into a relative directory. For example, "/News/World" becomes
		// "News/World/". A zero ID, an uncached catalog or an empty path each yield "".
		if (catalogID == 0)
			return "";
		if (ObjectUtil.empty(getDAO(catalogID))) {
			return "";
		}
		String path = getDAO(catalogID).getPath();
		if (StringUtil.isEmpty(path)) {
			return "";
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		return path;
	}

	/**
	 * 根据站点ID和名字找Catalog的ID
	 * 
	 * @param siteID
	 *            站点ID
	 * @param name
	 *            栏目名称，可以为单级名称也可以是/A/B/C这种带路径的栏目名称
	 * @return 如果有则返回栏目ID，无返回0
	 */
	public static long getIDByName(long siteID, String name) {
		String[] names = StringUtil.splitEx(name, "/");
		ZCCatalog catalog = null;
		long parentID = 0;
		// Each segment is looked up under the catalog matched by the one before it; only the first
		// uses the site-level lookup. For example, with "News/World", News resolves to ID 5 and
		// World is then searched under parent 5. A missing segment stops the walk and the method
		// returns 0.
		for (String segment : names) {
			if (parentID == 0) {
				catalog = ContentCoreCache.getCatalog(siteID, segment);
			} else {
				catalog = ContentCoreCache.getCatalog(siteID, parentID, segment);
			}
			if (catalog == null) {
				break;
			}
			parentID = catalog.getID();
		}
		if (catalog == null) {
			return 0;
		} else {
			return catalog.getID();
		}
	}

	/**
	 * 根据站点ID和别名找Catalog的ID
	 * 
	 * @param siteID
	 *            站点ID
	 * @param alias
	 *            栏目别名
	 * @return 如果有则返回栏目ID，无返回0
	 */
	public static long getIDByAlias(long siteID, String alias) {
		ZCCatalog catalog = ContentCoreCache.getCatalogByAlias(siteID, alias);
		if (catalog == null) {
			return 0;
		} else {
			return catalog.getID();
		}
	}

	/**
	 * 根据InnerCode得到ID
	 * 
	 * @param catalogInnerCode
	 *            InnerCode
	 * @return 如果有则返回栏目ID，无返回0
	 * @see CatalogUtil#getDAOByInnerCode
	 */
	public static long getIDByInnerCode(String catalogInnerCode) {
		ZCCatalog catalog = ContentCoreCache.getCatalogByInnerCode(catalogInnerCode);
		if (catalog != null) {
			return catalog.getID();
		}
		return 0;
	}

	/**
	 * 根据InnerCode得到Catalog对象
	 * 
	 * @param catalogInnerCode
	 *            InnerCode
	 * @return 返回栏目对象，无返回null
	 */
	public static ZCCatalog getDAOByInnerCode(String catalogInnerCode) {
		return ContentCoreCache.getCatalogByInnerCode(catalogInnerCode);
	}

	/**
	 * 获同级取栏目排序内码
	 * 
	 * @param parentCode
	 *            父栏目InnerCode,用来核定最大排序码
	 * @return 栏目排序内码
	 */
	public static String createCatalogInnerCode(String parentCode) {
		// The six-character width passed to getMaxNo matches innerCodeLength. When a parent code
		// is given, numbering is scoped to that parent.
		if (StringUtil.isNotEmpty(parentCode)) {
			return NoUtil.getMaxNo("CatalogInnerCode", parentCode, innerCodeLength);
		} else {
			return NoUtil.getMaxNo("CatalogInnerCode", innerCodeLength);
		}
	}

	/**
	 * 根据栏目ID获得排序内码
	 * 
	 * @param catalogID
	 *            栏目ID
	 * @return 栏目排序内码
	 */
	public static String getInnerCode(long catalogID) {
		return getInnerCode(catalogID + "");
	}

	/**
	 * 根据栏目ID获得排序内码
	 * 
	 * @param catalogID
	 *            栏目ID
	 * @return 栏目排序内码
	 */
	public static String getInnerCode(String catalogID) {
		// An empty or "0" ID yields "", while an ID not found in the cache yields null, so callers
		// see two different empty results.
		if (StringUtil.isEmpty(catalogID) || catalogID.equals("0")) {
			return "";
		}
		ZCCatalog catalog = ContentCoreCache.getCatalog(catalogID);
		if (catalog != null) {
			return catalog.getInnerCode();
		} else {
			return null;
		}
	}

	/**
	 * 根据栏目ID获得站点ID
	 * 
	 * @param catalogID
	 *            栏目ID
	 * @return 站点ID
	 */
	public static long getSiteID(String catalogID) {
		// Long.valueOf throws NumberFormatException on non-numeric input. It does not return 0.
		return getSiteID(Long.valueOf(catalogID));
	}

	/**
	 * 根据栏目ID获得站点ID
	 * 
	 * @param catalogID
	 *            栏目ID
	 * @return 站点ID
	 */
	public static long getSiteID(long catalogID) {
		// A non-positive ID or an uncached catalog gives site ID 0.
		if (catalogID > 0) {
			ZCCatalog catalog = ContentCoreCache.getCatalog(catalogID);
			if (catalog != null) {
				return catalog.getSiteID();
			}
		}
		return 0;
	}

	/**
	 * 检测一个文件是不是合法的模板
	 * 
	 * @param templatePath
	 *            模板路径，绝对路径
	 * @param templateType
	 *            模板类型
	 * @return 合文件是法的模板需要满足： 1.文件存在 2.第一行是z:config标签，且type属性匹配
	 */
	public static boolean checkTemplate(String templatePath, String templateType) {
		return checkTemplate(new File(templatePath), templateType);
	}

	/**
	 * 检测一个文件是不是合法的模板
	 */
	public static boolean checkTemplate(File templateFile, String templateType) {
		if (!templateFile.exists()) {
			Errorx.addError("模板不存在!");
			return false;
		}
		// Only the first line of the trimmed file is read as the header. Every failure is recorded
		// through Errorx.addError before returning false.
		String content = FileUtil.readText(templateFile);
		content = content.trim();
		String head = content;
		if (content.indexOf("\n") > 0) {
			head = content.substring(0, content.indexOf("\n"));
		}
		if (head.toLowerCase().startsWith("<z:config")) {
			head = head.trim();
			// This takes the text between the first space and the first '>'. For example,
			// <z:config type="List" /> yields type="List" / here, and type="List" after the
			// trailing slash is removed. A head with no attributes, or not closed on its line,
			// has no type.
			if (head.indexOf(" ") < 0 || head.indexOf(">") < head.indexOf(" ")) {
				Errorx.addError("模板类型不匹配：" + templateType);
				return false;
			}
			head = head.substring(head.indexOf(" "), head.indexOf(">")).trim();
			if (head.endsWith("/")) {
				head = head.substring(0, head.length() - 1).trim();
			}
			// Runs of whitespace are collapsed so splitToMapx can split attributes on single
			// spaces.
			head = head.replaceAll("\\s+", " ");
			Mapx<String, String> map = StringUtil.splitToMapx(head, " ", "=");
			map = new CaseIgnoreMapx<String, String>(map);
			for (String k : map.keySet()) {
				String v = map.get(k);
				if (StringUtil.isNotEmpty(v)) {
					// The first and last characters, the quotes, are dropped. For example,
					// "\"List\"" becomes List.
					v = v.substring(1, v.length() - 1);
					map.put(k, v);
				}
			}
			// The attribute name matches in any case through the case-ignoring map, but the type
			// value must match templateType exactly.
			if (!templateType.equals(map.getString("Type"))) {
				Errorx.addError("模板类型不匹配：" + templateType);
				return false;
			}
			return true;
		} else {
			Errorx.addError("模板（" + templateType + "）第1行不是<z:config>标签!");
			return false;
		}
	}

	/**
	 * 获取栏目发布后的地址(默认)
	 */
	public static String getPublishedURL(String prefix, ZCCatalog catalog, String publishPlatformID, boolean listFlag) {
		if (catalog == null) {
			return null;
		}
		String url = catalog.getURL();
		// A URL containing ":/" or starting with "#" is returned unchanged, before any modifier or
		// generated path.
		if (StringUtil.isNotEmpty(url) && (url.contains(":/") || url.startsWith("#"))) {
			return url;
		}
		// The first registered modifier whose pass returns false builds the URL, and no later
		// modifier is consulted.
		for (ICoreURLModifier modifier : CoreURLModifierService.getInstance().getAll()) {
			if (modifier.pass(catalog)) {
				continue;
			}
			return modifier.modify(catalog, prefix, publishPlatformID);
		}
		if (!YesOrNo.isYes(catalog.getGenerateFlag())) {
			// A catalog not set to generate static files gets a dynamic address. For example,
			// prefix "/" and ID 12 give "/catalog/show?ID=12".
			return prefix + "catalog/show?ID=" + catalog.getID();
		} else {
			if (listFlag) {
				// The list page suffix is the inherited StaticFileType property. For example,
				// prefix "/", path "News/" and suffix ".html" give "/News/list.html".
				String suffix = getProperty(catalog.getID(), "StaticFileType", true);
				return prefix + getFullPath(catalog.getID()) + "list" + suffix;
			} else {
				return prefix + getFullPath(catalog.getID());
			}
		}
	}

	/**
	 * Defaults to the catalog's index address rather than its list page.
	 */
	public static String getPublishedURL(String prefix, ZCCatalog catalog, String publishPlatformID) {
		return getPublishedURL(prefix, catalog, publishPlatformID, false);
	}

	/**
	 * 获取栏目的属性值，如果不存在相关属性值，则递归往上递归使用父栏目的。如果父栏目还不存在，则取系统默认属性值
	 * 
	 * @param catalogID
	 *            栏目ID
	 * @param propertyID
	 *            属性ID，具体可参考属性接口IProperty
	 * @param recursion
	 *            是否是递规往上取父栏目的属性值
	 * @return 属性值，栏目不存在时返回null
	 */
	public static String getProperty(long catalogID, String propertyID, boolean recursion) {
		ZCCatalog catalog = getDAO(catalogID);
		if (catalog == null) {
			return null;
		}
		String v = PropertyUtil.getValue(catalog.getConfigProps(), propertyID);
		// The recursive call ends with the site and default fallbacks at the top catalog, so a
		// child inherits those values through its ancestors.
		if (StringUtil.isEmpty(v) && recursion && catalog.getParentID() > 0) {
			v = getProperty(catalog.getParentID(), propertyID, recursion);
		}
		IProperty property = PropertyService.getInstance().get(propertyID);
		// Only properties where hasUseType(2) is true fall back to the site's configuration. The
		// site must exist, since its DAO is used directly.
		if (StringUtil.isEmpty(v) && recursion && property.hasUseType(2)) {
			ZCSite site = SiteUtil.getDAO(catalog.getSiteID());
			v = PropertyUtil.getValue(site.getConfigProps(), propertyID);
		}
		if (StringUtil.isEmpty(v)) {
			v = property.defaultValue();
		}
		return v;
	}


	public static DataTable getContentTypes(DataCollection request) {
		// A null request gives a table without even the Key and Name columns.
		if (request == null)
			return new DataTable();
		DataTable dt = new DataTable();
		dt.insertColumn("Key");
		dt.insertColumn("Name");
		// With no ParentID, "0" or an uncached parent, every content type of the current site is
		// offered. A parent whose type can mix offers only the mixable types, and any other parent
		// offers only its own type.
		if (StringUtil.isNotEmpty(request.getString("ParentID")) && !request.getString("ParentID").equals("0")) {
			ZCCatalog parent = CatalogUtil.getDAO(request.getString("ParentID"));
			if (parent == null) {
				for (IContentType ct : ContentTypeService.getAllContentType(SiteBL.getCurrentSite())) {
					dt.insertRow(new Object[] { ct.getExtendItemID(), ct.getExtendItemName() });
				}
			} else {
				boolean canMix = ContentTypeService.getContentType(parent.getContentType(), SiteBL.getCurrentSite())
						.canMix();
				if (canMix) {
					for (IContentType ct : ContentTypeService.getAllContentType(SiteBL.getCurrentSite())) {
						if (ct.canMix()) {
							dt.insertRow(new Object[] { ct.getExtendItemID(), ct.getExtendItemName() });
						}
					}
				} else {
					IContentType ct = ContentTypeService.getContentType(parent.getContentType(), SiteBL.getCurrentSite());
					dt.insertRow(new Object[] { ct.getExtendItemID(), ct.getExtendItemName() });
				}
			}
		} else {
			for (IContentType ct : ContentTypeService.getAllContentType(SiteBL.getCurrentSite())) {
				dt.insertRow(new Object[] { ct.getExtendItemID(), ct.getExtendItemName() });
			}
		}
		return dt;
	}

	/**
	 * 过滤掉该用户无权访问的栏目
	 */
	public static DataTable filterCatalogPriv(DataTable dt, final long siteID, final String contentType,
			final boolean adminFlag, final boolean privCheckFlag) {
		// unfilteredDt keeps the unfiltered rows, so a catalog of another type can be kept because of a
		// descendant that this pass itself removes.
		final DataTable unfilteredDt = dt;
		// The configured admin user skips the privilege checks below, though the type filtering
		// still applies.
		final boolean isAdmin = AdminUserName.getValue().equals(User.getUserName());
		// 指定了类型时，只保留该类型的栏目以及含有该类型子孙栏目的其他类型栏目，再按权限过滤
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				if (ObjectUtil.notEmpty(contentType)) {
					if (!contentType.equals(dr.getString("ContentType"))) {
						String innerCode = dr.getString("InnerCode");
						boolean hasDescendant = false;
						// A row counts as a descendant when its InnerCode starts with this row's
						// code and is longer. For example, "000001000002" of the wanted type keeps
						// "000001".
						for (DataRow other : unfilteredDt) {
							String otherInnerCode = other.getString("InnerCode");
							if (!(otherInnerCode.startsWith(innerCode) && otherInnerCode.length() > innerCode.length())) {
								continue;
							}
							if (contentType.equals(other.getString("ContentType"))) {
								hasDescendant = true;
								break;
							}
						}
						if (!hasDescendant) {
							// When the loaded rows hold no match, the database is checked by
							// InnerCode prefix, so descendants outside the fetched levels still
							// keep the row.
							Q q = new Q("select count(1) from ZCCatalog where InnerCode like ? and ContentType=?",
									new Object[] { innerCode + "%", contentType });
							if (q.executeInt() > 0) {
								hasDescendant = true;
							}
						}
						if (!hasDescendant) {
							return false;
						}
					}
				}
				// Rows whose content type or catalog type is not registered are dropped.
				IContentType ct = ContentTypeService.getContentType(dr.getString("ContentType"), siteID);
				if (ct == null) {
					return false;
				}
				ICatalogType catalogType = CatalogTypeService.getInstance().get(dr.getString("Type"));
				if (catalogType == null) {
					return false;
				}
				// adminFlag picks the plain catalog privilege; otherwise the Content privilege is
				// checked for the row's ID.
				if (privCheckFlag && !isAdmin) {
					if (adminFlag) {
						return PrivCheck.check("com.fenvoza.cms.Catalog." + dr.getString("ID"));
					} else {
						return PrivCheck.check("com.fenvoza.cms.Catalog.Content." + dr.getString("ID"));
					}
				}
				return true;
			}
		});
		final DataTable filteredDt = dt;
		// 去掉在过滤结果中已没有子孙栏目的其他类型栏目
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				if (ObjectUtil.notEmpty(contentType)) {
					if (!contentType.equals(dr.getString("ContentType"))) {
						String innerCode = dr.getString("InnerCode");
						boolean hasDescendant = false;
						// The second pass removes an other-type row whose descendants were all
						// dropped by the first pass, for example one kept only because of the
						// database count. A descendant of any type in the filtered table is enough
						// to keep it.
						for (DataRow other : filteredDt) {
							String otherInnerCode = other.getString("InnerCode");
							if (otherInnerCode.startsWith(innerCode) && otherInnerCode.length() > innerCode.length()) {
								hasDescendant = true;
							}
						}
						if (!hasDescendant) {
							return false;
						}
					}
				}
				return true;
			}
		});
		return dt;
	}
}
