/*
 * Registers uploaded files as resource records, updates a record when a replacement file arrives,
 * removes records and copies them into another catalog, all through the Transaction and operator
 * name held by the instance. The add overloads all funnel into the six-argument String form. That
 * form resolves the catalog inner code and derives the suffix and type from the upload name. It
 * then builds a generated file name under a directory chosen by site, type and add time, creates
 * that directory on disk and hands the insert to the transaction. Add, save and delete also attach
 * an executor that fires an extension point with the resource, while directory creation and
 * old-file deletion act on disk at once.
 */
package com.fenvoza.contentcore.resource;

import com.fenvoza.contentcore.code.CatalogResourceTypeCode;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Executor;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.IOUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCResources;

import java.util.Date;

/**
 * @Description:资源添加修改删除
 */

public class ResourceManager {
	/**
	 * Recorded as AddUser by add and as ModifyUser by save; copy ignores it and uses
	 * User.getUserName() instead.
	 */
	private String operator;
	private Transaction trans;

	public ResourceManager(String operator, Transaction trans) {
		this.operator = operator;
		this.trans = trans;
	}

	/**
	 * 添加一条资源记录，不含已经存在的内容
	 * 
	 * @param oldFileName
	 *            上传文件名
	 * @param fileSize
	 *            文件大小
	 * @param catalogID
	 *            所属目录
	 * @return 资源对象
	 */
	public ZCResources add(String oldFileName, long fileSize, long catalogID) {
		// The catalog is looked up first so the site ID can come from it; an unknown catalog ID
		// returns null before any record is built.
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		if (catalog == null) {
			return null;
		}
		return add(oldFileName, fileSize, catalog.getID(), catalog.getSiteID());
	}

	/**
	 * 添加一条资源记录，不含已经存在的内容
	 * 
	 * @param oldFileName
	 *            上传文件名
	 * @param fileSize
	 *            文件大小
	 * @param catalogID
	 *            所属目录
	 * @return 资源对象
	 */
	public ZCResources add(String oldFileName, String fileSize, long catalogID) {
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		if (catalog == null) {
			return null;
		}
		return add(oldFileName, fileSize, catalog.getID(), catalog.getSiteID());
	}

	/**
	 * 添加一条资源记录，不含已经存在的内容
	 * 
	 * @param oldFileName
	 *            上传文件名
	 * @param fileSize
	 *            文件大小
	 * @param catalogID
	 *            所属目录
	 * @return 资源对象
	 */
	public ZCResources add(String oldFileName, long fileSize, long catalogID, long siteID) {
		return add(oldFileName, fileSize, catalogID, siteID, null, null);
	}

	/**
	 * 添加一条资源记录，不含已经存在的内容
	 * 
	 * @param oldFileName
	 *            上传文件名
	 * @param fileSize
	 *            文件大小
	 * @param catalogID
	 *            所属目录
	 * @return 资源对象
	 */
	public ZCResources add(String oldFileName, String fileSize, long catalogID, long siteID) {
		return add(oldFileName, fileSize, catalogID, siteID, null, null);
	}

	/**
	 * 添加一条资源记录，不含已经存在的内容
	 * 
	 * @param oldFileName
	 *            上传文件名
	 * @param fileSize
	 *            文件大小
	 * @param catalogID
	 *            所属目录
	 * @return 资源对象
	 */
	public ZCResources add(String oldFileName, long fileSize, long catalogID, long siteID, String userType, String userID) {
		// The byte count becomes a display string through IOUtil.byteCountToDisplaySize, so the
		// stored FileSize is text rather than a number of bytes.
		return add(oldFileName, IOUtil.byteCountToDisplaySize(fileSize), catalogID, siteID, userType, userID);
	}

	/**
	 * 添加一条资源记录，不含已经存在的内容
	 * 
	 * @param oldFileName
	 *            上传文件名
	 * @param fileSize
	 *            文件大小
	 * @param catalogID
	 *            所属目录
	 * @return 资源对象
	 */
	public ZCResources add(String oldFileName, String fileSize, long catalogID, long siteID, String userType, String userID) {
		ZCResources resource = new ZCResources();
		// The ID is taken before the catalog and suffix checks below, so this call runs even when
		// the method later returns null.
		resource.setID(ResourceBL.getResourcesMaxID());
		resource.setOldName(oldFileName);
		resource.setSiteID(siteID);
		// The 0 and "0" defaults mark a resource with no catalog and remain whenever catalogID is
		// zero or negative.
		resource.setCatalogID(0);
		resource.setCatalogInnerCode("0");
		// 当前时间
		resource.setAddTime(new Date());
		resource.setAddUser(operator);
		// 大小
		resource.setFileSize(fileSize);

		// A positive catalogID must resolve to a catalog; otherwise an error is logged and null is
		// returned with nothing inserted and no directory made.
		if (catalogID > 0) {
			ZCCatalog schema = CatalogUtil.getDAO(catalogID);
			if (schema == null) {
				LogUtil.error("Save resource failed: catalog cannot be found!");
				return null;
			} else {
				resource.setCatalogID(catalogID);
				resource.setCatalogInnerCode(schema.getInnerCode());
			}
		}

		// 后缀名
		resource.setSuffix(FileUtil.getExtension(oldFileName));
		// 资源类型
		resource.setResourceType(ResourceUtil.getResourceType(resource.getSuffix()));
		// 后缀名不属于任何允许的资源类型时不保存
		if (resource.getResourceType() == null) {
			// A null type means the suffix is empty or in no allowed list, so the upload is
			// rejected before a file name or directory is created.
			return null;
		}

		// 新名称
		String newFileName = ResourceBL.generateResourceFileName(resource) + "." + resource.getSuffix();
		resource.setName(newFileName);

		// 资源文件保存的路径
		String siteRoot = SiteUtil.getSiteRoot(resource.getSiteID());// 获取网站根目录下
		// 资源根据日期和类型进行分目录
		String dir = ResourceBL.getResourceRelativeDirectory(resource.getSiteID(), resource.getResourceType(), resource.getAddTime());

		// The directory is made on disk immediately, whereas the record only goes to the
		// transaction; Path is kept relative to the site root as dir plus name.
		FileUtil.mkdir(siteRoot + dir);
		resource.setPath(dir + newFileName);

		// 设置缩略图路径：图片为自身，视频为同名jpg
		if (CatalogResourceTypeCode.isImage(resource.getResourceType())) {
			resource.setLogoFile(resource.getPath());
		} else if (CatalogResourceTypeCode.isVideo(resource.getResourceType())) {
			// A video at "v/abc.mp4" gets the logo "v/abc.jpg"; audio and file resources leave
			// LogoFile unset.
			resource.setLogoFile(resource.getPath().substring(0, resource.getPath().lastIndexOf(".") + 1) + "jpg");
		}

		// The executor receives this same resource object and passes it to the AfterResourceSave
		// extension point.
		trans.addExecutor(new Executor() {

			@Override
			public boolean execute() {
				ExtendManager.invoke("com.fenvoza.contentcore.point.AfterResourceSave", resource);
				return true;
			}
		});
		trans.insert(resource);
		return resource;
	}

	/**
	 * 创建/保存一个资源
	 * 
	 * @param resource
	 *            资源对象
	 * @param fileName
	 *            文件的完整名称
	 * @param fileSize
	 *            文件的大小
	 * @return 资源对象
	 */
	public ZCResources save(ZCResources resource, String fileName, long fileSize) {
		// A null resource is logged and returns null; otherwise OldName, modify time, modify user
		// and display size are overwritten every time.
		if (resource == null) {
			LogUtil.error("Save resource failed: fileItem cannot be null!");
			return null;
		}
		resource.setOldName(fileName);
		resource.setModifyTime(new Date());
		resource.setModifyUser(operator);
		resource.setFileSize(IOUtil.byteCountToDisplaySize(fileSize));
		String siteRoot = SiteUtil.getSiteRoot(resource.getSiteID());
		String suffix = FileUtil.getExtension(fileName);
		// Only a changed suffix moves the file. The old file is deleted at once and the path keeps
		// its base name with the new suffix, so "img/abc.jpg" with "png" becomes "img/abc.png".
		// The logo is chosen by the resource type held before this block, since the type is
		// recomputed only at its end.
		if (!resource.getSuffix().equals(suffix)) {
			FileUtil.delete(siteRoot + resource.getPath());
			resource.setPath(resource.getPath().substring(0, resource.getPath().lastIndexOf(".") + 1) + suffix);
			if (CatalogResourceTypeCode.isImage(resource.getResourceType())) {
				resource.setLogoFile(resource.getPath());
			} else if (CatalogResourceTypeCode.isVideo(resource.getResourceType())) {
				resource.setLogoFile(resource.getPath().substring(0, resource.getPath().lastIndexOf(".") + 1) + "jpg");
			}
			resource.setName(resource.getPath().substring(resource.getPath().lastIndexOf("/") + 1));
			resource.setSuffix(suffix);
			resource.setResourceType(ResourceUtil.getResourceType(resource.getSuffix()));
		}
		// The update goes to the transaction before the AfterResourceSave executor is attached.
		trans.update(resource);
		trans.addExecutor(new Executor() {

			@Override
			public boolean execute() {
				ExtendManager.invoke("com.fenvoza.contentcore.point.AfterResourceSave", resource);
				return true;
			}
		});
		return resource;
	}

	/**
	 * 从资源表删除一个资源，但不删除资源文件
	 * 
	 * @param resource
	 *            资源对象
	 * @param force
	 *            强制删除
	 */
	public void delete(ZCResources resource, boolean force) {
		// A null resource is ignored silently.
		if (resource == null) {
			return;
		}

		// 如果资源被引用则返回
		if (StringUtil.isNotNull(resource.getUsageLog()) && !force) {
			LogUtil.warn("Delete resource failed, resource is used:" + resource.getUsageLog());
			return;
		}
		// Only the record is removed, through deleteAndBackup; this method does not touch the file
		// on disk.
		trans.deleteAndBackup(resource);

		// The executor passes the deleted resource to the AfterResourceDelete extension point.
		trans.addExecutor(new Executor() {

			@Override
			public boolean execute() {
				ExtendManager.invoke("com.fenvoza.contentcore.point.AfterResourceDelete", resource);
				return true;
			}
		});

	}

	/**
	 * 拷贝一条资源记录
	 * 
	 * @param dao
	 *            资源对象
	 * @param targetCatalogID
	 *            目标目录
	 */
	public ZCResources copy(ZCResources dao, long targetCatalogID) {
		if (dao == null) {
			return null;
		}
		// The clone keeps the original's site, type, suffix and size; only the fields set below
		// differ.
		ZCResources copyDAO = (ZCResources) dao.clone();

		copyDAO.setID(ResourceBL.getResourcesMaxID());
		copyDAO.setCatalogID(targetCatalogID);
		copyDAO.setCatalogInnerCode("0");

		if (targetCatalogID > 0) {
			// Unlike add, the target catalog is read through ContentCoreCache, and an unknown
			// positive ID returns null before anything is inserted.
			ZCCatalog catalogDAO = ContentCoreCache.getCatalog(targetCatalogID);
			if (catalogDAO == null) {
				return null;
			}
			copyDAO.setCatalogID(targetCatalogID);
			copyDAO.setCatalogInnerCode(catalogDAO.getInnerCode());
		}
		// UsageLog is cleared so the copy starts with no recorded references.
		copyDAO.setUsageLog("");
		copyDAO.setAddTime(new Date());
		copyDAO.setAddUser(User.getUserName());

		// The copy gets its own dated directory and generated name, but this method inserts only
		// the record and writes no file to that path.
		String dir = ResourceBL.getResourceRelativeDirectory(copyDAO.getSiteID(), copyDAO.getResourceType(), copyDAO.getAddTime());
		String name = ResourceBL.generateResourceFileName(copyDAO) + "." + copyDAO.getSuffix();
		String path = dir + name;

		copyDAO.setName(name);
		copyDAO.setPath(path);
		// OldName gets "--" plus the localized Contentcore.Copy text appended.
		copyDAO.setOldName(copyDAO.getOldName() + "--" + Lang.get("Contentcore.Copy"));
		StringBuilder logoPath = new StringBuilder();
		// Unlike add, the logo is built the same way for every type as base path, "_TxT" and
		// suffix, where T is ResourceBL.ThumbnailSize; for example, "img/abc.png" becomes
		// "img/abc_TxT.png".
		logoPath.append(copyDAO.getPath().substring(0, copyDAO.getPath().lastIndexOf(".")));
		logoPath.append("_").append(ResourceBL.ThumbnailSize).append("x").append(ResourceBL.ThumbnailSize);
		logoPath.append(".").append(copyDAO.getSuffix());
		copyDAO.setLogoFile(logoPath.toString());
		trans.insert(copyDAO);

		return copyDAO;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Transaction getTransaction() {
		return trans;
	}

	public void setTransaction(Transaction trans) {
		this.trans = trans;
	}

}
