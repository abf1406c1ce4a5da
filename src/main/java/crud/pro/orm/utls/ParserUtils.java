/*
 * Parses loosely typed request values: a column list given either as a comma-separated string or
 * as a list, and groups of sub-objects whose keys share a prefix.
 */
package crud.pro.orm.utls;

import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParserUtils {
    public static final String EMPTY_NAME="@";

    public static List<String> parseStringToList(Object strObj) {
        if(strObj == null) return new ArrayList<>();
        // A string is split on commas through CollectionUtils; Arrays.asList returns a fixed-size
        // list, so callers cannot add to it or remove from it.
        if(strObj instanceof String){
            String columns = strObj.toString();
            if(StringUtils.isEmpty(columns)) return new ArrayList<>();
            String[] reqColumnArr = CollectionUtils.splitAndFilterNotEmpty(columns,",");
            return Arrays.asList(reqColumnArr);
        }else if(strObj instanceof List){
            return (List<String>)strObj;
        }else{
            return new ArrayList<>();
        }
    }
    //获取以keyPrefix开头的Map,用于解析各种参数
    public static Map<String,JSONObject> parseSubObject(JSONObject requestJsonObject, String keyPrefix) throws CommonException {
        String keyPrefixMulti = keyPrefix + "_";
        Map<String, JSONObject> subObj = new HashMap<>();
        Set<String> keys = requestJsonObject.keySet();
        for (String key : keys) {
            if (StringUtils.isNotEmpty(key)) {
                Object condition = requestJsonObject.get(key);
                if (key.equals(keyPrefix) || key.equals(keyPrefixMulti)) { //conditionName is empty
                    // A matching key whose value is not a map fails with MUST_OBJECT_ followed by
                    // the key.
                    TypeUtils.assertMap(condition,"MUST_OBJECT_"+key);
                    subObj.put(EMPTY_NAME, (JSONObject) condition);
                }else if (key.startsWith(keyPrefixMulti) && (key.length() > keyPrefixMulti.length())) {
                    String conditionName = key.substring(keyPrefixMulti.length());
                    TypeUtils.assertMap(condition,"MUST_OBJECT_"+key);
                    subObj.put(conditionName, (JSONObject) condition);
                }
            }
        }
        return subObj;
    }
}
