/*
 * Resolves a publish platform from the ID in args[1], falling back to the "pc" platform, then runs
 * the subclass hook with the catalog; a null catalog skips all of this, and the result is always
 * null.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.schema.ZCCatalog;

public abstract class AfterCatalogPublish implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.extend.AfterCatalogPublish";

	public Object execute(Object[] args) throws ExtendException {
		ZCCatalog catalog = (ZCCatalog)args[0];
		if (catalog != null) {
			String publishPlatformID = (String)args[1];
			IPublishPlatform platform = PublishPlatformService.getInstance().get(publishPlatformID);
			// If the "pc" lookup also returns null, the subclass still receives a null platform.
			if (platform == null) {
				platform = PublishPlatformService.getInstance().get("pc");
			}
			execute(catalog, platform);
		}
		return null;
	}

	abstract public void execute(ZCCatalog catalog, IPublishPlatform platform);

}
