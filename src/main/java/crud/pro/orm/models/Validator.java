/*
 * One-method check of a value against a request and its configuration.
 */
package crud.pro.orm.models;

public interface Validator {
	boolean isValid(Object checkedObject,RequestModel reqModel, RequestCfgModel cfgModel,String checkInfo);
}
