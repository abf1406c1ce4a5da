/*
 * Mutable holder for a request, a result object and a current value. All three start null and
 * change only through the setters.
 */
package crud.pro.orm.models;

import com.alibaba.fastjson2.JSONObject;

public class FuncContext {
	private JSONObject resModel;
	private RequestModel reqModel;
	private Object currentValue;
	
	public Object getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	public RequestModel getReqModel() {
		return reqModel;
	}

	public void setReqModel(RequestModel reqModel) {
		this.reqModel = reqModel;
	}

	public JSONObject getResModel() {
		return resModel;
	}

	public void setResModel(JSONObject resModel) {
		this.resModel = resModel;
	}
}
