/* Stand-in for the host platform: template engine (AbstractTag). */
package com.fenvoza.framework.template;

import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.extend.IExtendItem;

import java.util.List;

/**
 * Base of template tags. The registered instance names the tag; each place a template uses it gets
 * an instance of its own (init), which the engine runs with the context and writer of the run.
 */
public abstract class AbstractTag implements IExtendItem {
	protected CaseIgnoreMapx<String, String> attributes = new CaseIgnoreMapx<>();
	protected String tagBodySource;
	protected List<Object> body = List.of();
	protected AbstractExecuteContext context;
	protected TemplateWriter writer;

	public abstract String getPrefix();

	public abstract String getTagName();

	/** The tag's work: writes through the writer and renders the body as often as it needs. */
	public abstract void execute();

	@Override
	public String getExtendItemID() {
		return getClass().getName();
	}

	@Override
	public String getExtendItemName() {
		return getPrefix() + ":" + getTagName();
	}

	public String getTagBodySource() {
		return tagBodySource;
	}

	/** Called by the engine: the tag's fragment and its parsed body (fragments and tag instances). */
	public void init(TemplateFragment fragment, List<Object> body) {
		attributes.putAll(fragment.Attributes);
		tagBodySource = fragment.FragmentText;
		this.body = body;
	}

	/** The attribute with its ${..} evaluated while the tag runs (as written before), null when absent. */
	public String getAttribute(String name) {
		String value = attributes.get(name);
		return context == null ? value : context.evalText(value);
	}

	protected void renderBody() {
		render(body, context, writer);
	}

	/** Renders the body once with a variable set (a loop's current item). */
	protected void renderBody(String name, Object value) {
		context.push(name, value);
		try {
			renderBody();
		} finally {
			context.pop();
		}
	}

	/** Writes the fragments and runs the tags of a template or tag body. */
	public static void render(List<Object> items, AbstractExecuteContext context, TemplateWriter writer) {
		for (Object item : items) {
			if (item instanceof AbstractTag) {
				AbstractTag tag = (AbstractTag) item;
				tag.context = context;
				tag.writer = writer;
				tag.execute();
			} else {
				TemplateFragment f = (TemplateFragment) item;
				String text = f.FragmentText;
				writer.print(f.Type == TemplateFragment.TYPE_EXPRESSION ? context.eval(text.substring(2, text.length() - 1)) : text);
			}
		}
	}
}
