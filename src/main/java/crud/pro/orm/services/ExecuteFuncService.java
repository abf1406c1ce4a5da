/*
 * Evaluates a function configuration to a value: a constant, a value taken from the request, the
 * response or the current context, or the result of a registered function called by reflection.
 * Function parameters are configurations too and are evaluated recursively with the same context,
 * so calls can nest, e.g. md5 of the current value. Other services build the FuncContext and call
 * executeFuncCfg.
 */
package crud.pro.orm.services;

import com.alibaba.fastjson2.JSONArray;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.FuncCfgModel;
import crud.pro.orm.models.FuncContext;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.JsonUtils;
import crud.pro.orm.utls.Pair;
import crud.pro.orm.utls.StringUtils;
import crud.pro.orm.utls.castutils.CastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteFuncService extends ServiceHub {

    private final static Logger LOGGER = LoggerFactory.getLogger(ExecuteFuncService.class);


    /**
     * The first filled source wins, in this order: constant string, constant number, context
     * value, function, expression; if none is filled the result is null. An empty constant string
     * counts as absent.
     */
    public Object executeFuncCfg(FuncCfgModel funcCfg, FuncContext funcCtx) throws CommonException {
        if (StringUtils.isNotEmpty(funcCfg.getConstantString())) {
            return funcCfg.getConstantString();
        }
        if (funcCfg.getConstantNumber() != null) {
            return funcCfg.getConstantNumber();
        }
        if (StringUtils.isNotEmpty(funcCfg.getContextValue())) {
            return pickContextValue(funcCfg.getContextValue(), funcCtx);
        }
        if (StringUtils.isNotEmpty(funcCfg.getFunctionName())) {
            return pickFunctionValue(funcCfg, funcCtx);

        }
        if (StringUtils.isNotEmpty(funcCfg.getOgnl())) {
            return pickOgnlExpress(funcCfg, funcCtx);
        }
        return null;
    }

    protected Object pickFunctionValue(FuncCfgModel funcCfg, FuncContext funcCtx) throws CommonException {
        String funcName = funcCfg.getFunctionName();
        Pair<Method, Object> func = getFunction(funcName);
        if (func == null) {
            //找不到自定义函数，抛错
            throw new CommonException("CFG_NOT_FOUND_FUNCTION", funcName);
        }

        Object serviceObj = func.getRight();
        Method method = func.getLeft();

        method.setAccessible(true);
        try {
            // 获取方法的参数类型
            Class<?>[] types = method.getParameterTypes();
            // A method with no parameters is called directly, and any configured parameters are
            // neither evaluated nor passed.
            if (types.length == 0) {
                return method.invoke(serviceObj);
            }

            ArrayList<Object> funcArgValues = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(funcCfg.getFunctionParams())) {
                List<FuncCfgModel> paramCfgs = funcCfg.getFunctionParams();
                for (FuncCfgModel paramCfg : paramCfgs) {
                    funcArgValues.add(executeFuncCfg(paramCfg, funcCtx));
                }
            }
            // A varargs parameter takes all the remaining values, unless exactly one array (or
            // null) is given in its place.
            int last = types.length - 1;
            boolean oneArrayGiven = funcArgValues.size() == types.length
                    && (funcArgValues.get(last) == null || funcArgValues.get(last) instanceof Collection);
            // E.g. concat(Object...) with the values a and b: last is 0 and the size 2 differs
            // from 1, so both values move into one JSONArray and the list becomes [[a, b]]. A
            // single list value is passed through as the array.
            if (method.isVarArgs() && !oneArrayGiven) {
                // rest is a view of funcArgValues, so clearing it removes those values before the
                // packed array is appended. If fewer values than fixed parameters were configured,
                // subList throws and the call fails below.
                List<Object> rest = funcArgValues.subList(last, funcArgValues.size());
                JSONArray varArgs = new JSONArray(rest);
                rest.clear();
                funcArgValues.add(varArgs);
            }
            Object[] args = CastUtils.castByMethodParameterTypes(types, funcArgValues);
            return method.invoke(serviceObj, args);
        } catch (Exception e) {
            LOGGER.info("RUN_EMBED_FUNC_ERR", e);
            throw new CommonException("RUN_EMBED_FUNC_ERR", funcName);
        }
    }

    /**
     * Recognizes $current, $visitorId and the req. and res. prefixes; e.g. req.data.name passes
     * data.name to the request model. Any other text gives null rather than an error.
     */
    protected Object pickContextValue(String contextValueCfg, FuncContext funcCtx) {
        if (contextValueCfg.equals("$current")) {
            //获取当前上下文值
            return funcCtx.getCurrentValue();
        } else if (contextValueCfg.equals("$visitorId")) {
            //获取访问者ID的便捷用法
            if (funcCtx.getReqModel().getVisitor() == null) {
                // A request with no visitor gives null instead of failing.
                return null;
            }
            return funcCtx.getReqModel().getVisitor().getVisitorId();
        } else if (contextValueCfg.startsWith("req.")) {
            //从请求对象获取
            String reqExpress = contextValueCfg.substring("req.".length());
            return funcCtx.getReqModel().getJsonObjectValue(reqExpress);
        } else if (contextValueCfg.startsWith("res.")) {
            //从响应对象获取
            String resExpress = contextValueCfg.substring("res.".length());
            return JsonUtils.getJsonValue(funcCtx.getResModel(), resExpress, null);
        }

        return null;
    }

    protected Object pickOgnlExpress(FuncCfgModel funcCfg, FuncContext funcCtx) throws CommonException {
        //TODO 集成OGNL表达式
        throw new CommonException("CFG_NOT_SUPPORT_OGNL", funcCfg);
    }

}
