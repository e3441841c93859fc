/* Stand-in for the host platform: the content plug-in (Article), its catalog property ArchiveTimeType. */
package com.fenvoza.article;

import com.fenvoza.contentcore.code.ArchiveTime;
import com.fenvoza.platform.util.CodeCache;

/**
 * Catalog property of Article catalogs: the months after publishing when the scheduled archiving archives a content,
 * an item of the code list ArchiveTime; by default never.
 */
public class ArchiveTimeType extends ArticleCatalogProperty {
	public static final String ID = "ArchiveTimeType";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.ArchivePeriod}";
	}

	@Override
	public boolean validate(String value) {
		return CodeCache.get(ArchiveTime.CodeType, value) != null;
	}

	@Override
	public String defaultValue() {
		return ArchiveTime.NoLimit;
	}
}
