/*
 * Serves the online template editor. It loads a template file's text for editing, writes edited
 * text back and rescans it, reports and changes a template's edit lock, and lists template types
 * and editor tools. Each file request resolves against one of two roots chosen by the Type value:
 * with "i" it uses the web application's real path, otherwise the site's publish-platform root.
 * Each file action first checks with isInsideFolder that the name resolves inside that root. The
 * lock is a ZCTemplate row's IsLock flag together with ModifyUser: lockEdit sets it, editorInit
 * reports it, and textSave refuses to write while another user holds it.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ITemplateEditorTool;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.config.AllowEditFileType;
import com.fenvoza.contentcore.service.TemplateEditorToolService;
import com.fenvoza.contentcore.service.TemplateTypeService;
import com.fenvoza.contentcore.template.TemplateService;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.contentcore.util.TemplateUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.annotation.Verify;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.ui.resource.UIResourceFile;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZCTemplate;
import com.fenvoza.staticize.template.ITemplateType;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

/**
 * 描述：在线编辑模板
 * 
 */
@Alias("TemplateEditor")
public class TemplateEditorUI extends UIFacade {

	/**
	 * Loads a file's text into the Content value for editing. A failed name or extension check
	 * ends with fail before any file is read.
	 */
	@Priv
	public void initTextEditor() {
		String fileName = $V("FileName");
		if(ObjectUtil.empty(fileName)){
			fail(Lang.get("Contentcore.TemplateNotNull"));
			return;
		}
		// The extension is lowercased before the AllowEditFileType check, so ".HTML" and ".html"
		// are treated alike.
		String ext = FileUtil.getExtension(fileName).toLowerCase();
		if (!AllowEditFileType.isAllow(ext)) {
			fail(Lang.get("Contentcore.NotSupportFileType"));
			return;
		}
		String platformID = $V("PlatformID");
		// A missing platform defaults to "pc". The site defaults to the current one and is
		// replaced only by an all-digit SiteID.
		if(StringUtil.isNull(platformID)){
			platformID="pc";
		}
		long siteid = SiteBL.getCurrentSite();
		if(StringUtil.isNotNull($V("SiteID")) && StringUtil.isDigit($V("SiteID"))){
			siteid = $L("SiteID");
		}
		
		String type = $V("Type");
		
		String baseDir = "i".equals(type) ? Config.getContextRealPath()
				: PublishPlatformUtil.getPublishPlatformRoot(siteid, platformID);
		// Rejects names that resolve outside the chosen root, such as ones that climb out with
		// "..", using the same message as an unsupported type.
		if (!isInsideFolder(baseDir, fileName)) {
			fail(Lang.get("Contentcore.NotSupportFileType"));
			return;
		}
		try {
			byte[] bs = null;
			if ("i".equals(type)) {
				// An interactive template is read from its per-site full name when that file
				// exists. Otherwise the shared file under the context path is read as a UI
				// resource.
				String fullName = TemplateUtil.getInteractiveTemplateFullName(siteid, platformID, fileName);
				if (FileUtil.exists(fullName)) {
					bs = FileUtil.readByte(fullName);
				} else {
					fileName = Config.getContextRealPath() + fileName;
					UIResourceFile file = new UIResourceFile(fileName);
					bs = FileUtil.readByte(file.toStream());
				}
			} else {
				fileName = PublishPlatformUtil.getPublishPlatformRoot(siteid, platformID) + fileName;
				fileName = FileUtil.normalizePath(fileName);
				// A missing publish-platform file is reported through the Content value rather
				// than through fail, so the editor shows the message as text.
				if (!FileUtil.exists(fileName)) {
					$S("Content",
							Lang.get("Staticize.TemplateNotExists", fileName));
					return;
				}
				bs = FileUtil.readByte(fileName);
			}

			// Bytes that pass the UTF-8 check are decoded as UTF-8, and anything else as GBK. The
			// text is HTML-encoded before being placed in Content.
			if (StringUtil.isUTF8(bs)) {
				$S("Content", StringUtil.htmlEncode(new String(bs, "UTF-8")));
			} else {
				$S("Content", StringUtil.htmlEncode(new String(bs, "GBK")));
			}
		} catch (UnsupportedEncodingException e) {
			// Read errors are only printed, and Content is left unset.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes edited text to the template file and rescans it. Checks run in order: name present,
	 * editable extension, lock, then containment in the root. Any failure returns before the file
	 * is written.
	 */
	@Priv("ContentCore.TemplateMenu.Edit")
	@Verify(ignoreAll = true)
	public void textSave() {
		String fileName = $V("FileName");
		String platformID = $V("PlatformID");
		if(StringUtil.isNull(platformID)){
			platformID="pc";
		}
		String content = $V("Content");
		if(ObjectUtil.empty(fileName)){
			fail(Lang.get("Contentcore.TemplateNotNull"));
			return;
		}
		String ext = FileUtil.getExtension(fileName).toLowerCase();
		if(!AllowEditFileType.isAllow(ext)){
			fail(Lang.get("Contentcore.NotSupportFileType"));
			return;
		}
		long siteid = SiteBL.getCurrentSite();
		if(StringUtil.isNotNull($V("SiteID")) && StringUtil.isDigit($V("SiteID"))){
			siteid = Long.valueOf($V("SiteID"));
		}
		DAOSet<ZCTemplate> set = new ZCTemplate().query(new Q("where SiteID=? and PlatformID=? and FileName=?",siteid,platformID,
				"i".equals($V("Type")) ? TemplateUtil.getInteractiveTemplateFileName(fileName) : fileName));
		// A locked template can be saved only by its last modifier; anyone else gets the holder's
		// name. Interactive templates are looked up by the name TemplateUtil derives, as lockEdit
		// stores their lock.
		if (set != null && set.size() > 0) {
			ZCTemplate template = set.get(0);
			if (YesOrNo.isYes(template.getIsLock())
					&& !template.getModifyUser().equals(User.getUserName())) {
				fail(Lang.get(
						"Contentcore.Template.LockEditMsg",
						template.getModifyUser()));
				return;
			}
		}
		
		try {
			// Only when the global charset is UTF-8 is every occurrence of the two-byte sequence
			// held in nbsp replaced by an ordinary space.
			if(Config.getGlobalCharset().equalsIgnoreCase("UTF-8")){
				byte[] nbspBytes = new byte[]{(byte) 0xc2,(byte) 0xa0};
				 String nbsp = new String(nbspBytes, "UTF-8");
				content = content.replace(nbsp, " ");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String type = $V("Type");
		
		String baseDir = "i".equals(type) ? Config.getContextRealPath()
				: PublishPlatformUtil.getPublishPlatformRoot(siteid, platformID);
		if (!isInsideFolder(baseDir, fileName)) {
			fail(Lang.get("Contentcore.NotSupportFileType"));
			return;
		}
		// Interactive templates are always written to their per-site full name, and missing parent
		// folders are created. So saving a template that was read from the shared copy writes a
		// new file at the per-site name.
		if ("i".equals(type)) {
			fileName = TemplateUtil.getInteractiveTemplateFullName(siteid, platformID, fileName);
			File file = new File(fileName);
			File parent = file.getParentFile();
			if(!parent.exists()){
				parent.mkdirs();
			}
		} else {
			// A publish-platform template must already exist; this branch returns before writing
			// when it does not.
			fileName = PublishPlatformUtil.getPublishPlatformRoot(siteid, platformID) + fileName;
			fileName = FileUtil.normalizePath(fileName);
			if (!FileUtil.exists(fileName)) {
				$S("Content",
						Lang.get("Staticize.TemplateNotExists", fileName));
				return;
			}
		}
		
		FileUtil.writeText(fileName, content);
		// After writing, the file is rescanned with TemplateService for the given platform.
		TemplateService.scan(new File(fileName), platformID);
		success(Lang.get("Common.SaveSuccess"));
	}

	@Priv
	public void initTeDialog() {
		$S("ContextPath", Config.getContextPath());
	}
	
	/**
	 * Returns one Key/Name row for each registered template type.
	 */
	@Priv
	public DataTable bindTemplateTypes() {
		DataTable dt = new DataTable();
		dt.insertColumn("Key");
		dt.insertColumn("Name");
		for (ITemplateType templateType : TemplateTypeService.getInstance().getAll()) {
			dt.insertRow(new Object[] { templateType.getExtendItemID(), templateType.getExtendItemName() });
		}
		return dt;
	}
	
	/**
	 * Lists each registered editor tool with its ID, name, icon and configuration URL.
	 */
	@Priv
	public void bindTemplateEditorTools(ListAction la) {
		DataTable dt = new DataTable();
		dt.insertColumns(new String[] { "ID", "Name", "Icon","ConfigURL" });
		List<ITemplateEditorTool> tools = TemplateEditorToolService.getInstance().getAll();
		for (ITemplateEditorTool tool : tools) {
			dt.insertRow(new Object[] { tool.getExtendItemID(), tool.getExtendItemName(), tool.getIcon(),tool.getConfigURL() });
		}
		la.bindData(dt);
	}
	
	/**
	 * Reports the lock state of a .template.html file to the editor page. It sets IsLock; when
	 * locked it also sets IsLockUser to 'Y' if the current user holds the lock and 'N' otherwise;
	 * it always sets UserName. Any unmet condition, including a missing file or a missing row,
	 * returns without setting values.
	 */
	@Priv
	public void editorInit(){
	    String filename = Request.getString("FileName");
	    if(StringUtil.isNull(filename)){return;}
	    if(!filename.endsWith(".template.html")){return;}
	    long siteid = 0;
	    String platformid = Request.getString("PlatformID");
	    if(NumberUtil.isLong(Request.getString("SiteID"))){
	      siteid = $L("SiteID");
	    }else{
	      siteid= SiteBL.getCurrentSite();
	    }
	    if(StringUtil.isNull(platformid)){
	      platformid = "pc";
	    }
	    ZCSite site = SiteUtil.getDAO(siteid);
	    if(!isInsideFolder(PublishPlatformUtil.getPublishPlatformRoot(site.getID(), platformid), filename)){return;}
	    String filepath =PublishPlatformUtil.getPublishPlatformRoot(site.getID(), platformid) + filename;
	    if(!new File(filepath).exists()){return;}
	    DAOSet<ZCTemplate> set = new ZCTemplate().query(new Q("where SiteID=? and PlatformID=? and FileName=?",siteid,platformid,filename));
	    if(set !=null && set.size()>0){
	      ZCTemplate template = set.get(0);
	      $S("IsLock", template.getIsLock());
	      if(YesOrNo.isYes(template.getIsLock())){
	        $S("IsLockUser", template.getModifyUser().equals(User.getUserName())?'Y':'N');
	      }
	      $S("UserName",User.getUserName());
	    }
	}

	/**
	 * Sets or clears the lock on a .template.html file from the IsLock value, recording the
	 * current user and time as the modifier. A file with no ZCTemplate row ends in the failure
	 * message, as does a failed update.
	 */
	@Priv
	public void lockEdit() {
		String filename = $V("FileName");
		if (StringUtil.isNull(filename)) {
			fail(Lang.get("Contentcore.SelectFileFirst"));
			return;
		}
		if (!filename.endsWith(".template.html")) {
			fail(Lang.get("Contentcore.NotSupportFileType"));
			return;
		}
		long siteid = 0;
		String platformid = $V("PlatformID");

		if (NumberUtil.isLong($V("SiteID"))) {
			siteid = Long.valueOf($V("SiteID"));
		} else {
			siteid = SiteBL.getCurrentSite();
		}
		if (StringUtil.isNull(platformid)) {
			platformid = "pc";
		}
		ZCSite site = SiteUtil.getDAO(siteid);
		String filepath = null;
		String type = $V("Type");
		String baseDir = "i".equals(type) ? Config.getContextRealPath()
				: PublishPlatformUtil.getPublishPlatformRoot(site.getID(), platformid);
		if (!isInsideFolder(baseDir, filename)) {
			fail(Lang.get("Contentcore.NotSupportFileType"));
			return;
		}
		if ("i".equals(type)) {
			String fullName = TemplateUtil.getInteractiveTemplateFullName(siteid, platformid, filename);
			if (FileUtil.exists(fullName)) {
				filepath = fullName;
			} else {
				filepath = Config.getContextRealPath() + filename;
			}
			// The lock row of an interactive template is stored under the name TemplateUtil
			// derives, which is the name textSave looks up.
			filename = TemplateUtil.getInteractiveTemplateFileName(filename);
		} else {
			filepath = PublishPlatformUtil.getPublishPlatformRoot(site.getID(),
					platformid) + filename;
		}
		if (!new File(filepath).exists()) {
			fail(Lang.get("Contentcore.TemplateNotFount"));
			return;
		}
		DAOSet<ZCTemplate> set = new ZCTemplate().query(new Q(
				"where SiteID=? and PlatformID=? and FileName=?", siteid,
				platformid, filename));
		if (set != null && set.size() > 0) {
			ZCTemplate template = set.get(0);
			// Another user's lock blocks any change, so only the holder can release it. An
			// unlocked row can be locked by anyone.
			if (YesOrNo.isYes(template.getIsLock())
					&& !template.getModifyUser().equals(User.getUserName())) {
				fail(Lang.get(
						"Contentcore.Template.LockEditMsg",
						template.getModifyUser()));
				return;
			}
			template.setIsLock(YesOrNo.isYes($V("IsLock")) ? "Y" : "N");
			template.setModifyUser(User.getUserName());
			template.setModifyTime(new Date());
			if (template.update()) {
				success(Lang.get("Common.ExecuteSuccess"));
				return;
			}
		}
		fail(Lang.get("Common.ExecuteFailed"));
	}

	/**
	 * Resolves base and fileName to canonical paths, following ".." and symbolic links, and
	 * accepts the name only when the result lies at or under base. For example, base /w with
	 * "a/../b.html" gives /w/b.html and is accepted, while "../b.html" gives /b.html and is
	 * rejected. A null base means the working directory, and an I/O failure rejects the name.
	 */
	private static boolean isInsideFolder(String base, String fileName) {
		try {
			File dir = new File(base == null ? "" : base).getCanonicalFile();
			File file = new File(dir, fileName).getCanonicalFile();
			return file.toPath().startsWith(dir.toPath());
		} catch (IOException e) {
			return false;
		}
	}
}
