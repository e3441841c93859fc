/* Stand-in for the host platform: template engine (TemplateInstance). */
package com.fenvoza.staticize.template;

import com.fenvoza.framework.collection.Treex;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.template.TemplateFragment;
import com.fenvoza.framework.template.TemplateWriter;
import com.fenvoza.staticize.StaticizeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A template ready to run: its fragments, with a tag instance for each tag it uses (also kept as a
 * tree of tags). execute() writes the output for the context through the writer.
 */
public class TemplateInstance {
	private final TemplateConfig config;
	private final List<Object> items = new ArrayList<>();
	private final Treex<AbstractTag> tagTree = new Treex<>();
	private AbstractExecuteContext context;
	private TemplateWriter writer;

	TemplateInstance(StaticizeContext staticizeContext, TemplateConfig config, Treex<TemplateFragment> tree) {
		this.config = config;
		build(staticizeContext, tree.getRoot(), items, tagTree.getRoot());
	}

	private static void build(StaticizeContext sc, Treex.TreeNode<TemplateFragment> node, List<Object> items,
			Treex.TreeNode<AbstractTag> tagNode) {
		for (Treex.TreeNode<TemplateFragment> child : node.getChildren()) {
			TemplateFragment f = child.getData();
			if (f.Type == TemplateFragment.TYPE_TAG) {
				AbstractTag tag;
				try {
					tag = sc.getTag(f.TagPrefix, f.TagName).getClass().getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException("Tag <" + f.TagPrefix + ":" + f.TagName + "> cannot be created", e);
				}
				List<Object> body = new ArrayList<>();
				tag.init(f, body);
				items.add(tag);
				build(sc, child, body, tagNode.addChild(tag));
			} else if (f.Type != TemplateFragment.TYPE_CONFIG) {
				items.add(f);
			}
		}
	}

	public TemplateConfig getConfig() {
		return config;
	}

	public Treex<AbstractTag> getTagTree() {
		return tagTree;
	}

	/** The tag reached from the root by a child index per level, e.g. {0, 1}: second tag inside the first. */
	public AbstractTag getTagByIndexes(int[] indexes) {
		Treex.TreeNode<AbstractTag> node = tagTree.getRoot();
		for (int i : indexes) {
			node = node.getChildren().get(i);
		}
		return node.getData();
	}

	public void setContext(AbstractExecuteContext context) {
		this.context = context;
	}

	public void setWriter(TemplateWriter writer) {
		this.writer = writer;
	}

	public void execute() {
		AbstractTag.render(items, context, writer);
	}
}
