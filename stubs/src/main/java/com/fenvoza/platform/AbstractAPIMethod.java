/* Stand-in for the host platform: platform API methods (AbstractAPIMethod). */
package com.fenvoza.platform;

import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.platform.api.APIRequest;
import com.fenvoza.platform.api.APIResponse;

/**
 * A method of the platform's data API. The constructor of a subclass describes its parameters and outputs (data
 * type codes as in @Column, 13 a DataTable); execute(..) answers one request.
 */
public abstract class AbstractAPIMethod implements IExtendItem {
	/** Parameters: Name, Memo, DataType, AllowNull. */
	protected DataTable Params = new DataTable();

	/** Outputs: Parent, Name, DataType, AllowNull, Memo. */
	protected DataTable Outputs = new DataTable();

	public AbstractAPIMethod() {
		Params.insertColumns("Name", "Memo", "DataType", "AllowNull");
		Outputs.insertColumns("Parent", "Name", "DataType", "AllowNull", "Memo");
	}

	public void addParam(String name, String memo, int dataType, boolean allowNull) {
		Params.insertRow(name, memo, dataType, allowNull);
	}

	public void addOutput(String parent, String name, int dataType, boolean allowNull, String memo) {
		Outputs.insertRow(parent, name, dataType, allowNull, memo);
	}

	public abstract void execute(APIRequest request, APIResponse response);
}
