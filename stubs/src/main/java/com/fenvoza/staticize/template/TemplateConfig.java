/* Stand-in for the host platform: template engine (TemplateConfig). */
package com.fenvoza.staticize.template;

import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Mapx;

/**
 * The attributes of a template's &lt;z:config type=".." name=".." author=".." /&gt; head, and the
 * time of the template file.
 */
public class TemplateConfig {
	private final Mapx<String, String> attributes;
	private long lastModified;

	public TemplateConfig(Mapx<String, String> attributes) {
		this.attributes = new CaseIgnoreMapx<>(attributes);
	}

	public String getType() {
		return attributes.get("type");
	}

	public String getName() {
		return attributes.get("name");
	}

	public String getAuthor() {
		return attributes.get("author");
	}

	public String getScriptStart() {
		return attributes.get("scriptStart");
	}

	public String getScriptEnd() {
		return attributes.get("scriptEnd");
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
