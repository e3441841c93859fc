/* Stand-in for the host platform: template engine (TemplateParser). */
package com.fenvoza.framework.template;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.collection.Treex;
import com.fenvoza.staticize.template.TemplateConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits template text into a tree of fragments: text, ${..} expressions and tags
 * &lt;prefix:name attr=".."&gt;body&lt;/prefix:name&gt; (or self-closing), the fragments of a tag's
 * body as its children. A &lt;z:config .. /&gt; head gives the TemplateConfig. parse() never fails: the
 * first structure error it meets is kept in {@code error} and the rest of the text stays plain text.
 */
public class TemplateParser {
	private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z]\\w*):([A-Za-z][\\w-]*)");
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	protected String fileName;
	protected String content;
	protected TemplateConfig config;
	protected Treex<TemplateFragment> tree;
	protected String error;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** The head's settings, null when the template has no &lt;z:config&gt;. */
	public TemplateConfig getConfig() {
		return config;
	}

	public Treex<TemplateFragment> getTree() {
		return tree;
	}

	public void parse() {
		tree = new Treex<>();
		config = null;
		error = null;
		String text = content == null ? "" : content;
		Deque<Treex.TreeNode<TemplateFragment>> open = new ArrayDeque<>();
		Deque<Integer> bodyStarts = new ArrayDeque<>();
		Matcher m = TAG.matcher(text);
		int pos = 0;
		while (pos < text.length()) {
			Treex.TreeNode<TemplateFragment> parent = open.isEmpty() ? tree.getRoot() : open.peek();
			int dollar = text.indexOf("${", pos);
			int tag = m.find(pos) ? m.start() : -1;
			if (dollar >= 0 && (tag < 0 || dollar < tag)) {
				int end = text.indexOf('}', dollar);
				if (end < 0) {
					break;
				}
				addText(parent, text, pos, dollar);
				add(parent, TemplateFragment.TYPE_EXPRESSION, text.substring(dollar, end + 1), dollar);
				pos = end + 1;
				continue;
			}
			if (tag < 0) {
				break;
			}
			String name = m.group(2) + ":" + m.group(3);
			int end = tagEnd(text, m.end());
			if (end < 0) {
				error = "Tag <" + name + "> at " + tag + " has no closing '>'";
				break;
			}
			addText(parent, text, pos, tag);
			if (!m.group(1).isEmpty()) {
				TemplateFragment top = open.isEmpty() ? null : open.peek().getData();
				if (top == null || !name.equalsIgnoreCase(top.TagPrefix + ":" + top.TagName)) {
					error = top == null ? "Closing tag </" + name + "> at " + tag + " has no opening tag"
							: "Tag <" + top.TagPrefix + ":" + top.TagName + "> at " + top.StartCharIndex + " is not closed";
					pos = tag;
					break;
				}
				top.FragmentText = text.substring(bodyStarts.pop(), tag);
				open.pop();
				pos = end + 1;
				continue;
			}
			Mapx<String, String> attributes = new Mapx<>();
			Matcher am = ATTRIBUTE.matcher(text.substring(m.end(), end));
			while (am.find()) {
				attributes.put(am.group(1), am.group(2) != null ? am.group(2) : am.group(3));
			}
			pos = end + 1;
			if (config == null && "z:config".equalsIgnoreCase(name)) {
				config = new TemplateConfig(attributes);
				pos = text.startsWith("\r\n", pos) ? pos + 2 : text.startsWith("\n", pos) ? pos + 1 : pos;
				add(parent, TemplateFragment.TYPE_CONFIG, text.substring(tag, pos), tag);
				continue;
			}
			Treex.TreeNode<TemplateFragment> node = add(parent, TemplateFragment.TYPE_TAG, "", tag);
			node.getData().TagPrefix = m.group(2);
			node.getData().TagName = m.group(3);
			node.getData().Attributes = attributes;
			if (text.charAt(end - 1) != '/') {
				open.push(node);
				bodyStarts.push(pos);
			}
		}
		if (error == null && !open.isEmpty()) {
			TemplateFragment top = open.peek().getData();
			error = "Tag <" + top.TagPrefix + ":" + top.TagName + "> at " + top.StartCharIndex + " is not closed";
		}
		addText(open.isEmpty() ? tree.getRoot() : open.peek(), text, pos, text.length());
	}

	/** Index of the '>' that ends the tag, skipping quoted attribute values; -1 when there is none. */
	private static int tagEnd(String text, int from) {
		char quote = 0;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i;
			}
		}
		return -1;
	}

	private static void addText(Treex.TreeNode<TemplateFragment> parent, String text, int start, int end) {
		if (end > start) {
			add(parent, TemplateFragment.TYPE_TEXT, text.substring(start, end), start);
		}
	}

	private static Treex.TreeNode<TemplateFragment> add(Treex.TreeNode<TemplateFragment> parent, int type, String text,
			int start) {
		TemplateFragment f = new TemplateFragment();
		f.Type = type;
		f.FragmentText = text;
		f.StartCharIndex = start;
		return parent.addChild(f);
	}
}
