/*
 * Describes one node of a function configuration: either a named function whose parameters are
 * nodes of this same type, or a leaf value from a constant string, constant number, context value
 * or ognl expression. checkCfgValid tells whether any of these sources is set.
 */
package crud.pro.orm.models;

import crud.pro.orm.utls.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class FuncCfgModel {
	private String validateMessage;
	
	private String functionName;
	
	private List<FuncCfgModel>  functionParams;
	private String constantString; //常量字符串，如 abc
	private BigDecimal constantNumber;  //常量数字，如 123
	private String contextValue;  //上下文中的值
	private String ognl;  //ognl表达式

	
	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public List<FuncCfgModel> getFunctionParams() {
		return functionParams;
	}

	public void setFunctionParams(List<FuncCfgModel> functionParams) {
		this.functionParams = functionParams;
	}

	public String getConstantString() {
		return constantString;
	}

	public void setConstantString(String constantString) {
		this.constantString = constantString;
	}

	public BigDecimal getConstantNumber() {
		return constantNumber;
	}

	public void setConstantNumber(BigDecimal constantNumber) {
		this.constantNumber = constantNumber;
	}

	public String getContextValue() {
		return contextValue;
	}

	public void setContextValue(String contextValue) {
		this.contextValue = contextValue;
	}

	public String getOgnl() {
		return ognl;
	}

	public void setOgnl(String ognl) {
		this.ognl = ognl;
	}

	public String getValidateMessage() {
		return validateMessage;
	}

	public void setValidateMessage(String validateMessage) {
		this.validateMessage = validateMessage;
	}
	
	/**
	 * Returns true at the first source it finds, checking function name, ognl, constant string,
	 * constant number, then context value. Several sources set at once still pass, and
	 * validateMessage is ignored. A constantNumber of 0 counts, because it is tested only for
	 * null.
	 */
	public boolean checkCfgValid()
	{
		if(StringUtils.isEmpty(functionName) == false)
		{
			return true;
		}
		
		if(StringUtils.isEmpty(ognl) == false)
		{
			return true;
		}
		
		if(StringUtils.isEmpty(constantString) == false)
		{
			return true;
		}
		
		if(null != constantNumber)
		{
			return true;
		}
		
		if(StringUtils.isEmpty(contextValue) == false)
		{
			return true;
		}
		
		return false;
	}
}
