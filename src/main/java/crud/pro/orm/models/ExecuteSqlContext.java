/*
 * Bundles a request, its configuration and its SQL models with a result object that starts empty.
 * All four fields are final, so only the result's contents can change after construction.
 */
package crud.pro.orm.models;

import com.alibaba.fastjson2.JSONObject;

import java.util.List;

public class ExecuteSqlContext {
	private final RequestModel reqModel;
	private final RequestCfgModel cfgModel;
	private final List<SqlCfgModel> sqlCfgModels ;
	
	private final JSONObject resModel;


	public ExecuteSqlContext(RequestModel reqModel, RequestCfgModel cfgModel, List<SqlCfgModel> sqlCfgModels) {
		this.reqModel = reqModel;
		this.cfgModel =cfgModel;
		this.sqlCfgModels = sqlCfgModels;
		// Each context creates its own result object, so separate executions never share one.
		this.resModel = new JSONObject();
	}


	public RequestModel getReqModel() {
		return reqModel;
	}

	public RequestCfgModel getCfgModel() {
		return cfgModel;
	}

	public List<SqlCfgModel> getSqlCfgModels() {
		return sqlCfgModels;
	}

	public JSONObject getResModel() {
		return resModel;
	}

}
