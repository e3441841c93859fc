/* Stand-in for the host platform: framework zhtml page tags (ZhtmlTagService). */
package com.fenvoza.framework.ui.zhtml;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.template.AbstractTag;

/** The tags usable in zhtml pages. */
public class ZhtmlTagService extends AbstractExtendService<AbstractTag> {
	public static ZhtmlTagService getInstance() {
		return findInstance(ZhtmlTagService.class);
	}
}
