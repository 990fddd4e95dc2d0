/*
 * Tests the delete checks on gbs_flowscheme and the gbs_flowedit editor. Flows are stored through
 * Flows.flow, and deletes run the delete operation from the scheme list. The editor opens either
 * plainly or with the flowid, iscopy and ispreset custom params. Its answers are read from its
 * last message to the cusflow control, and the pickers are reached as its newest child.
 */
package kd.bd.gbs.plugin.flowcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** FC1-FC6: deleting flow schemes, and the flow editor (gbs_flowedit) opening, saving and picking node targets. */
class FlowEditorTest extends Flows {

    /**
     * The flags are Boolean objects so that a test can pass null for either one.
     */
    private static View editor(Object flowId, Boolean isCopy, Boolean isPreset) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("gbs_flowedit");
        return open(p, "flowid", flowId, "iscopy", isCopy, "ispreset", isPreset);
    }

    /**
     * The result carries the joined error messages and the ids that were actually deleted.
     */
    private static OperationResult delete(Object... ids) {
        ListView list = (ListView) Host.openList("gbs_flowscheme");
        list.selectIds(ids);
        return list.operate("delete");
    }

    /**
     * Builds a saveGraph payload, data.graphData, holding the name, one fixed line "n1-n2" and one
     * node per id that carries nothing but the id.
     */
    private static JSONObject graph(String name, String... nodeIds) {
        JSONObject g = new JSONObject().fluentPut("name", name).fluentPut("lines", Collections.singletonList("n1-n2"));
        g.put("nodes", Arrays.stream(nodeIds).map(id -> new JSONObject().fluentPut("id", id)).collect(Collectors.toList()));
        return new JSONObject().fluentPut("data", new JSONObject().fluentPut("graphData", g));
    }

    @Test
    void fc1_presetOrShownFlowsAreNotDeleted() {
        Long shown = flow("Order flow");
        Long free = flow("Stock flow");
        card("demo_sales", "1001," + shown);
        card(null, String.valueOf(shown));
        OperationResult r = delete(1001L, shown, free);
        // The operation as a whole reports failure even though free is deleted, as the success ids
        // show.
        assertFalse(r.isSuccess());
        // the preset flow gets both errors; the card without an app adds no name
        assertEquals("系统预设数据不能删除。\n该数据已被“demo_sales”流程图卡片引用，无法删除。\n该数据已被“demo_sales”流程图卡片引用，无法删除。",
                r.getMessage());
        assertEquals(Collections.singletonList(free), r.getSuccessPkIds());
        assertNull(Store.get("gbs_flowscheme", free));
        // Two schemes remain: the preset 1001 and shown.
        assertEquals(2, Store.all("gbs_flowscheme").size());
        // one bill alone: only the cards that name it are read
        assertEquals("该数据已被“demo_sales”流程图卡片引用，无法删除。", delete(shown).getMessage());
    }

    /**
     * The node table starts at four, more than the two new flows' three, so the test checks that a
     * delete removes exactly the deleted flow's two nodes.
     */
    @Test
    void fc2_deletingAFlowDeletesItsNodes() {
        Long id = flow("Order flow", "n1", "n2");
        flow("Stock flow", "n1");
        assertEquals(4, Store.all("gbs_flownode").size());
        assertTrue(delete(id).isSuccess());
        assertNull(Store.get("gbs_flowscheme", id));
        assertEquals(2, Store.all("gbs_flownode").size());
        assertTrue(Store.all("gbs_flownode").stream().noneMatch(n -> id.equals(n.getDynamicObject("flowscheme").getPkValue())));
    }

    @Test
    void fc3_editorOpensNewEditCopyOrReadOnly() {
        View v = Host.open("gbs_flowedit");
        // A new editor's initGraph carries the page's globalid cache value, and its data is
        // exactly openType new with ispreset false.
        assertEquals("initGraph", sent(v).getString("method"));
        assertEquals(v.getPageCache().get("globalid"), sent(v).getString("globalId"));
        assertEquals(JSON.parseObject("{\"openType\":\"new\",\"ispreset\":false}"), sentData(v));

        Long id = flow("Order flow", "n1");
        // With flowid alone, the stored graph loads for editing and its id is cached as text under
        // flowidcache.
        v = editor(id, null, null);
        JSONObject data = sentData(v);
        assertEquals("edit", data.getString("openType"));
        assertEquals("Order flow", data.getJSONObject("graphData").getString("name"));
        assertEquals("n1", data.getJSONObject("graphData").getJSONArray("nodes").getJSONObject(0).getString("id"));
        assertEquals("#276ff5", data.getString("theme"));
        assertFalse(data.getBoolean("ispreset"));
        assertEquals(String.valueOf(id), v.getPageCache().get("flowidcache"));

        // Opening as a copy clears the name and caches no id.
        v = editor(id, true, null);
        assertEquals("", sentData(v).getJSONObject("graphData").getString("name"));
        assertNull(v.getPageCache().get("flowidcache"));

        // a preset flow opens read-only; as a copy it is editable and no longer preset
        v = editor(1001L, false, true);
        assertEquals("view", sentData(v).getString("openType"));
        // A preset flow's graphData arrives as an array, whereas a stored flow's arrives as a
        // single object.
        assertEquals("Flow navigation", sentData(v).getJSONArray("graphData").getJSONObject(0).getString("name"));
        assertTrue(sentData(v).getBoolean("ispreset"));
        // Without flags, 1001 still opens as preset; with iscopy true the flag is off.
        assertTrue(sentData(editor(1001L, null, null)).getBoolean("ispreset"));
        assertFalse(sentData(editor(1001L, true, true)).getBoolean("ispreset"));
    }

    @Test
    void fc4_editorSavesTheGraph() {
        flow("Order flow");
        View v = Host.open("gbs_flowedit");
        event(v, "saveGraph", graph("Order flow", "n1"));
        assertEquals(Collections.singletonList("流程名称已存在，请重新输入。"), v.errors());

        // A new name saves the flow, gives a success message and replies with the new id. The
        // graph is stored as JSON text, with one gbs_flownode record per node.
        event(v, "saveGraph", graph("Stock flow", "n1", "n2"));
        assertEquals(Collections.singletonList("保存成功。"), v.successes());
        assertEquals("saveGraph", sent(v).getString("method"));
        Long id = sentData(v).getLong("id");
        DynamicObject scheme = Store.get("gbs_flowscheme", id);
        assertEquals("Stock flow", scheme.getString("name"));
        assertEquals("[\"n1-n2\"]", JSONObject.parseObject(scheme.getString("graph")).getString("lines"));
        assertEquals(2, Store.all("gbs_flownode").stream().filter(n -> id.equals(n.getDynamicObject("flowscheme").getPkValue())).count());

        // saving again on the page updates the same flow, under its own name
        event(v, "saveGraph", graph("Stock flow", "n1"));
        // The store holds three schemes, the two flows and the preset one, so the minus one
        // compares only the two flows: the second save added none and left n1 alone.
        assertEquals(id, sentData(v).getLong("id"));
        assertEquals(2, Store.all("gbs_flowscheme").size() - 1);
        assertEquals(Collections.singletonList("n1"), editorNodes(id));
    }

    /**
     * Reads the node ids back by opening a fresh editor on the flow, the way the editor loads
     * them.
     */
    private static List<String> editorNodes(Long id) {
        return sentData(editor(id, null, null)).getJSONObject("graphData").getJSONArray("nodes").stream()
                .map(n -> ((JSONObject) n).getString("id")).collect(Collectors.toList());
    }

    @Test
    void fc5_editorPicksANodeTarget() {
        View v = Host.open("gbs_flowedit");
        // An app node opens gbs_appmenulist with its menu set from formId. Picking another menu
        // and pressing OK answers openF7 with that menu's form, name, app and node id.
        event(v, "openF7", new JSONObject().fluentPut("nodeId", "n2").fluentPut("jumpType", "app")
                .fluentPut("formId", "demo_sales_m1").fluentPut("appId", "demo_sales"));
        View menus = v.lastChild();
        assertEquals("gbs_appmenulist", menus.getFormShowParameter().getFormId());
        assertEquals("demo_sales_m1", ((DynamicObject) menus.getModel().getValue("menu")).getPkValue());
        menus.setValue("menu", "demo_sales_m2");
        menus.click("btnok");
        assertEquals("openF7", sent(v).getString("method"));
        assertEquals(JSON.parseObject("{\"formId\":\"demo_sales_m2\",\"formName\":\"Sales home\",\"appId\":\"demo_sales\",\"nodeId\":\"n2\"}"),
                sentData(v));

        // a bill node picks among the bill forms; the node is the one cached last
        event(v, "openF7", new JSONObject().fluentPut("jumpType", "bill"));
        ListView forms = (ListView) v.lastChild();
        // The bill list holds only rows whose modeltype is bill.
        assertTrue(forms.rows().stream().allMatch(o -> "bill".equals(o.getString("modeltype"))));
        forms.selectIds("demo_salesorder");
        forms.ok();
        assertEquals(JSON.parseObject("{\"nodeId\":\"n2\",\"formId\":\"demo_salesorder\",\"formName\":\"Sales order\"}"), sentData(v));

        // other nodes pick among the other forms; a cancelled selector and a blank type change nothing
        JSONObject before = sent(v);
        event(v, "openF7", new JSONObject().fluentPut("jumpType", "other"));
        forms = (ListView) v.lastChild();
        assertTrue(forms.rows().stream().allMatch(o -> "dynamic".equals(o.getString("modeltype"))));
        forms.close();
        int children = v.children().size();
        event(v, "openF7", new JSONObject().fluentPut("jumpType", ""));
        assertSame(before, sent(v));
        assertEquals(children, v.children().size());
    }

    /**
     * The ide_vectorlist picker returns its pick as the value entry of its close data, and that
     * goes to the control together with the node id.
     */
    @Test
    void fc6_editorPicksANodeIcon() {
        View v = Host.open("gbs_flowedit");
        event(v, "openF7Icon", new JSONObject().fluentPut("nodeId", "n3"));
        View icons = v.lastChild();
        assertEquals("ide_vectorlist", icons.getFormShowParameter().getFormId());
        icons.closeWith(Collections.singletonMap("value", "kdfont kdfont-liucheng"));
        assertEquals("openF7Icon", sent(v).getString("method"));
        assertEquals(JSON.parseObject("{\"nodeId\":\"n3\",\"icon\":\"kdfont kdfont-liucheng\"}"), sentData(v));
        JSONObject before = sent(v);
        // A null argument still opens the picker, and closing it without data sends nothing.
        event(v, "openF7Icon", null);
        v.lastChild().close();
        assertSame(before, sent(v));
    }
}
