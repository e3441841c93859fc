/*
 * Gives access to the extension service holding IShareType items through getInstance and
 * findInstance.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.IShareType;
import com.fenvoza.framework.extend.AbstractExtendService;

public class ShareTypeService extends AbstractExtendService<IShareType> {

	public static ShareTypeService getInstance() {
		return findInstance(ShareTypeService.class);
	}
}
