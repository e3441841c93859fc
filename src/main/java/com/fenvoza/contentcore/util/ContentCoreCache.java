/*
 * Caches content-core records (sites, catalogs, interactive and default templates, platform
 * properties and site configuration) through CacheManager under the provider ID ContentCoreCache,
 * with one type string per kind of entry. onKeyNotFound loads a single missing key from the
 * database, and onTypeNotFound reloads a whole type; both write back with CacheManager.set.
 * Catalogs are stored by ID under Catalog, while CatalogInnerCode, CatalogAlias and CatalogName
 * hold only catalog IDs, which onKeySet writes whenever it handles a Catalog value. The static
 * getters resolve those index types first and then fetch the catalog by ID, and the remove and set
 * helpers use the same pipe-joined key formats.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.framework.cache.CacheDataProvider;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.CacheMapx;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCInteractiveTemplate;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZCSiteConfig;

import java.util.Map;
import java.util.Set;

public class ContentCoreCache extends CacheDataProvider{

	/**
	 * Capacity passed to the CacheMapx that onTypeNotFound creates for the type it loads.
	 */
	private static final int CACHESIZE=10000;
	
	public static final String ProviderID = "ContentCoreCache";
	/**
	 * CatalogName entries map either SiteID|Name or SiteID|ParentID|Name to a catalog ID.
	 */
	public static final String Type_CatalogName = "CatalogName";
	/**
	 * CatalogAlias entries map SiteID|Alias to a catalog ID, and CatalogInnerCode entries map an
	 * inner code to one.
	 */
	public static final String Type_CatalogAlias = "CatalogAlias";
	public static final String Type_Catalog = "Catalog";
	public static final String Type_CatalogInnerCode = "CatalogInnerCode";
	public static final String Type_Site = "Site";
	public static final String Type_SiteInteractiveTemplate = "SiteInteractiveTemplate";
	/**
	 * DefaultTemplate keys are SiteID|PlatformID|ContentType and PlatformProperty keys are
	 * SiteID|PlatformID|CatalogID; a SiteConfig entry holds a whole DAOSet for one site.
	 */
	public static final String Type_DefaultTemplate = "DefaultTemplate";
	public static final String Type_PlatformProperty = "PlatformProperty";
	public static final String Type_SiteConfig = "SiteConfig";
	
	public String getExtendItemID() {
		return ProviderID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.ContentcoreCache}";
	}
	
	/**
	 * Only Catalog values are handled: each one gets inner-code, alias and name index entries, all
	 * pointing at the catalog ID, which the by-code, by-alias and by-name getters later resolve.
	 */
	public void onKeySet(String type, String key, Object value) {
		if(type.equals(Type_Catalog))
		{
			CacheMapx<String,Object>nameMap=(CacheMapx<String,Object>)this.TypeMap.get(Type_CatalogName);
			ZCCatalog catalog=(ZCCatalog)value;
			CacheManager.set(ProviderID, Type_CatalogInnerCode, catalog.getInnerCode(), catalog.getID());
			CacheManager.set(ProviderID, Type_CatalogAlias, catalog.getSiteID()+"|"+catalog.getAlias(), catalog.getID());
			// For a catalog with a parent, the name keys are written only if not yet present, so
			// the first catalog cached with a given name keeps the site-wide SiteID|Name key; a
			// root catalog (ParentID 0) always overwrites both keys.
			if(catalog.getParentID()!=0L)
			{
				// If the CatalogName map does not exist yet, an empty map makes both lookups below
				// come back empty, so both keys get written.
				if(nameMap==null)nameMap=new CacheMapx<>();
				if(StringUtil.isEmpty(nameMap.getString(catalog.getSiteID()+"|"+catalog.getName())))
				{
					CacheManager.set(ProviderID, Type_CatalogName, catalog.getSiteID()+"|"+catalog.getName(), catalog.getID());
				}
				if(StringUtil.isEmpty(nameMap.getString(catalog.getSiteID()+"|"+catalog.getParentID()+"|"+catalog.getName())))
				{
					CacheManager.set(ProviderID, Type_CatalogName, catalog.getSiteID()+"|"+catalog.getParentID()+"|"+catalog.getName(), catalog.getID());
				}
			}
			else
			{
				CacheManager.set(ProviderID, Type_CatalogName, catalog.getSiteID()+"|"+catalog.getName(), catalog.getID());
				CacheManager.set(ProviderID, Type_CatalogName, catalog.getSiteID()+"|"+catalog.getParentID()+"|"+catalog.getName(), catalog.getID());
			}
		}		
	}
	
	@SuppressWarnings("unchecked")
	public void onKeyNotFound(String type, String key){ 
		// Null, empty and the literal string "null" (what concatenating a null ID yields) are
		// ignored, so nothing is loaded for them.
		if(key==null||StringUtil.isEmpty(key)||"null".equals(key))return;	
		// Each branch below checks its own type, so at most one matches; a type with no branch
		// caches nothing here.
		if (type.equals(Type_Site))
		{
			ZCSite dao = new ZCSite();
			dao.setID(key);			
			// fill() reports whether a row was found, and only a found row is cached, so an
			// unknown ID stays uncached.
			if(dao.fill())CacheManager.set(ProviderID, type,dao.getID(), dao);
		}
		if (type.equals(Type_Catalog))
		{
			ZCCatalog dao = new ZCCatalog();
			dao.setID(key);
			if(dao.fill())CacheManager.set(ProviderID, type, dao.getID(), dao);
		}
		// Matching catalogs are stored under Catalog, not under CatalogInnerCode; the inner-code
		// entry itself comes from onKeySet when it handles the catalog.
		if (type.equals(Type_CatalogInnerCode))
		{
			ZCCatalog dao = new ZCCatalog();
			dao.setInnerCode(key);
			DAOSet<ZCCatalog>set=dao.query();
			for(int i=0;i<set.size();i++)
			{
				dao=set.get(i);
				CacheManager.set(ProviderID, Type_Catalog, dao.getID(), dao);
			}
		}
		if (type.equals(Type_CatalogAlias))
		{
			ZCCatalog dao = new ZCCatalog();
			// The key is SiteID|Alias; for example, "4|news" gives site 4 and alias news. A key
			// without a pipe makes arr[1] throw.
			String[] arr=key.split("\\|");
			String siteID=arr[0];
			String alias =arr[1];
			dao.setSiteID(siteID);
			dao.setAlias(alias);
			DAOSet<ZCCatalog>set=dao.query();
			for(int i=0;i<set.size();i++)
			{
				dao=set.get(i);
				CacheManager.set(ProviderID, Type_Catalog, dao.getID(), dao);
			}
		}
		if (type.equals(Type_CatalogName))
		{
			String[] arr=key.split("\\|");
			String siteID=arr[0];
			// The name is the last segment, and a parent ID is read from the third segment only
			// when the key has more than three segments. For example, "4|News" queries SiteID 4
			// and Name News, and "4|9|News" also filters on SiteID and Name only.
			String name=arr[arr.length-1],parentID=null;
			if(arr.length>3)parentID=arr[2];
			// The site segment is parsed as a long, so a non-numeric one throws
			// NumberFormatException before any query; the name is bound as a parameter.
			Q qb=new Q("where SiteID="+Long.parseLong(siteID)+" and Name=?", new Object[]{name});
			if(StringUtil.isNotEmpty(parentID))
			{
				qb.append(" and ParentID=?", new Object[]{Long.parseLong(parentID)});
			}
			ZCCatalog dao = new ZCCatalog();
			DAOSet<ZCCatalog>set=dao.query(qb);
			for(int i=0;i<set.size();i++)
			{
				dao=set.get(i);
				CacheManager.set(ProviderID, Type_Catalog, dao.getID(), dao);
			}
		}
		if (type.equals(Type_SiteInteractiveTemplate))
		{
			ZCInteractiveTemplate dao = new ZCInteractiveTemplate();
			dao.setID(key);
			if(dao.fill()) CacheManager.set(ProviderID, type,dao.getID(), dao);
		}
		if (type.equals(Type_DefaultTemplate))
		{
			ZCDefaultTemplate dao = new ZCDefaultTemplate();
			// Segments are read in the order SiteID|PlatformID|ContentType, the same format
			// onTypeNotFound and setDefaultTemplates build. The entry is stored under the key as
			// given.
			String[] arr = key.split("\\|");
			dao.setSiteID(arr[0]);
			dao.setPlatformID(arr[1]);
			dao.setContentType(arr[2]);
			if(dao.fill()) CacheManager.set(ProviderID, type,key, dao);
		}
		if (type.equals(Type_PlatformProperty))
		{
			ZCPlatformProperty dao = new ZCPlatformProperty();
			// Same three-segment parsing, with CatalogID as the last segment.
			String[] arr = key.split("\\|");
			dao.setSiteID(arr[0]);
			dao.setPlatformID(arr[1]);
			dao.setCatalogID(arr[2]);
			if(dao.fill()) CacheManager.set(ProviderID, type,key, dao);
		}
		if (type.equals(Type_SiteConfig))
		{
			ZCSiteConfig dao = new ZCSiteConfig();
			dao.setSiteID(key);
			DAOSet<ZCSiteConfig> set = dao.query();
			// The whole query result for the site is cached as one value, including an empty set.
			if (set!=null) CacheManager.set(ProviderID, type, key, set);
		}
	}
	
	public void onTypeNotFound(String type) {
		// 某个类型的数据不在缓存中时，将该类型的全部数据调入缓存
		if (type==null)return;		
		// The type's map is replaced by a fresh empty one before loading, so earlier entries of
		// this type are dropped. Types without a branch below, such as the catalog types, end up
		// with just this empty map.
		CacheManager.setMapx(ProviderID, type, new CacheMapx(CACHESIZE));
		if (type.equals(Type_Site)) { // 先将站点缓存
			DAOSet<ZCSite> set = new ZCSite().query();
			for (int i = 0; i < set.size(); i++) {
				CacheManager.set(ProviderID, type, set.get(i).getID(), set.get(i));
			}
		}
		if( type.equals(Type_SiteInteractiveTemplate)){
			DAOSet<ZCInteractiveTemplate> set = new ZCInteractiveTemplate().query();
			if (set != null) {
				for (ZCInteractiveTemplate it : set) {
					CacheManager.set(ProviderID, type, it.getID(), it);
				}
			}
		}
		if( type.equals(Type_DefaultTemplate)){
			DAOSet<ZCDefaultTemplate> set = new ZCDefaultTemplate().query();
			if (set != null) {
				for (ZCDefaultTemplate it : set) {
					// Keys use the same SiteID|PlatformID|ContentType format that onKeyNotFound
					// parses.
					CacheManager.set(ProviderID, type, it.getSiteID()+"|"+it.getPlatformID()+"|"+it.getContentType(), it);
				}
			}
		}
		if( type.equals(Type_PlatformProperty)){
			DAOSet<ZCPlatformProperty> set = new ZCPlatformProperty().query();
			if (set != null) {
				for (ZCPlatformProperty it : set) {
					CacheManager.set(ProviderID, type, it.getSiteID()+"|"+it.getPlatformID()+"|"+it.getCatalogID(), it);
				}
			}
		}
		if (type.equals(Type_SiteConfig)) {
			DAOSet<ZCSiteConfig> set = new ZCSiteConfig().query();
			if (set != null) {
				// Rows are grouped by SiteID so each site gets one DAOSet; for example, rows for
				// sites 1, 1 and 2 give two entries, holding two configs and one config.
				Mapx<Long, DAOSet<ZCSiteConfig>> map = new Mapx<Long, DAOSet<ZCSiteConfig>>();
				for (ZCSiteConfig sc : set) {
					DAOSet<ZCSiteConfig> v = map.get(sc.getSiteID());
					if (v == null) {
						v = new DAOSet<ZCSiteConfig>();
						map.put(sc.getSiteID(), v);
					}
					v.add(sc);
				}
				for (long siteID : map.keySet()) {
					CacheManager.set(ProviderID, type, siteID, map.get(siteID));
				}
			}
		}
		return; 
	}

	@SuppressWarnings("unchecked")
	public static ZCSite getSite(String id) {
		return (ZCSite) CacheManager.get(ProviderID, Type_Site, id);
	}
	
	/**
	 * 根据 站点ID获取站点信息
	 * SiteID >0 ，否则返回null
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ZCSite getSite(long id) {
		if ( id > 0)
			return (ZCSite) CacheManager.get(ProviderID, Type_Site, id);
		else 
			return null;
	}

	/**
	 *通过innerCode获取栏目..
	 * @param innerCode
	 * @return
	 */
	
	@SuppressWarnings("unchecked")
	public static ZCCatalog getCatalogByInnerCode(String innerCode){
		// Two-step lookup: the inner code resolves to a catalog ID, which is turned into a string
		// and looked up under Catalog. An empty index entry yields null.
		Object id=CacheManager.get(ProviderID, Type_CatalogInnerCode,innerCode);
		if(ObjectUtil.empty(id))return null;
		return (ZCCatalog) CacheManager.get(ProviderID, Type_Catalog, id+"");
	}
	
	@SuppressWarnings("unchecked")
	public static ZCCatalog getCatalogByAlias(long siteID,String alias){
		// Same two-step lookup keyed by SiteID|Alias; for example, site 4 and alias news give
		// "4|news".
		Object id=CacheManager.get(ProviderID, Type_CatalogAlias,siteID+"|"+alias);
		if(ObjectUtil.empty(id))return null;
		return (ZCCatalog) CacheManager.get(ProviderID, Type_Catalog, id+"");
	}
	
	@SuppressWarnings("unchecked")
	public static ZCCatalog getCatalog(String id) {
		return (ZCCatalog) CacheManager.get(ProviderID, Type_Catalog, id);
	}

	/** 
	 * 根据栏目ID获取栏目信息
	 * CID > 0,否则返回null
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ZCCatalog getCatalog(long id) {
		if ( id > 0)
			return (ZCCatalog) CacheManager.get(ProviderID, Type_Catalog, id);
		else
			return null;
	}
	
	/**
	 * 根据站点ID获取该站点所有配置项
	 * SiteID > 0,否则返回null
	 */
	@SuppressWarnings("unchecked")
	public static DAOSet<ZCSiteConfig> getSiteConfigSet(long id){
		if ( id > 0)
			return (DAOSet<ZCSiteConfig>) CacheManager.get(ProviderID, Type_SiteConfig, id);
		else
			return null;
	}
	
	@SuppressWarnings("unchecked")
	public static ZCCatalog getCatalog(long siteID, String name) {
		// Uses the site-wide SiteID|Name key, which onKeySet fills with the first catalog cached
		// under that name unless a root catalog overwrites it. Only a null ID short-circuits here.
		Object id=CacheManager.get(ProviderID, Type_CatalogName,siteID+"|"+name);
		if(id==null)return null;
		return (ZCCatalog) CacheManager.get(ProviderID, Type_Catalog, id+"");
	}
	
	@SuppressWarnings("unchecked")
	public static ZCCatalog getCatalog(long siteID, long parentID, String name) {
		// The key includes the parent ID, so same-named catalogs under different parents stay
		// distinct.
		Object id=CacheManager.get(ProviderID, Type_CatalogName,siteID+"|"+parentID+"|"+name);
		if(id==null)return null;
		return (ZCCatalog) CacheManager.get(ProviderID, Type_Catalog, id+"");
	}
    
	/**获取一个站点的所有互动模板对象**/
	@SuppressWarnings("unchecked")
	public static DAOSet<ZCInteractiveTemplate> getInteractiveTemplates(long siteID) {
		ContentCoreCache cache = (ContentCoreCache) CacheManager.getCache(ProviderID);
		DAOSet<ZCInteractiveTemplate> templates = new DAOSet<ZCInteractiveTemplate>();
		// Reads the type's map directly rather than through CacheManager.get. If it is missing or
		// empty, onTypeNotFound loads every interactive template and the map is read again.
		Map<String, Object> map = (Map<String, Object>) cache.TypeMap.get(Type_SiteInteractiveTemplate);
		if (map == null || map.size() == 0) {
			cache.onTypeNotFound(Type_SiteInteractiveTemplate);
			map = (Map<String, Object>) cache.TypeMap.get(Type_SiteInteractiveTemplate);
		}
		// Filtering by site is a linear scan over all cached templates.
		for (Object obj : map.values()) {
			ZCInteractiveTemplate it = (ZCInteractiveTemplate) obj;
			if (it.getSiteID() == siteID) {
				templates.add(it);
			}
		}
		return templates;
	}
	
	/**获取所有的站点对象**/
	@SuppressWarnings("unchecked")
	public static DAOSet<ZCSite> getAllSite() {
		ContentCoreCache cache = (ContentCoreCache) CacheManager.getCache(ProviderID);
		// Same load-on-empty step as getInteractiveTemplates; every cached site is then copied
		// into a new DAOSet.
		Map<String, Object> map = (Map<String, Object>) cache.TypeMap.get(Type_Site);
		if (map == null || map.size() == 0) {
			cache.onTypeNotFound(Type_Site);
			map = (Map<String, Object>) cache.TypeMap.get(Type_Site);
		}
		DAOSet<ZCSite> sites = new DAOSet<ZCSite>();
		for (Object obj : map.values()) {
			sites.add((ZCSite) obj);
		}
		return sites;
	}
	
	/**移除栏目对应的所有缓存**/
	@SuppressWarnings("unchecked")
	public static void removeCatalog(ZCCatalog catalog){
		// Keys are rebuilt from the fields of the passed catalog, so it must carry the name,
		// alias, inner code and parent the entries were written with. Entries written under other
		// values stay in the cache.
		CacheManager.remove(ProviderID, Type_Catalog, catalog.getID());
		CacheManager.remove(ProviderID, Type_CatalogName, catalog.getSiteID()+"|"+catalog.getName());		
		CacheManager.remove(ProviderID, Type_CatalogInnerCode, catalog.getInnerCode());
		CacheManager.remove(ProviderID, Type_CatalogAlias, catalog.getSiteID()+"|"+catalog.getAlias());
		CacheManager.remove(ProviderID, Type_CatalogName, catalog.getSiteID()+"|"+catalog.getParentID()+"|"+catalog.getName());
	}
	
	public static void removeCatalogSet(DAOSet<ZCCatalog>catalogSet){
		// A null set is ignored.
		if (catalogSet!=null) {
			for (int i = 0; i <catalogSet.size(); i++) {
				removeCatalog(catalogSet.get(i));
			}
		}
	}
	
	public static void setInteractiveTemplates(DAOSet<ZCInteractiveTemplate> set){
			if (ObjectUtil.notEmpty(set)) {
				for (ZCInteractiveTemplate template : set) {
					CacheManager.set(ProviderID, Type_SiteInteractiveTemplate, template.getID(), template);
				}
			}
	}
	
	public static void setDefaultTemplates(DAOSet<ZCDefaultTemplate> set){
		if (ObjectUtil.notEmpty(set)) {
			for (ZCDefaultTemplate t : set) {
				// Key format matches the one onKeyNotFound parses for DefaultTemplate.
				String key=t.getSiteID()+"|"+t.getPlatformID()+"|"+t.getContentType();
				CacheManager.set(ProviderID, Type_DefaultTemplate, key, t);
			}
		}
	}
	public static void setPlatformProperties(DAOSet<ZCPlatformProperty> set){
		if (ObjectUtil.notEmpty(set)) {
			for (ZCPlatformProperty t : set) {
				String key=t.getSiteID()+"|"+t.getPlatformID()+"|"+t.getCatalogID();
				CacheManager.set(ProviderID, Type_PlatformProperty, key, t);
			}
		}
	}
	/**
	 * Same as the DAOSet overload, for any Set of platform properties.
	 */
	public static void setPlatformProperties(Set<ZCPlatformProperty> set){
		if (ObjectUtil.notEmpty(set)) {
			for (ZCPlatformProperty t : set) {
				String key=t.getSiteID()+"|"+t.getPlatformID()+"|"+t.getCatalogID();
				CacheManager.set(ProviderID, Type_PlatformProperty, key, t);
			}
		}
	}
}
