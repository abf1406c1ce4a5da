package crud.pro.orm.models;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.annotation.JSONField;

import crud.pro.orm.utls.StringUtils;

import java.util.List;

/**
 * One SQL step. originSql is the configured text, and executeSql with executeSqlArgs holds the
 * processed form that is run.
 */
public class SqlCfgModel {
	private String resName;			//用于输出信息的名称，没有配置在输出模型中,默认为data
    private String resPicker;	  	//用于生成json结果
    
    private String originSql;			//原始SQL语句
    
    private JSONObject executeWhen; //用于决定原始SQL是否执行
    
    private String executeSql;			//经过处理可执行的SQL
    private List<Object> executeSqlArgs;			//经过处理可执行的SQL相应的参数	
    private String crudType;
	
    

	public SqlCfgModel(String resName,String originSql)
	{
		this.resName = resName;
		this.originSql = originSql;
	}
	

	/**
	 * A null or empty name reads as "data", so unnamed steps share that result key.
	 */
	public String getResName() {
		if(StringUtils.isEmpty(resName))
		{
			return "data";
		}
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getResPicker() {
		return resPicker;
	}

	public void setResPicker(String resPicker) {
		this.resPicker = resPicker;
	}

	public String getOriginSql() {
		return originSql;
	}

	public void setOriginSql(String originSql) {
		this.originSql = originSql;
	}

	public JSONObject getExecuteWhen() {
		return executeWhen;
	}

	public void setExecuteWhen(JSONObject executeWhen) {
		this.executeWhen = executeWhen;
	}

	public String getExecuteSql() {
		return executeSql;
	}

	public void setExecuteSql(String executeSql) {
		this.executeSql = executeSql;
	}



	public List<Object> getExecuteSqlArgs() {
		return executeSqlArgs;
	}

	public void setExecuteSqlArgs(List<Object> executeSqlArgs) {
		this.executeSqlArgs = executeSqlArgs;
	}
	
	/**
	 * Derived from executeSql on the first call and then cached. executeSql must be set first,
	 * because a null value throws here. Later changes to executeSql do not reset the cached type.
	 * Matching is by prefix after trimming and upper-casing, so any other leading word gives
	 * NOT_CRUD. It is not serialised, so a model whose executeSql is still unset can be cloned.
	 */
	@JSONField(serialize = false)
	public String getCrudType()
	{
		if(crudType == null)
		{
			String sql = getExecuteSql().trim().toUpperCase();
			if(sql.startsWith("SELECT"))
			{
				crudType = "SELECT";
				return crudType;
			}
			
			if(sql.startsWith("UPDATE"))
			{
				crudType = "UPDATE";
				return crudType;
			}
			
			if(sql.startsWith("DELETE"))
			{
				crudType = "DELETE";
				return crudType;
			}

			if(sql.startsWith("INSERT"))
			{
				crudType = "INSERT";
				return crudType;
			}
			
			crudType = "NOT_CRUD";
		}
		return crudType;
	}

}
