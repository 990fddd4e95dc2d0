/*
 * Tests for two list forms over business items. The preview list adds columns and a total label.
 * The manual-selection list limits how many rows it returns. items() stores three records and
 * returns their ids, and param changes the shared parameter record before a list opens. Each test
 * reads the column list, the container items built at run time, or the result of ok().
 */
package kd.bd.gbs.plugin.imsc.ricc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.View;

/** RC10-RC12: the data-preview list and the manual-selection list over business items. */
class SelectionListTest extends RiccFixture {
    private static final String ITEMS = "bd_businessitem";

    /**
     * Two items share one org and the third has none. The ids come back in put order, so rc12 can
     * pick the first and the third.
     */
    private static Object[] items() {
        Object org = id(put("bos_org", "number", "O1", "name", "Org 1"));
        return new Object[]{id(put(ITEMS, "number", "I-1", "name", "Item 1", "createorg", org)),
            id(put(ITEMS, "number", "I-2", "name", "Item 2", "createorg", org)),
            id(put(ITEMS, "number", "I-3", "name", "Item 3"))};
    }

    private static ListView preview() {
        // entityNumber tells the preview form which entity it shows, besides the list's bill form
        // id.
        return (ListView) list("gbs_riccdatapreview", ITEMS, "entityNumber", ITEMS);
    }

    @Test
    void rc10_previewShowsIdNumberNameAndMainOrg() {
        List<String> shown = new ArrayList<>();
        for (IListColumn c : preview().columns()) {
            // A column whose visible value is 0 is marked as hidden.
            shown.add(c.getListFieldKey() + ":" + ((ListColumn) c).getCaption() + (c.getVisible() == 0 ? " hidden" : ""));
        }
        // the list's own number and name columns stay; only id and the main org's name are added
        assertEquals(Arrays.asList("id:内码", "number:编码", "name:名称", "createorg.name:创建组织", "createorg:创建组织 hidden"), shown);
    }

    @Test
    void rc11_previewCountsTheRows() {
        items();
        View v = preview();
        // The total counts all three items, including the one without an org.
        assertEquals("已选择共3条", item(v, "gbs_riccdatapreview", "ricc_totallabel", "name"));
        assertEquals("统计为预览总数据量，不随列表过滤变化。", ((Tips) item(v, "gbs_riccdatapreview", "ricc_totallabel", "tips")).getContent().toString());
        // The total label is the container's second item, at index 1.
        assertEquals("ricc_totallabel", items(v, "gbs_riccdatapreview").get(1).get("key"));
        assertFalse(v.isVisible("btnok") || v.isVisible("toolbarap"));
    }

    @Test
    void rc12_manualSelectionIsLimited() {
        Object[] ids = items();
        // The limit is 2, so three selected rows are refused: ok() returns null, shows the tip and
        // leaves the list open. Two rows pass, ok() returns a collection of size 2, and the list
        // closes.
        param("batchpackmanualcount", 2);
        ListView v = (ListView) list("gbs_riccmanualselect", ITEMS);
        v.selectIds(ids);
        assertNull(v.ok());
        assertEquals(Collections.singletonList("手工选择不允许超过2条，请通过选择过滤条件进行查询。"), v.tips());
        assertFalse(v.isClosed());

        v.selectIds(ids[0], ids[2]);
        assertEquals(2, ((ListSelectedRowCollection) v.ok()).size());
        assertTrue(v.isClosed());
    }
}
