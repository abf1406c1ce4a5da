package crud.pro.orm.utls.types;

import crud.pro.orm.exceptions.CommonException;

/**
 * 字符串替换回调
 */
public interface StringReplaceBy {

    /**
     *
     * @param segment 需要替换的字符串／段
     * @param index 需要替换的序号
     * @return 替换后的值
     */
    String replaceBy(String segment, int index) throws CommonException;

}
