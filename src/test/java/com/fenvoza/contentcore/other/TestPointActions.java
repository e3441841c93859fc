/*
 * Seven point actions that HookJobsTest registers by class name. Five of them append a line of
 * their arguments to the shared static log, and two change the data passed to them: CatalogInit
 * adds an Extra field and ExtendData an Extra column. The test compares the log line for line, so
 * each line's format is part of what it checks.
 */
package com.fenvoza.contentcore.other;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.point.*;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCSite;

import java.util.ArrayList;
import java.util.List;

/** Actions another plug-in registers on the plug-in's points; each notes the arguments it got. */
public class TestPointActions {
	/**
	 * Shared by every action and cleared by pointsAndEvents before use; it is a plain list and is
	 * not synchronized.
	 */
	public static final List<String> log = new ArrayList<>();

	public static class CatalogSave extends BeforeCatalogSave {
		public boolean isUsable() { return true; }
		public void execute(Transaction tran, ZCCatalog catalog, Mapx<String, Object> request) {
			// Logs name, alias and whether a transaction was passed, for example
			// "BeforeCatalogSave Older old true".
			log.add("BeforeCatalogSave " + catalog.getName() + " " + request.get("Alias") + " " + (tran != null));
		}
	}

	public static class CatalogInit extends BeforeCatalogInit {
		public boolean isUsable() { return true; }
		public void execute(Mapx<String, Object> res) {
			// Given the name Older, it sets Extra to "from Older".
			res.put("Extra", "from " + res.get("Name"));
		}
	}

	public static class ExtendData extends AddCatalogExtendData {
		public boolean isUsable() { return true; }
		public DataTable execute(DataTable dt) {
			// Sets Extra to "x" on every row and returns the same table.
			dt.insertColumn("Extra", "x");
			return dt;
		}
	}

	public static class PropSave extends BeforeCatalogPropSave {
		public boolean isUsable() { return true; }
		public void execute(Transaction tran, ZCCatalog dao) {
			log.add("BeforeCatalogPropSave " + dao.getName() + " " + dao.getConfigProps());
		}
	}

	public static class TypeLoad extends ContentTypeLoad {
		public boolean isUsable() { return true; }
		public Mapx<String, IContentType> execute(long siteid) {
			log.add("ContentTypeLoad " + siteid);
			// Returns null, so it adds no content types; only the call and its site ID are
			// recorded.
			return null;
		}
	}

	public static class SitePublished extends AfterSitePublished {
		public void execute(ZCSite site) {
			log.add("AfterSitePublished " + site.getName());
		}
	}

	public static class Merge extends BeforeCatalogMerge {
		public boolean isUsable() { return true; }
		public void execute(ZCCatalog dao, ZCCatalog targetDAO, Transaction tran) {
			// For a merge of Older into News this logs "BeforeCatalogMerge Older News".
			log.add("BeforeCatalogMerge " + dao.getName() + " " + targetDAO.getName());
		}
	}
}
