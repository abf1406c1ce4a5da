/*
 * Tests configs that carry their own SQL statements with @@ placeholders, both loaded by method
 * name and built in code as RequestCfgModel. prepareCrud builds each statement's SQL and arguments
 * into an ExecuteSqlContext without running them. executeCrud, or EXECUTE_SQL_SERVICE.execute on a
 * prepared context, runs the statements and fills the context's result model.
 */
package crud.pro.orm;

import com.alibaba.fastjson2.JSON;

import crud.pro.orm.models.ExecuteSqlContext;
import crud.pro.orm.models.RequestCfgModel;
import crud.pro.orm.models.RequestModel;
import crud.pro.orm.models.SqlCfgModel;
import crud.pro.orm.services.ServiceHub;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CustomSqlTest extends CrudProTestBase {

    @Test
    void customSqlListWithPlaceholders() throws Exception {
        // One request feeds several named statements that run in list order, each result stored
        // under its name. rows comes after the insert and the update: bob (25) and dan (renamed to
        // 21) are under 30, and age- lists bob first; limit 2 keeps both.
        assertEquals("{\"added\":{\"affectedRows\":1,\"generatedKeys\":[4]},\"renamed\":{\"affectedRows\":1,\"generatedKeys\":[]},"
                + "\"rows\":[{\"id\":2,\"name\":\"bob\"},{\"id\":4,\"name\":\"dan\"}],\"first\":{\"name\":\"dan\",\"age\":21}}",
                JSON.toJSONString(run("{\"method\":\"user/custom\",\"data_new\":{\"name\":\"dan\",\"age\":20},\"data\":{\"age\":21},"
                        + "\"condition_young\":{\"age\":{\"$lt\":30}},\"condition\":{\"name\":\"dan\"},\"orderBy\":\"age-\",\"limit\":2}")));
        // The user/truncate method is refused with CFG_NOT_SUPPORT_THE_SQL.
        assertEquals("CFG_NOT_SUPPORT_THE_SQL", error("{\"method\":\"user/truncate\"}").getCode());
    }

    @Test
    void simpleNameWinsOverCustomList() throws Exception {
        // user/both answers with a count, so sqlSimpleName is used when a custom list is also set.
        assertEquals("{\"total_count\":3}", run("{\"method\":\"user/both\"}").toJSONString());
    }

    static RequestModel request(String json) throws Exception {
        return new RequestModel(JSON.parseObject(json));
    }

    static RequestCfgModel namesConfig() {
        RequestCfgModel cfg = new RequestCfgModel();
        cfg.setSqlTable("crud_user");
        // @@table becomes the backquoted table name, and @@condition becomes the parameterised
        // where clause, as the expected SQL below shows.
        cfg.addSqlCustomModel("rows", "select name from @@table where @@condition");
        return cfg;
    }

    @Test
    void configBuiltInCode() throws Exception {
        RequestCfgModel cfg = namesConfig();
        SqlCfgModel sql = CRUD.prepareCrud(request("{\"condition\":{\"age\":25}}"), cfg).getSqlCfgModels().get(0);
        // The clause starts with 1=1 so that every condition can be appended with and. Each value
        // becomes a ? placeholder, with its value in getExecuteSqlArgs.
        assertEquals("select name from `crud_user` where  1=1 and (`age`= ?)", sql.getExecuteSql());
        assertEquals(Arrays.asList(25), sql.getExecuteSqlArgs());
        // The same cfg object serves a second request with a different condition and returns its
        // own row.
        assertEquals("{\"rows\":[{\"name\":\"ann\"}]}", CRUD.executeCrud(request("{\"condition\":{\"age\":30}}"), cfg).getResModel().toJSONString());
    }

    @Test
    void requestsOfOneConfigKeepTheirOwnSql() throws Exception {
        RequestCfgModel cfg = namesConfig();
        // Two contexts are prepared from one cfg before the first one runs. It still returns bob
        // for age 25, so the built SQL lives in each context and not in the shared config.
        ExecuteSqlContext first = CRUD.prepareCrud(request("{\"condition\":{\"age\":25}}"), cfg);
        CRUD.prepareCrud(request("{\"condition\":{\"name\":\"ann\"}}"), cfg);
        ServiceHub.EXECUTE_SQL_SERVICE.execute(first);
        assertEquals("{\"rows\":[{\"name\":\"bob\"}]}", first.getResModel().toJSONString());
    }
}
