/* Stand-in for the host platform: template engine (TemplateFragment). */
package com.fenvoza.framework.template;

import com.fenvoza.framework.collection.Mapx;

/**
 * One piece of a parsed template: plain text, a ${..} expression, a tag, or the &lt;z:config&gt; head.
 */
public class TemplateFragment {
	public static final int TYPE_EXPRESSION = 1;
	public static final int TYPE_TAG = 2;
	public static final int TYPE_TEXT = 3;
	// 4 is the script type the visual editor knows; this engine has no scripts.
	public static final int TYPE_CONFIG = 5;

	public int Type;

	/** Text and config: the text itself; expression: "${..}"; tag: the body source ("" when self-closing). */
	public String FragmentText;

	public String TagPrefix;

	public String TagName;

	public Mapx<String, String> Attributes;

	public int StartCharIndex;
}
