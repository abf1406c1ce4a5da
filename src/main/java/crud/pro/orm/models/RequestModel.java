/*
 * Parses one request JSON, once in the constructor, into method, output columns, order-by pairs,
 * named condition and data maps, and a limit and offset, and keeps the raw JSON for path lookups.
 * Any parse failure surfaces as CommonException. The condition and data maps are the only part
 * that can change afterwards: getCondition and getData hand out live map entries that callers may
 * fill.
 */
package crud.pro.orm.models;

import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.JsonUtils;
import crud.pro.orm.utls.Pair;
import crud.pro.orm.utls.ParserUtils;
import crud.pro.orm.utls.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestModel {
	private final JSONObject jsonObject;
    private final String method;            //请求方法
    private final List<String> columns;     //输出列
    private final List<Pair<String,String>> orderBys;     //排序 (List)
    
    private final Map<String,JSONObject> conditions;       //过滤条件 condition
    private final Map<String,JSONObject> datas;            //数据条件 data，提交数据
    private final int limit;
    private final int offset;
    
    
    private final Visitor visitor;

    public RequestModel(JSONObject jsonObject) throws CommonException {
    	this(jsonObject,null);
    }
    
    /**
     * visitor may be null; the one-argument constructor passes null.
     */
    public RequestModel(JSONObject jsonObject,Visitor visitor) throws CommonException {
    	this.jsonObject = jsonObject;
    	this.visitor = visitor;
		this.method = jsonObject.getString("method");
		this.columns = ParserUtils.parseStringToList(jsonObject.get("columns"));
		this.conditions = parseConditions(jsonObject);
		this.orderBys = parseOrderBys(jsonObject);
		this.datas = parseDatas(jsonObject);
		Pair<Integer,Integer> limitOffset = parseLimitOffset(jsonObject);
		this.limit = limitOffset.getLeft();
		this.offset = limitOffset.getRight();
    }



	public List<Pair<String, String>> getOrderBys() {
		return orderBys;
	}
	
	

	public List<String> getColumns() {
		return columns;
	}

	public String getMethod() {
		return method;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}
	
	public JSONObject getCondition(String conditionName)
	{
		return getMapJsonElement(conditions, conditionName);
	}
	
	public JSONObject getData(String dataName)
	{
		return getMapJsonElement(datas, dataName);
	}
	
	/**
	 * An empty or null key maps to the default entry "@". A missing entry is created as an empty
	 * JSONObject and kept in the map, never null, so writes to it reach the generated SQL.
	 */
	private JSONObject getMapJsonElement(Map<String,JSONObject> map, String key)
	{
		if(StringUtils.isEmpty(key))
		{
			key = "@";
		}
		
		JSONObject value = map.get(key);
		if(value == null)
		{
			value = new JSONObject();
			map.put(key, value);
		}
		return value;
	}

	/**
	 * 获得data
	 * @throws CommonException
	 */
	private Map<String,JSONObject> parseDatas(JSONObject dataContainer) throws CommonException {
		return ParserUtils.parseSubObject(dataContainer,"data");
    }

	/**
	 * 获得conditions
	 * @throws CommonException
	 */
    private Map<String,JSONObject> parseConditions(JSONObject conditionContainer) throws CommonException 
    {
		return ParserUtils.parseSubObject(conditionContainer,"condition");
    }

    /**
     * Splits orderBy on commas and drops empty pieces. A trailing "+" means ascending, "-" means
     * descending, and no suffix defaults to ascending. For example, "age-,name" gives (age, desc)
     * then (name, asc). Each stripped name must pass StringUtils.isValidName; otherwise the whole
     * parse fails, and the offending item is reported as written.
     */
    private List<Pair<String,String>> parseOrderBys(JSONObject requestJsonObject) throws CommonException
    {
    	List<Pair<String,String>> orderByResult = new ArrayList<Pair<String,String>>() ;
		
    	String orderByStr = requestJsonObject.getString("orderBy");
		if(StringUtils.isEmpty(orderByStr))
		{
			return orderByResult;
		}
		
		String[] orderByArray = CollectionUtils.splitAndFilterNotEmpty(orderByStr, ",");
    	
		if(CollectionUtils.isEmpty(orderByArray))
		{
			return orderByResult;
		}
		for(String orderByItem : orderByArray)
		{
			String orderType = "asc";
			String fieldName = orderByItem;
			if(orderByItem.endsWith("+"))
			{
				fieldName = orderByItem.substring(0,orderByItem.length()-1);
				orderType = "asc";
			}
			else if(orderByItem.endsWith("-"))
			{
				fieldName = orderByItem.substring(0,orderByItem.length()-1);
				orderType = "desc";
			}
			
			if (StringUtils.isValidName(fieldName) == false) {
				throw new CommonException("REQUEST_MODEL_PARSE_ORDER_BY_FAILED", orderByItem);
			}
			orderByResult.add(new Pair<String,String>(fieldName,orderType));
		}
		return orderByResult;
    }
    
    /**
     * The limit defaults to 100 and the offset to 0, and explicit limit and offset values replace
     * these. Negative explicit values are kept as given.
     */
    private Pair<Integer,Integer> parseLimitOffset(JSONObject requestJsonObject)
    {
    	// Left holds the limit and right holds the offset.
    	Pair<Integer,Integer> limitOffset = new Pair<Integer,Integer>(100,0);
    	
    	Integer offset = requestJsonObject.getInteger("offset");
    	Integer limit = requestJsonObject.getInteger("limit");
    	Integer pageNo = requestJsonObject.getInteger("pageNo");
    	Integer pageSize = requestJsonObject.getInteger("pageSize");
      	if(limit != null)
    	{
    		limitOffset.setLeft(limit);
    	}
    	
    	if(offset != null)
    	{
    		limitOffset.setRight(offset);
    	}
    	
    	// Paging is applied last, so it overrides an explicit limit and offset, and pages count
    	// from 1. For example, pageNo 3 with pageSize 20 gives limit 20 and offset 40. A zero or
    	// negative page value leaves the earlier values in place.
    	if( pageNo != null && pageSize != null && pageNo >0 && pageSize >0 )
    	{
    		limitOffset.setLeft(pageSize);
    		limitOffset.setRight((pageNo-1) * pageSize);
    	}
    	return limitOffset;
    }

	public Visitor getVisitor() {
		return visitor;
	}
	
	
	/**
	 * Reads from the raw request JSON, so keys the constructor never parses can still be reached.
	 */
	public Object getJsonObjectValue(String path)
	{
		return JsonUtils.getJsonValue(jsonObject, path, null);
	}
}
