/*
 * Reads and writes values inside fastjson2 JSON trees by a dotted path in which numeric segments
 * index arrays, e.g. "a.items[0].name". A read walks the path and stops with null at the first
 * missing node; getJsonValue turns that null, or a cast failure, into a default. A write reuses
 * the same walk in a mode that creates missing parents as empty JSONObjects, then places the value
 * on the last segment.
 */
package crud.pro.orm.utls;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonUtils .class);
    public static Object getJsonValue(JSONObject data, String valuePath) {// 获取JSON数据中指定路径的值
        return getJsonValue(data,valuePath,null);
    }
    /**
     * A missing value and a cast failure, such as indexing into a string, both end up as
     * defaultValue; the failure is only logged at info level.
     */
    public static Object getJsonValue(JSONObject data,String valuePath,Object defaultValue) {
        try {
            Object obj = getJsonValueReturnWhenNull(data, valuePath, true);
            if(obj == null) return defaultValue;
            return obj;
        } catch (CommonException e) {
            LOGGER.info("getJsonValueError",e);
            return defaultValue;
        }
    }
    /**
     * With returnWhenNull false, each missing node on the path is created as an empty JSONObject
     * and stored in its parent, so the whole path exists after the call; setJsonValue relies on
     * this.
     */
    public static Object getJsonValueReturnWhenNull(JSONObject data, String valuePath, boolean returnWhenNull) throws CommonException {// 获取JSON数据中指定路径的值
        String[] pathArr = parsePathString(valuePath);
        // An empty or blank path yields null, not the data itself.
        if (CollectionUtils.isEmpty(pathArr)) return null;
        if(data == null) return null; //JSON数据为空
        Object cur = data; //当前节点
        Object next = null;//获取下一个节点
        for (String p0 : pathArr) {
            JSONArray curJsonArray = null;
            JSONObject curJsonObject = null;
            Integer intP = null;
            // A digit-only segment is an array index; a collection that is not a JSONArray is
            // wrapped in a new JSONArray at this point.
            if(StringUtils.isOnlyNumber(p0)){
                curJsonArray = toJsonArray(cur);
                intP = Integer.parseInt(p0);
                // An index past the end reads as a missing node.
                next = intP < curJsonArray.size() ? curJsonArray.get(intP) : null;
            }else if(StringUtils.isValidName(p0)){
                // An object that is not a JSONObject is rebuilt from its serialized JSON text, so
                // the result is a separate object from cur.
                curJsonObject = toJSONObject(cur);
                next = curJsonObject.get(p0);
            }
            if(next == null){
                if(returnWhenNull) return null;
                next = new JSONObject();
                if(curJsonObject != null){
                    curJsonObject.put(p0,next);
                }else if(curJsonArray != null){
                    curJsonArray.set(intP,next);
                }
            }
            cur = next;
        }
        return cur;
    }

    private static JSONObject toJSONObject(Object cur) throws CommonException {
        if(cur == null) return null;
        if(cur instanceof JSONObject) return (JSONObject) cur;
        // Numbers, strings, booleans and collections cannot act as objects with named children, so
        // they raise CAST_JSON_OBJECT_ERROR.
        if(TypeUtils.isBasicType(cur) || cur instanceof Collection ){
            throw new CommonException("CAST_JSON_OBJECT_ERROR",cur);
        }else{//复杂对象能转换，集合和基本类型不能转换
            String json = JSON.toJSONString(cur);
            return JSON.parseObject(json);
        }
    }

    private static JSONArray toJsonArray(Object cur) throws CommonException {
        if(cur == null) return null;
        if(cur instanceof JSONArray) return (JSONArray) cur;
        if(cur instanceof Collection){
            return new JSONArray((Collection)cur);
        }
        throw new CommonException("CAST_JSON_ARRAY_ERROR",cur);
    }

    private static String[] parsePathString(String valuePath) {
        if(StringUtils.isEmpty(valuePath)) return new String[0];
        valuePath = valuePath.trim();
        // Dots and square brackets are both separators: "a.b[0].c" splits into a, b, 0, an empty
        // string and c, and the empty segment is removed by the filtering below.
        String[] pathArr = valuePath.split("[.\\[\\]]");
        pathArr = CollectionUtils.trimAll(pathArr);
        pathArr = CollectionUtils.filterNotEmptyString(pathArr);
        return pathArr;
    }

    //设置json的值
    public static void setJsonValue(JSONObject jsonObject, String valuePath,Object newValue) throws CommonException {
        // Example: on {} with path "x.y.z" and value 5, x and y are created as empty objects and
        // the result is {"x":{"y":{"z":5}}}.
        String[] pathArr = parsePathString(valuePath);
        if(CollectionUtils.isEmpty(pathArr)) return ;
        if(jsonObject == null) return; //data为空
        // A single segment needs no walk and is put straight into jsonObject.
        if(pathArr.length == 1){
            jsonObject.put(pathArr[0],newValue);
            return ;
        }
        // The parent path is rejoined with dots, so "a[0].b" becomes parent "a.0" with last
        // segment "b"; after the rejoin, numeric segments still index arrays.
        String lastPath =  pathArr[pathArr.length - 1];
        List<String> pathArr2 = Arrays.asList(pathArr).subList(0,pathArr.length -1);
        String valuePath2 = StringUtils.join(pathArr2,".");

        // Missing parents are created on the way. A JSONArray parent takes a numeric last segment
        // as its index; any other parent must resolve to a JSONObject for the cast to succeed.
        Object obj = getJsonValueReturnWhenNull(jsonObject,valuePath2,false);
        // A numeric last segment under an array parent replaces the element at that index rather
        // than adding a key.
        if(obj instanceof JSONArray && StringUtils.isOnlyNumber(lastPath)){
            ((JSONArray) obj).set(Integer.parseInt(lastPath),newValue);
            return ;
        }
        ((JSONObject) obj).put(lastPath,newValue);
    }
}
