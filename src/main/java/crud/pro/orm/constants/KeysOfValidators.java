/*
 * Names of field validators.
 */
package crud.pro.orm.constants;

/**
 * 以下常量都是Validator的key
 */

public interface KeysOfValidators {
    String REQUIRED = "required";
    String BOOLEAN = "boolean";
    String STRING = "string";
    String NUMBER = "number";
    String NUMERIC = "numeric";
    String NAME = "name";
    // 长度限制
    String LENGTH = "length:";
    // 正则规则
    String REG_EXP = "regexp:";

    String EMAIL = "email";
    String PHONE_CN = "phone:cn";
}
