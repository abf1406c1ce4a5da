/*
 * Rewrites fields of an incoming request before it is used, as configured for each condition
 * object and each data object. For each configured object name, it reads every listed field and
 * evaluates that field's function configuration with the old value as the current value. It then
 * writes the result back into the request's own JSON object. ExecuteFuncService computes the new
 * values.
 */
package crud.pro.orm.services;

import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.FuncCfgModel;
import crud.pro.orm.models.FuncContext;
import crud.pro.orm.models.RequestCfgModel;
import crud.pro.orm.models.RequestModel;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.JsonUtils;

import java.util.Map;
import java.util.Set;

public class FieldUpdateService extends ServiceHub {

    public void updateConditions(RequestCfgModel cfgModel, RequestModel reqModel) throws CommonException {
        Map<String, JSONObject> updateConditions = cfgModel.getUpdateConditions();
        if (CollectionUtils.isEmpty(updateConditions)) {
            return;
        }
        Set<String> keys = updateConditions.keySet();
        // Each configured name selects the request's condition object of that name, and its error
        // path becomes condition#name.
        for (String conditionName : keys) {
            JSONObject updateCfg = updateConditions.get(conditionName);
            JSONObject conditionObj = reqModel.getCondition(conditionName);
            updateByJsonObject(updateCfg, conditionObj, "condition#" + conditionName, reqModel);
        }
    }

    public void updateDatas(RequestCfgModel cfgModel, RequestModel reqModel) throws CommonException {
        Map<String, JSONObject> updateDatas = cfgModel.getUpdateDatas();
        if (CollectionUtils.isEmpty(updateDatas)) {
            return;
        }
        Set<String> keys = updateDatas.keySet();
        for (String dataName : keys) {
            JSONObject updateCfg = updateDatas.get(dataName);
            JSONObject dataObj = reqModel.getData(dataName);
            updateByJsonObject(updateCfg, dataObj, "data#" + dataName, reqModel);
        }
    }

    private void updateByJsonObject(JSONObject updateCfg, JSONObject jsonObject, String errPath, RequestModel reqModel) throws CommonException {
        if (CollectionUtils.isEmpty(updateCfg)) {
            return;
        }

        Set<String> keys = updateCfg.keySet();
        for (String key : keys) {
            Object updateItemCfg = updateCfg.get(key);
            // The old value becomes $current for the field's function, e.g.
            // {"functionName":"md5","functionParams":[{"contextValue":"$current"}]} hashes a
            // password field with md5.
            Object itemValue = JsonUtils.getJsonValue(jsonObject, key, null);
            Object newItemValue = getUpdateNewValueByCfg(updateItemCfg, itemValue, errPath + "#" + key, reqModel);
            JsonUtils.setJsonValue(jsonObject, key, newItemValue);
        }
    }

    protected Object getUpdateNewValueByCfg(Object updateItemCfg, Object itemOldValue, String errPath, RequestModel reqModel) throws CommonException {
        // Each field's configuration must be a JSON object; a string or number is rejected with
        // the field's path, e.g. data#user#password.
        if (!(updateItemCfg instanceof JSONObject)) {
            throw new CommonException("CFG_UPDATE_MUST_JSON_OBJECT", errPath);
        }

        JSONObject itemCfg = (JSONObject) updateItemCfg;
        FuncCfgModel funcCfg = itemCfg.to(FuncCfgModel.class);
        if (!funcCfg.checkCfgValid()) {
            throw new CommonException("CFG_VALIDATE_CUSTOM_FUNCTION_EMPTY", errPath);
        }

        try {
            // No response model is set, so res. expressions have no response to read; only the
            // request and the old value are available.
            FuncContext exeFunCtx = new FuncContext();
            exeFunCtx.setCurrentValue(itemOldValue);
            exeFunCtx.setReqModel(reqModel);
            return EXECUTE_FUNC_SERVICE.executeFuncCfg(funcCfg, exeFunCtx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommonException("UPDATE_EXCEPTION", errPath + "." + e);
        }
    }




}
