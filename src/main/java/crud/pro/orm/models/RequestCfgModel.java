/*
 * Holds the configuration for one request: method, table, schema, output columns, a list of custom
 * SQL models, and keyed condition and data maps under validate, update and remove prefixes. It is
 * filled either from JSON through the JSONObject constructor, or through setters and the
 * addSqlCustomModel overloads, which create the list lazily. deepClone copies it through a JSON
 * round trip, so a caller can change the copy without touching the original.
 */
package crud.pro.orm.models;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.annotation.JSONField;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.utls.ParserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestCfgModel {
    private String method;
    private List<String> columns;
    private String sqlTable;
    private String sqlSchema;
    private String sqlSimpleName;
    private List<SqlCfgModel> sqlCustomList;

    private Map<String, JSONObject> validateConditions;
    private Map<String, JSONObject> validateDatas;

    private Map<String, JSONObject> updateConditions;
    private Map<String, JSONObject> updateDatas;

    private Map<String, JSONObject> removeConditions;
    private Map<String, JSONObject> removeDatas;

    public RequestCfgModel() {}

    /**
     * The six maps are read from prefixed keys such as "update:condition" by
     * ParserUtils.parseSubObject. Any failure there surfaces as CommonException and stops
     * construction.
     */
    public RequestCfgModel(JSONObject jsonObject) throws CommonException {
    	this.method = jsonObject.getString("method");
    	this.sqlTable = jsonObject.getString("sqlTable");
    	this.sqlSchema = jsonObject.getString("sqlSchema");
    	this.sqlSimpleName = jsonObject.getString("sqlSimpleName");
    	this.columns = ParserUtils.parseStringToList(jsonObject.get("columns"));
    	this.sqlCustomList = jsonObject.getList("sqlCustomList", SqlCfgModel.class);
    	
        this.updateConditions = ParserUtils.parseSubObject(jsonObject,"update:condition");
        this.updateDatas = ParserUtils.parseSubObject(jsonObject,"update:data");
        
        this.validateConditions = ParserUtils.parseSubObject(jsonObject,"validate:condition");
        this.validateDatas = ParserUtils.parseSubObject(jsonObject,"validate:data");
        
        this.removeConditions = ParserUtils.parseSubObject(jsonObject,"remove:condition");
        this.removeDatas = ParserUtils.parseSubObject(jsonObject,"remove:data");
    }
    
    public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public List<String> getColumns() {
		return columns;
	}
	
	public String getSqlSimpleName() {
		return sqlSimpleName;
	}

	public void setSqlSimpleName(String sqlSimpleName) {
		this.sqlSimpleName = sqlSimpleName;
	}

	public List<SqlCfgModel> getSqlCustomList() {
		return sqlCustomList;
	}

	public void setSqlCustomList(List<SqlCfgModel> sqlCustomList) {
		this.sqlCustomList = sqlCustomList;
	}

    @JSONField(serialize = false)
    public void addSqlCustomModel(String name, String sql)
    {
    	addSqlCustomModel(new SqlCfgModel(name,sql));
    }

    @JSONField(serialize = false)
    public void addSqlCustomModel(String name, String sql,String resPicker)
    {
    	SqlCfgModel model = new SqlCfgModel(name,sql);
    	model.setResPicker(resPicker);
    	addSqlCustomModel(model);
    }

    @JSONField(serialize = false)
    public void addSqlCustomModel(String name, String sql,String resPicker,String executeWhen)
    {
    	SqlCfgModel model = new SqlCfgModel(name,sql);
    	model.setResPicker(resPicker);
    	// executeWhen arrives as JSON text and is parsed here. A malformed string makes
    	// JSON.parseObject throw before the model is added.
    	model.setExecuteWhen(JSON.parseObject(executeWhen));
    	addSqlCustomModel(model);
    }
    
    @JSONField(serialize = false)
    public void addSqlCustomModel(SqlCfgModel customSqlModel)
    {
    	// The list is created on the first add, so a model built with the no-argument constructor
    	// can take custom SQL without calling a setter. An existing list, including one passed to
    	// setSqlCustomList, is appended to in place.
    	if(sqlCustomList == null)
    	{
    		sqlCustomList = new ArrayList<SqlCfgModel>();
    	}
    	sqlCustomList.add(customSqlModel);
    }
    
	public String getSqlTable() {
		return sqlTable;
	}

	public void setSqlTable(String sqlTable) {
		this.sqlTable = sqlTable;
	}

	public String getSqlSchema() {
		return sqlSchema;
	}

	public void setSqlSchema(String sqlSchema) {
		this.sqlSchema = sqlSchema;
	}

	public Map<String, JSONObject> getUpdateConditions() {
		return updateConditions;
	}

	public void setUpdateConditions(Map<String, JSONObject> updateConditions) {
		this.updateConditions = updateConditions;
	}

	public Map<String, JSONObject> getUpdateDatas() {
		return updateDatas;
	}

	public void setUpdateDatas(Map<String, JSONObject> updateDatas) {
		this.updateDatas = updateDatas;
	}

	public Map<String, JSONObject> getValidateConditions() {
		return validateConditions;
	}

	public void setValidateConditions(Map<String, JSONObject> validateConditions) {
		this.validateConditions = validateConditions;
	}

	public Map<String, JSONObject> getValidateDatas() {
		return validateDatas;
	}

	public void setValidateDatas(Map<String, JSONObject> validateDatas) {
		this.validateDatas = validateDatas;
	}

	public Map<String, JSONObject> getRemoveConditions() {
		return removeConditions;
	}

	public void setRemoveConditions(Map<String, JSONObject> removeConditions) {
		this.removeConditions = removeConditions;
	}

	public Map<String, JSONObject> getRemoveDatas() {
		return removeDatas;
	}

	public void setRemoveDatas(Map<String, JSONObject> removeDatas) {
		this.removeDatas = removeDatas;
	}

	/**
	 * The serialised JSON uses getter property names such as updateConditions, not the prefixed
	 * keys the JSONObject constructor reads, so this text is not valid input for that constructor.
	 * The copy shares no maps or lists with this object. An unset resName in a custom SQL model
	 * comes back as "data", because its getter substitutes that default before serialising.
	 */
	@JSONField(serialize = false)
	public RequestCfgModel deepClone()
	{
		String json = JSON.toJSONString(this);
		return JSON.parseObject(json, RequestCfgModel.class);
	}
}
