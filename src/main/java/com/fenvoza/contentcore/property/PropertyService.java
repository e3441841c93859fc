/*
 * Finds the registered properties for a site (use-type bit 1) or for a catalog (bit 2, filtered by
 * content type), then applies one of three steps to a form map: fill defaults, validate, or merge
 * into the stored ConfigProps text. Each public pair calls the same private helper with a
 * different property list, so site and catalog handling differ only in which properties are
 * picked.
 */
package com.fenvoza.contentcore.property;

import com.fenvoza.contentcore.IProperty;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性扩展服务：站点属性（使用类型1）和栏目属性（使用类型2）的默认值、校验和保存
 */
public class PropertyService extends AbstractExtendService<IProperty> {
	public static PropertyService getInstance() {
		return findInstance(PropertyService.class);
	}

	/**
	 * 站点属性
	 */
	public static List<IProperty> getSiteProperties() {
		// The bit test means a property of use type 3 is listed here and also among the catalog
		// properties.
		return PropertyUtil.getPropertiesByUserType(1);
	}

	/**
	 * 栏目属性：适用于所有内容类型的以及适用于指定内容类型的
	 */
	public static List<IProperty> getCatalogProperties(String contentType) {
		List<IProperty> list = new ArrayList<IProperty>();
		for (IProperty p : PropertyUtil.getPropertiesByUserType(2)) {
			String ct = p.getContentType();
			// A null content type applies to every catalog; for content type "Article", a property
			// bound to "Image" is dropped.
			if (ct == null || ct.equals(contentType)) {
				list.add(p);
			}
		}
		return list;
	}

	public void addSiteDefaultValues(Mapx<String, String> map) {
		addDefaultValues(getSiteProperties(), map);
	}

	public void validateSite(Mapx<String, Object> map) throws PropertyInvalidException {
		validate(getSiteProperties(), map);
	}

	public Mapx<String, String> processSite(String configProps, Mapx<String, Object> map) {
		return process(getSiteProperties(), configProps, map);
	}

	public void addCatalogDefaultValues(Mapx<String, String> map, String contentType) {
		addDefaultValues(getCatalogProperties(contentType), map);
	}

	public void validateCatalog(Mapx<String, Object> map, String contentType) throws PropertyInvalidException {
		validate(getCatalogProperties(contentType), map);
	}

	public Mapx<String, String> processCatalog(String configProps, Mapx<String, Object> map, String contentType) {
		return process(getCatalogProperties(contentType), configProps, map);
	}

	/**
	 * Empty or missing values get the property's default.
	 */
	private static void addDefaultValues(List<IProperty> props, Mapx<String, String> map) {
		for (IProperty p : props) {
			// The map is changed in place, and a key holding "" is overwritten just like a missing
			// one.
			if (StringUtil.isEmpty(map.getString(p.getExtendItemID()))) {
				map.put(p.getExtendItemID(), p.defaultValue());
			}
		}
	}

	/**
	 * Only the properties present in the map are checked; the first invalid one is reported.
	 */
	private static void validate(List<IProperty> props, Mapx<String, Object> map) throws PropertyInvalidException {
		for (IProperty p : props) {
			String id = p.getExtendItemID();
			// Absent keys are skipped, so a partial form passes, but a map with AutoKeyword="X"
			// throws, since only Y or N is valid.
			if (map.containsKey(id) && !p.validate(map.getString(id))) {
				throw new PropertyInvalidException(Lang.get("Contentcore.PropertyInvalid") + ": "
						+ LangUtil.get(p.getExtendItemName()) + "=" + map.getString(id));
			}
		}
	}

	/**
	 * Starts from the stored properties, so keys that are not properties (publish policy and the
	 * like) are kept, and overwrites each property present in the map.
	 */
	private static Mapx<String, String> process(List<IProperty> props, String configProps, Mapx<String, Object> map) {
		// process does not call validate, so an invalid value is copied as given.
		Mapx<String, String> result = PropertyUtil.parse(configProps);
		for (IProperty p : props) {
			String id = p.getExtendItemID();
			if (map.containsKey(id)) {
				result.put(id, map.getString(id));
			}
		}
		return result;
	}
}
