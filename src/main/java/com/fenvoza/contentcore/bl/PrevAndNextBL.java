/*
 * Finds the published neighbours of a content item within its catalog and exposes them to
 * templates. "Previous" is the nearest higher OrderFlag and "next" the nearest lower, so a list
 * sorted by OrderFlag descending reads in that order. Neighbour IDs are kept in ConfigProps under
 * PrevContent and NextContent. List pages can also attach neighbour objects to each item under two
 * private keys. Templates read all of this lazily through a listener on the variable map.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.property.impl.NextContent;
import com.fenvoza.contentcore.property.impl.PrevContent;
import com.fenvoza.contentcore.resource.ResourceBL;
import com.fenvoza.contentcore.util.ContentUtil;
import com.fenvoza.framework.collection.KeyNotFoundEventListener;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCContent;

import java.util.Date;
import java.util.List;

/**
 * 计算上下篇的逻辑
 */
public class PrevAndNextBL {
	/**
	 * Keys on an IContent holding neighbour objects set by dealContentList. A key that is present
	 * with a null value means "no neighbour", which onVariableNotFound treats differently from an
	 * absent key.
	 */
	private static final String PrevContentKey = "_Fenvoza_PrevContent";
	private static final String NextContentKey = "_Fenvoza_NextContent";

	/**
	 * Writes both neighbour IDs into the ConfigProps of the given object only, with an empty
	 * string for a missing side; nothing is saved here.
	 */
	public static void computePrevAndNextID(ZCContent c) {
		ZCContent prev = getPrevContent(c.getCatalogID(), c.getOrderFlag());
		ZCContent next = getNextContent(c.getCatalogID(), c.getOrderFlag());

		String props = c.getConfigProps();
		props = PropertyUtil.setValue(props, "PrevContent", prev == null ? "" : prev.getID() + "");
		props = PropertyUtil.setValue(props, "NextContent", next == null ? "" : next.getID() + "");
		c.setConfigProps(props);
	}

	/**
	 * Returns the published item with the largest OrderFlag below the given one, or null. Example:
	 * with flags 30, 20 and 10 and orderFlag 20, it returns the item with 10.
	 */
	public static ZCContent getNextContent(long catalogID, long orderFlag) {
		Q q = new Q().where("CatalogID", catalogID).and().eq("Status", ContentStatus.PUBLISHED);
		q.and().lt("OrderFlag", orderFlag).orderby("OrderFlag desc");
		DAOSet<ZCContent> set = new ZCContent().query(q, 1, 0);
		if (set.size() > 0) {
			return set.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Mirror of getNextContent that takes the smallest OrderFlag above the given one: with flags
	 * 30, 20 and 10 and orderFlag 20, it returns 30. The strict comparison excludes equal flags,
	 * including the item's own.
	 */
	public static ZCContent getPrevContent(long catalogID, long orderFlag) {
		Q q = new Q().where("CatalogID", catalogID).and().eq("Status", ContentStatus.PUBLISHED);
		q.and().gt("OrderFlag", orderFlag).orderby("OrderFlag asc");
		DAOSet<ZCContent> set = new ZCContent().query(q, 1, 0);
		if (set.size() > 0) {
			return set.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Computes nothing up front. Any casing of the six names triggers onVariableNotFound, which
	 * fills all six at once; other missing keys give null.
	 */
	public static void addTemplateVariables(final AbstractExecuteContext context, final IContent content,
			Mapx<String, Object> map) {
		map.setKeyNotFoundEventListener(new KeyNotFoundEventListener<String, Object>() {
			public Object onKeyNotFound(String key) {
				key = key.toLowerCase();
				if (ObjectUtil.in(key, "prevtitle", "prevlink", "nexttitle", "nextlink", "prevlogofile",
						"nextlogofile")) {
					onVariableNotFound(context, content, map);
					return map.get(key);
				} else {
					return null;
				}
			}
		});
	}

	/**
	 * 处理外部内容列表的上下篇
	 */
	public static void dealContentList(List<IContent> list, int status, int pageIndex) {
		// Links neighbours within one page so templates need no queries. Example with three items
		// on page 0: item 0 gets a null prev and item 1 as next, item 1 gets items 0 and 2, and
		// item 2 gets no next key. On later pages the first item gets no prev key. Items without a
		// key fall back to stored IDs.
		if (status != ContentStatus.PUBLISHED) {
			return;
		}
		int i = 0;
		for (IContent c : list) {
			if (i == 0 && pageIndex == 0) {
				c.setProp(PrevContentKey, null);
			} else if (i != 0) {
				c.setProp(PrevContentKey, list.get(i - 1));
			}
			if (i != list.size() - 1) {
				c.setProp(NextContentKey, list.get(i + 1));
			}
			i++;
		}
	}

	/**
	 * 验证上下篇有无变化，有则更新并重新发布
	 */
	public static void checkContentList(DataTable dt, int pageIndex) {
		// Compares the stored neighbour IDs of each row with the adjacent rows of this page. The
		// first row on a later page, and the last row, ask the database instead.
		int i = 0;
		for (DataRow dr : dt) {
			String props = dr.getString("ConfigProps");
			long prevID = PrevContent.getValue(props);
			if (i == 0) {
				if (pageIndex == 0) {
					props = PropertyUtil.setValue(props, "PrevContent", "");
				} else {
					ZCContent prev = getPrevContent(dr.getLong("CatalogID"), dr.getLong("OrderFlag"));
					// A null result keeps the stored value, whereas the next side below clears it.
					if (prev != null && prevID != prev.getID()) {
						props = PropertyUtil.setValue(props, "PrevContent", prev.getID() + "");
					}
				}
			} else {
				long id = dt.getLong(i - 1, "ID");
				if (prevID != id) {
					props = PropertyUtil.setValue(props, "PrevContent", id + "");
				}
			}
			long nextID = NextContent.getValue(props);
			if (i == dt.getRowCount() - 1) {
				ZCContent next = getNextContent(dr.getLong("CatalogID"), dr.getLong("OrderFlag"));
				if (next == null) {
					props = PropertyUtil.setValue(props, "NextContent", "");
				} else if (nextID != next.getID()) {
					props = PropertyUtil.setValue(props, "NextContent", next.getID() + "");
				}

			} else {
				long id = dt.getLong(i + 1, "ID");
				if (nextID != id) {
					props = PropertyUtil.setValue(props, "NextContent", id + "");
				}
			}

			// Only changed rows are written. The row is updated first so the reloaded content
			// carries the new ConfigProps before it is republished.
			if (!props.equals(dr.getString("ConfigProps"))) {
				Date modifyTime = new Date();
				Q q = new Q("update ZCContent set ConfigProps=?,ModifyTime=? where ID=?", props, modifyTime,
						dr.getLong("ID"));
				q.executeNoQuery();
				dr.set("ConfigProps", props);
				dr.set("ModifyTime", modifyTime);
				ZCContent dao = new ZCContent();
				dao.setValue(dr);
				IContent c = ContentBL.loadContent(dao);
				c.publish();
			}
			i++;
		}
	}

	/**
	 * Resets all six variables first. For each side: in preview a live query always wins.
	 * Otherwise an attached neighbour is used; a present but null key yields nothing. If the key
	 * is absent, the stored ID is used, where 0 triggers a query and any other ID loads that row.
	 */
	private static void onVariableNotFound(AbstractExecuteContext context, IContent content, Mapx<String, Object> map) {
		String props = content.getContentDAO().getConfigProps();
		map.put("PrevTitle", null);
		map.put("PrevLink", null);
		map.put("PrevLogoFile", null);
		map.put("NextTitle", null);
		map.put("NextLink", null);
		map.put("NextLogoFile", null);

		IContent c = (IContent) content.getProp(PrevContentKey);
		ZCContent prev = null;
		if (c != null) {
			prev = c.getContentDAO();
		}
		if (context.isPreview()) {
			prev = getPrevContent(content.getCatalogID(), content.getContentDAO().getOrderFlag());
		} else if (prev == null && !content.getProperties().containsKey(PrevContentKey)) {
			long prevID = PrevContent.getValue(props);
			if (prevID == 0) {
				prev = getPrevContent(content.getCatalogID(), content.getContentDAO().getOrderFlag());
			} else {
				prev = new ZCContent();
				prev.setID(prevID);
				prev.fill();
			}
		}
		// A neighbour with a null title leaves its three variables null.
		if (prev != null && prev.getTitle() != null) {
			map.put("PrevTitle", prev.getTitle());
			map.put("PrevLink", ContentUtil.getContentLink(prev, context));
			String logoFile = prev.getLogoFile();
			if (StringUtil.isNotNull(logoFile)) {
				logoFile = ContentBL.getLogoFilePath(logoFile, context.eval("PlatformID"), prev.getSiteID());
				logoFile = ResourceBL.getAbsoluteURL(logoFile, context);
				map.put("PrevLogoFile", logoFile);
			}
		}

		c = (IContent) content.getProp(NextContentKey);
		ZCContent next = null;
		if (c != null) {
			next = c.getContentDAO();
		}
		if (context.isPreview()) {
			next = getNextContent(content.getCatalogID(), content.getContentDAO().getOrderFlag());
		} else if (next == null && !content.getProperties().containsKey(NextContentKey)) {
			long nextID = NextContent.getValue(props);
			if (nextID == 0) {
				next = getNextContent(content.getCatalogID(), content.getContentDAO().getOrderFlag());
			} else {
				next = new ZCContent();
				next.setID(nextID);
				next.fill();
			}
		}
		if (next != null && next.getTitle() != null) {
			map.put("NextTitle", next.getTitle());
			map.put("NextLink", ContentUtil.getContentLink(next, context));
			String logoFile = next.getLogoFile();
			if (StringUtil.isNotNull(logoFile)) {
				logoFile = ContentBL.getLogoFilePath(logoFile, context.eval("PlatformID"), next.getSiteID());
				logoFile = ResourceBL.getAbsoluteURL(logoFile, context);
				map.put("NextLogoFile", logoFile);
			}
		}

	}

}
