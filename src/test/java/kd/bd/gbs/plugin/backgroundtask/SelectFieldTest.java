/*
 * Exercises the field selector form by opening it with a hand-built tree and custom params, then
 * clicking or checking nodes and reading the dialog's return data. The ismulti param picks the
 * mode: null and "false" act as single select, while "1" and "TRUE" act as multi select. In multi
 * mode, nodeids preselects checked nodes.
 */
package kd.bd.gbs.plugin.backgroundtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.standin.Host;
import kd.bos.standin.View;

/** BT10: the field selector dialog, single and multi select. */
class SelectFieldTest extends BgTaskFixture {

    /**
     * Builds root 0 holding billno and an entry node with entryentity.handler, serialised into the
     * treeNode param; isMulti and nodeIds pass through as given, null included.
     */
    private static View selector(String isMulti, String nodeIds) {
        TreeNode root = new TreeNode("", "0", "Test bill");
        root.addChild(new TreeNode("0", "billno", "Bill no."));
        TreeNode entry = new TreeNode("0", "entryentity", "Entry");
        entry.addChild(new TreeNode("entryentity", "entryentity.handler", "Handler"));
        root.addChild(entry);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("gbs_selectfield");
        p.setCustomParam("treeNode", SerializationUtils.toJsonString(root));
        p.setCustomParam("ismulti", isMulti);
        p.setCustomParam("nodeids", nodeIds);
        return Host.open(p);
    }

    @Test
    void bt10_singleSelectReturnsTheClickedNode() {
        View v = selector(null, null);
        // The tree control is filled with the root node first.
        assertEquals("0", ((List<TreeNode>) v.controlState("tv_fields", "nodes")).get(0).getId());
        v.treeNodeClick("tv_fields", "entryentity.handler");
        v.click("btnok");
        assertEquals("entryentity.handler", v.returnData());
        assertTrue(v.isClosed());

        View root = selector("false", null);
        root.treeNodeClick("tv_fields", "billno");
        // The last click wins: clicking root 0 after billno makes OK return an empty string, not
        // billno.
        root.treeNodeClick("tv_fields", "0");
        root.click("btnok");
        assertEquals("", root.returnData());

        View cancelled = selector(null, null);
        cancelled.treeNodeClick("tv_fields", "billno");
        cancelled.click("btncancel");
        assertTrue(cancelled.isClosed());
        // Cancel closes the dialog with no return data, whatever was clicked before.
        assertNull(cancelled.returnData());
    }

    @Test
    void bt10_multiSelectReturnsTheCheckedNodes() {
        // Ids in nodeids that are not in the tree are dropped, so only billno comes back checked.
        View v = selector("1", "billno,nosuch");
        assertEquals(true, v.controlState("tv_fields", "multi"));
        assertEquals(Arrays.asList("billno"), v.controlState("tv_fields", "checked"));
        // The checked root does not appear in the result; only billno and entryentity.handler come
        // back, each with its id and its text.
        v.treeNodeCheck("tv_fields", "0", true);
        v.treeNodeCheck("tv_fields", "entryentity.handler", true);
        v.click("btnok");
        List<Map<String, Object>> chosen = (List<Map<String, Object>>) JSON.parse((String) v.returnData());
        assertEquals(Arrays.asList("billno", "entryentity.handler"), Arrays.asList(chosen.get(0).get("id"), chosen.get(1).get("id")));
        assertEquals("Handler", chosen.get(1).get("text"));

        View none = selector("TRUE", "");
        none.treeNodeCheck("tv_fields", "billno", true);
        // Unchecking undoes the check, so OK returns the JSON of an empty list rather than null.
        none.treeNodeCheck("tv_fields", "billno", false);
        none.click("btnok");
        assertEquals("[]", none.returnData());
    }
}
