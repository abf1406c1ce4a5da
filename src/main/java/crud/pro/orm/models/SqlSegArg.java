/*
 * Pairs a SQL fragment with its arguments. The list constructors join fragments with single
 * spaces, and mergeSqlArgModel combines several segments into one.
 */
package crud.pro.orm.models;

import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlSegArg {
	private String sql;
	private List<Object> args;
	
	public SqlSegArg(String sql)
	{
		this.sql = sql;
	}
	
	public SqlSegArg(String sql,List<Object> args)
	{
		this.sql = sql;
		this.args = args;
	}
	
	public SqlSegArg(List<String> sqlList)
	{
		this.sql = StringUtils.join(sqlList," ");
	}
	
	public SqlSegArg(List<String> sqlList,List<Object> args)
	{
		this.sql = StringUtils.join(sqlList," ");
		this.args = args;
	}
	
	
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<Object> getArgs() {
		return args;
	}

	public void setArgs(List<Object> args) {
		this.args = args;
	}
	
	
	/**
	 * Skips null segments and null or empty argument lists, and keeps segment order so the
	 * arguments stay aligned with their fragments. For example, ("a = ?", [1]) and ("and b = ?",
	 * [2]) merge to "a = ? and b = ?" with [1, 2].
	 */
	public static SqlSegArg mergeSqlArgModel(List<SqlSegArg> sqlArgSegments)
	{
		List<String> sqlList = new ArrayList<String>();
		List<Object> argList = new ArrayList<Object>();
		for(SqlSegArg seg : sqlArgSegments)
		{
			if(seg == null) 
			{
				continue;
			}
			
			sqlList.add(seg.getSql());
			if(CollectionUtils.isNotEmpty(seg.getArgs()))
			{
				argList.addAll(seg.getArgs());
			}
		}
		
		return new SqlSegArg(sqlList,argList);
	}
}
