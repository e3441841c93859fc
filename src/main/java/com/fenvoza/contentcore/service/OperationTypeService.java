/*
 * Queues operations for later execution by recording them as ZCOperation rows with status
 * ToExecute. addOperation validates the operation type and SiteID, lets the type turn the input
 * map into properties, and inserts the row through the caller's transaction. Before inserting, it
 * skips any row whose pending twin already exists, as found by existSameOperation and compared by
 * isSameOperation.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.IOperationType;
import com.fenvoza.contentcore.code.OperationStatus;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCOperation;

import java.util.Date;

public class OperationTypeService extends AbstractExtendService<IOperationType> {
	public static OperationTypeService getInstance() {
		return findInstance(OperationTypeService.class);
	}

	/**
	 * Synchronized on the class so duplicate checks from callers in this JVM run one at a time.
	 * The row is only added to trans here, so committing it is the caller's job.
	 */
	public synchronized static void addOperation(String operationTypeID, Mapx<String, Object> map, String addUser, Transaction trans) {
		IOperationType ot = getInstance().get(operationTypeID);
		long siteID = map.getLong("SiteID");
		// An unknown type or a SiteID of 0, including a missing SiteID read as 0, records an
		// Errorx error and inserts nothing.
		if (ot == null) {
			Errorx.addError("错误的操作类型：" + operationTypeID);
			return;
		}
		if (siteID == 0) {
			Errorx.addError("错误的siteID：" + siteID);
			return;
		}
		Mapx<String, String> propsMap = ot.parse(map);
		ZCOperation op = new ZCOperation();
		op.setID(NoUtil.getMaxID("ZCOperationID"));
		op.setType(ot.getExtendItemID());
		op.setSiteID(siteID);
		op.setStatus(OperationStatus.ToExecute);
		op.setConfigProps(PropertyUtil.toString(propsMap));
		op.setAddTime(new Date());
		op.setAddUser(addUser);
		if (!existSameOperation(op)) {
			trans.insert(op);
		} else {
			LogUtil.warn("Exist same operate in database!");
		}

	}

	public static boolean existSameOperation(ZCOperation op1) {
		// Only pending rows of the same type and site are candidates.
		DAOSet<ZCOperation> set = new ZCOperation().query(new Q("where Type=? and Status=? and SiteID=?", new Object[] { op1.getType(), OperationStatus.ToExecute, op1.getSiteID() }));
		for (ZCOperation op2 : set) {
			if (isSameOperation(op1, op2)) {
				return true;
			}
		}
		return false;

	}

	private static boolean isSameOperation(ZCOperation op1, ZCOperation op2) {
		if (!op1.getType().equals(op2.getType())) {
			return false;
		}
		Mapx<String, String> props1 = PropertyUtil.parse(op1.getConfigProps());
		Mapx<String, String> props2 = PropertyUtil.parse(op2.getConfigProps());
		// Properties match when both maps have the same size and every key has an equal string
		// value, regardless of order.
		if (props1.size() != props2.size()) {
			return false;
		}
		for (String key : props1.keySet()) {
			if (!props2.containsKey(key)) {
				return false;
			}
			if (!props2.getString(key).equals(props1.getString(key))) {
				return false;
			}
		}
		return true;

	}
}
