/*
 * Gives access to the extension service holding ICoreDataUser items, located by getInstance
 * through findInstance.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.ICoreDataUser;
import com.fenvoza.framework.extend.AbstractExtendService;

public class CoreDataUserService extends AbstractExtendService<ICoreDataUser> {
	public static CoreDataUserService getInstance() {
		return findInstance(CoreDataUserService.class);
	}
}
