/* Stand-in for the host platform: template engine (StaticizeContext). */
package com.fenvoza.staticize;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.template.ITemplateSourceProcessor;
import com.fenvoza.staticize.template.ITemplateType;
import com.fenvoza.staticize.template.TemplateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the engine works with: the template types, the tags (by "prefix:name", without case), the
 * source processors run before a template is parsed, and the template manager. Filled once by the
 * plug-in that owns it.
 */
public class StaticizeContext {
	private final TemplateManager templateManager = new TemplateManager(this);
	private final Mapx<String, ITemplateType> templateTypes = new Mapx<>();
	private final Mapx<String, AbstractTag> tags = new Mapx<>();
	private final List<ITemplateSourceProcessor> sourceProcessors = new ArrayList<>();

	public void addTemplateType(ITemplateType type) {
		templateTypes.put(type.getExtendItemID(), type);
	}

	public void addTag(AbstractTag tag) {
		tags.put((tag.getPrefix() + ":" + tag.getTagName()).toLowerCase(), tag);
	}

	public void addSourceProcessor(ITemplateSourceProcessor processor) {
		sourceProcessors.add(processor);
	}

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public ITemplateType getTemplateType(String type) {
		return templateTypes.get(type);
	}

	public List<AbstractTag> getAllTags() {
		return new ArrayList<>(tags.values());
	}

	/** The registered tag of that prefix and name, or null. */
	public AbstractTag getTag(String prefix, String name) {
		return tags.get((prefix + ":" + name).toLowerCase());
	}

	public List<ITemplateSourceProcessor> getSourceProcessors() {
		return sourceProcessors;
	}
}
