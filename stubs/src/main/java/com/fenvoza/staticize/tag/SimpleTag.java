/* Stand-in for the host platform: template engine (SimpleTag). */
package com.fenvoza.staticize.tag;

import com.fenvoza.framework.template.AbstractTag;

/**
 * A tag that the visual template editor can edit through a dialog page.
 */
public abstract class SimpleTag extends AbstractTag {
	public abstract boolean isEditEnable();

	/** The dialog page that edits the tag's attributes. */
	public abstract String getEditURL();
}
