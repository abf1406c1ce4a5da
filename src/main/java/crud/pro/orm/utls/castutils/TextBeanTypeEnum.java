/*
 * Text formats a bean can be represented in; only JSON is defined.
 */
package crud.pro.orm.utls.castutils;

public enum TextBeanTypeEnum {
	JSON
}
