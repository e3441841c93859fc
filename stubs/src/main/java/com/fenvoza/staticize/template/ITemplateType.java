/* Stand-in for the host platform: template engine (ITemplateType). */
package com.fenvoza.staticize.template;

import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.framework.template.AbstractExecuteContext;

/**
 * A kind of template (the "type" of its &lt;z:config&gt; head), which builds the context a template
 * of that kind runs with for one piece of data.
 */
public interface ITemplateType extends IExtendItem {
	AbstractExecuteContext getContext(long dataID, String platformID, boolean preview);
}
