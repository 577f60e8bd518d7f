/*
 * Checks that GsonUtils binds one named element of a JSON string to a bean, and returns null when
 * that element is absent, is JSON null, or the text is not JSON at all.
 */
package tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Model.HeadModel;
import Model.duobao.initAdvInfo;

import org.junit.Test;

public class GsonUtilsTest {

    @Test
    public void headBindsCodeAndMsg() {
        HeadModel head = GsonUtils.gsonElement2Bean("{\"head\":{\"code\":21,\"msg\":\"x\"}}", "head", HeadModel.class);
        assertEquals(21, head.getCode());
        assertEquals("x", head.getMsg());
    }

    @Test
    public void missingOrNullElementOrBadJsonGivesNull() {
        assertNull(GsonUtils.gsonElement2Bean("{\"head\":{\"code\":1}}", "data", initAdvInfo.class));
        assertNull(GsonUtils.gsonElement2Bean("{\"data\":null}", "data", initAdvInfo.class));
        assertNull(GsonUtils.gsonElement2Bean("not json", "data", initAdvInfo.class));
        // gson2Bean, which binds the whole string, also returns null for truncated JSON instead of
        // throwing.
        assertNull(GsonUtils.gson2Bean("{", initAdvInfo.class));
    }
}
