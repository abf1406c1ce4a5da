package crud.pro.orm;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QueryTest extends CrudProTestBase {

    @Test
    void simpleQueryReturnsRowsInOrder() throws Exception {
        assertEquals("[{\"id\":3,\"name\":\"cat\",\"age\":40},{\"id\":1,\"name\":\"ann\",\"age\":30},{\"id\":2,\"name\":\"bob\",\"age\":25}]",
                run("{\"method\":\"user/list\",\"orderBy\":\"age-\"}").getJSONArray("rows").toJSONString());
    }
}
