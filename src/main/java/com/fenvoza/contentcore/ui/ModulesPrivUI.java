/*
 * Serves the page that grants module privileges to a role, user or branch, named by the Type and
 * ID request values. MType selects an IModulePrivItem, which supplies the list table, the name and
 * code columns, the privilege prefix and the sub-privilege map. init picks the module type and
 * site, bindSiteTree lists sites, bindList lists one site's module records with their grant state,
 * and bindPrivItemList lists sub-privileges for the record of the enclosing list row. The site
 * lists keep a site only when the subject holds a privilege under its site prefix or has the
 * full-privilege flag.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.IModulePrivItem;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.service.ModulesPrivService;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;

import java.util.List;

@Alias("ModulesPriv")
public class ModulesPrivUI extends UIFacade
{
	@Priv(value = "Platform.Role||Platform.User||Platform.Branch")
	public void init()
	{
		String id = $V("ID");
		String type = $V("Type");
		String mType = $V("MType");
		// With no MType given, the first registered module type is used and written back into
		// Request, so later reads of MType in this request see it.
		if (StringUtil.isEmpty(mType))
		{
			mType = ModulesPrivService.getInstance().getAll().get(0).getExtendItemID();
			Request.put("MType", mType);
		}
		$S("KeyWords", StringUtil.isNotEmpty($V("Keyword")) ? StringUtil.urlDecode($V("Keyword")) : "");
		IModulePrivItem mpi = ModulesPrivService.getInstance().get(mType);
		if (mpi != null)
		{
			// The column header is the translated name column, with the translated code column
			// appended when there is one, e.g. "Name(Code)".
			String name = mpi.getTableClumnNameMap().get(mpi.getNameColumn());
			name = Lang.get(name);
			if (StringUtil.isNotEmpty(mpi.getCodeColumn()))
			{
				String code = mpi.getTableClumnNameMap().get(mpi.getCodeColumn());
				code = Lang.get(code);
				name += "(" + code + ")";
			}
			$S("NameColumn", name);
			$S("PrivPrefix", mpi.getPrefix());
		}
		final Privilege privilege = PrivBL.getPrivilege(type, id);
		final boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
		// A nonzero SiteID from the request only fills SiteName, and the method returns before the
		// site list below is loaded.
		long siteID = $L("SiteID");
		if (siteID != 0L)
		{
			$S("SiteName", SiteUtil.getName(siteID));
			return;
		}
		// All sites are fetched in orderflag order and then filtered in memory by privilege.
		Q qb = new Q("select * from zcsite order by orderflag");
		DataTable dt = qb.fetch();
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr)
			{
				if (!SitePrivService.hasPriv(privilege, dr.getLong("id"), "com.fenvoza.cms.Site.") && !fullPrivFlag)
				{
					return false;
				}
				return true;
			}
		});
		if (dt.getRowCount() > 0)
		{
			// Prefers the current site when it survived the filter.
			for (DataRow dr : dt)
			{
				if (dr.getLong("ID") == SiteBL.getCurrentSite())
				{
					siteID = dr.getLong("ID");
					$S("SiteID", siteID);
					$S("SiteName", dr.getString("Name"));
				}
			}
			// SiteID is still unset when the current site was not among the allowed sites, so the
			// first allowed site is taken instead.
			if (ObjectUtil.empty(Response.getString("SiteID")))
			{
				siteID = dt.getLong(0, "ID");
				$S("SiteID", siteID);
				$S("SiteName", dt.getString(0, "Name"));
			}
		}
		else
		{
			// With no allowed site, SiteID is set to 0 and the name to an empty string.
			siteID = 0L;
			$S("SiteID", siteID);
			$S("SiteName", "");
		}
	}

	@Priv(value = "Platform.Role||Platform.User||Platform.Branch")
	public void bindSiteTree(TreeAction ta)
	{
		String id = $V("ID");
		String type = $V("Type");
		String name = $V("Name");
		// "where 1=1" lets the optional name condition be appended with a leading "and".
		Q qb = new Q("select * from zcsite where 1=1 ");
		if (StringUtil.isNotEmpty(name))
		{
			qb.append(" and name like ?", "%" + name + "%");
		}
		qb.append("order by orderflag");
		ta.setRootText(Lang.get("Contentcore.AllSite"));
		DataTable dt = qb.fetch();
		final Privilege privilege = PrivBL.getCurrentPrivilege(type, id);
		final boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr)
			{
				if (!SitePrivService.hasPriv(privilege, dr.getLong("id"), "com.fenvoza.cms.Site.") && !fullPrivFlag)
				{
					return false;
				}
				return true;
			}

		});
		// When no site passes the filter, the root text asks the user to select sites first.
		if (dt.getRowCount() == 0)
		{
			ta.setRootText(Lang.get("Contentcore.PleaseSelectSitesFirst"));
		}
		ta.bindData(dt);
		// Starts at index 1, so the first tree item keeps its icon and only the items after it get
		// the site icon.
		for (int i = 1; i < ta.getItemSize(); i++)
		{
			ta.getItem(i).setIcon("icons/icon040a1.png");
		}
	}

	@Priv(value = "Platform.Role||Platform.User||Platform.Branch")
	public void bindList(ListAction la)
	{
		String id = $V("ID");
		String type = $V("Type");
		final Privilege privilege = PrivBL.getCurrentPrivilege(type, id);
		final String mType = $V("MType");
		IModulePrivItem mpi = ModulesPrivService.getInstance().get(mType);
		final boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
		String siteID = $V("SiteID");
		// Binds nothing when no site is chosen.
		if (ObjectUtil.empty(siteID))
		{
			return;
		}
		// Rows come from the module's own table, restricted to the site; a SiteID that isn't a
		// number makes Long.parseLong throw NumberFormatException.
		Q qb = new Q("select * from " + mpi.getListTableName() + " where SiteID=? ", Long.parseLong(siteID));
		String keyword = $V("Keyword");
		if (StringUtil.isNotEmpty(keyword))
		{
			keyword = StringUtil.urlDecode(keyword);
			// The keyword is URL-decoded and matched anywhere in the module's name column.
			qb.and().like(mpi.getNameColumn(), "%" + keyword + "%");
		}
		DataTable dt = qb.fetch();
		dt.insertColumn("Checked");
		dt.insertColumn("PrivMemo");
		dt.insertColumn("Indent");
		dt.insertColumn("ColumnName");
		final String privPrefix = mpi.getPrefix();
		// A row is kept only when the subject holds prefix plus row ID, e.g. prefix P and ID 12
		// give P12, or that ID lies within the branch privilege range.
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr)
			{
				String privID = privPrefix + dr.getString("ID");
				if (!privilege.hasPriv(privID) && !PrivBL.isInBranchPrivRange(type, id, privID))
				{
					return false;
				}
				return true;
			}
		});
		for (DataRow dr : dt)
		{
			String rowID = dr.getString("ID");
			// Rows are ticked when the privilege is held directly or the full flag is set, so a
			// row kept only through the branch range stays unticked unless the full flag is set.
			if (privilege.hasPriv(privPrefix + rowID) || fullPrivFlag)
			{
				dr.set("Checked", "checked='true'");
			}
		}
		String codeCol = mpi.getCodeColumn();
		String nameCol = mpi.getNameColumn();
		// ColumnName is "name(code)" when the module has a code column, otherwise the name alone.
		if (StringUtil.isNotEmpty(codeCol))
		{
			for (DataRow dr : dt)
			{
				dr.set("ColumnName", dr.get(nameCol) + "(" + dr.get(codeCol) + ")");
			}
		}
		else
		{
			for (DataRow dr : dt)
			{
				dr.set("ColumnName", dr.get(nameCol));
			}
		}

		la.bindData(dt);
	}

	@Priv(value = "Platform.Role||Platform.User||Platform.Branch")
	public void bindPrivItemList(ListAction la)
	{
		String id = $V("ID");
		String type = $V("Type");
		String mType = $V("MType");
		IModulePrivItem mpi = ModulesPrivService.getInstance().get(mType);
		DataTable dt = new DataTable();
		dt.insertColumn("Item");
		dt.insertColumn("Name");
		dt.insertColumn("Checked");
		dt.insertColumn("Disabled");
		DataRow parentDataRow = la.getParentCurrentDataRow();
		// The block ID is the ID of the enclosing list's current row, so each record gets its own
		// sub-privilege list.
		String blockID = parentDataRow == null ? null : parentDataRow.getString("ID");
		Privilege privilege = PrivBL.getCurrentPrivilege(type, id);
		boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
		Mapx<String, String> subPrivs = mpi.getSubPrivMap();
		for (String item : subPrivs.keySet())
		{
			String checked = "";
			String disabled = "";
			// Sub-privilege IDs join the sub-privilege key and the block ID with a dot, e.g. key K
			// and block 12 give K.12.
			String privID = item + "." + blockID;
			// A sub-privilege that is neither held nor within the branch range is listed unticked
			// and disabled.
			if (!privilege.hasPriv(privID) && !PrivBL.isInBranchPrivRange(type, id, privID))
			{
				dt.insertRow(new Object[] { item, LangUtil.get(subPrivs.get(item)), checked, "disabled" });
				continue;
			}
			// Ticking needs a block ID and either the held privilege or the full flag.
			if (ObjectUtil.notEmpty(blockID) && (privilege.hasPriv(privID) || fullPrivFlag))
			{
				checked = "checked='true'";
			}
			dt.insertRow(new Object[] { item, LangUtil.get(subPrivs.get(item)), checked, disabled });
		}
		la.bindData(dt);
	}

	@Priv(value = "Platform.Role.SetPriv||Platform.User.SetPriv||Platform.Branch.SetPrivRange")
	public void save()
	{
		// PrivBL.save reads the whole Request, so the Data map is taken out and put back under the
		// same key before the call.
		Mapx<String, String> map = (Mapx<String, String>) Request.get("Data");
		Request.put("Data", map);
		PrivBL.save(Request, Response);
	}

	@Priv(value = "Platform.Role||Platform.User||Platform.Branch")
	public DataTable getPrivType()
	{
		// One row per registered module type, keyed by its ID with its translated name; init's
		// default MType is the first entry of this same list.
		Mapx<String, String> map = new Mapx<String, String>();
		List<IModulePrivItem> list = ModulesPrivService.getInstance().getAll();
		for (IModulePrivItem t : list)
		{
			map.put(t.getExtendItemID(), LangUtil.get(t.getExtendItemName()));
		}
		return map.toDataTable();
	}

}
