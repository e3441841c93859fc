/*
 * Renders a site template for the visual editor and writes edited tag attributes back into
 * template source. init runs a template with an edit-time context attribute and inserts the
 * editor's scripts and styles right after the page's head tag. saveEdit checks the template lock,
 * then rewriteTemplate parses the site's index template into a fragment tree. It replaces the
 * attributes of tags found by their start character offset, and printOneNode serializes the tree
 * back to the file. initTagBody and initTagDialog give the tag dialogs a tag's body source and the
 * current site ID.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.service.CMSSourceProcessorService;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.collection.Treex;
import com.fenvoza.framework.core.handler.ZAction;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.template.ITemplateSourceProcessor;
import com.fenvoza.framework.template.TemplateFragment;
import com.fenvoza.framework.template.TemplateWriter;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZCTemplate;
import com.fenvoza.staticize.tag.SimpleTag;
import com.fenvoza.staticize.template.CMSTemplateParser;
import com.fenvoza.staticize.template.ITemplateType;
import com.fenvoza.staticize.template.TemplateInstance;

import java.util.ArrayList;

@Alias("TemplateVisualEditor")
public class TemplateVisualEditorUI extends UIFacade {

	@Priv
	@Alias(value = "contentcore/templateeditor/treeinit", alone = true)
	public void treeInit(ZAction za) {
	}

	@Priv
	@Alias(value = "contentcore/templateeditor/init", alone = true)
	public void init(ZAction za) {
		String fileName = $V("FileName");
		String platformID = $V("PlatformID");
		// A missing PlatformID falls back to "pc" and a zero SiteID falls back to the current
		// site.
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		long siteid = $L("SiteID");
		if (siteid == 0l) {
			siteid = SiteBL.getCurrentSite();
		}
		ZCSite site = SiteUtil.getDAO(siteid);

		// The requested FileName is relative, so it is prefixed with the publish root of the
		// chosen site and platform before the template manager looks it up.
		fileName = PublishPlatformUtil.getPublishPlatformRoot(site.getID(), platformID)+ fileName;

		try {
			TemplateInstance tpl = ContentCorePlugin.getStaticizeContext().getTemplateManager().find(fileName);
			// The template type comes from the template's own config; an unknown type ends the
			// request with a plain message before any rendering.
			ITemplateType tt = ContentCorePlugin.getStaticizeContext().getTemplateType(tpl.getConfig().getType());
			String type = tpl.getConfig().getType();
			if (tt == null) {
				za.writeHTML("Template type:" + type + " not found!");
				return;
			}
			// Only SiteIndex templates can be edited visually; any other type gets the localized
			// not-supported message.
			if (ObjectUtil.notIn(type, "SiteIndex")) {
				za.writeHTML(Lang.get("Contentcore.NotVisualEditSupportTemplate"));
				return;
			}
			// The context is built for this site and platform, and the _FENVOZA_EDITTIME attribute
			// marks the render as an editor pass.
			AbstractExecuteContext context = tt.getContext(site.getID(), platformID, true);
			context.setAttribute("_FENVOZA_EDITTIME", true);

			// Context and writer must both be set before execute(), because the writer collects
			// the output that getResult returns.
			tpl.setContext(context);
			TemplateWriter writer = new TemplateWriter();
			tpl.setWriter(writer);
			tpl.execute();
			String html = writer.getResult();
			// The match ignores case, and the scripts go right after the six-character tag; for
			// "<html><head>" the index is 6, so the split falls at 12.
			int index = html.toLowerCase().indexOf("<head>");
			if (index > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append(html.substring(0, index + 6));
				sb.append(getScript(tpl));
				sb.append(html.substring(index + 6));
				html = sb.toString();
			} else {
				// This branch also runs when "<head>" is at position 0, because the check needs
				// index > 0, so the scripts end up after the page.
				html += getScript(tpl);
			}
			za.writeHTML(html);
		} catch (Exception e) {
			// The exception message is HTML-encoded because it is written as the page body.
			za.writeHTML(StringUtil.htmlEncode(e.getMessage()));
			e.printStackTrace();
		}
	}

	/**
	 * Builds the editor bootstrap. It loads main.js and editor.js by relative path and exposes the
	 * raw FileName parameter, not the platform-rooted path built in init. TagURLMap maps each
	 * editable tag to its edit URL.
	 */
	public String getScript(TemplateInstance template) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<script src=\"../../framework/main.js\"></script>\n");
		sb.append("<script src=\"editor.js\"></script>\n");
		sb.append("<script>\n");
		sb.append("var TemplateFileName = '" + StringUtil.javascriptEncode($V("FileName")) + "';\n");
		sb.append("var TagURLMap = {};\n");
		// Only SimpleTag instances that have editing enabled and a non-null edit URL are listed; a
		// tag with prefix "A" and name "List" is keyed 'a:list'.
		for (AbstractTag tag : ContentCorePlugin.getStaticizeContext().getAllTags()) {
			if (tag instanceof SimpleTag) {
				SimpleTag st = (SimpleTag) tag;
				if ((st.isEditEnable()) && (st.getEditURL() != null)) {
					sb.append("TagURLMap['" + tag.getPrefix().toLowerCase() + ":"
							+ tag.getTagName().toLowerCase() + "'] = '" + st.getEditURL() + "';\n");
				}
			}
		}
		sb.append("</script>\n");

		// These classes style the add boxes in their normal, changed and hover states, plus the
		// add button layered above the page at z-index 510.
		sb.append("<style>");
		sb
				.append(".z-edit-add-box{cursor:pointer;background-color:#c2e8fa;opacity:0.5;filter:alpha(opacity = 50);display:block;}");
		sb
				.append(".z-edit-add-box-changed{cursor:pointer;background-color:#c20000;opacity:0.2;filter:alpha(opacity = 20);display:block;}");
		sb
				.append(".z-edit-add-box-hover{cursor:pointer;background-color:#c20000;opacity:0.5;filter:alpha(opacity = 50);display:block;}");
		sb
				.append(".z-edit-add-button {cursor:pointer;z-index:510;position:absolute;color:white;opacity:0.7;filter:alpha(opacity = 70);background-color:#c20000;}");
		sb.append("</style>");

		return sb.toString();
	}

	@Priv("ContentCore.TemplateMenu.Edit")
	public void saveEdit() throws TemplateCompileException {
		// The current site is the default; a SiteID parameter overrides it only when it is
		// non-empty and all digits.
		long siteid = SiteBL.getCurrentSite();
		if (StringUtil.isNotNull($V("SiteID")) && StringUtil.isDigit($V("SiteID"))) {
			siteid = $L("SiteID");
		}
		ZCSite site = SiteUtil.getDAO(siteid);
		// SiteID must be removed, because rewriteTemplate parses every remaining request key as a
		// character offset with Integer.parseInt, and a non-numeric key would throw.
		Request.remove("SiteID");
		DAOSet<ZCTemplate> set = new ZCTemplate().query(new Q(
				"where SiteID=? and PlatformID=? and FileName=?", new Object[] { siteid,
						Request.getString("PlatformID"), Request.getString("FileName") }));
		// A matching template record that is locked by a different last modifier blocks the save
		// and names that user; with no record, the save goes ahead.
		if ((set != null) && (set.size() > 0)) {
			ZCTemplate template = set.get(0);
			if ((YesOrNo.isYes(template.getIsLock()))
					&& (!template.getModifyUser().equals(User.getUserName()))) {
				fail(Lang.get("Contentcore.Template.LockEditMsg", new Object[] { template.getModifyUser() }));
				return;
			}
		}
		// The whole request is passed on; each of its remaining keys is a tag offset whose value
		// is that tag's attribute map.
		rewriteTemplate(site, Request);
		success(Lang.get("Common.ExecuteSuccess"));
	}

	private static void rewriteTemplate(ZCSite site, RequestData map) throws TemplateCompileException {
		// The file that is rewritten is always the site's configured index template under the
		// resource root, whatever FileName was sent.
		String indexTemplate = ResourceRoot.getValue()
				+ site.getPath() + "/" + site.getIndexTemplate();
		CMSTemplateParser parser = new CMSTemplateParser(ContentCorePlugin.getStaticizeContext());
		parser.setFileName(indexTemplate);
		parser.setContent(FileUtil.readText(indexTemplate));
		// Every registered source processor gets the parser before parse(), so its changes to the
		// content are in the tree that is rebuilt and saved.
		for (ITemplateSourceProcessor tsp : CMSSourceProcessorService.getInstance().getAll()) {
			tsp.process(parser);
		}
		parser.parse();
		Treex<TemplateFragment> tree = parser.getTree();
		if (map != null) {
			// These non-offset keys are dropped so that only tag offsets are left to look up.
			map.remove("TemplateFileName");
			map.remove("FileName");
			map.remove("PlatformID");
			for (String k : map.keySet()) {
				// For each key, the tree is scanned in iteration order for the first TAG fragment
				// whose StartCharIndex equals the key, so key "120" selects the tag that starts at
				// character 120.
				Treex.TreeNode<TemplateFragment> current = tree.getRoot();
				for (Treex.TreeNode<TemplateFragment> node : tree.iterator()) {
					TemplateFragment tf = node.getData();
					if ((tf != null) && (tf.Type == TemplateFragment.TYPE_TAG) && (tf.StartCharIndex == Integer.parseInt(k))) {
						current = node;
						break;
					}
				}
				// Empty values are removed while looping over a copy of the key set, so removal
				// does not disturb the loop; the rest replace the fragment's attributes outright,
				// and any attribute left out of the request is dropped.
				Mapx<String, String> attributes = (Mapx) map.get(k);
				for (String name : new ArrayList<String>(attributes.keySet())) {
					String value = attributes.getString(name);
					if (StringUtil.isEmpty(value)) {
						attributes.remove(name);
					}
				}
				TemplateFragment tf = current.getData();
				tf.Attributes = attributes;
			}
		}

		// Only the root's children are serialized, in order, and the result overwrites the file at
		// the parser's file name.
		StringBuilder sb = new StringBuilder();
		Treex.TreeNodeList<TemplateFragment> list = tree.getRoot().getChildren();
		for (int i = 0; i < list.size(); i++) {
			printOneNode(sb, parser, list.get(i));
		}
		FileUtil.writeText(parser.getFileName(), sb.toString());
	}

	/**
	 * Rebuilds source text from a fragment subtree by recursion. Attributes are written as
	 * name="value" in map order, with values exactly as stored. A tag with non-empty FragmentText
	 * gets an open tag, a body and a close tag, and one with empty text is self-closing.
	 */
	private static void printOneNode(StringBuilder sb, CMSTemplateParser parser,
			Treex.TreeNode<TemplateFragment> node) {
		TemplateFragment tf = node.getData();
		if (tf.Type == TemplateFragment.TYPE_TAG) {
			sb.append("<" + tf.TagPrefix + ":" + tf.TagName);
			Mapx<String, String> map = tf.Attributes;
			for (String k : map.keySet()) {
				sb.append(" " + k + "=\"" + map.getString(k) + "\"");
			}
			if (StringUtil.isNotEmpty(tf.FragmentText)) {
				sb.append(">");
			} else {
				sb.append(" />");
			}
			// When a tag has children, their output is its body and FragmentText is not written;
			// the text serves only as the body of a leaf tag.
			if (node.getChildren().size() != 0) {
				Treex.TreeNodeList<TemplateFragment> list = node.getChildren();
				for (int i = 0; i < list.size(); i++) {
					printOneNode(sb, parser, list.get(i));
				}
			} else if (StringUtil.isNotEmpty(tf.FragmentText)) {
				sb.append(tf.FragmentText);
			}
			if (StringUtil.isNotEmpty(tf.FragmentText)) {
				sb.append("</" + tf.TagPrefix + ":" + tf.TagName + ">");
			}
		} else if (tf.Type == TemplateFragment.TYPE_TEXT) {
			sb.append(tf.FragmentText);
		} else {
			// Fragments of type 4 are wrapped again in the parser config's script start and end
			// markers; every other fragment type is written verbatim.
			if (tf.Type == 4) {
				sb.append(parser.getConfig().getScriptStart() + tf.FragmentText
						+ parser.getConfig().getScriptEnd());
			} else
				sb.append(tf.FragmentText);
		}
	}

	public void initTagBody() {
		// Indexes is an underscore-separated path of tag positions, so "2_0_3" becomes {2, 0, 3}
		// for getTagByIndexes.
		String indexes = $V("Indexes");
		String fileName = $V("FileName");
		try {
			TemplateInstance template = ContentCorePlugin.getStaticizeContext().getTemplateManager()
					.find(fileName);
			String[] parts = indexes.split("_");
			int[] tagIndexes = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				tagIndexes[i] = Integer.parseInt(parts[i]);
			}
			AbstractTag tag = template.getTagByIndexes(tagIndexes);
			$S("BodyContent", tag.getTagBodySource());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Priv
	public void initTagDialog() {
		$S("SiteID", SiteBL.getCurrentSite());
	}
}
