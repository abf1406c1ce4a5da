/*
 * Runtime method annotation that carries a function name and a description, both readable through
 * reflection.
 */
package crud.pro.orm.models;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CrudProFunction {
	String value();   //函数名称
	String desc();
}
