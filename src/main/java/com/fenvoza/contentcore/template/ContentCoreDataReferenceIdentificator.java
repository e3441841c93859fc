/*
 * Recognises <cms:catalog> tags that name an existing catalog by id or alias, and turns each into
 * a reference of type "Catalog" whose data ID is the catalog ID. The type and data names are later
 * read back from that reference.
 */
package com.fenvoza.contentcore.template;

import com.fenvoza.contentcore.ITemplateDataReferenceIdentificator;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.schema.ZCCatalog;

/**
 * 内容系统的模板数据引用标识器：&lt;cms:catalog&gt;标签以id或alias引用的栏目
 */
public class ContentCoreDataReferenceIdentificator implements ITemplateDataReferenceIdentificator {
	public static final String ID = "ContentCoreDataReferenceIdentificator";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public TemplateDataReference identificate(AbstractTag tag, long siteID) {
		if (tag == null || !"cms".equals(tag.getPrefix()) || !"catalog".equals(tag.getTagName())) {
			return null;
		}
		String id = tag.getAttribute("id");
		// A numeric id wins; otherwise the alias is looked up, so id="abc" falls back to the alias
		// attribute.
		long catalogID = NumberUtil.isLong(id) ? Long.parseLong(id) : CatalogUtil.getIDByAlias(siteID, tag.getAttribute("alias"));
		// An ID of 0 means no catalog was found, so nothing is read.
		ZCCatalog catalog = catalogID == 0 ? null : CatalogUtil.getDAO(catalogID);
		return catalog == null ? null : new TemplateDataReference(ID, "Catalog", String.valueOf(catalogID));
	}

	@Override
	public String getTypeName(TemplateDataReference tdr) {
		return "@{Contentcore.Catalog}";
	}

	@Override
	public String getDataName(TemplateDataReference tdr) {
		return CatalogUtil.getDAO(Long.parseLong(tdr.getDataID())).getName();
	}
}
