/*
 * Tests the read side against the three-row fixture: ordered lists, one row, counts, paging,
 * column narrowing and condition operators. The rows helper serialises only the rows array, so
 * expectations are plain JSON text.
 */
package crud.pro.orm;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QueryTest extends CrudProTestBase {

    static String rows(String json) throws Exception {
        return JSON.toJSONString(run(json).get("rows"));
    }

    @Test
    void simpleQueryReturnsRowsInOrder() throws Exception {
        // orderBy "age-" sorts in descending order, giving cat 40, ann 30, bob 25, and the list
        // config returns id, name and age.
        assertEquals("[{\"id\":3,\"name\":\"cat\",\"age\":40},{\"id\":1,\"name\":\"ann\",\"age\":30},{\"id\":2,\"name\":\"bob\",\"age\":25}]",
                rows("{\"method\":\"user/list\",\"orderBy\":\"age-\"}"));
        // An orderBy containing a space cannot be parsed and is refused.
        assertEquals("REQUEST_MODEL_PARSE_ORDER_BY_FAILED", error("{\"method\":\"user/list\",\"orderBy\":\"a b\"}").getCode());
    }

    @Test
    void oneCountAndPage() throws Exception {
        // row holds a single object, not an array.
        assertEquals("{\"name\":\"bob\",\"age\":25}", run("{\"method\":\"user/one\",\"condition\":{\"name\":\"bob\"}}").getJSONObject("row").toJSONString());
        // $gte 30 matches ann and cat, so the count is 2, returned as a Long.
        assertEquals(2L, run("{\"method\":\"user/count\",\"condition\":{\"age\":{\"$gte\":30}}}").get("total_count"));

        // pageNo 2 with pageSize 2 skips two rows, so ordered by id only cat is left, while
        // total_count still reports all 3.
        JSONObject page = run("{\"method\":\"user/page\",\"pageNo\":2,\"pageSize\":2,\"orderBy\":\"id\"}");
        assertEquals("[{\"name\":\"cat\"}]", page.getJSONArray("rows").toJSONString());
        assertEquals(3L, page.get("total_count"));
        // offset 1 and limit 1 give the second row by id, bob; "id+" sorts in ascending order,
        // like "id".
        assertEquals("[{\"name\":\"bob\"}]", rows("{\"method\":\"user/page\",\"offset\":1,\"limit\":1,\"orderBy\":\"id+\"}"));
    }

    @Test
    void requestColumnsNarrowTheConfigColumns() throws Exception {
        // Requested columns are intersected with the config's own: pwd is not among id, name and
        // age, so only name remains.
        assertEquals("[{\"name\":\"ann\"}]", rows("{\"method\":\"user/list\",\"columns\":[\"name\",\"pwd\"],\"condition\":{\"id\":1}}"));
        // A "!" prefix excludes a column: !age leaves id and name.
        assertEquals("[{\"id\":1,\"name\":\"ann\"}]", rows("{\"method\":\"user/list\",\"columns\":\"!age\",\"condition\":{\"id\":1}}"));
    }

    @Test
    void comparisonOperators() throws Exception {
        // Several operators on one field all apply: not 25 and under 40 leaves only ann.
        assertEquals("[{\"name\":\"ann\"}]", rows("{\"method\":\"user/page\",\"condition\":{\"age\":{\"$ne\":25,\"$lt\":40}}}"));
        assertEquals("[{\"name\":\"ann\"}]", rows("{\"method\":\"user/page\",\"condition\":{\"age\":{\"$lte\":30,\"$gt\":25}}}"));
        // $likes matches a substring, so "at" finds cat.
        assertEquals("[{\"name\":\"cat\"}]", rows("{\"method\":\"user/page\",\"condition\":{\"name\":{\"$likes\":\"at\"}}}"));
        // $or takes an array of conditions, and a row matching any of them is returned: ann by
        // name, bob by age under 30.
        assertEquals("[{\"name\":\"ann\"},{\"name\":\"bob\"}]",
                rows("{\"method\":\"user/page\",\"condition\":{\"$or\":[{\"name\":\"ann\"},{\"age\":{\"$lt\":30}}]},\"orderBy\":\"id\"}"));
    }

    @Test
    void inAndNotInTakeOnePlaceholderPerElement() throws Exception {
        // $in [1,2] selects ann and bob, and $nin selects the remaining row, cat.
        assertEquals("[{\"name\":\"ann\"},{\"name\":\"bob\"}]", rows("{\"method\":\"user/page\",\"condition\":{\"id\":{\"$in\":[1,2]}},\"orderBy\":\"id\"}"));
        assertEquals("[{\"name\":\"cat\"}]", rows("{\"method\":\"user/page\",\"condition\":{\"id\":{\"$nin\":[1,2]}}}"));
        // A single value for $in works like a one-element list.
        assertEquals("[{\"name\":\"bob\"}]", rows("{\"method\":\"user/page\",\"condition\":{\"id\":{\"$in\":2}}}"));
    }
}
