/*
 * Operator keys for condition objects, each a dollar-prefixed string covering or, comparison, set
 * membership, fuzzy and regular-expression matching.
 */
package crud.pro.orm.constants;

/**
 * 查询条件中使用的操作符
 */

public interface KeysOfConditions {

    String $OR = "$or";

    String $NE = "$ne";
    String $LT = "$lt";
    String $LTE = "$lte";
    String $GT = "$gt";
    String $GTE = "$gte";
    String $IN = "$in";
    String $NIN = "$nin";
    // 模糊匹配
    String $LIKES = "$likes";
    // 正则匹配
    String $REGEXP = "$regexp";

}
