/*
 * Runs one configured CRUD request from start to finish. A static block installs the shared
 * services and the built-in functions. A request JSON is then wrapped with its visitor, and its
 * method name selects a cached config. The request and config then pass through validation, value
 * updating and SQL generation, and the SQL service runs the result. prepareCrud stops once the
 * execution context is built and runs no SQL. Both executeCrud overloads return that same context.
 */
package crud.pro.orm;

import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.ExecuteSqlContext;
import crud.pro.orm.models.RequestCfgModel;
import crud.pro.orm.models.RequestModel;
import crud.pro.orm.models.SqlCfgModel;
import crud.pro.orm.models.Visitor;
import crud.pro.orm.services.CachedCfgService;
import crud.pro.orm.services.DefaultFunctionService;
import crud.pro.orm.services.ExecuteFuncService;
import crud.pro.orm.services.ExecuteSqlService;
import crud.pro.orm.services.FieldUpdateService;
import crud.pro.orm.services.FieldValidateService;
import crud.pro.orm.services.GenSqlConditionService;
import crud.pro.orm.services.GenSqlCustomService;
import crud.pro.orm.services.GenSqlService;
import crud.pro.orm.services.ServiceHub;

import java.util.List;

import static crud.pro.orm.exceptions.Exceptions.CFG_NOT_FOUND;

/**
 * 执行insert、update、delete、select等CRUD操作
 */

public class CrudPro extends ServiceHub {

    static {
        // Class initialization runs this block once, so every service is assigned before any
        // CrudPro method can reach it.
        CACHED_CFG_SERVICE = new CachedCfgService();
        FIELD_UPDATE_SERVICE = new FieldUpdateService();
        FIELD_VALIDATE_SERVICE = new FieldValidateService();
        GEN_SQL_SERVICE = new GenSqlService();
        GEN_SQL_CUSTOM_SERVICE = new GenSqlCustomService();
        GEN_SQL_CONDITION_SERVICE = new GenSqlConditionService();
        EXECUTE_FUNC_SERVICE = new ExecuteFuncService();
        EXECUTE_SQL_SERVICE = new ExecuteSqlService();

        // 加载默认（内置）函数集
        saveFunctions(new DefaultFunctionService());
    }

    public ExecuteSqlContext executeCrud(JSONObject requestJson, Visitor visitor)throws Exception {
        // crud-pro默认数据结构
        RequestModel reqModel = new RequestModel(requestJson, visitor);
        // 2、获取方法对应配置信息
        String method = reqModel.getMethod();
        RequestCfgModel cfgModel = CACHED_CFG_SERVICE.getConfigByMethod(method);
        if (cfgModel == null) {
            // The method name is passed as the exception's data, so the missing key appears in
            // toString.
            throw new CommonException(CFG_NOT_FOUND, method);
        }
        return executeCrud(reqModel, cfgModel);
    }

    /**
     * This overload skips the config lookup; the caller supplies the config directly.
     */
    public ExecuteSqlContext executeCrud(RequestModel reqModel, RequestCfgModel cfgModel) throws Exception {
        // 执行CRUD操作的上下文
        ExecuteSqlContext exeCtx = prepareCrud(reqModel, cfgModel);

        // 执行CRUD操作（运行SQL）
        EXECUTE_SQL_SERVICE.execute(exeCtx);
        return exeCtx;
    }

    public ExecuteSqlContext prepareCrud(RequestModel reqModel, RequestCfgModel cfgModel)throws Exception{
        // 3、如果配置有"validate:xx"相关，则进行服务端验证操作
        FIELD_VALIDATE_SERVICE.validateConditions(cfgModel, reqModel);
        // Both validation calls run before the update calls, so they check the values as the
        // client sent them, not values filled in afterwards.
        FIELD_VALIDATE_SERVICE.validateDatas(cfgModel, reqModel);

        // 4、如果配置有"update:xx"相关，则进行服务端自动补全或修改值
        FIELD_UPDATE_SERVICE.updateConditions(cfgModel, reqModel);
        FIELD_UPDATE_SERVICE.updateDatas(cfgModel, reqModel);

        // 5、生成SQL和sqlArgs列表
        List<SqlCfgModel> sqlArgs = GEN_SQL_SERVICE.generateSqlAndArgs(cfgModel, reqModel);

        // 执行CRUD操作的上下文
        return new ExecuteSqlContext(reqModel, cfgModel, sqlArgs);
    }

}
