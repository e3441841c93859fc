/*
 * Builds and reads XML files that hold template settings for one site and one publishing platform.
 * The two export methods query catalog, platform-property and default-template rows and write them
 * as catalogConfig or defaultConfig documents. The three import methods read such a file from a
 * path and check that its root platformID matches the requested platform. They then queue updates
 * and inserts in one Transaction, which is committed at the end. For the platform "pc", catalog
 * templates live on the catalog rows themselves; for any other platform they live in per-catalog
 * platform property rows.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.framework.xml.XMLDocument;
import com.fenvoza.framework.xml.XMLElement;
import com.fenvoza.framework.xml.XMLParser;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCInteractiveTemplate;
import com.fenvoza.schema.ZCPlatformProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *操作xml表示的模板配置文件
 */
public class PublishPlatformTemplateExportBL {

	/**
	 *获取栏目配置xml
	 * @param siteID
	 * @param platformID
	 * @return 
	 */
	public static String exportCatalogTemplateConfig(long siteID, String platformID) {
		XMLDocument doc = new XMLDocument();
		// A site ID below 1 or a null or empty platform gives an empty string instead of an XML
		// document.
		if (siteID < 1 || StringUtil.isNull(platformID)) {
			return "";
		}
		XMLElement root = doc.createRoot("catalogConfig");
		root.addAttribute("platformID", platformID);
		// Template names are checked for existence on disk by appending them to this site root
		// path.
		String prefix = SiteUtil.getSiteRoot(siteID, platformID);// 站点根路径
		DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q().where("SiteID",
				siteID).orderby("OrderFlag"));
		// Catalogs are keyed by ID so the non-pc branch can remove those that have a property row.
		// The map keeps the OrderFlag order of the query.
		Mapx<Long, ZCCatalog> catalogs = new Mapx<Long, ZCCatalog>();
		for (ZCCatalog temp : set) {
			catalogs.put(temp.getID(), temp);
		}
		// The comparison ignores case, so "PC" also takes the catalog-row branch in the else part.
		if (!"pc".equalsIgnoreCase(platformID)) {
			// 手机端需要判断
			DAOSet<ZCPlatformProperty> pset = new ZCPlatformProperty().query(new Q().where("SiteID", siteID)
							.and().eq("PlatformID", platformID).orderby("CatalogInnerCode desc"));
			ZCCatalog catalog = null;
			// Catalogs with a property row are written from it and dropped from the map, so that
			// only the rest are written with blank templates below.
			for (ZCPlatformProperty pProperty : pset) {
				if(catalogs.containsKey(pProperty.getCatalogID())){
					catalogs.remove(pProperty.getCatalogID());
				}
				String listFileName = pProperty.getListTemplate();
				String detailFileName = pProperty.getDetailTemplate();
				String indexFileName = pProperty.getIndexTemplate();
				// A template name that is set but has no file under the site root is logged, and
				// the local variable is cleared.
				if (StringUtil.isNotNull(listFileName)
						&& !FileUtil.exists(prefix + listFileName)) {
					LogUtil.info("文件模板不存在:" + prefix + listFileName);
					listFileName = "";
				}
				if (StringUtil.isNotNull(detailFileName)
						&& !FileUtil.exists(prefix + detailFileName)) {
					LogUtil.info("文件模板不存在:" + prefix + detailFileName);
					detailFileName = "";
				}
				if (StringUtil.isNotNull(indexFileName)
						&& !FileUtil.exists(prefix + indexFileName)) {
					LogUtil.info("文件模板不存在:" + prefix + indexFileName);
					indexFileName = "";
				}
				// A property row whose catalog cannot be loaded is skipped, but its ID has already
				// been removed from the map above, so that catalog is not written at all.
				catalog = CatalogUtil.getDAO(pProperty.getCatalogID());
				if(catalog==null){
					continue;
				}
				// Unlike setCatalogTemplate, this element carries no parentID attribute.
				XMLElement cElement = root.addElement("catalog");
				cElement.addAttribute("name", catalog.getName());
				cElement.addAttribute("id", String.valueOf(catalog.getID()));
				cElement.addAttribute("type", catalog.getContentType());
				XMLElement indexTemplate = cElement
						.addElement("IndexTemplate");
				XMLElement listTemplate = cElement.addElement("ListTemplate");
				XMLElement detailTemplate = cElement
						.addElement("DetailTemplate");
				// The index, list and detail templates all come from the platform property row.
				indexTemplate.addText(pProperty.getIndexTemplate());
				listTemplate.addText(pProperty.getListTemplate());
				detailTemplate.addText(pProperty.getDetailTemplate());
			}
			// These catalogs have no property row for this platform. Their template fields are
			// blanked on the in-memory objects so setCatalogTemplate writes empty IndexTemplate,
			// ListTemplate and DetailTemplate elements.
			for(ZCCatalog temp : catalogs.values()){
				temp.setIndexTemplate("");
				temp.setListTemplate("");
				temp.setDetailTemplate("");
				setCatalogTemplate(root, temp);
			}
		} else {
			// For "pc" every catalog of the site is written from its own template fields, in
			// OrderFlag order.
			if (set.size() > 0) {
				for (ZCCatalog catalog : set) {
					String listFileName = catalog.getListTemplate();
					String detailFileName = catalog.getDetailTemplate();
					String indexFileName = catalog.getIndexTemplate();
					if (StringUtil.isNotNull(listFileName)
							&& !FileUtil.exists(prefix + listFileName)) {
						LogUtil.info("文件模板不存在:" + prefix + listFileName);
						listFileName = "";
					}
					if (StringUtil.isNotNull(detailFileName)
							&& !FileUtil.exists(prefix + detailFileName)) {
						LogUtil.info("文件模板不存在:" + prefix + detailFileName);
						detailFileName = "";
					}
					if (StringUtil.isNotNull(indexFileName)
							&& !FileUtil.exists(prefix + indexFileName)) {
						LogUtil.info("文件模板不存在:" + prefix + indexFileName);
						indexFileName = "";
					}
					setCatalogTemplate(root, catalog);
				}
			}
		}

		// When doc.asXML() returns null or an empty string, a placeholder catalog with empty name,
		// id and template elements is appended.
		if (StringUtil.isNull(doc.asXML())) {
			XMLElement tElement = root.addElement("catalog");
			tElement.addAttribute("name", "");
			tElement.addAttribute("id", "");
			XMLElement listTemplate = tElement.addElement("ListTemplate");
			XMLElement detailTemplate = tElement.addElement("DetailTemplate");
			listTemplate.setText("");
			detailTemplate.setText("");
		}
		return doc.toString();
	}
	
	/**
	 * Appends one catalog element with name, id, type and the three template texts. parentID is
	 * written only when it is greater than 0, so a catalog with parent 0 has no parentID
	 * attribute.
	 */
	private static void setCatalogTemplate(XMLElement root,ZCCatalog catalog){
		XMLElement cElement = root.addElement("catalog");
		cElement.addAttribute("name", catalog.getName());
		cElement.addAttribute("id", String.valueOf(catalog.getID()));
		if(catalog.getParentID()>0){
			cElement.addAttribute("parentID", String.valueOf(catalog.getParentID()));
		}
		cElement.addAttribute("type", catalog.getContentType());
		XMLElement indexTemplate = cElement.addElement("IndexTemplate");
		XMLElement listTemplate = cElement.addElement("ListTemplate");
		XMLElement detailTemplate = cElement.addElement("DetailTemplate");
		indexTemplate.addText(catalog.getIndexTemplate());
		listTemplate.addText(catalog.getListTemplate());
		detailTemplate.addText(catalog.getDetailTemplate());
	}

	/**
	 *获取默认模板配置xml
	 * @param siteID
	 * @param platformID
	 * @return 
	 */
	public static String exportDefaultTemplateConfig(long siteID, String platformID) {
		// Writes one template element per content type, with a child element named by each defined
		// list or detail template type ID and filled from this site's default-template row for
		// that type.
		XMLDocument doc = new XMLDocument();
		XMLElement root = doc.createRoot("defaultConfig");;
		// The root is already created, but invalid input still returns an empty string.
		if (siteID < 1 || StringUtil.isNull(platformID)) {
			return "";
		}
		root.addAttribute("platformID", platformID);
		DAOSet<ZCDefaultTemplate> set = new ZCDefaultTemplate().query(new 
				Q("where SiteID=? and PlatformID=?",new Object[]{siteID,platformID}));
		// This call takes no site ID, so every content type is listed, while setDefaultConfig
		// accepts only those returned for the site.
		List<IContentType> list = ContentTypeService.getAllContentType();
		ZCDefaultTemplate t ;
		for (IContentType ct : list) {
			XMLElement listType = null;
			XMLElement detailType = null;
			String listTemplate = "";
			String detailTemplate = "";
			XMLElement template = root.addElement("template");

			// The child element exists only when the content type defines a template type ID, and
			// it starts with empty text.
			if (StringUtil.isNotNull(ct.getListTemplateTypeID())) {
				listType = template.addElement(ct.getListTemplateTypeID());
				listType.addText("");
			}
			if (StringUtil.isNotNull(ct.getDetailTemplateTypeID())) {
				detailType = template.addElement(ct.getDetailTemplateTypeID());
				detailType.addText("");
			}
			template.addAttribute("type", ct.getExtendItemID());
			template.addAttribute("name", ct.getExtendItemName());
			
			// Scans all default-template rows for each content type. The first row whose
			// ContentType equals the ExtendItemID supplies both names; with no match both stay "".
			for(Iterator<ZCDefaultTemplate> iterator = set.iterator();iterator.hasNext();){
				t = iterator.next();
				if(t.getContentType().equals(ct.getExtendItemID())){
					listTemplate=t.getListTemplate();
					detailTemplate= t.getDetailTemplate();
					break;
				}
			}
			
			// Text is set only on child elements that were created above.
			if(ObjectUtil.notEmpty(listType)){
				listType.setText(listTemplate);
			}
			if(ObjectUtil.notEmpty(detailType)){
				detailType.setText(detailTemplate);
			}
		}
		// When doc.asXML() returns null or an empty string, a placeholder template with empty type
		// and name is appended.
		if (StringUtil.isNull(doc.asXML())) {
			XMLElement template = root.addElement("template");
			template.addAttribute("type", "");
			template.addAttribute("name", "");
			template.setText("");
		}
		return doc.toString();
	}

	/**
	 * 导入默认配置
	 * @param path
	 * @param siteID
	 * @param platformID
	 */
	public static void setDefaultConfig(String path,long siteID,String platformID){
		// The file is read as UTF-8 and parsed whole before any database work.
		String xml = FileUtil.readText(path, "UTF-8");
		XMLDocument doc = new XMLParser(xml).parse();
		XMLElement root = doc.getRoot();
		
		Transaction trans = new Transaction();
		DAOSet<ZCDefaultTemplate> set = new ZCDefaultTemplate().query(new 
				Q("where SiteID=? and PlatformID=?",new Object[]{siteID,platformID}));
		Mapx<String,ZCDefaultTemplate> mapx = new Mapx<String,ZCDefaultTemplate>();
		List<String>types = new ArrayList<String>();
		// IDs of the content types known for this site; file entries for other types never create
		// rows.
		List<IContentType> typeList = ContentTypeService.getAllContentType(siteID);
		for(IContentType contentType: typeList){
			types.add(contentType.getExtendItemID());
		}
		
		for(ZCDefaultTemplate defaultTemplate : set){
			// Existing rows are keyed by content type; if two rows share a type, the later one
			// wins.
			mapx.put(defaultTemplate.getContentType(), defaultTemplate);
		}
		// The root platformID must equal the requested platform, ignoring case. A missing
		// attribute also returns here, and nothing is written. platformID itself must not be null.
		if(!platformID.equalsIgnoreCase(root.attributeValue("platformID"))){
			return;
		}
		List<XMLElement> templates = root.elements("template");
		for(XMLElement template : templates){
			String contentType = template.attributeValue("type");
			List<XMLElement> elements = template.elements();
			if(mapx.containsKey(contentType)){
				ZCDefaultTemplate defaultTemplate = mapx.get(contentType);
				if(ObjectUtil.empty(defaultTemplate)){
					continue;
				}
				boolean canUpdate = false;
				for(XMLElement element : elements){
					// A child counts only if its lowercased name contains the lowercased type. For
					// type "Article", a child "ArticleList" becomes the list template and
					// "ArticleDetail" the detail template. A name containing both "list" and
					// "detail" sets only the list template.
					String dataName = element.getQName().toLowerCase();
					if(!dataName.contains(contentType.toLowerCase())){
						continue;
					}
					if(dataName.contains("list")){
						canUpdate = true;
						defaultTemplate.setListTemplate(element.getText());
					}else if(dataName.toLowerCase().contains("detail")){
						defaultTemplate.setDetailTemplate(element.getText());
						canUpdate = true;
					}
				}
				// The row is updated only when at least one matching child was found, even if its
				// text is empty.
				if(canUpdate){
					trans.update(defaultTemplate);
				}
			}else{
				// With no existing row, a new one is inserted only for a known type and only when
				// at least one template name is non-empty.
				if(!types.contains(contentType)){
					continue;
				}
				String listTemplate = "";
				String detailTemplate = "";
				for(XMLElement element : elements){
					String dataName = element.getQName().toLowerCase();
					if(!dataName.contains(contentType.toLowerCase())){
						continue;
					}
					if(dataName.contains("list")){
						listTemplate = element.getText();
					}else if(dataName.toLowerCase().contains("detail")){
						detailTemplate = element.getText();
					}
				}
				if(StringUtil.isNotNull(listTemplate)||StringUtil.isNotNull(detailTemplate)){
					ZCDefaultTemplate dao = new ZCDefaultTemplate();
					dao.setSiteID(siteID);
					dao.setContentType(contentType);
					dao.setListTemplate(listTemplate);
					dao.setDetailTemplate(detailTemplate);
					dao.setPlatformID(platformID);
					dao.setAddTime(new Date());
					dao.setAddUser(User.getUserName());
					trans.insert(dao);
				}
			}
		}
		// Every update and insert from the loop is written in this single commit.
		trans.commit();
	}
	/**
	 * 导入栏目配置文件
	 * @param path
	 * @param siteID
	 * @param platformID
	 */
	public static void setCatalogConfig(String path, long siteID,
			String platformID) {
		String xml = FileUtil.readText(path, "UTF-8");
		XMLDocument doc = new XMLParser(xml).parse();
		XMLElement root = doc.getRoot();
		// Only direct catalog children of the root are read.
		List<XMLElement> catalogs = root.elements("catalog");
		// A root platformID that differs, ignoring case, or is missing ends the import with
		// nothing written.
		if (!platformID.equalsIgnoreCase(root.attributeValue("platformID"))) {
			return;
		}
		Transaction trans = new Transaction();
		// For "pc" the template names are written onto the catalog rows of the site, looked up by
		// the id attribute as a string.
		if ("pc".equalsIgnoreCase(platformID)) {
			DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q("where SiteID=? ", 
					new Object[] { siteID }));
			Mapx<String, ZCCatalog> mapx = new Mapx<String, ZCCatalog>();
			for (ZCCatalog catalog : set) {
				mapx.put(String.valueOf(catalog.getID()), catalog);
			}
			for (XMLElement catalog : catalogs) {
				String catalogID = catalog.attributeValue("id");
				String type = catalog.attributeValue("type");
				// Elements lacking an id or type attribute are skipped.
				if (StringUtil.isNull(catalogID) || StringUtil.isNull(type)) {
					continue;// 没有配置栏目
				}
				ZCCatalog catalogDAO = mapx.get(catalogID);
				if(ObjectUtil.empty(catalogDAO)){
					continue;
				}
				boolean canUpdate = false;
				// Templates change only when the type attribute equals the catalog's content type,
				// ignoring case. Each child element present overwrites its field, even with empty
				// text, so an empty ListTemplate clears the list template.
				if(type.equalsIgnoreCase(catalogDAO.getContentType())){
					XMLElement listTemplate = catalog.element("ListTemplate");
					XMLElement detailTemplate = catalog.element("DetailTemplate");
					XMLElement indexTemplate = catalog.element("IndexTemplate");
					if(ObjectUtil.notEmpty(listTemplate)){
						canUpdate = true;
						catalogDAO.setListTemplate(listTemplate.getText());
					}
					if(ObjectUtil.notEmpty(detailTemplate)){
						canUpdate = true;
						catalogDAO.setDetailTemplate(detailTemplate.getText());
					}
					if(ObjectUtil.notEmpty(indexTemplate)){
						canUpdate = true;
						catalogDAO.setIndexTemplate(indexTemplate.getText());
					}
				}
				if(canUpdate){
					trans.update(catalogDAO);
				}
				// The cache entry is dropped for every catalog found, updated or not, and before
				// the commit.
				ContentCoreCache.removeCatalog(catalogDAO);
			}
		} else {
			// For other platforms the names go into property rows for this site and platform,
			// keyed by catalog ID as a string.
			DAOSet<ZCPlatformProperty> set = new ZCPlatformProperty()
					.query(new Q("where SiteID=? ", new Object[] { siteID }).and().eq("PlatformID", platformID));
			Mapx<String, ZCPlatformProperty> mapx = new Mapx<String, ZCPlatformProperty>();
			for (ZCPlatformProperty pProperty : set) {
				mapx.put(String.valueOf(pProperty.getCatalogID()), pProperty);
			}
			ZCPlatformProperty pProperty = null;
			ZCCatalog catalogDAO = null;
			for (XMLElement catalog : catalogs) {
				String catalogID = catalog.attributeValue("id");
				String type = catalog.attributeValue("type");
				if (StringUtil.isNull(catalogID) || StringUtil.isNull(type)) {
					continue;// 没有配置栏目
				}
				// The catalog is loaded through CatalogUtil by ID, and an ID that resolves to no
				// catalog is skipped.
				catalogDAO = CatalogUtil.getDAO(catalogID);
				if(catalogDAO == null){
					continue;
				}
				pProperty= mapx.get(catalogID);
				if (pProperty!=null) {// 已经配置
					boolean canUpdate = false;
					if(type.equalsIgnoreCase(catalogDAO.getContentType())){
						XMLElement listTemplate = catalog.element("ListTemplate");
						XMLElement detailTemplate = catalog.element("DetailTemplate");
						XMLElement indexTemplate = catalog.element("IndexTemplate");
						if(ObjectUtil.notEmpty(listTemplate)){
							canUpdate = true;
							pProperty.setListTemplate(listTemplate.getText());
						}
						if(ObjectUtil.notEmpty(detailTemplate)){
							canUpdate = true;
							pProperty.setDetailTemplate(detailTemplate.getText());
						}
						if(ObjectUtil.notEmpty(indexTemplate)){
							canUpdate = true;
							pProperty.setIndexTemplate(indexTemplate.getText());
						}
					}
					if(canUpdate){
						// Updated rows are stamped with the current time and user.
						pProperty.setModifyTime(new Date());
						pProperty.setModifyUser(User.getUserName());
						trans.update(pProperty);
					}
					// The catalog cache is cleared only when a property row already existed; it is
					// not cleared for rows inserted below.
					ContentCoreCache.removeCatalog(catalogDAO);
				} else {// 未配置
					// A new row is inserted only when the type matches and at least one template
					// element is present. Site, platform, catalog ID and inner code are filled
					// only in that case.
					pProperty = new ZCPlatformProperty();
					boolean canInsert = false;
					if(type.equalsIgnoreCase(catalogDAO.getContentType())){
						XMLElement listTemplate = catalog.element("ListTemplate");
						XMLElement detailTemplate = catalog.element("DetailTemplate");
						XMLElement indexTemplate = catalog.element("IndexTemplate");
						if(ObjectUtil.notEmpty(listTemplate)){
							canInsert = true;
							pProperty.setListTemplate(listTemplate.getText());
						}
						if(ObjectUtil.notEmpty(detailTemplate)){
							canInsert = true;
							pProperty.setDetailTemplate(detailTemplate.getText());
						}
						if(ObjectUtil.notEmpty(indexTemplate)){
							canInsert = true;
							pProperty.setIndexTemplate(indexTemplate.getText());
						}
					}
					if(canInsert){
						pProperty.setSiteID(siteID);
						pProperty.setPlatformID(platformID);
						pProperty.setCatalogID(catalogDAO.getID());
						pProperty.setCatalogInnerCode(catalogDAO.getInnerCode());
						pProperty.setAddTime(new Date());
						pProperty.setAddUser(User.getUserName());
						trans.insert(pProperty);;
					}
				}
			}
		}
		// All queued updates and inserts for either branch are committed together here.
		trans.commit();
	}
/**
 * 设置导入的留言互动模板配置
 * @param path
 * @param siteID
 * @param platformID
 */
	public static void setInteractiveConfig(String path,long siteID,String platformID){
		String xml = FileUtil.readText(path, "UTF-8");
		XMLDocument doc = new XMLParser(xml).parse();
		XMLElement root = doc.getRoot();
		
		DAOSet<ZCInteractiveTemplate> set = new ZCInteractiveTemplate().query(new 
				Q("where SiteID=? and PlatformID=?",new Object[]{siteID,platformID}));
		// Collects only the rows created by this import, so they can be handed to the cache after
		// the commit.
		DAOSet<ZCInteractiveTemplate> templates = new DAOSet<ZCInteractiveTemplate>();
		
		Mapx<String,ZCInteractiveTemplate> mapx= new Mapx<String,ZCInteractiveTemplate>();
		for(ZCInteractiveTemplate interactiveTemplate : set){
			// Existing templates for this site and platform are keyed by code; a later row with
			// the same code replaces an earlier one.
			mapx.put(interactiveTemplate.getCode(), interactiveTemplate);
		}
		Transaction trans = new Transaction();
		// As in the other imports, a platformID mismatch or missing attribute returns before
		// anything is written.
		if(!platformID.equalsIgnoreCase(root.attributeValue("platformID"))){
			return;
		}
		List<XMLElement> plugins=root.elements("plugin");
		for(XMLElement plugin:plugins){
			List<XMLElement> elements = plugin.elements();
			for(XMLElement element : elements){
				// Each child element of a plugin element stands for one template, and its element
				// name is the code.
				String code = element.getQName();
				
				if(mapx.containsKey(code)){
					ZCInteractiveTemplate temp = mapx.get(code);
					if(ObjectUtil.empty(temp)){
						continue;
					}
					// An existing template's text is replaced by the element text, even when it is
					// empty.
					temp.setTemplate(element.getText());
					trans.update(temp);
				}else{
					ZCInteractiveTemplate it = new ZCInteractiveTemplate();
					// New rows take their ID from NoUtil.getMaxID with the "InteractiveTempID"
					// key.
					it.setID(NoUtil.getMaxID("InteractiveTempID"));
					it.setSiteID(siteID);
					it.setCode(code);
					it.setTemplate(element.getText());
					it.setAddTime(new Date());
					it.setAddUser(User.getUserName());
					it.setPlatformID(platformID);
					trans.insert(it);
					templates.add(it);
				}
			}
		}
		// The cache is updated only after a successful commit. It is given the queried rows, which
		// carry any new text, and then the newly inserted rows.
		trans.commit();
		ContentCoreCache.setInteractiveTemplates(set);
		ContentCoreCache.setInteractiveTemplates(templates);
	}
}
