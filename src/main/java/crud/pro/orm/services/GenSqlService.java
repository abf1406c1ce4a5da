/*
 * Turns a request configuration into a list of SQL configurations ready to execute.
 * generateSqlAndArgs takes one of two routes. A named simple operation is expanded into one or
 * more template statements on a cloned configuration, and that clone then follows the same
 * per-statement path as a hand-written custom list. Each custom statement goes in order to
 * GEN_SQL_CUSTOM_SERVICE, inherited from ServiceHub. The results come back in the same order, so
 * multi-statement operations such as paging yield several entries.
 */
package crud.pro.orm.services;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.RequestCfgModel;
import crud.pro.orm.models.RequestModel;
import crud.pro.orm.models.SqlCfgModel;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GenSqlService extends ServiceHub {
    //通过schema生成最终可以执行的sql的配置,一般是一次一条sql;但有时也需要一次生成多条sql并执行，如计算数据总行数(需要多一条count()语句)
    public List<SqlCfgModel> generateSqlAndArgs(RequestCfgModel requestCfg, RequestModel requestModel) throws CommonException {
        String sqlSimpleName = requestCfg.getSqlSimpleName();
        // A non-empty simple name wins even when a custom list is also present; that list is then
        // dropped, because toCustomCfgModel replaces it with an empty one.
        if(StringUtils.isNotEmpty(sqlSimpleName)){//根据简单的sql配置生成sql
            return this.generateSqlAndArgsBySimpleSql(requestCfg,requestModel);
        }else{//根据标准的sql配置生成sql
            // Without a simple name the custom list is the only source of statements, so an empty
            // or missing list fails with CFG_EMPTY_SQL instead of returning an empty result.
            if(CollectionUtils.isEmpty(requestCfg.getSqlCustomList()))//没有自定义sql Config,无法处理
                throw  new CommonException("CFG_EMPTY_SQL");
            return this.generateSqlAndArgsByCustomSql(requestCfg,requestModel);
        }
    }

    //requestCfg就是一个完整的sql配置 包含一条或多条sql配置
    protected List<SqlCfgModel> generateSqlAndArgsByCustomSql(RequestCfgModel requestCfg, RequestModel requestModel) throws CommonException {
        // The result has one entry per configured statement, in configuration order; an exception
        // from any statement propagates and no partial list is returned.
        List<SqlCfgModel> customSqlModels = requestCfg.getSqlCustomList();
        List<SqlCfgModel> result = new ArrayList<>();
        for (SqlCfgModel customSqlModel : customSqlModels) {
            result.add(GEN_SQL_CUSTOM_SERVICE.generateSqlAndArgsByCustomSql(requestCfg,customSqlModel,requestModel));
        }
        return result;
    }
    //通用crud功能
    protected List<SqlCfgModel> generateSqlAndArgsBySimpleSql(RequestCfgModel requestCfg, RequestModel requestModel) throws CommonException {
        String sqlSimpleName = requestCfg.getSqlSimpleName();
        // Templates are added to the clone, whose custom list starts empty and whose simple name
        // is cleared, so the additions below do not touch requestCfg itself.
        RequestCfgModel cfgClone = this.toCustomCfgModel(requestCfg);
        String sql1 = null,sql2=null , sql3=null;
        // Names are compared ignoring case, so "simple_query" matches too; the @@ placeholders are
        // left for the custom service to fill, and the 10000-row cap is fixed here.
        if("SIMPLE_QUERY".equalsIgnoreCase(sqlSimpleName)){
            sql1 = "select @@columns from @@table where @@condition @@orderBys limit 10000";
            cfgClone.addSqlCustomModel("rows",sql1);
        }else if ("SIMPLE_QUERY_ONE".equalsIgnoreCase(sqlSimpleName)){
            sql1 = "select @@columns from @@table where @@condition @@orderBys limit 1";
            cfgClone.addSqlCustomModel("row",sql1,"RESULT_FIRST_ROW");
        }else if("SIMPLE_QUERY_COUNT".equalsIgnoreCase(sqlSimpleName)){
            sql1 = "select count(0) as total_count from @@table where @@condition" ;
            cfgClone.addSqlCustomModel("total_count",sql1,"RESULT_TOTAL_COUNT");
        }else if ("SIMPLE_QUERY_PAGE".equalsIgnoreCase(sqlSimpleName)){
            // Paging yields two statements: the rows with ordering and @@offsetLimit, and a count
            // over the same condition without ordering or limits, so the total covers all matching
            // rows, not just one page.
            sql1 = "select @@columns from @@table where @@condition @@orderBys @@offsetLimit " ;
            sql2 = "select count(0) as total_count from @@table where @@condition";
            cfgClone.addSqlCustomModel("rows",sql1);
            cfgClone.addSqlCustomModel("total_count",sql2,"RESULT_TOTAL_COUNT");
        }else if ("SIMPLE_DELETE".equalsIgnoreCase(sqlSimpleName)){
            sql1 = "delete from @@table where @@condition " ;
            cfgClone.addSqlCustomModel("affected",sql1,"UPDATE_RESULT");
        }else if ("SIMPLE_INSERT".equalsIgnoreCase(sqlSimpleName)){
            sql1 = "insert into @@table ( @@dataAsInsertKeys ) values( @@dataAsInsertValues )";
            cfgClone.addSqlCustomModel("affected",sql1,"UPDATE_RESULT");
        }else if ("SIMPLE_UPDATE".equalsIgnoreCase(sqlSimpleName)){
            sql1 = "update @@table set @@dataAsUpdate where @@condition " ;
            cfgClone.addSqlCustomModel("affected",sql1,"UPDATE_RESULT");
        }else if ("SIMPLE_INSERT_ON_DUPLICATE_UPDATE".equalsIgnoreCase(sqlSimpleName)){
            // Uses MySQL's on duplicate key update clause, so the data columns serve as both
            // insert values and update assignments in a single statement.
            sql1 = "insert into @@table ( @@dataAsInsertKeys ) values( @@dataAsInsertValues )  on duplicate key update @@dataAsUpdate ";
            cfgClone.addSqlCustomModel("affected",sql1,"UPDATE_RESULT");
        }else if ("SIMPLE_INSERT_OR_UPDATE".equalsIgnoreCase(sqlSimpleName)){
            sql1 = "select count(0) as total_count from @@table where @@condition " ;
            sql2 = "insert into @@table ( @@dataAsInsertKeys ) values( @@dataAsInsertValues )";
            sql3 = "update @@table set @@dataAsUpdate where @@condition " ;
            // These conditions read res.total_count, which matches the result name given to the
            // first statement below, so they depend on that name and on the count running first.
            // With a count of 0 only the insert's condition holds; with a count of 3 only the
            // update's condition holds.
            String insertWhen2 = "{\"functionName\":\"isEquals\",\"functionParams\":[{\"contextValue\":\"res.total_count\"},{\"constantNumber\":0}]}";
            String updateWhen3 = "{\"functionName\":\"isGreaterThan\",\"functionParams\":[{\"contextValue\":\"res.total_count\"},{\"constantNumber\":0}]}";
            cfgClone.addSqlCustomModel("total_count",sql1,"RESULT_TOTAL_COUNT");
            cfgClone.addSqlCustomModel("insert_affected",sql2,"UPDATE_RESULT", insertWhen2);
            cfgClone.addSqlCustomModel("update_affected",sql3,"UPDATE_RESULT", updateWhen3);
        }
        // Every supported branch assigns sql1, so it is still null only when the name matched none
        // of them; the unmatched name is passed along with the error code.
        if(StringUtils.isEmpty(sql1))
            throw new CommonException("CFG_NOT_SUPPORT_THE_SIMPLE_SQL",requestCfg.getSqlSimpleName());
        // The clone now carries only the generated statements and no simple name, so the custom
        // path can be reused directly.
        return this.generateSqlAndArgsByCustomSql(cfgClone,requestModel);
    }

    /**
     * 简单sql配置转变成自定义的sql配置，方便后续运行和插入自定义的sql
     */
    protected RequestCfgModel toCustomCfgModel(RequestCfgModel requestCfg) {
        // The fresh list replaces any custom statements the source had, and clearing the simple
        // name marks the clone as a custom configuration.
        List<SqlCfgModel> sqlList = new ArrayList<>();
        RequestCfgModel cfgClone = requestCfg.deepClone();
        cfgClone.setSqlCustomList(sqlList);
        cfgClone.setSqlSimpleName(null);
        return cfgClone;
    }

}
