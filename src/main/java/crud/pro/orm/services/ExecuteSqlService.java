/*
 * Runs configured SQL statements over JDBC and stores their results in the request's response
 * model. execute takes a context holding a list of statements and handles each in turn. It checks
 * the statement's optional executeWhen condition through ExecuteFuncService, prepares and binds
 * the statement, runs it as a query or an update, and stores the result under the statement's
 * result name. executeQuery and executeUpdate each run a single statement on a connection of their
 * own. Connections come only from getConnection, which this class does not implement, so a
 * subclass must override it before any SQL can run.
 */
package crud.pro.orm.services;

import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.ExecuteSqlContext;
import crud.pro.orm.models.FuncCfgModel;
import crud.pro.orm.models.FuncContext;
import crud.pro.orm.models.SqlCfgModel;
import crud.pro.orm.models.SqlResOfUpdate;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.TypeUtils;
import crud.pro.orm.utls.castutils.ResultSetUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteSqlService extends ServiceHub {

    private final static Logger LOGGER = LoggerFactory.getLogger(ExecuteSqlService.class);

    public void execute(ExecuteSqlContext exeCtx) throws CommonException {
        // One connection serves every statement in the context, and it is closed in finally
        // whether they succeed or fail.
        Connection connection = getConnection(exeCtx);

        try {
            execute(exeCtx, connection);
        } catch (SQLException e) {
            LOGGER.error("RUN_SQL_EXCEPTION", e);
            // The SQLException becomes a CommonException that carries its text; the cause itself
            // is only logged.
            throw new CommonException("RUN_SQL_EXCEPTION", e.toString());
        } finally {
            close(connection);
        }
    }

    public void execute(ExecuteSqlContext exeCtx, Connection connection) throws CommonException, SQLException {
        List<SqlCfgModel> sqlCfgModels = exeCtx.getSqlCfgModels();
        // Statements run in list order, and each result is stored before the next statement's
        // executeWhen is checked. A later condition can therefore read an earlier result through a
        // res. expression. The first failure stops the remaining statements.
        for (SqlCfgModel sqlCfgModel : sqlCfgModels) {
            executeItem(sqlCfgModel, exeCtx, connection);
        }
    }

    protected void executeItem(SqlCfgModel sqlCfgModel, ExecuteSqlContext exeCtx, Connection connection) throws CommonException, SQLException {
        String crudType = sqlCfgModel.getCrudType();
        // NOT_CRUD is rejected even when its condition would have skipped it.
        if ("NOT_CRUD".equals(crudType)) {
            throw new CommonException("CFG_NOT_SUPPORT_THE_SQL", sqlCfgModel.getExecuteSql());
        }

        if (!isNeedExecute(sqlCfgModel, exeCtx)) {
            return;
        }

        PreparedStatement preparedStatement = toPreparedStatement(sqlCfgModel, connection);
        try {
            // Only SELECT runs as a query; every other type that reaches this point goes through
            // executeUpdate.
            if ("SELECT".equals(crudType)) {
                executeItemQuery(sqlCfgModel, exeCtx, preparedStatement);
            } else {
                executeItemUpdate(sqlCfgModel, exeCtx, preparedStatement);
            }
        } finally {
            close(preparedStatement);
        }
    }

    protected void executeItemUpdate(SqlCfgModel sqlCfgModel, ExecuteSqlContext exeCtx, PreparedStatement preparedStatement) throws SQLException {
        int affectedRows = preparedStatement.executeUpdate();
        List<Object> generatedKeys = pickGeneratedKeys(preparedStatement);
        SqlResOfUpdate resObject = new SqlResOfUpdate(affectedRows, generatedKeys);
        // An update result is stored as the affected-row count plus the generated keys, e.g. 1 row
        // and key 42 for a single insert.
        exeCtx.getResModel().put(sqlCfgModel.getResName(), resObject);
    }

    protected void executeItemQuery(SqlCfgModel sqlCfgModel, ExecuteSqlContext exeCtx, PreparedStatement preparedStatement) throws SQLException {
        ResultSet resultSet = preparedStatement.executeQuery();
        try {
            Object resObject = toQueryResByResPicker(resultSet, sqlCfgModel.getResPicker());
            exeCtx.getResModel().put(sqlCfgModel.getResName(), resObject);
        } finally {
            close(resultSet);
        }
    }

    protected Object toQueryResByResPicker(ResultSet resultSet, String resPicker) throws SQLException {
        ArrayList<JSONObject> mapList = ResultSetUtils.resultSetToMapList(resultSet);
        // An empty result is null whatever the picker, so RESULT_TOTAL_COUNT gives null rather
        // than 0 when no row comes back.
        if (CollectionUtils.isEmpty(mapList)) {
            return null;
        }
        if ("RESULT_FIRST_ROW".equals(resPicker)) {
            return mapList.get(0);
        }
        // The count is read from the column labeled total_count, so the SQL must alias its count
        // that way; a missing column gives null.
        if ("RESULT_TOTAL_COUNT".equals(resPicker)) {
            JSONObject map0 =mapList.get(0);
            return map0.getLong("total_count");
        }
        return mapList;
    }

    protected List<Object> pickGeneratedKeys(PreparedStatement preparedStatement) throws SQLException {
        List<Object> generatedKeys = new ArrayList<>();
        ResultSet rs = preparedStatement.getGeneratedKeys();
        try {
            while (rs.next()) {
                // Keys are read only by the label GENERATED_KEY, and null keys are skipped, so the
                // list can be shorter than the affected-row count.
                Object generatedKey = rs.getObject("GENERATED_KEY");
                if (generatedKey != null) {
                    generatedKeys.add(generatedKey);
                }
            }
        } finally {
            close(rs);
        }
        return generatedKeys;
    }

    protected boolean isNeedExecute(SqlCfgModel sqlCfgModel, ExecuteSqlContext exeCtx) throws CommonException {
        JSONObject executeWhen = sqlCfgModel.getExecuteWhen();
        Object result;
        // A statement without executeWhen always runs.
        if (executeWhen == null) {
            return true;
        }

        FuncCfgModel funcCfg = executeWhen.to(FuncCfgModel.class);
        if (!funcCfg.checkCfgValid()) {
            throw new CommonException("CFG_CHECK_EXECUTE_WHEN_EMPTY", sqlCfgModel.getOriginSql());
        }

        try {
            // The condition sees the request and the results stored so far, with no current value.
            FuncContext exeFunCtx = new FuncContext();
            exeFunCtx.setCurrentValue(null);
            exeFunCtx.setReqModel(exeCtx.getReqModel());
            exeFunCtx.setResModel(exeCtx.getResModel());
            result = EXECUTE_FUNC_SERVICE.executeFuncCfg(funcCfg, exeFunCtx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommonException("RUN_IS_NEED_EXECUTE_ERR", sqlCfgModel.getOriginSql() + "." + e);
        }

        // A result that is not a Boolean is a configuration error rather than false; this includes
        // null, e.g. from an unrecognized context value.
        if (!(result instanceof Boolean)) {
            throw new CommonException("CFG_IS_NEED_EXECUTE_FUNC_MUST_RETURN_BOOL", sqlCfgModel.getOriginSql());
        }

        return Boolean.TRUE.equals(result);
    }

    protected PreparedStatement toPreparedStatement(SqlCfgModel sqlCfgModel, Connection connection) throws SQLException {
        String crudType = sqlCfgModel.getCrudType();
        String executeSql = sqlCfgModel.getExecuteSql();
        List<Object> executeSqlArgs = sqlCfgModel.getExecuteSqlArgs();

        PreparedStatement statement;

        // Updates request generated keys so that pickGeneratedKeys can read them; queries do not.
        if ("SELECT".equals(crudType)) {
            statement = connection.prepareStatement(executeSql);
        } else {
            statement = connection.prepareStatement(executeSql, Statement.RETURN_GENERATED_KEYS);
        }

        if (CollectionUtils.isNotEmpty(executeSqlArgs)) {
            // JDBC parameters are 1-based and bound in list order, so the n-th ? takes the n-th
            // argument.
            int i = 1;
            for (Object arg : executeSqlArgs) {
                setArgument(statement, i, arg);
                i++;
            }
        }

        return statement;
    }

    protected void setArgument(PreparedStatement statement, int index, Object value) throws SQLException {
        // Null and non-basic values are bound as strings, with null becoming SQL NULL; basic
        // values keep their type through setObject.
        if (value == null || !TypeUtils.isBasicType(value)) {
            statement.setString(index, value == null ? null : value.toString());
        } else {
            statement.setObject(index, value);
        }
    }

    /**
     * Runs one query on its own connection and returns all rows. Every resource is closed in
     * finally, the result set first, so nothing stays open when the query throws.
     */
    public List<JSONObject> executeQuery(String executeSql, List<Object> args, String resName) throws SQLException, CommonException {
        Connection connection = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            SqlCfgModel sqlCfgModel = new SqlCfgModel(resName, executeSql);
            sqlCfgModel.setExecuteSql(executeSql);
            sqlCfgModel.setExecuteSqlArgs(args);

            connection = getConnection(sqlCfgModel);
            statement = toPreparedStatement(sqlCfgModel, connection);
            resultSet = statement.executeQuery();
            return ResultSetUtils.resultSetToMapList(resultSet);
        } finally {
            close(resultSet);
            close(statement);
            close(connection);
        }
    }

    /**
     * Like executeQuery, but for a statement that changes rows; it returns the count and the
     * generated keys instead of storing them.
     */
    public SqlResOfUpdate executeUpdate(String executeSql, List<Object> args, String resName) throws SQLException, CommonException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            SqlCfgModel sqlCfgModel = new SqlCfgModel(resName, executeSql);
            sqlCfgModel.setExecuteSql(executeSql);
            sqlCfgModel.setExecuteSqlArgs(args);
            connection = getConnection(sqlCfgModel);
            statement = toPreparedStatement(sqlCfgModel, connection);
            int affectedRows = statement.executeUpdate();
            List<Object> generatedKeys = pickGeneratedKeys(statement);
            return new SqlResOfUpdate(affectedRows, generatedKeys);
        } finally {
            close(statement);
            close(connection);
        }
    }

    /**
     * Accepts the three JDBC resource types and ignores any other object. Errors while closing are
     * printed and swallowed, so cleanup never hides the result or the original exception.
     */
    protected void close(Object object) {
        if (object == null) {
            return;
        }
        try {
            if (object instanceof Connection) {
                Connection conn = (Connection) object;
                if (!conn.isClosed()) {
                    conn.close();
                }
            }
            if (object instanceof Statement) {
                Statement stat = (Statement) object;
                if (!stat.isClosed()) {
                    stat.close();
                }
            }
            if (object instanceof ResultSet) {
                ResultSet rs = (ResultSet) object;
                if (!rs.isClosed()) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves execute(ExecuteSqlContext), while the SqlCfgModel overload serves executeQuery and
     * executeUpdate; a subclass that uses both paths must override both.
     */
    protected Connection getConnection(ExecuteSqlContext exeCtx) throws CommonException {
        //需要继承重写
        throw new CommonException("CFG_GET_CONNECTION_NULL", "业务子类需要提供getConnection函数的实现");
    }

    protected Connection getConnection(SqlCfgModel sqlCfgModel) throws CommonException {
        //需要继承重写
        throw new CommonException("CFG_GET_CONNECTION_NULL", "业务子类需要提供getConnection函数的实现");
    }

}
