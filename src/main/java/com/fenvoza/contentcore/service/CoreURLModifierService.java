/*
 * Gives access to the extension service holding ICoreURLModifier items, located by getInstance
 * through findInstance.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.ICoreURLModifier;
import com.fenvoza.framework.extend.AbstractExtendService;

public class CoreURLModifierService extends AbstractExtendService<ICoreURLModifier> {
	public static CoreURLModifierService getInstance() {
		return findInstance(CoreURLModifierService.class);
	}
}
