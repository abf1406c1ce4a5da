/*
 * Tests how a request's method name resolves to a config, from file folders and from a
 * crudpro_request database table. The file test adds temporary folders to the static
 * CACHED_CFG_SERVICE.fileCfgFolders list and removes them in finally, because that list is shared
 * by every other test. It also shows that a config, once loaded, is served again after its file is
 * deleted.
 */
package crud.pro.orm;

import com.alibaba.fastjson2.JSON;

import crud.pro.orm.services.ServiceHub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConfigTest extends CrudProTestBase {

    /**
     * Creates parent folders first, so a nested method such as tmp/users maps to a subfolder path.
     */
    static void write(Path file, String json) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void configFromFolders(@TempDir Path dir) throws Exception {
        Path first = dir.resolve("first");
        Path second = dir.resolve("second");
        // Both folders hold tmp/users with different configs, a count in the first and a row query
        // in the second, so the result shows which one was taken.
        write(first.resolve("tmp/users.json"), "{\"sqlTable\":\"crud_user\",\"sqlSimpleName\":\"SIMPLE_QUERY_COUNT\"}");
        write(second.resolve("tmp/users.json"), "{\"sqlTable\":\"crud_user\",\"sqlSimpleName\":\"SIMPLE_QUERY\"}");
        write(second.resolve("tmp/empty.json"), "{\"sqlTable\":\"crud_user\"}");
        // A config placed one level above both folders, to be reached only through a method that
        // climbs upward.
        write(dir.resolve("outside.json"), "{\"sqlTable\":\"crud_user\",\"sqlSimpleName\":\"SIMPLE_QUERY\"}");
        // The second folder is given with a trailing slash and the first without one, so both path
        // forms are in use.
        ServiceHub.CACHED_CFG_SERVICE.fileCfgFolders.addAll(Arrays.asList(first.toString(), second + "/"));
        try {
            // A count result means the config from the first folder was used.
            assertEquals("{\"total_count\":3}", run("{\"method\":\"tmp/users\"}").toJSONString());
            Files.delete(first.resolve("tmp/users.json"));
            // Still a count after the file is gone: the config loaded by the previous call is
            // reused, not the second folder's row query.
            assertEquals("{\"total_count\":3}", run("{\"method\":\"tmp/users\"}").toJSONString());

            assertEquals("REQUEST_METHOD_EMPTY", error("{}").getCode());
            assertEquals("REQUEST_METHOD_EMPTY", error("{\"method\":\"\"}").getCode());
            assertEquals("CFG_NOT_FOUND_FILE", error("{\"method\":\"tmp/none\"}").getCode());
            // outside.json exists on disk, yet "../outside" is reported as not found, so a method
            // path that climbs out of the folders is not resolved.
            assertEquals("CFG_NOT_FOUND_FILE", error("{\"method\":\"../outside\"}").getCode());
            // A config with a table but neither sqlSimpleName nor a custom SQL list is rejected
            // when a request uses it.
            assertEquals("CFG_SQLSIMPLENAME_AND_SQLCUSTOMLIST_EMPTY", error("{\"method\":\"tmp/empty\"}").getCode());
        } finally {
            ServiceHub.CACHED_CFG_SERVICE.fileCfgFolders.removeAll(Arrays.asList(first.toString(), second + "/"));
        }
    }

    @Test
    void configFromDatabase() throws Exception {
        // Runs the crudpro_request.sql resource so the table exists; the delete then clears any
        // row left by an earlier run.
        sql(new String(Files.readAllBytes(Paths.get(getClass().getResource("/crudpro_request.sql").toURI())), StandardCharsets.UTF_8));
        sql("delete from crudpro_request where method = ?", "db/names");
        sql("insert into crudpro_request(method, cfg) values (?, ?)", "db/names",
                "{\"sqlTable\":\"crud_user\",\"sqlSimpleName\":\"SIMPLE_QUERY\",\"columns\":[\"name\"]}");
        try {
            // Configs in the table are read when loadFromDatabase is called, so the insert above
            // has to come first.
            ServiceHub.CACHED_CFG_SERVICE.loadFromDatabase();
            // The config's columns narrow rows to name, and condition age 25 matches only bob in
            // the fixture.
            assertEquals("[{\"name\":\"bob\"}]", JSON.toJSONString(run("{\"method\":\"db/names\",\"condition\":{\"age\":25}}").get("rows")));
        } finally {
            sql("delete from crudpro_request where method = ?", "db/names");
        }
    }
}
