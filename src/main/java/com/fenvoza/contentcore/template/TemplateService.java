/*
 * Keeps two static registries of plug-in identificators, one that recognises the data a compiled
 * template's tags reference and one that finds the users of a template file, and synchronises
 * .template.html files under the resource root with ZCTemplate rows. scan walks a file or
 * directory tree, resolving the site from the path's first segment, then creates rows through
 * addTemplate, refreshes them through updateTemplate, or deletes and backs up rows whose paths no
 * longer exist. rename rewrites stored FileName values after a file or directory move. Both
 * registries are shared process-wide state, filled by the register methods before lookups run.
 */
package com.fenvoza.contentcore.template;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.ITemplateDataReferenceIdentificator;
import com.fenvoza.contentcore.ITemplateUserManager;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.collection.Treex;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.framework.utility.CharsetConvert;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZCTemplate;
import com.fenvoza.staticize.template.CMSTemplateParser;
import com.fenvoza.staticize.template.TemplateInstance;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemplateService {
	/**
	 * Keyed by each identificator's getID(); the two name lookups below find an identificator
	 * again through a reference's getIdentificatorID().
	 */
	private static Mapx<String, ITemplateDataReferenceIdentificator> refMap = new Mapx<>();// 模板引用数据的标识器Map
	private static Mapx<String, ITemplateUserManager> userMap = new Mapx<>();// 模板被引用的标识器Map

	public static void registerDataReferenceIdentificator(ITemplateDataReferenceIdentificator dri) {
		refMap.put(dri.getID(), dri);
	}

	public static void removeDataReferenceIdentificator(String id) {
		refMap.remove(id);
	}

	public static void registerUserManager(ITemplateUserManager tum) {
		userMap.put(tum.getID(), tum);
	}

	/**
	 * Collects the users from every registered manager in turn, skipping null results; unlike
	 * findAllDataReference, duplicates are not removed.
	 */
	public static List<ITemplateUserManager.TemplateUser> findAllTemplateUser(String fileName, long siteID, String platformID) {
		List<ITemplateUserManager.TemplateUser> list = new ArrayList<>();
		if (userMap.size() == 0) {
			// 初始化静态化上下文，使模板使用者管理器完成注册
			ContentCorePlugin.getStaticizeContext();
		}
		for (ITemplateUserManager tum : userMap.values()) {
			List<ITemplateUserManager.TemplateUser> users = tum.findTemplateUsers(fileName, siteID, platformID);
			if (users != null) {
				list.addAll(users);
			}
		}
		return list;
	}

	/**
	 * 查找指定模板引用的所有数据
	 *
	 * @param fileName - 以"/"分隔的模板全路径（相对于发布平台根目录）
	 */
	public static List<ITemplateDataReferenceIdentificator.TemplateDataReference> findAllDataReference(String fileName, long siteID, String platformID) {
		// A missing name gives null, whereas a template that fails to compile or cannot be found
		// throws.
		if (ObjectUtil.empty(fileName)) {
			return null;
		}
		List<ITemplateDataReferenceIdentificator.TemplateDataReference> list = new ArrayList<>();
		String fullName = PublishPlatformUtil.getPublishPlatformRoot(siteID, platformID) + fileName;
		try {
			TemplateInstance instance = ContentCorePlugin.getStaticizeContext().getTemplateManager().find(fullName);
			// 一个标签可能匹配多个类型
			for (ITemplateDataReferenceIdentificator dri : refMap.values()) {
				for (Treex.TreeNode<AbstractTag> node : instance.getTagTree()) {
					ITemplateDataReferenceIdentificator.TemplateDataReference tdr = dri.identificate(node.getData(), siteID);
					if (tdr != null && !list.contains(tdr)) {
						list.add(tdr);
					}
				}
			}
			return list;
		} catch (TemplateCompileException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 获得引用的数据类型
	 */
	public static String getDataReferenceTypeName(ITemplateDataReferenceIdentificator.TemplateDataReference tdr) {
		// An identificator removed after the reference was built is not found, so this logs a
		// warning and returns null.
		ITemplateDataReferenceIdentificator identificator = refMap.get(tdr.getIdentificatorID());
		if (identificator == null) {
			LogUtil.warn("ITemplateDataReferenceIdentificator not found:" + tdr.getIdentificatorID());
			return null;
		}
		return identificator.getTypeName(tdr);
	}

	/**
	 * 获得引用的数据名称
	 */
	public static String getDataReferenceDataName(ITemplateDataReferenceIdentificator.TemplateDataReference tdr) {
		ITemplateDataReferenceIdentificator identificator = refMap.get(tdr.getIdentificatorID());
		if (identificator == null) {
			LogUtil.warn("ITemplateDataReferenceIdentificator not found:" + tdr.getIdentificatorID());
			return null;
		}
		return identificator.getDataName(tdr);
	}

	public static void checkTemplateCharset(File f) {
		if (f == null || !FileUtil.exists(f.getAbsolutePath())) {
			return;
		}
		// Only files ending in .template.html are checked; each is rewritten in place, in the global
		// charset when its encoding does not match.
		if (!f.getName().endsWith(".template.html")) {
			return;
		}
		byte[] bs = FileUtil.readByte(f);
		// Conversion runs only on a mismatch: a UTF-8 global charset with non-UTF-8 bytes, or
		// another global charset with bytes that read as UTF-8.
		if ("UTF-8".equals(Config.getGlobalCharset()) && !StringUtil.isUTF8(bs)) {// 系统编码UTF-8而文件编码GBK的
			bs = CharsetConvert.convertFile(bs, f.getAbsolutePath(), Config.getGlobalCharset());
		} else if (!"UTF-8".equals(Config.getGlobalCharset()) && StringUtil.isUTF8(bs)) {// 系统编码GBK而文件编码UTF-8的
			bs = CharsetConvert.convertFile(bs, f.getAbsolutePath(), Config.getGlobalCharset());
		}
		// Runs on every checked file, so a matching file is written back unchanged.
		FileUtil.writeByte(f, bs);
	}

	/**
	 * 扫描指定文件下的模板文件，将其位置与{@link ZCTemplate}表匹配
	 *
	 * @param f
	 *            可以是文件也可以是文件夹
	 * @param platformID 平台ID
	 */
	public static void scan(final File f, String platformID) {
		// Passing a null set makes scan query the rows for the resolved site and platform itself.
		scan(f, null, platformID);
	}

	/**
	 * 扫描指定文件下的模板文件，将其位置与{@link ZCTemplate}表匹配
	 *
	 * @param f
	 *            可以是文件也可以是文件夹
	 * @param set
	 *            所有的{@link ZCTemplate}实体集合
	 * @param platformID 平台ID
	 */
    public static void scan(final File f, DAOSet<ZCTemplate> set,String platformID) {
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		String name = FileUtil.normalizePath(f.getAbsolutePath());
		String root = ResourceRoot.getValue();
		// The path becomes relative to the resource root; for site1/template/a.template.html the
		// alias becomes site1 and name becomes template/a.template.html, while a path whose first
		// slash is not after index 0 is kept whole.
		name = name.substring(root.length());
		String alias = name;
		if (name.indexOf("/") > 0) {
			alias = name.substring(0, name.indexOf("/"));
			name = name.substring(name.indexOf("/") + 1);
			// 只处理模板目录下的模板文件
			if (!name.startsWith("template")) {
				return;
			}
		}

		long siteID = 0;
		for (ZCSite site : SiteUtil.getSites()) {
			if (StringUtil.isNotNull(platformID) && !"pc".equals(platformID)) {
				// For a platform other than pc the alias ends with an underscore suffix, so
				// site1_wap is compared as site1; if no site matches, siteID stays 0.
				if (alias.substring(0, alias.lastIndexOf("_")).equals(site.getPath())) {
					siteID = site.getID();
					break;
				}
			} else if (alias.equals(site.getPath())) {
				siteID = site.getID();
				break;
			}
		}
		ZCTemplate t = new ZCTemplate();
		// Only the first call queries; the set is handed down the recursion so every file in the
		// tree is matched against the same rows.
		if (set == null) {
			String[] columns = { "ID", "SiteID", "PlatformID", "FileName", "TemplateType", "Name", "FileSize", "ModifyTime" };
			t.setOperateColumns(columns);

			Q qb = new Q(" where SiteID=?", siteID);
			qb.append(" and PlatformID=?",new Object[]{platformID});
			set = t.query(qb);
		}

		// A vanished path not ending in .template.html is treated as a directory and every row
		// under name plus a slash is removed; a vanished template file removes only its exact row.
		if (!f.exists()) {
			for (ZCTemplate tpl : set) {
				// Resets the eight-column restriction and refills the row before deleteAndBackup
				// works on it.
				tpl.setOperateColumns();
				tpl.fill();
				if (!f.getName().endsWith(".template.html")) {
					if (!name.endsWith("/")) {
						name = name + "/";
					}
					if (tpl.getFileName().startsWith(name)) {
						tpl.deleteAndBackup();
					}
				} else {
					if (tpl.getFileName().equals(name)) {
						tpl.deleteAndBackup();
						break;
					}
				}
			}
			return;
		}
		if (f.isFile()) {
			ZCTemplate current = null;
			for (ZCTemplate tpl : set) {
				if (tpl.getFileName().equals(name)) {
					current = tpl;
					break;
				}
			}
			// Without a matching row, only .template.html files are added, and the count query
			// stops a duplicate insert when the set lacks a row that already exists.
			if (current == null) {
				if (!name.endsWith(".template.html")) {
					return;
				}
				Q countQuery = new Q("select count(1) from ZCTemplate where FileName=? and SiteID=? and PlatformID=?", name, siteID,platformID);
				if (countQuery.executeInt() == 0) {
					try {
						addTemplate(f, siteID, platformID);
					} catch (Exception e) {
						// Failures are printed and the scan goes on with the next file.
						e.printStackTrace();
					}
				}
			} else {
				try {
					// The row's own platform is used to work out the publish root, not the
					// platformID argument.
					updateTemplate(f, current, current.getPlatformID());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Directories always pass, so the recursion descends into them; plain files pass only
			// as templates.
			File[] files = f.listFiles(new FileFilter() {
				@Override
				public boolean accept(File f) {
					if (f.isFile() && !f.getName().endsWith(".template.html")) {
						return false;
					}
					return true;
				}
			});
			for (File file : files) {
				scan(file, set,platformID);
			}
		}
	}

	/**
	 * 重命名，保持模板与{@link ZCTemplate}表的一致性
	 *
	 * @param oldFile
	 *            重命名前的文件
	 * @param newFile
	 *            重命名后的文件
	 * @param platformID 平台ID
	 */
	public static void rename(File oldFile, File newFile, String platformID) {
		String name = FileUtil.normalizePath(oldFile.getAbsolutePath());
		String root = ResourceRoot.getValue();
		name = name.substring(root.length());
		// The site comes from the old path's first segment only; the first segment of newName is
		// dropped and assumed to name the same site.
		String alias = name.substring(0, name.indexOf("/"));
		name = name.substring(name.indexOf("/") + 1);
		String newName = FileUtil.normalizePath(newFile.getAbsolutePath());
		newName = newName.substring(root.length());
		newName = newName.substring(newName.indexOf("/") + 1);

		long siteID = 0;
		for (ZCSite site : SiteUtil.getSites()) {
			if (site.getPath().equals(alias)) {
				siteID = site.getID();
				break;
			}
		}

		// Every row of the site and platform is checked, because a directory rename touches many
		// rows.
		DAOSet<ZCTemplate> set = new ZCTemplate().query(new Q("where SiteID=? and PlatformID=?",siteID,platformID));

		for (ZCTemplate t : set) {
			// Anything not a file is handled as a directory: with name template/old/ and newName
			// template/new/, the row template/old/a.template.html becomes
			// template/new/a.template.html.
			if (!newFile.isFile()) {
				if (!name.endsWith("/")) {
					name += "/";
				}
				if (!newName.endsWith("/")) {
					newName += "/";
				}
				if (t.getFileName().startsWith(name)) {
					t.setFileName(newName + t.getFileName().substring(name.length()));
					t.update();
				}
			} else {
				if (!t.getFileName().equals(name)) {
					continue;
				}
				// Renaming to another extension removes the row with a backup, since only
				// .template.html files are tracked.
				if (newName.endsWith(".template.html")) {
					t.setFileName(newName);
					t.update();
				} else {
					t.deleteAndBackup();
				}
				break;
			}
		}
		// 原文件扩展名不是.template.html，而新文件名是，需要新增模板记录
		if (newFile.isFile() && !oldFile.getName().endsWith(".template.html") && newFile.getName().endsWith(".template.html")) {
			// The rename loop found no row for a non-template old name, so scan creates one for
			// the new file.
			scan(newFile, platformID);
		}
	}

	/**
	 * Inserts a row only when the file has a parsable <z:config>; otherwise it logs a warning and
	 * stores nothing.
	 */
	private static void addTemplate(File f, long siteID, String platformID) {
		ZCTemplate t = new ZCTemplate();
		t.setID(NoUtil.getMaxID("TemplateID"));
		t.setAddTime(new Date());
		t.setModifyTime(new Date(f.lastModified()));
		t.setAddUser(User.getUserName() == null ? "SYSTEM" : User.getUserName());
		t.setModifyUser(t.getAddUser());
		t.setSiteID(siteID);
		if (StringUtil.isNull(platformID)){
			platformID = "pc";
		}
		t.setPlatformID(platformID);

		String siteRoot = PublishPlatformUtil.getPublishPlatformRoot(siteID,platformID);
		String fileName = FileUtil.normalizePath(f.getAbsolutePath());
		// FileName is stored relative to the site's publish-platform root, the same form
		// findAllDataReference expects.
		fileName = fileName.substring(siteRoot.length());
		t.setFileName(fileName);

		CMSTemplateParser tp = new CMSTemplateParser(ContentCorePlugin.getStaticizeContext());
		tp.setContent(FileUtil.readText(f));
		tp.parse();
		if (tp.getConfig() != null) {
			t.setName(tp.getConfig().getName());
			t.setTemplateType(tp.getConfig().getType());
			if (ObjectUtil.empty(t.getName())) { // name 和 templateType 不能为空
				t.setName("<NULL>");
			}
			if (ObjectUtil.empty(t.getTemplateType())) {
				t.setTemplateType("<NULL>");
			}
			// Versions holds the parsed template content, and a history backup is taken right
			// after the insert.
			t.setVersions(tp.getContent());
			t.setFileSize(f.length());
			t.insert();
			t.backup(t.getModifyUser(), "history");
		} else {
			LogUtil.warn("读取模板<z:config>标签时发生错误:" + f.getAbsolutePath());
		}
	}

	private static void updateTemplate(File f, ZCTemplate t, String platformID) {
		long modifyTime = t.getModifyTime().getTime();
		long fileTime = f.lastModified();
		// 取整到秒再比较
		modifyTime -= modifyTime % 1000;
		fileTime -= fileTime % 1000;
		// An unchanged second and an unchanged size skip parsing and the database entirely.
		if (modifyTime == fileTime && f.length() == t.getFileSize()) {
			return;
		}
		t.setOperateColumns();
		// If fill fails to reload the row, nothing is changed.
		if (t.fill()) {
			t.setModifyTime(new Date(f.lastModified()));
			t.setModifyUser(User.getUserName() == null ? "SYSTEM" : User.getUserName());
			String siteRoot = PublishPlatformUtil.getPublishPlatformRoot(t.getSiteID(),platformID);
			String fileName = FileUtil.normalizePath(f.getAbsolutePath());
			fileName = fileName.substring(siteRoot.length());
			t.setFileName(fileName);
			CMSTemplateParser tp = new CMSTemplateParser(ContentCorePlugin.getStaticizeContext());
			tp.setContent(FileUtil.readText(f));
			tp.parse();
			if (tp.getConfig() != null) {
				t.setName(tp.getConfig().getName());
				t.setTemplateType(tp.getConfig().getType());
				if (ObjectUtil.empty(t.getName())) { // name 和 templateType 不能为空
					t.setName("<NULL>");
				}
				if (ObjectUtil.empty(t.getTemplateType())) {
					t.setTemplateType("<NULL>");
				}
				// Identical parsed content returns before update, so the new modify time and user
				// set above are not saved.
				if (tp.getContent().equals(t.getVersions())) {
					return;
				}

				t.setVersions(tp.getContent());
				t.setFileSize(f.length());
				// Each saved change is followed by a history backup, matching addTemplate.
				t.update();
				t.backup(t.getModifyUser(), "history");
			} else {
				LogUtil.warn("读取模板<z:config>标签时发生错误:" + f.getAbsolutePath());
			}

		}
	}
}
