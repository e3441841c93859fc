/*
 * Shows two history backups of a template file side by side, with changed lines highlighted. init
 * loads both backups, builds a FileDiff from them and stores it in Current under "FileDiffer".
 * list1 and list2 then read it back and turn each side's marked lines into DataTable rows through
 * convertResult. init therefore has to run before the list methods, or they bind empty tables.
 */
package com.fenvoza.contentcore.template.diff;

import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;

import java.util.ArrayList;
import java.util.List;

@Alias("Diff")
public class DiffUI extends UIFacade {

	@Priv
	public void init() {
		String backupNo1 = $V("BackupNo1");
		String backupNo2 = $V("BackupNo2");
		String id = $V("ID");
		String fileName = $V("FileName");
		long siteID = SiteBL.getCurrentSite();
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			// 默认PC端
			platformID = "pc";
		}
		// Both queries use the same filters except BackupNo, and BackupMemo is fixed to "history".
		Q qb1 = new Q(
				"select Versions,BackupTime from BZCTemplate where ID =? and FileName =? and SiteID= ? and PlatformID =? and BackupMemo=? and  BackupNo =?",
				new Object[] { id, fileName, siteID, platformID, "history", backupNo1 });
		Q qb2 = new Q(
				"select Versions,BackupTime from BZCTemplate where ID =? and FileName =? and SiteID= ? and PlatformID =? and BackupMemo=? and  BackupNo =?",
				new Object[] { id, fileName, siteID, platformID, "history", backupNo2 });

		String content1 = null;
		String backupTime1 = null;
		String content2 = null;
		String backupTime2 = null;
		DataTable dt1 = qb1.fetch();
		// If several rows match, the last one wins; if none match, the content stays null.
		for (DataRow dr : dt1) {
			content1 = dr.getString("Versions");
			backupTime1 = dr.getString("BackupTime");
		}
		DataTable dt2 = qb2.fetch();
		for (DataRow dr : dt2) {
			content2 = dr.getString("Versions");
			backupTime2 = dr.getString("BackupTime");
		}
		// FileDiffer is stored only when both backups were found; list1 and list2 read it from
		// Current, and bind an empty list without it.
		if (content1 != null && content2 != null) {
			// Backup 2 is passed as the first text, so FileDiff's from side is backup 2 and its to
			// side is backup 1.
			FileDiff fd = new FileDiff(content2, content1);
			Current.put("FileDiffer", fd);
		}
		$S("Date1", backupTime1);
		$S("Date2", backupTime2);
	}

	@Priv
	public void list1(ListAction la) {
		// list1 shows backup 1, the to side, whose changed lines carry A or M markers.
		DataTable dt = convertResult(getDiffer() == null ? new ArrayList<String>() : getDiffer().getToDifferencs());
		// Padding rows and unchanged lines both have Modified N, so both become a bare newline.
		if (YesOrNo.isYes($V("OnlyDiff"))) {
			for (DataRow dr : dt) {
				if (YesOrNo.isNo(dr.getString("Modified"))) {
					dr.set("Line", "\n");
				}
			}
		}
		la.bindData(dt);
	}

	@Priv
	public void list2(ListAction la) {
		// list2 shows backup 2, the from side, whose changed lines are marked D or M.
		DataTable dt = convertResult(getDiffer() == null ? new ArrayList<String>() : getDiffer().getFromDifferencs());
		if (YesOrNo.isYes($V("OnlyDiff"))) {
			for (DataRow dr : dt) {
				if (YesOrNo.isNo(dr.getString("Modified"))) {
					dr.set("Line", "\n");
				}
			}
		}
		la.bindData(dt);
	}

	private FileDiff getDiffer() {
		return (FileDiff) Current.get("FileDiffer");
	}

	/**
	 * 转换Diff后的结果为DataTable,并且转成适合前端显示的格式
	 */
	private DataTable convertResult(List<String> list) {
		DataTable dt = new DataTable();
		dt.insertColumn("Modified");
		dt.insertColumn("RowNo");
		dt.insertColumn("Style");
		dt.insertColumn("Line");
		int rowNo = 0;
		for (String line : list) {
			// A null is a padding slot for lines that exist only on the other side; it gets no row
			// number and does not advance rowNo, so both tables stay aligned row by row.
			if (line == null) {
				dt.insertRow(new Object[] { "N", "", "background-color:#eee", "&nbsp;" });
				continue;
			}
			// Each entry starts with a three-character marker such as "[M]": the letter is at
			// index 1 and the text starts at index 3.
			String type = line.substring(1, 2);
			line = line.substring(3);
			rowNo++;
			// A blank line still counts a row number, and the &nbsp; keeps the row visible.
			if (ObjectUtil.empty(line.trim())) {
				dt.insertRow(new Object[] { "N", String.valueOf(rowNo), "", "&nbsp;" });
				continue;
			}
			StringBuilder sb = new StringBuilder();
			// Leading indentation stays visible in HTML: each space becomes one full-width space
			// and each tab becomes two. At the first other character, the rest of the line is
			// appended unchanged, so "\tfoo" becomes two full-width spaces followed by "foo".
			for (int i = 0; i < line.length(); i++) {
				if (line.charAt(i) == ' ') {
					sb.append("　");
					continue;
				} else if (line.charAt(i) == '\t') {
					sb.append("　　");
					continue;
				} else {
					line = line.substring(i);
					break;
				}
			}
			sb.append(line);
			line = sb.toString();
			line = StringUtil.htmlEncode(line);
			// M is shown red, A green and D grey and struck through; S and any other letter count
			// as unmodified.
			if (type.equals("M")) {
				dt.insertRow(new Object[] { "Y", String.valueOf(rowNo), "color:#f00", line });
			} else if (type.equals("A")) {
				dt.insertRow(new Object[] { "Y", String.valueOf(rowNo), "color:#0d0", line });
			} else if (type.equals("D")) {
				dt.insertRow(new Object[] { "Y", String.valueOf(rowNo), "color:gray;text-decoration:line-through", line });
			} else {
				dt.insertRow(new Object[] { "N", String.valueOf(rowNo), "", line });
			}
		}
		return dt;
	}

}
