/*
 * Checks a request's conditions and data objects against per-field rule arrays taken from the
 * request configuration, throwing CommonException at the first rule that fails. validateConditions
 * and validateDatas pick each configured condition or data object, validateByJsonObject walks its
 * configured fields, and validateItemByCfgArr sends each rule on by kind: a string rule goes
 * through validateItemByString and isValidByStringCfg, while an object rule is read as a
 * FuncCfgModel and run by EXECUTE_FUNC_SERVICE. The error path grows at each level, e.g.
 * "data#user#age#length:1,3", so a failure names the object, field and rule. No state is kept
 * between calls.
 */
package crud.pro.orm.services;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.FuncCfgModel;
import crud.pro.orm.models.FuncContext;
import crud.pro.orm.models.RequestCfgModel;
import crud.pro.orm.models.RequestModel;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.StringUtils;
import crud.pro.orm.utls.TypeUtils;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将外部(字段、条件参数等)的类型、长度、正则等"格式验证"放在这里处理
 * <p>
 * 验证配置说明：验证类型-验证参数，...[其中length需要2个参数]
 */
public class FieldValidateService extends ServiceHub {

    /**
     * 仅验证前端传入的"查询/更新条件"的配置
     *
     * @param cfgModel
     * @param reqModel
     * @throws CommonException
     */
    public void validateConditions(RequestCfgModel cfgModel, RequestModel reqModel) throws CommonException {
        // Condition names come from the configuration, not from the request, so a configured
        // condition is checked against whatever getCondition returns even when the request omits
        // it.
        Map<String, JSONObject> validateConditions = cfgModel.getValidateConditions();
        if (CollectionUtils.isEmpty(validateConditions)) {
            return;
        }
        Set<String> keys = validateConditions.keySet();
        for (String conditionName : keys) {
            JSONObject validateCfg = validateConditions.get(conditionName);
            JSONObject conditionObj = reqModel.getCondition(conditionName);
            // The error path starts as "condition#" plus the name; each deeper level appends "#"
            // plus a field name and then the rule.
            validateByJsonObject(validateCfg, conditionObj, "condition#" + conditionName, reqModel);
        }
    }

    /**
     * 仅验证前端传入的"新增/更新参数"的配置
     *
     * @param cfgModel
     * @param reqModel
     * @throws CommonException
     */
    public void validateDatas(RequestCfgModel cfgModel, RequestModel reqModel) throws CommonException {
        // Same flow as validateConditions, applied to the request's named data objects, with error
        // paths starting "data#".
        Map<String, JSONObject> validateDatas = cfgModel.getValidateDatas();
        if (CollectionUtils.isEmpty(validateDatas)) {
            return;
        }
        Set<String> keys = validateDatas.keySet();
        for (String dataName : keys) {
            JSONObject validateCfg = validateDatas.get(dataName);
            JSONObject dataObj = reqModel.getData(dataName);
            validateByJsonObject(validateCfg, dataObj, "data#" + dataName, reqModel);
        }
    }

    /**
     * 验证两个json对象的属性
     *
     * @param validateCfg 验证配置对象
     * @param jsonObject  验证对象
     * @param errPath     [发生错误时]错误的路径
     * @param reqModel    请求模型[用于验证时的自定义函数参数]
     * @throws CommonException
     */
    protected void validateByJsonObject(JSONObject validateCfg, JSONObject jsonObject, String errPath, RequestModel reqModel) throws CommonException {
        // A null or empty rule object means there is nothing to check for this condition or data
        // object.
        if (CollectionUtils.isEmpty(validateCfg)) {
            return;
        }
        Set<String> keys = validateCfg.keySet();
        for (String key : keys) {
            Object validateItemCfg = validateCfg.get(key);
            // A field absent from the request gives null here, so only "required" and custom
            // functions can reject it; every other string rule lets null pass.
            Object itemValue = jsonObject.get(key);
            validateItemByCfgArr(validateItemCfg, itemValue, errPath + "#" + key, reqModel);
        }
    }

    /**
     * 验证校验项 Array
     *
     * @param validateItemCfg
     * @param itemValue
     * @param errPath
     * @param reqModel
     * @throws CommonException
     */
    protected void validateItemByCfgArr(Object validateItemCfg, Object itemValue, String errPath, RequestModel reqModel) throws CommonException {
        if (validateItemCfg == null) {
            return;
        }
        // The rules for one field must be a JSON array such as ["required","length:1,10"]; any
        // other non-null value is reported as a configuration error.
        if (!(validateItemCfg instanceof JSONArray)) {
            throw new CommonException("CFG_VALIDATE_NOT_JSON_ARRAY");
        }
        JSONArray validateItemCfgArr = (JSONArray) validateItemCfg;
        if (CollectionUtils.isEmpty(validateItemCfgArr)) {
            return;
        }
        // Rules run in array order and the first failing one throws, so later rules are not
        // reached; elements that are neither strings nor objects are skipped.
        for (Object itemCfg : validateItemCfgArr) {
            if (itemCfg instanceof String) {
                validateItemByString((String) itemCfg, itemValue, errPath + "#" + itemCfg);
            } else if (itemCfg instanceof JSONObject) {
                // 自定义校验函数
                validateItemByJSONObject((JSONObject) itemCfg, itemValue, errPath + "#" + JSON.toJSONString(itemCfg), reqModel);
            }
        }
    }

    /**
     * 按照校验配置，校验 itemCfg
     * {@link FuncCfgModel#getValidateMessage()} 可提供校验失败时的错误信息>"VALIDATE_ERR"
     *
     * @param itemCfg
     * @param itemValue
     * @param errPath
     */
    protected void validateItemByJSONObject(JSONObject itemCfg, Object itemValue, String errPath, RequestModel reqModel) throws CommonException {
        // The object is mapped onto FuncCfgModel, and checkCfgValid rejects it before anything is
        // executed.
        FuncCfgModel funcCfg = itemCfg.to(FuncCfgModel.class);
        if (!funcCfg.checkCfgValid()) {
            throw new CommonException("CFG_VALIDATE_CUSTOM_FUNCTION_EMPTY", errPath);
        }
        // 校验函数要有返回值，且返回值是bool;
        Object result;
        try {
            // The custom function sees the field value as its current value and the whole request
            // model for any other lookups.
            FuncContext exeFunCtx = new FuncContext();
            exeFunCtx.setCurrentValue(itemValue);
            exeFunCtx.setReqModel(reqModel);
            result = EXECUTE_FUNC_SERVICE.executeFuncCfg(funcCfg, exeFunCtx);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown by the function becomes VALIDATE_EXCEPTION, with the exception
            // text appended to the error path.
            throw new CommonException("VALIDATE_EXCEPTION", errPath + "." + e);
        }
        // Only a Boolean result is accepted: true passes, false fails, and any other result, null
        // included, is a configuration error.
        if ((result instanceof Boolean)) {
            if (Boolean.FALSE.equals(result)) {
                // 可提供校验失败时的错误信息
                if (StringUtils.isNotEmpty(funcCfg.getValidateMessage())) {
                    throw new CommonException("VALIDATE_ERR", funcCfg.getValidateMessage());
                } else {
                    throw new CommonException("VALIDATE_ERR", errPath);
                }
            }
        } else {
            throw new CommonException("CFG_VALIDATE_CUSTOM_FUNCTION_MUST_RETURN_BOOL", errPath);
        }
    }

    /**
     * 按照字符串类型【简单、常见校验类型】校验 {@param itemValue}
     *
     * @param itemCfg
     * @param itemValue
     * @param errPath
     * @throws CommonException
     */
    protected void validateItemByString(String itemCfg, Object itemValue, String errPath) throws CommonException {
        if (StringUtils.isEmpty(itemCfg)) {
            return;
        }
        if ("required".equals(itemCfg)) {
            // "required" rejects null and any value whose string form is empty, so "" fails while
            // 0 or false pass.
            if (itemValue == null || itemValue.toString().isEmpty()) {
                throw new CommonException("VALIDATE_ERR", errPath);
            }
        } else { // 其他验证，当值为null时则为通过
            // Every rule other than "required" treats null as valid, so an absent optional field
            // is never rejected by format rules.
            if (itemValue == null) {
                return;
            }
            if (!isValidByStringCfg(itemCfg, itemValue)) {
                throw new CommonException("VALIDATE_ERR", errPath);
            }
        }
    }

    /**
     * 验证普通模式的校验[只有值]:
     * <p>
     * number-数字；numeric-可转换为数字；string-字符串；boolean-true/false；
     * name-合法名称；email-电子邮箱格式 phone:cn-中国手机号格式；
     * <p>
     * regexp:正则式，如"regexp:^ab.*" -- 以ab开头
     * length:1,100 【需要2个参数】
     *
     * @param itemCfg   字符串配置项
     * @param itemValue 被校验值
     * @return
     * @throws CommonException 【配置项错误】
     */
    protected boolean isValidByStringCfg(String itemCfg, Object itemValue) throws CommonException {
        // Exact rule names are matched first, case-sensitively, then the "length:" and "regexp:"
        // prefixes; an unknown rule throws CFG_VALIDATE_NOT_SUPPORT, a configuration error rather
        // than a validation failure.
        if ("boolean".equals(itemCfg)) {
            return TypeUtils.isBoolean(itemValue);
        } else if ("string".equals(itemCfg)) {
            return TypeUtils.isString(itemValue);
        } else if ("number".equals(itemCfg)) {
            return TypeUtils.isNumber(itemValue);
        } else if ("numeric".equals(itemCfg)) {
            // "numeric" tests the string form, so the string "12" can pass here while "number"
            // checks the value's type.
            return StringUtils.isNumeric(itemValue.toString());
        } else if ("name".equals(itemCfg)) {
            return StringUtils.isValidName(itemValue.toString());
        } else if ("phone:cn".equals(itemCfg)) {
            return isChinesePhone(itemValue.toString());
        } else if (itemCfg.equals("email")) {
            return isEmailStrValid(itemValue.toString());
        } else if (itemCfg.startsWith("length:")) {
            return isLengthValid(itemCfg, itemValue);
        } else if (itemCfg.startsWith("regexp:")) {
            return isRegExpValid(itemCfg, itemValue);
        }
        throw new CommonException("CFG_VALIDATE_NOT_SUPPORT", itemCfg);
    }

    private boolean isChinesePhone(String itemValue) {
        // Requires exactly 11 characters, digits only, starting with 1: "13800000000" passes,
        // "23800000000" fails.
        return itemValue.length() == 11 && StringUtils.isOnlyNumber(itemValue) && itemValue.startsWith("1");
    }

    protected boolean isEmailStrValid(String itemValue) {
        String regExp = "^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z]++)++@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        // Prefixing "regexp:" lets isRegExpValid strip it off again, so email checks share the
        // regexp path; the pattern is compiled on each call.
        String itemCfg = "regexp:" + regExp;
        return isRegExpValid(itemCfg, itemValue);
    }

    /**
     * @param itemValue 被检验值
     * @param itemCfg   配置项
     * @return
     */
    protected boolean isRegExpValid(String itemCfg, Object itemValue) {
        String valueString = itemValue.toString();
        String cfgRegExpPart = itemCfg.substring("regexp:".length());
        Pattern cfgRegExp = Pattern.compile(cfgRegExpPart);
        Matcher m = cfgRegExp.matcher(valueString);
        // matches() requires the whole string to match, so "regexp:ab" rejects "abc" even without
        // anchors.
        return m.matches();
    }

    /**
     * @param itemCfg   【length:1,10】
     * @param itemValue 被检验值
     * @return
     */
    protected boolean isLengthValid(String itemCfg, Object itemValue) throws CommonException {
        String cfgNumPart = itemCfg.substring("length:".length());
        String[] cfgNumArr = CollectionUtils.splitAndFilterNotEmpty(cfgNumPart, ",");
        // The rule needs exactly two bounds, e.g. "length:1,10" gives minimum 1 and maximum 10;
        // any other count is a configuration error.
        if (cfgNumArr.length != 2) {
            throw new CommonException("CFG_VALIDATE_LENGTH_ERROR", itemCfg);
        }
        // Length is taken from the string form, so the number 12345 counts as 5 characters.
        int strLength = itemValue.toString().length();
        // A bound that is not an integer makes Integer.parseInt throw NumberFormatException rather
        // than CommonException.
        int cfgNum0 = Integer.parseInt(cfgNumArr[0]);
        int cfgNum1 = Integer.parseInt(cfgNumArr[1]);
        // Both bounds are inclusive: with "length:1,10", "abc" (3) and a 10-character value pass,
        // while "" fails.
        return cfgNum0 <= strLength && strLength <= cfgNum1;
    }
}
