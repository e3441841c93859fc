/*
 * Maintains zcresourcesrela link rows recording which content item, given by ID and type string,
 * uses which resource, and reports those links per resource. Adds and deletes are handed to the
 * caller's Transaction. getRelationshipByResource and the path lookup in dealLogoFileUsageLog
 * query the database directly through Q.fetch.
 */
package com.fenvoza.contentcore.resource;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZCResourcesRela;

/**
 * @Description:资源引用
 */

public class ResourceRelaBL {

	public static final String CatalogLogo = "CatalogLogo";
	public static final String DimensionCatalogLogo = "DimensionCatalogLogo";
	public static final String SiteLogo = "Site";

	public static void addRelationship(long contentID, String contentType, long resourceID, Transaction trans) {
		ZCResourcesRela rela = new ZCResourcesRela();
		rela.setContentID(contentID);
		rela.setContentType(contentType);
		rela.setResourceID(resourceID);
		trans.add(rela, 1);
	}

	public static void addRelationship(long contentID, String contentType, ZCResources resource, Transaction trans) {
		ZCResourcesRela rela = new ZCResourcesRela();
		rela.setContentID(contentID);
		rela.setContentType(contentType);
		rela.setResourceID(resource.getID());
		trans.add(rela, 1);
	}

	public static void delRelationship(long contentID, String contentType, long resourceID, Transaction trans) {
		// Removes only the link that matches all three of content ID, content type and resource
		// ID.
		Q q = new Q("delete from zcresourcesrela", new Object[0]).where("contentID", contentID).and().eq("contentType", contentType).and().eq("resourceID", resourceID);
		trans.add(q);
	}

	public static void delAllRelationship(long contentID, String contentType, Transaction trans) {
		// Removes every link of one content item, whatever resource it points to.
		Q q = new Q("delete from zcresourcesrela", new Object[0]).where("contentID", contentID).and().eq("contentType", contentType);
		trans.add(q);
	}

	/**
	 * Replaces all links of the content with at most one. The existing links are deleted first. A
	 * new link is added only when the path matches a resource row whose id parses as a long and
	 * whose ResourceType is non-empty. An empty logofile therefore just clears the links.
	 */
	public static void dealLogoFileUsageLog(String contentType, long contentID, String logofile, Transaction trans) {
		delAllRelationship(contentID, contentType, trans);
		if (StringUtil.isNotNull(logofile)) {
			// The lookup matches on path alone, not site, and only the first returned row is used.
			DataTable dt = new Q("select id,ResourceType from zcresources where path=? ", new Object[] { logofile }).fetch();
			if (dt.getRowCount() > 0 && NumberUtil.isLong(dt.getString(0, "id")) && StringUtil.isNotNull(dt.getString(0, "ResourceType"))) {
				ResourceRelaBL.addRelationship(contentID, contentType, Long.parseLong(dt.getString(0, "id")), trans);
			}
		}
	}

	/**
	 * Each link yields "type:id;", so rows (Article,5) and (CatalogLogo,9) give
	 * "Article:5;CatalogLogo:9;". Null is returned when the resource has no links.
	 */
	public static String getRelationshipByResource(long resourceID) {
		Q q = new Q("select contentid,contenttype from zcresourcesrela", new Object[0]).where("resourceid", resourceID);
		DataTable dt = q.fetch();
		if (dt.getRowCount() > 0) {
			StringBuffer sb = new StringBuffer();
			for (DataRow dr : dt) {
				sb.append(dr.getString("contenttype")).append(":").append(dr.getString("contentid")).append(";");
			}
			return sb.toString();
		}
		return null;
	}
}
