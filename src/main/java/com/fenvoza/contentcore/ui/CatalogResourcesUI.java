/*
 * Handles catalog resources for the admin and front end: it sets up upload dialogs, lists
 * resources in a paged grid, uploads, re-uploads, deletes and copies resources, links resources to
 * content, builds thumbnail rows and streams a stored file for download. Request values are read
 * with $V, $L and $I, and results go back through $S, success and fail. Record changes go through
 * ResourceManager on the current transaction. uploadEdit, del and copy change files on disk only
 * after the commit succeeds, while upload writes the uploaded files before it commits. frontUpload
 * and frontSaveRela put values into the request and then call upload and saveRela.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.code.CatalogResourceTypeCode;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.resource.ResourceBL;
import com.fenvoza.contentcore.resource.ResourceManager;
import com.fenvoza.contentcore.resource.ResourceRelaBL;
import com.fenvoza.contentcore.resource.ResourceUtil;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.contentcore.util.ZImageUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.Member;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.core.handler.ZAction;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataColumn;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.thirdparty.commons.fileupload.FileItem;
import com.fenvoza.framework.ui.control.DataListAction;
import com.fenvoza.framework.ui.control.UploadAction;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.IOUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.util.PlatformUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCResources;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

@Alias("CatalogResources")
public class CatalogResourcesUI extends UIFacade {
	/**
	 * Looks up the resource named by ResourceID. If the record exists, its suffix becomes the only
	 * allowed type, so a re-upload keeps the same extension. If there is no such record, the
	 * suffix stays null and uploadInit falls back to the other sources.
	 */
	@Priv
	public void resourceUploadInit() {
		String suffix = null;
		long ID = $L("ResourceID");
		ZCResources dao = new ZCResources();
		dao.setID(ID);
		if (dao.fill()) {
			suffix = dao.getSuffix();
		}
		uploadInit(suffix);
	}
	
	@Priv(login = false)
	public void frontResourceUploadInit() {
		uploadInit(null);
	}
	
	/**
	 * Sets AllowType by precedence: the given suffix first, then ManualAllowType, then the list
	 * for ResourceType. Prefix comes from the SiteID parameter, else the catalog's site, else the
	 * current site. For example, with SiteID 0 and CatalogID "15" in site 3, the prefix is site
	 * 3's; if the catalog lookup returns 0, the current site stays.
	 */
	private void uploadInit(String suffix) {
		if (StringUtil.isNotEmpty(suffix)) {
			$S("AllowType", suffix);
		} else if (StringUtil.isNotNull($V("ManualAllowType"))) {
			$S("AllowType", $V("ManualAllowType"));
		} else {
			String allowType = ResourceUtil.getResourceAllowType($V("ResourceType"));
			boolean isWin7 = Config.getValue("System.OSName").indexOf("Windows 7") > -1;
			boolean isFirefox = false;
			if (Request.getHeaders().containsKey("user-agent")) {
				isFirefox = Request.getHeaders().getString("user-agent").indexOf("Firefox") > -1;
			}
			// Only when the type is "file", the configured OS name contains "Windows 7" and the
			// browser sends a Firefox user agent, the type-based list is replaced by this fixed
			// extension list.
			if ("file".equals($V("ResourceType")) && isWin7 && isFirefox) {
				allowType = "bmp,gif,jpg,png,flv,mkv,rmvb,avi,wmv,mp3,wav,wma,doc,ppt,txt,xls,docx,pptx,xlsx,swf,pdf";
			}
			$S("AllowType", allowType);
		}
		long siteID = SiteBL.getCurrentSite();
		if ($L("SiteID") != 0) {
			siteID = $L("SiteID");
		} else if (NumberUtil.isLong($V("CatalogID")) && !"0".equals($V("CatalogID"))) {
			long id = CatalogUtil.getSiteID($L("CatalogID"));
			if (id != 0) {
				siteID = id;
			}
		}
		$S("Prefix", SiteUtil.getPreviewPrefix(siteID));
	}
	
	@Priv
	public void resourcesDataGrid(DataListAction dga) {
		String name = dga.getParam("OldName");
		long id = $L("ID");
		Q qb = new Q("select * from ZCResources where siteID = ? ", new Object[] { SiteBL.getCurrentSite() });
		if (id != 0) {
			qb.append(" and CatalogID= ?", new Object[] { Long.valueOf(id) });
		}
		// A blank or whitespace-only search adds no filter. The trimmed text decides the column:
		// ".png" matches the stored name, "report" matches OldName. The untrimmed text is used in
		// the LIKE pattern.
		if ((StringUtil.isNotEmpty(name)) && (name.trim().length() > 0)) {
			if (name.trim().startsWith(".")) {
				qb.append(" and name  like ?", new Object[] { "%" + name + "%" });
			} else {
				qb.append(" and OldName like ?", new Object[] { "%" + name + "%" });
			}
		}
		qb.append(" order by ID desc", new Object[0]);
		int total = DBUtil.getCount(qb);
		DataTable dt = qb.fetch(dga.getPageSize(), dga.getPageIndex());
		dga.setTotal(total);
		dt.insertColumn("Icon");
		dt.insertColumn("Type");
		dt.insertColumn(new DataColumn("LastModified", 12));
		int i = 0;
		while (i < dt.getRowCount()) {
			String iconPath = PlatformUtil.getFileIconBySuffix(dt.getString(i, "Suffix"));
			dt.set(i, "Icon", iconPath);
			dt.set(i, "Type", ResourceUtil.getFileTypeName(dt.getString(i, "Suffix")));
			// LastModified falls back to AddTime when ModifyTime is empty.
			if (StringUtil.isNotEmpty(dt.getString(i, "ModifyTime")))
				dt.set(i, "LastModified", dt.getDate(i, "ModifyTime"));
			else {
				dt.set(i, "LastModified", dt.getDate(i, "AddTime"));
			}
			// Appending the current time as a query string makes each listing request a different
			// logo URL, so a browser does not reuse an older cached image.
			dt.set(i, "LogoFile", dt.get(i, "LogoFile") + "?" + System.currentTimeMillis());
			i++;
		}
		dt.insertColumn("Prefix", SiteBL.getPreviewPrefix(SiteBL.getCurrentSite()));
		dga.bindData(dt);
	}
	
	@Priv
	public void upload(UploadAction ua) {
		long catalogID = $L("ID");
		int width = $I("Width");
		int height = $I("Height");
		long siteID = SiteBL.getCurrentSite();
		if (NumberUtil.isLong($V("SiteID"))) {
			siteID = Long.valueOf($V("SiteID")).longValue();
		}
		String adduser = User.getUserName();
		if (StringUtil.isNotEmpty($V("AddUser"))) {
			adduser = $V("AddUser");
		}
		ResourceManager rm = new ResourceManager(adduser, Current.getTransaction());
		String multiUpload = $V("MultiUpload");
		if ("Y".equals(multiUpload)) {
			List<FileItem> fileItems = ua.getAllFiles();
			
			DAOSet<ZCResources> set = new DAOSet();
			for (int i = 0; i < fileItems.size(); i++) {
				FileItem fileItem = fileItems.get(i);
				// A null result from add means this file was refused: nothing is written for it,
				// and it counts toward the failures reported below.
				ZCResources r = rm.add(fileItem.getName(), fileItem.getSize(), catalogID, siteID);
				if (r != null) {
					set.add(r);
					ResourceBL.addResourceFile(fileItem, r);
				}
			}
			
			int succSize = set.size();
			// Because of the short-circuit, the commit is attempted only when at least one file
			// was accepted. With 5 files and 3 accepted, the message reads "UploadSuccess: 3"
			// followed by a line "UploadFailure: 2".
			if ((succSize > 0) && (Current.getTransaction().commit())) {
				DataTable dt = new DataTable();
				dt.insertColumns(new String[] { "ResourceID", "ResourcePath", "Spath", "Path", "PreviewPrefix",
						"OldName", "LogoFile" });
				for (ZCResources r : set) {
					String resourcePath = "";
					String spath = "";
					// For images, ResourcePath is the thumbnail at the requested Width and Height
					// and Spath is the default logo file. For other types both columns hold the
					// logo file.
					if (CatalogResourceTypeCode.isImage(r.getResourceType())) {
						resourcePath = ResourceUtil.getResourceLogoFile(r, width, height);
						spath = ResourceUtil.getResourceLogoFile(r);
					} else {
						resourcePath = ResourceUtil.getResourceLogoFile(r);
						spath = resourcePath;
					}
					// OldName is returned without its extension: "photo.jpg" becomes "photo".
					dt.insertRow(new Object[] { Long.valueOf(r.getID()), resourcePath, spath, r.getPath(),
							SiteBL.getPreviewPrefix(r.getSiteID()),
							r.getOldName().substring(0, r.getOldName().lastIndexOf(".")), r.getLogoFile() });
				}
				$S("DT", dt);
				
				String message = Lang.get("Contentcore.UploadSuccess") + ": " + succSize;
				int listSize = fileItems.size();
				if (listSize > succSize) {
					message = message + "\n" + Lang.get("Contentcore.UploadFailure") + ": " + (listSize - succSize);
				}
				
				success(message);
			} else {
				fail(Lang.get("Contentcore.UploadFailure"));
			}
		} else {
			FileItem fileItem = ua.getFirstFile();
			ZCResources r = rm.add(fileItem.getName(), fileItem.getSize(), catalogID, siteID);
			if (r != null) {
				ResourceBL.addResourceFile(fileItem, r);
			} else {
				fail(Lang.get("Contentcore.UploadFailure"));
				return;
			}
			if (Current.getTransaction().commit()) {
				$S("ResourceID", Long.valueOf(r.getID()));
				success(Lang.get("Contentcore.UploadSuccess"));
				// Unlike the multi-upload rows, single-upload Spath carries the site's preview
				// prefix, and a non-image's ResourcePath is its stored path rather than its logo
				// file.
				if (CatalogResourceTypeCode.isImage(r.getResourceType())) {
					$S("ResourcePath", ResourceUtil.getResourceLogoFile(r, width, height));
					
					$S("Spath", SiteBL.getPreviewPrefix(r.getSiteID()) + ResourceUtil.getResourceLogoFile(r));
				} else {
					$S("ResourcePath", r.getPath());
					
					$S("Spath", SiteBL.getPreviewPrefix(r.getSiteID()) + ResourceUtil.getResourceLogoFile(r));
				}
				$S("Path", r.getPath());
				$S("PreviewPrefix", SiteBL.getPreviewPrefix(r.getSiteID()));
				$S("OldName", r.getOldName());
				$S("LogoFile", r.getLogoFile());
			} else {
				fail(Lang.get("Contentcore.UploadFailure"));
			}
		}
	}
	
	@Priv(login = false)
	public void frontUpload(UploadAction ua) {
		// Anonymous visitors are recorded under the literal user name "Member"; logged-in members
		// are recorded under their own name.
		Request.put("AddUser", Member.isLogin() ? Member.getUserName() : "Member");
		upload(ua);
	}
	
	@Priv("com.fenvoza.cms.Catalog.ResourceAdmin.${ID}")
	public void uploadEdit(UploadAction ua) {
		FileItem fileItem = ua.getFirstFile();
		
		long ID = $L("ResourceID");
		
		if (ID == 0L) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		ZCResources dao = new ZCResources();
		dao.setID(ID);
		if (!dao.fill()) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		String suffix = FileUtil.getExtension(fileItem.getName());
		if (!dao.getSuffix().equals(suffix)) {
			fail(Lang.get("Contentcore.NotUpdateFileType"));
			return;
		}
		ResourceManager rm = new ResourceManager(User.getUserName(), Current.getTransaction());
		ZCResources newDAO = rm.save((ZCResources) dao.clone(), dao.getOldName(), fileItem.getSize());
		
		if (Current.getTransaction().commit()) {
			// The old file is deleted before the new one is written. If both records point to the
			// same path, the fresh file is therefore not removed afterwards.
			ResourceBL.delResourceFile(dao);
			ResourceBL.addResourceFile(fileItem, newDAO);
			success(Lang.get("Contentcore.UploadSuccess"));
		} else {
			fail(Lang.get("Contentcore.ReUploadFailure"));
		}
	}
	
	@Priv("com.fenvoza.cms.Catalog.ResourceAdmin.${ID}")
	public void del() {
		String ids = $V("ResourcesID");
		if (ObjectUtil.empty(ids)) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		DAOSet<ZCResources> set = new DAOSet();
		ResourceManager rm = new ResourceManager(User.getUserName(), Current.getTransaction());
		String[] idArr = StringUtil.splitEx(ids, ",");
		int length = idArr.length;
		for (int i = 0; i < length; i++) {
			String id = idArr[i];
			if (NumberUtil.isLong(id)) {
				ZCResources dao = new ZCResources();
				dao.setID(id);
				if (dao.fill()) {
					String ref = ResourceRelaBL.getRelationshipByResource(dao.getID());
					// A resource that still has a relationship, other than the "null:null" result,
					// stops the whole request before the commit unless Force is "Y". The message
					// names the relationship.
					if ((StringUtil.isNotNull(ref)) && (!"null:null".equals(ref))
							&& (!YesOrNo.isYes($V("Force")))) {
						fail(Lang.get("Contentcore.ExistenceOfRelationship") + ref);
						return;
					}
					rm.delete(dao, YesOrNo.isYes($V("Force")));
					set.add(dao);
				}
			}
		}
		// Files are removed only for the records gathered in this loop, and only once the
		// deletions have committed.
		if (Current.getTransaction().commit()) {
			for (ZCResources r : set) {
				ResourceBL.delResourceFile(r);
			}
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}
	
	@Priv
	public void copy() {
		String ids = $V("ResourcesIDs");
		String catalogIDs = $V("CatalogIDs");
		long siteID = $L("SiteID");
		if (siteID == 0) {
			siteID = SiteBL.getCurrentSite();
		}
		if ((!StringUtil.checkID(ids)) || (!StringUtil.checkID(catalogIDs))) {
			fail(Lang.get("@{Contentcore.SelectResourceFirst}"));
			return;
		}
		ResourceManager rm = new ResourceManager(User.getUserName(), Current.getTransaction());
		Mapx<ZCResources, ZCResources> map = new Mapx();
		String[] cidArr = StringUtil.splitEx(catalogIDs, ",");
		DAOSet<ZCResources> resourcesSet = new ZCResources()
				.query(new Q().where("SiteID", Long.valueOf(siteID)).and().in("ID", ids));
		if ((resourcesSet != null) && (resourcesSet.size() > 0)) {
			for (int i = 0; i < resourcesSet.size(); i++) {
				int length = cidArr.length;
				for (int k = 0; k < length; k++) {
					String cid = cidArr[k];
					if (NumberUtil.isLong(cid)) {
						ZCResources copyDAO = rm.copy(resourcesSet.get(i), Long.valueOf(cid));
						// A copy taken from another site is moved to the current site. An image
						// copy also gets a new logo path: "a/pic.jpg" with thumbnail size N
						// becomes "a/pic_NxN.jpg".
						if (SiteBL.getCurrentSite() != siteID) {
							copyDAO.setSiteID(SiteBL.getCurrentSite());
							if ("image".equals(copyDAO.getResourceType())) {
								StringBuilder logoPath = new StringBuilder();
								logoPath.append(copyDAO.getPath().substring(0, copyDAO.getPath().lastIndexOf(".")));
								logoPath.append("_").append(ResourceBL.ThumbnailSize).append("x").append(ResourceBL.ThumbnailSize).append(".")
										.append(copyDAO.getSuffix());
								copyDAO.setLogoFile(logoPath.toString());
							}
						}
						// Keys are copies and values their sources, so the commit step can copy
						// each file to its matching target path.
						map.put(copyDAO, resourcesSet.get(i));
					}
				}
			}
		}
		if (Current.getTransaction().commit()) {
			for (ZCResources target : map.keySet()) {
				ZCResources source = map.get(target);
				String sourcePath = SiteUtil.getSiteRoot(source.getSiteID()) + source.getPath();
				String targetPath = SiteUtil.getSiteRoot(target.getSiteID()) + target.getPath();
				FileUtil.copy(sourcePath, targetPath);
				
				ResourceBL.dealSpecialResourceType(target);
			}
			success(Lang.get("Contentcore.ResourceReplicationSuccess"));
		} else {
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}
	
	@Priv
	public void cuttingSave() {
		long siteID = $L("SiteID");
		String path = $V("Path");
		String src = $V("src");
		long catalogID = $L("CatalogID");
		path = path.replaceAll("//", "/");
		if (siteID == 0) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		// Strips a thumbnail size suffix to reach the original path: "img/a_200x150.jpg" gives "_"
		// before the last "x" before ".", so the path becomes "img/a.jpg". A name with no such
		// pattern is kept as it is.
		int bidx = path.lastIndexOf("_");
		int eidx = path.lastIndexOf("x", path.lastIndexOf("."));
		if ((bidx > 0) && (eidx > 0) && (bidx < eidx)) {
			path = path.substring(0, path.lastIndexOf("_")) + path.substring(path.lastIndexOf("."));
		}
		ZCResources resource = new ZCResources();
		resource.setSiteID(siteID);
		resource.setPath(path);
		DAOSet<ZCResources> set = resource.query();
		if (set.size() < 1) {
			fail(Lang.get("Common.ExecuteFailed") + ":" + "Path=" + path);
			return;
		}
		resource = set.get(0);
		
		ResourceBL.dealSpecialResourceType(resource);
		// The thumbnail is rebuilt only when src is given and does not already contain the path.
		// It also needs the catalog to exist and both ArticleImageWidth and ArticleImageHeight to
		// parse as integers.
		if ((StringUtil.isNotEmpty(src)) && (StringUtil.isNotEmpty(path)) && (!src.contains(path))) {
			String filePath = SiteUtil.getSiteRoot(resource.getSiteID()) + resource.getPath();
			ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
			if (catalog != null) {
				String height = PropertyUtil.getValue(catalog.getConfigProps(), "ArticleImageHeight");
				String width = PropertyUtil.getValue(catalog.getConfigProps(), "ArticleImageWidth");
				if ((NumberUtil.isInt(height)) && (NumberUtil.isInt(width))) {
					ZImageUtil.saveThumbnail(filePath, Integer.valueOf(width).intValue(),
							Integer.valueOf(height).intValue(), true);
				}
			}
		}
		
		success(Lang.get("Common.ExecuteSuccess"));
		$S("ResourceID", Long.valueOf(resource.getID()));
	}
	
	@Priv
	public void initResourceDialog() {
		if (CatalogResourceTypeCode.isImage($V("ResourceType"))) {
			$S("SelectorURL", "imageResources.zhtml");
		} else if (CatalogResourceTypeCode.isFile($V("ResourceType"))) {
			$S("SelectorURL", "fileResources.zhtml");
		} else if (CatalogResourceTypeCode.isVideo($V("ResourceType"))) {
			$S("SelectorURL", "videoResources.zhtml");
		} else {
			$S("SelectorURL", "audioResources.zhtml");
		}
		if (StringUtil.isEmpty($V("InputType"))) {
			$S("InputType", "checkbox");
		}
	}
	
	@Priv
	public void saveRela() {
		boolean delFlag = YesOrNo.isYes($V("DelFlag"));
		long refid = $L("DataID");
		String refType = $V("DataType");
		
		String resourceIDs = $V("ResourceIDs");
		String[] ids = StringUtil.splitEx(resourceIDs, ",");
		if ((ids != null) && (ids.length > 0)) {
			Transaction trans = new Transaction();
			// Clear existing relationships once, before adding the new ones
			if (delFlag) {
				ResourceRelaBL.delAllRelationship(refid, refType, trans);
			}
			int length = ids.length;
			for (int i = 0; i < length; i++) {
				String resourceID = ids[i];
				if (StringUtil.isDigit(resourceID)) {
					ResourceRelaBL.addRelationship(refid, refType, Long.valueOf(resourceID).longValue(), trans);
				}
			}
			
			if (trans.commit()) {
				success(Lang.get("Common.ExecuteSuccess"));
			} else {
				fail(Lang.get("Common.ExecuteFailed"));
			}
		}
	}
	
	@Priv(login = false)
	public void frontSaveRela() {
		// A front visitor adds relations only: the relations the content already has stay.
		Request.put("DelFlag", "N");
		saveRela();
	}
	
	@Priv
	public void getResourcePath() {
		long id = $L("ID");
		if (id == 0L) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		ZCResources resource = ResourceUtil.getDAO(id);
		if (resource != null) {
			success(Lang.get("Common.ExecuteSuccess"));
			$S("Path", resource.getPath());
		}
	}
	
	@Priv(login = false)
	public void generateThumbnail() {
		String IDs = $V("IDs");
		int width = $I("Width");
		int height = $I("Height");
		DataTable dt = new DataTable();
		dt.insertColumns(new String[] { "ResourceID", "ResourcePath", "Spath", "Path", "PreviewPrefix", "OldName" });
		String[] idArr = StringUtil.splitEx(IDs, ",");
		int length = idArr.length;
		
		for (int i = 0; i < length; i++) {
			String id = idArr[i];
			ZCResources r = ResourceUtil.getDAO(id);
			if (r != null) {
				String resourcePath = "";
				String spath = "";
				if (CatalogResourceTypeCode.isImage(r.getResourceType())) {
					resourcePath = ResourceUtil.getResourceLogoFile(r, width, height);
					spath = ResourceUtil.getResourceLogoFile(r);
				} else {
					resourcePath = ResourceUtil.getResourceLogoFile(r);
					spath = resourcePath;
				}
				dt.insertRow(new Object[] { Long.valueOf(r.getID()), resourcePath, spath, r.getPath(),
						SiteBL.getPreviewPrefix(r.getSiteID()),
						r.getOldName().substring(0, r.getOldName().lastIndexOf(".")) });
			}
		}
		$S("DT", dt);
	}
	
	@Priv(login = false)
	@Alias(value = "contentcore/resource/download", alone = true)
	public void frontDownload(ZAction za) {
		long id = $L("ID");
		if (id == 0L) {
			za.writeHTML(Lang.get("Common.InvalidID"));
			return;
		}
		ZCResources resource = new ZCResources();
		resource.setID(id);
		if (!resource.fill()) {
			za.writeHTML(Lang.get("Common.InvalidID"));
			return;
		}
		String filePath = SiteUtil.getSiteRoot(resource.getSiteID()) + resource.getPath();
		if (!FileUtil.exists(filePath)) {
			za.writeHTML(Lang.get("Contentcore.ResourceNotExist"));
			return;
		}
		String fileName = resource.getOldName();
		// The suffix is added when the original name lacks it: "report" with suffix "pdf"
		// downloads as "report.pdf", while "report.pdf" stays unchanged.
		if (!fileName.endsWith("." + resource.getSuffix())) {
			fileName = fileName + "." + resource.getSuffix();
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			IOUtil.download(za.getRequest(), za.getResponse(), fileName, fis);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message is HTML-encoded before it is written into the response.
			za.writeHTML(StringUtil.htmlEncode(e.getMessage()));
		} finally {
			// The stream is closed in the finally block whether the download succeeded or threw.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
