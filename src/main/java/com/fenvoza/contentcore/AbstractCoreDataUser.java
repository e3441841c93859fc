/*
 * A base class for content data hooks that provides a page-index helper and a routine that
 * rewrites DataTable columns from old-to-new value maps. setChangeData uses the nested
 * VerifyMapping entries to decide which column's change map applies and whether a row without a
 * replacement must be removed.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 内容管理数据挂接的基类
 * </p>
 * 
 */
public abstract class AbstractCoreDataUser implements ICoreDataUser {
	/**
	 * 作为核对数据改变后的参数的实体类
	 * 
	 */
	public class VerifyMapping {
		/**
		 * Names the changeMap entry to look up and whether a row lacking a replacement value is
		 * dropped.
		 */
		public VerifyMapping(String columnName, boolean mandatory) {
			this.columnName = columnName;
			this.mandatory = mandatory;
		}

		// 要进行核对的列
		private String columnName;
		// 该列是否必须
		private boolean mandatory;
	}

	/**
	 * 按每页大小对总数量进行分页，用于开始位置的计算
	 */
	public int getStartIndex(double total, int pageSize) {
		return (int) Math.ceil(total / pageSize) - 1;
	}

	/**
	 * 根据变化后的数据来替换原来的数据；必须的列在新数据中找不到对应值时，删除该行。
	 * 
	 * @param mapping
	 *            key为要核对的字段列名，value为该列的核对参数
	 */
	public void setChangeData(Mapx<String, Mapx<String, String>> changeMap, DataTable dt, Mapx<String, VerifyMapping> mapping) {
		String oldValue;
		String newValue;
		List<DataRow> list = new ArrayList<>();
		for (DataRow dr : dt) {
			for (Map.Entry<String, VerifyMapping> entry : mapping.entrySet()) {
				String key = entry.getKey();
				VerifyMapping vm = entry.getValue();
				Mapx<String, String> newData = changeMap.get(vm.columnName);
				if (ObjectUtil.notEmpty(newData)) {
					oldValue = dr.getString(key);
					newValue = newData.get(oldValue);
					if (StringUtil.isNotEmpty(newValue)) {
						dr.set(key, newValue);
						continue;
					}
				}
				// A mandatory column without a replacement marks the row for deletion and skips
				// its remaining mappings; an optional column simply keeps its old value.
				if (vm.mandatory) {
					list.add(dr);
					break;
				}
			}
		}
		// Rows are removed only after iteration so the table is not changed while it is being
		// walked.
		for (DataRow dr : list) {
			dt.deleteRow(dr);
		}
	}

}
