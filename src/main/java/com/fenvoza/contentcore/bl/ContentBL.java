/*
 * Static helpers for content records. They take contents offline along with their copies,
 * republishing the affected catalogs and site home pages and deleting static files. They resolve
 * copy links between contents, build catalog path names and keep the search index in step. They
 * also fill in keywords and related content, count duplicate titles, check recommend blocks, keep
 * Link catalogs pointing at a content, and work out logo paths per publish platform. The helpers
 * share no state; each call works from its arguments and the database.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.item.ContentIndexType;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.property.impl.AutoKeyword;
import com.fenvoza.contentcore.property.impl.AutoRelaContent;
import com.fenvoza.contentcore.property.impl.AutoRelaType;
import com.fenvoza.contentcore.property.impl.ContentTitleCheckType;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentUtil;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.media.ImageUtil;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.util.CodeCache;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZDCode;
import com.fenvoza.search.SearchParameters;
import com.fenvoza.search.SearchResult;
import com.fenvoza.search.index.IndexUtil;
import com.fenvoza.search.index.SingleIndexer;
import com.fenvoza.search.service.SearchService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.lucene.index.Term;

public class ContentBL {
	public static final String ARCHIVEBACKMEMO = "ARCHIVE";

	/**
	 * 根据内容对象内容删除它的关联内容和文件内容
	 *
	 * @param contents     内容对象列表
	 * @param delStaticDir 是否删除文件
	 */
	public static void dealOffLine(List<IContent> contents, boolean delStaticDir) {
		// Both maps are keyed by ID, so a site or catalog used by several contents is published
		// only once below.
		Mapx<Long, ZCSite> siteMap = new Mapx();
		Mapx<Long, ZCCatalog> catalogMap = new Mapx();
		ContentIndexType it = (ContentIndexType) SearchService.getInstance().get("Content");
		// 对内容对象列表的内容更新并登记它的关联内容，下线关联内容
		List<IContent> copies = new ArrayList();
		for (IContent content : contents) {
			siteMap.put(Long.valueOf(content.getSiteID()), SiteUtil.getDAO(content.getSiteID()));
			// Merges in the catalog map returned for the content's catalog ID, so those catalogs
			// are republished as well.
			catalogMap.putAll(CatalogUtil.getParentsMapByID(new DAOSet(), content.getCatalogID()));
			// Rebuilds the search document from the content's current state, using the literal
			// index name "Content".
			SingleIndexer.getInstance().createIndex("Content", it.getDocument(content));

			// The always-true "1=1" condition lets every later condition be added with and()
			// whichever branch runs.
			Q q = new Q().where("1", Integer.valueOf(1));
			// A positive CopyID means this content is a copy, so the query finds its source and
			// the other copies of that source. Otherwise it finds the copies made from this
			// content. For example, content 10 copied from 5 matches ID 5 and every row with
			// CopyID 5.
			int copyID = Integer.valueOf(content.getField("CopyID").toString()).intValue();
			if (copyID > 0) {
				q.and().braceLeft();
				q.eq("CopyID", Integer.valueOf(copyID));
				q.or().eq("ID", Integer.valueOf(copyID));
				q.braceRight();
			} else {
				q.and().eq("CopyID", content.getID());
			}
			// Keeps the content itself out of its own related list.
			q.and().ne("ID", content.getID());
			DAOSet<ZCContent> set = new ZCContent().query(q);
			if (set.size() > 0) {
				ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
				// Every related row is loaded through the content type of the original content's
				// catalog, not through each copy's own catalog.
				IContentType ct = ContentTypeService.getContentType(catalog.getContentType());
				for (ZCContent dao : set) {
					IContent copyContent = ct.newContent();
					copyContent.loadWithID(dao.getID());
					copies.add(copyContent);
					ZCCatalog copyCatalog = CatalogUtil.getDAO(dao.getCatalogID());
					// Only the copy's own catalog is added here, not the map of its parents.
					catalogMap.put(Long.valueOf(copyCatalog.getID()), copyCatalog);
					siteMap.put(Long.valueOf(dao.getSiteID()), SiteUtil.getDAO(dao.getSiteID()));
				}
			}
		}
		// Copies are appended only after the loop so the list is not changed while it is being
		// iterated. The caller's list grows, and a source reached from two copies is added twice.
		contents.addAll(copies);

		// 更新关联内容栏目
		for (ZCCatalog catalog : catalogMap.values()) {
			ICatalogType ct = CatalogUtil.getCatalogType(catalog);
			ct.publish(catalog, false);
		}
		// 发布关联站点首页
		for (ZCSite site : siteMap.values()) {
			PublishBL.publishSiteIndex(site);
		}
		// 删除内容静态文件
		if (delStaticDir) {
			// Keying by ID removes the duplicates appended above, so each content's files are
			// deleted once.
			Mapx<Long, IContent> map = new Mapx();
			for (IContent content : contents) {
				map.put(Long.valueOf(content.getID()), content);
			}
			for (Long contentID : map.keySet()) {
				List<String> files = ContentUtil.getContentStaticFiles(map.get(contentID).getContentDAO());
				for (String file : files) {
					FileUtil.delete(file);
				}
			}
		}
	}

	/**
	 * Groups the catalog paths of every copy of the content by copy type. Copies whose catalog no
	 * longer resolves are skipped, and each list holds a path only once.
	 */
	public static Mapx<Integer, List<String>> getCopyToCatalogNames(long contentID) {
		Mapx<Integer, List<String>> mapx = new Mapx();
		DAOSet<ZCContent> set = new ZCContent().query(new Q("where CopyID=?", new Object[] { Long.valueOf(contentID) }));
		for (ZCContent content : set) {
			ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
			if (catalog == null) {
				continue;
			}
			List<String> list = mapx.get(Integer.valueOf(content.getCopyType()));
			if (list == null) {
				list = new ArrayList();
			}
			String cName = getCatalogName(catalog);
			if (!list.contains(cName)) {
				list.add(cName);
			}
			// The put is needed because a freshly created list is not yet in the map.
			mapx.put(Integer.valueOf(content.getCopyType()), list);
		}
		return mapx;
	}

	/**
	 * Batch form for the ID column of a table, giving CopyID, then copy type, then catalog paths.
	 * A catalog on another site gets "@" and the site name appended. Unlike the single-content
	 * form, repeated paths are kept.
	 */
	public static Mapx<Long, Mapx<Integer, List<String>>> getCopyToCatalogNames(long selfSiteID, DataTable dt) {
		Mapx<Long, Mapx<Integer, List<String>>> datas = new Mapx();
		Object[] ids = dt.getColumnValues("ID");
		Q q = new Q("select CatalogID,SiteID,CopyType,CopyID from ZCContent", new Object[0]).where().in("CopyID", ids).orderby("CopyID");
		DataTable copyDt = q.executeDataTable();
		for (DataRow dr : copyDt) {
			ZCCatalog catalog = CatalogUtil.getDAO(dr.getLong("CatalogID"));
			if (catalog == null) {
				continue;
			}
			long siteID = dr.getLong("SiteID");
			int copyType = dr.getInt("CopyType");
			long id = dr.getLong("CopyID");
			Mapx<Integer, List<String>> data = datas.get(Long.valueOf(id));
			if (data == null) {
				data = new Mapx();
				datas.put(Long.valueOf(id), data);
			}
			List<String> list = data.get(Integer.valueOf(copyType));
			if (list == null) {
				list = new ArrayList();
				data.put(Integer.valueOf(copyType), list);
			}
			String sourceString = getCatalogName(catalog);
			if (siteID != selfSiteID) {
				sourceString = sourceString + "@" + SiteUtil.getDAO(siteID).getName();
			}
			list.add(sourceString);
		}
		return datas;
	}

	public static String getSourceCatalogName(long selfSiteID, long copyID) {
		String sourceString = "";
		if (copyID != 0L) {
			Q q = new Q("select CatalogID,SiteID from ZCContent where ID=?", new Object[] { Long.valueOf(copyID) });
			DataTable dt = q.executeDataTable();
			if (dt.getRowCount() == 0) {
				return sourceString;
			}
			long catalogID = dt.getLong(0, 0);
			long siteID = dt.getLong(0, 1);
			ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
			if (catalog == null) {
				return sourceString;
			}
			sourceString = getCatalogName(catalog);
			if (siteID != selfSiteID) {
				sourceString = sourceString + "@" + SiteUtil.getDAO(siteID).getName();
			}
		}
		return sourceString;
	}

	/**
	 * Builds the path recursively from the top down. For catalog C under B under A, where A has
	 * ParentID 0, the result is "A/B/C". It stops early if a parent ID no longer resolves.
	 */
	public static String getCatalogName(ZCCatalog catalog) {
		String catalogName = catalog.getName();
		if (catalog.getParentID() > 0L) {
			ZCCatalog dao = CatalogUtil.getDAO(catalog.getParentID());
			if (dao != null) {
				catalogName = getCatalogName(dao) + "/" + catalogName;
			}
		}
		return catalogName;
	}

	/**
	 * Mapping contents, internal links and external links are never indexed. The call does nothing
	 * when no "Content" index type is registered.
	 */
	public static void createContentIndex(IContent content) {
		if ((content.isMapping()) || (content.isLink()) || (content.isExternalLink())) {
			return;
		}
		ContentIndexType it = (ContentIndexType) SearchService.getInstance().get("Content");
		if (it == null) {
			return;
		}
		SingleIndexer.getInstance().createIndex(it.getExtendItemID(), it.getDocument(content));
	}

	public static void deleteContentIndex(IContent content) {
		ContentIndexType it = (ContentIndexType) SearchService.getInstance().get("Content");
		if (it == null) {
			return;
		}
		// The document is found by its INDEX_ID term. For content 42 that is the index type's
		// extend item ID followed by "_42".
		SingleIndexer.getInstance().deleteIndex(it.getExtendItemID(), new Term("INDEX_ID", it.getExtendItemID() + "_" + content.getID()));
	}

	@Deprecated
	public static long convertAttribute(String attributeStr) {
		if ((ObjectUtil.notEmpty(attributeStr)) && (!NumberUtil.isNumber(attributeStr))) {
			String[] attr = StringUtil.splitEx(attributeStr, ",");
			int attribute = 0;
			for (String attrName : attr) {
				ZDCode code = CodeCache.get("ContentAttribute", attrName);
				attribute += Integer.parseInt(code.getMemo());
			}
			return attribute;
		}
		return 0L;
	}

	/**
	 * Returns null when no row has this ID.
	 */
	public static IContent loadContent(long id) {
		ZCContent dao = new ZCContent();
		dao.setID(id);
		if (dao.fill()) {
			return loadContent(dao);
		}
		return null;
	}

	/**
	 * The content type comes from the row's ContentTypeID, not from its catalog.
	 */
	public static IContent loadContent(ZCContent dao) {
		IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
		return ct.loadContent(dao, null);
	}

	/**
	 * Copy types below 2 return the row unchanged. Otherwise the row's CopyID must point to an
	 * existing content row, or a FrameworkException naming this row's ID is raised.
	 */
	public static ZCContent dealCopyDAO(ZCContent c) {
		if (c.getCopyType() < 2) {
			return c;
		}
		ZCContent source = new ZCContent();
		source.setID(c.getCopyID());
		if (!source.fill()) {
			throw new FrameworkException("Content copy source not found:" + c.getID());
		}
		// A type 3 copy is served entirely from the source row.
		if (3 == c.getCopyType()) {
			return source;
		}
		// A type 2 copy takes the source's body, with its own ID, placement, top, order and copy
		// fields written over it. Any other type from 4 up returns the source unchanged. The
		// argument itself is never modified.
		if (2 == c.getCopyType()) {
			source.setID(c.getID());
			source.setSiteID(c.getSiteID());
			source.setCatalogID(c.getCatalogID());
			source.setCatalogInnerCode(c.getCatalogInnerCode());
			source.setTopCatalog(c.getTopCatalog());
			source.setBranchInnerCode(c.getBranchInnerCode());
			source.setTopFlag(c.getTopFlag());
			source.setTopDate(c.getTopDate());
			source.setOrderFlag(c.getOrderFlag());
			source.setCopyType(c.getCopyType());
			source.setCopyID(c.getCopyID());
		}
		return source;
	}

	/**
	 * Mirrors dealCopyDAO at the value-map level. Fields are put after properties, so a field wins
	 * over a property with the same key, matched without regard to case.
	 */
	public static CaseIgnoreMapx<String, Object> getContentValues(IContent c) {
		CaseIgnoreMapx<String, Object> values = new CaseIgnoreMapx();
		if (3 == c.getContentDAO().getCopyType()) {
			IContent source = c.getSourceContent();
			values.putAll(source.getProperties());
			values.putAll(source.getFields());
		} else if (2 == c.getContentDAO().getCopyType()) {
			IContent source = c.getSourceContent();
			values.putAll(source.getProperties());
			values.putAll(source.getFields());
			// The copy's own ConfigProps override the source's values before its placement fields
			// are set.
			values.putAll(PropertyUtil.parse(c.getContentDAO().getConfigProps()));
			values.put("ID", Long.valueOf(c.getID()));
			values.put("SiteID", Long.valueOf(c.getSiteID()));
			values.put("CatalogID", Long.valueOf(c.getCatalogID()));
			values.put("CatalogInnerCode", c.getContentDAO().getCatalogInnerCode());
			values.put("BranchInnerCode", c.getContentDAO().getBranchInnerCode());
			// TopFlag is exposed as "Y" or "N" here, whereas dealCopyDAO keeps the numeric value.
			values.put("TopFlag", c.getContentDAO().getTopFlag() > 0L ? "Y" : "N");
			values.put("TopDate", c.getContentDAO().getTopDate());
			values.put("OrderFlag", c.getContentDAO().getOrderFlag());
			values.put("CopyType", Integer.valueOf(c.getContentDAO().getCopyType()));
			values.put("CopyID", Long.valueOf(c.getContentDAO().getCopyID()));
		} else {
			values.putAll(c.getProperties());
			values.putAll(c.getFields());
		}
		return values;
	}

	/**
	 * Returns null for an empty keyword. Otherwise it searches the keyword field for contents with
	 * Status "30", excluding the given content. The search is limited to the catalog's inner-code
	 * subtree when catalogID is positive, and to the whole site otherwise. The result is a
	 * comma-joined ID list, "" when nothing matches.
	 */
	public static String getAutoRelaIDs(long siteID, long catalogID, long contentID, String keyword) {
		if (StringUtil.isEmpty(keyword)) {
			return null;
		}
		SearchParameters sps = new SearchParameters();
		sps.setPageSize(30);
		sps.setPageIndex(0);
		sps.setUsingSynonym(true);
		sps.addFulltextField("_Keyword", keyword, false, false);
		sps.addEqualField("Status", "30", true);
		if (contentID > 0L) {
			sps.addNotEqualField("ID", contentID + "");
		}
		if (catalogID > 0L) {
			sps.addLeftLikeField("CatalogInnerCode", CatalogUtil.getInnerCode(catalogID), true);
		} else {
			sps.addEqualField("SiteID", siteID + "", true);
		}
		sps.addSortField("ID", 6, true);
		SearchResult sr = SearchService.search(sps, true);
		StringBuilder sb = new StringBuilder();
		if ((sr != null) && (sr.Data != null)) {
			// One page of 30 hits is fetched, but at most 20 IDs are kept.
			for (int i = 0; (i < sr.Data.getRowCount()) && (i < 20); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(sr.Data.getString(i, "ID"));
			}
		}
		return sb.toString();
	}

	public static String getKeyword(String content, String title) {
		// The arguments are passed to IndexUtil in the order title, then content.
		return StringUtil.join(IndexUtil.getKeyword(title, content), " ");
	}

	/**
	 * Returns 0 when the site's check type means no checking. A catalog check adds CatalogID to
	 * the filter; otherwise the count covers the whole site. A positive contentID is excluded so
	 * that saving an existing content does not count itself.
	 */
	public static int sameTitleCount(String title, long catalogID, long siteID, long contentID) {
		ZCSite site = SiteUtil.getDAO(siteID);
		String contentTitleCheckType = PropertyUtil.getValue(site.getConfigProps(), "ContentTitleCheckType");
		if (ContentTitleCheckType.isNoCheck(contentTitleCheckType)) {
			return 0;
		}
		Q q = new Q("select count(1) from ZCContent where Title=? and SiteID=?", new Object[] { title, Long.valueOf(siteID) });
		if (ContentTitleCheckType.isCatalogCheck(contentTitleCheckType)) {
			q.and().eq("CatalogID", Long.valueOf(catalogID));
		}
		if (contentID > 0L) {
			q.and().ne("ID", Long.valueOf(contentID));
		}
		return q.executeInt();
	}

	@Priv
	public static String checkRecommendBlock(Collection<?> IDs, long catalogID, String contentTypeName) {
		if ((ObjectUtil.empty(IDs)) || (catalogID == 0L) || (StringUtil.isEmpty(contentTypeName))) {
			return null;
		}
		DataTable dt = new Q().select(new String[] { "ID", "Title", "RecommendBlock" }).from(new String[] { "ZCContent" })
				.where().in("ID", IDs).and().eq("CatalogID", Long.valueOf(catalogID)).executeDataTable();
		if ((dt == null) || (dt.getRowCount() <= 0)) {
			return null;
		}
		StringBuilder sbuffer = new StringBuilder();
		for (DataRow dr : dt) {
			String blockString = dr.getString("RecommendBlock");
			if (StringUtil.isNotEmpty(blockString)) {
				String blockIDs = ContentWeightBL.getRecommendIDStr(blockString);
				Q qb = new Q().select(new String[] { "ID", "Name" }).from(new String[] { "ZCBlock" }).where()
						.eq("SiteID", SiteBL.getCurrentSite()).and().eq("Type", "Manual").and().in("ID", blockIDs);

				DataTable blockTable = qb.executeDataTable();
				if ((blockTable != null) && (blockTable.getRowCount() > 0)) {
					// A separator is added only between messages, never before the first.
					if (sbuffer.toString().length() > 0) {
						sbuffer.append(";");
					}
					sbuffer.append(contentTypeName + "\"" + dr.getString("Title") + "\"" + Lang.get("Contentcore.RecommendTip2", new Object[0])
							+ StringUtil.join(blockTable.getColumnValues("Name")));
				}
			}
		}
		if (sbuffer.toString().length() > 0) {
			return sbuffer.toString();
		}
		return null;
	}

	/**
	 * Acts only on Link catalogs whose internal URL names this same catalog. "add" points the URL
	 * at the given content when the catalog yields no first content. "delete" repoints the URL at
	 * the remaining content with the highest OrderFlag, but only if the URL currently targets the
	 * deleted content. If none remains, the URL stays as it is. Changes are only queued on the
	 * transaction for the caller to commit.
	 */
	public static void changeLinkCatalogFirstContentID(IContent content, ZCCatalog catalog, Transaction trans, String method) {
		if ("Link".equals(catalog.getType())) {
			InternalURLUtil.InternalURL internalURL = InternalURLUtil.parseInteralURL(catalog.getURL());
			if ((ObjectUtil.notEmpty(internalURL)) && (StringUtil.isNotNull(String.valueOf(internalURL.getCatalogID())))
					&& (catalog.getID() == internalURL.getCatalogID())) {
				if ("add".equalsIgnoreCase(method)) {
					IContent firstContent = getCatalogFirstContent(catalog);
					if (ObjectUtil.empty(firstContent)) {
						String firsturl = InternalURLUtil.getInteralURL(content.getCatalogID(), content.getID());
						catalog.setURL(firsturl);
						trans.update(catalog);
					}
				} else if ("delete".equalsIgnoreCase(method)) {
					String contentURL = InternalURLUtil.getInteralURL(content.getCatalogID(), content.getID());
					String oldurl = catalog.getURL();
					if (contentURL.equals(oldurl)) {
						IContent firstContent = getCatalogFirstContent(catalog, content.getID());
						if (ObjectUtil.notEmpty(firstContent)) {
							String firsturl = InternalURLUtil.getInteralURL(firstContent.getCatalogID(),firstContent.getID());
							catalog.setURL(firsturl);
							trans.update(catalog);
						}
					}
				}
			}
		}
	}

	public static void changeLinkCatalogFirstContentID(IContent content, Transaction trans, String method) {
		// A content whose catalog no longer resolves is left alone.
		ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
		if (catalog != null) {
			changeLinkCatalogFirstContentID(content, catalog, trans, method);
		}
	}

	public static IContent getCatalogFirstContent(ZCCatalog catalog) {
		return getCatalogFirstContent(catalog, 0L);
	}

	/**
	 * Returns the catalog's content with the highest OrderFlag, optionally excluding one ID, or
	 * null when none is found.
	 */
	public static IContent getCatalogFirstContent(ZCCatalog catalog, long contentID) {
		Q qb = new Q("where CatalogID=?", new Object[] { Long.valueOf(catalog.getID()) });
		if (contentID > 0L) {
			qb.append(" and ID<>?", new Object[] { Long.valueOf(contentID) });
		}
		qb.append(" order by OrderFlag desc", new Object[0]);
		IContentType contentType = ContentTypeService.getContentType(catalog.getContentType());
		List<IContent> contents = contentType.loadContents(1, 0, qb);
		if ((!ObjectUtil.empty(contents)) && (contents.size() > 0)) {
			return contents.get(0);
		}
		return null;
	}

	/**
	 * Inserts "_120x120" before the last dot, so "img/a.png" becomes "img/a_120x120.png". A name
	 * without a dot just gets the suffix appended. Empty input gives "".
	 */
	public static String getLogoThumbPath(String logoFile) {
		if (StringUtil.isEmpty(logoFile)) {
			return "";
		}
		int extIndex = logoFile.lastIndexOf('.');
		if (extIndex >= 0) {
			return logoFile.substring(0, extIndex) + "_120x120" + logoFile.substring(extIndex);
		}
		return logoFile + "_120x120";
	}

	/**
	 * 获取发布平台下的logo图片路径，必要时生成缩略图或复制文件
	 * @param path logo图片路径
	 * @param platformID 发布平台id
	 * @param siteID 站点id
	 */
	public static String getLogoFilePath(String path, String platformID, long siteID) {
		// The path comes back unchanged when platformID is empty or names no registered platform.
		if (StringUtil.isNotNull(platformID)) {
			IPublishPlatform target = PublishPlatformService.getInstance().get(platformID);
			if (target != null) {
				// The empty platform ID yields the PC site root, which is where the source images
				// are read from.
				String pcSiteRoot = PublishPlatformUtil.getPublishPlatformRoot(siteID, "");
				String platformRoot = PublishPlatformUtil.getPublishPlatformRoot(siteID, platformID);
				
				int width = target.getThumbnailImageWidth(siteID);
				int height = target.getThumbnailImageHeight(siteID);
				
				// With a thumbnail size set, the path must contain a dot, or lastIndexOf returns
				// -1 and substring throws. "upload/logo.png" at 200x100 becomes
				// "upload/logo_200x100.png".
				if ((width > 0) && (height > 0)) {
					String pPath = path.substring(0, path.lastIndexOf(".")) + "_" + width + "x" + height + path.substring(path.lastIndexOf("."));
					if ((!FileUtil.exists(platformRoot + pPath)) && (FileUtil.exists(pcSiteRoot + path))) {
						try {
							String targetDir = platformRoot + pPath;
							// Creates the target's directory, which is everything up to the last
							// "/".
							FileUtil.mkdir(targetDir.substring(0, targetDir.lastIndexOf("/") + 1));
							ImageUtil.scaleRateImageFile(pcSiteRoot + path, platformRoot + pPath, width, height);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					path = pPath;
				} else if (!FileUtil.exists(platformRoot + path)) {
					FileUtil.copy(pcSiteRoot + path, platformRoot + path);
				}
			}
		}
		return path;
	}

	/**
	 * Only the in-memory DAO is changed, so the caller must save it. A content whose catalog no
	 * longer resolves is left untouched.
	 */
	public static void autoKeywordAndRelaIDs(IContent content) {
		String title = content.getTitle();
		
		String keyword = content.getContentDAO().getKeyword();
		String text = "";
		// External links contribute no body text, so their keywords come from the title alone.
		if (!content.isExternalLink()) {
			text = content.getIndexingText();
			if (StringUtil.isNotEmpty(text)) {
				text = IndexUtil.getTextFromHtml(text);
			}
		}
		ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
		if (catalog == null) {
			return;
		}
		boolean isAutoKeyword = YesOrNo.isYes(AutoKeyword.getValue(catalog.getConfigProps()));
		boolean isAutoRelaArticle = YesOrNo.isYes(AutoRelaContent.getValue(catalog.getConfigProps()));
		String autoRelaType = AutoRelaType.getValue(catalog.getConfigProps());
		// A derived keyword is written back only when the catalog enables AutoKeyword. It is still
		// used for the related-content search below either way.
		if (ObjectUtil.empty(keyword)) {
			keyword = getKeyword(text, title);
			if (isAutoKeyword) {
				content.getContentDAO().setKeyword(keyword);
			}
		}
		// Existing related content is never overwritten.
		if ((isAutoRelaArticle) && (ObjectUtil.empty(content.getContentDAO().getRelativeContent()))) {
			long cid = catalog.getID();
			// "Parent" falls back to the catalog itself at the top level. "Site" sets 0, which
			// makes getAutoRelaIDs search the whole site.
			if ("Parent".equals(autoRelaType)) {
				cid = catalog.getParentID() > 0L ? catalog.getParentID() : catalog.getID();
			} else if ("Site".equals(autoRelaType)) {
				cid = 0L;
			}
			String ids = getAutoRelaIDs(content.getSiteID(), cid, content.getID(), keyword);
			// Stores null when the keyword is empty, because getAutoRelaIDs returns null for it.
			content.getContentDAO().setRelativeContent(ids);
		}
	}
}
