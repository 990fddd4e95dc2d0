/*
 * Tests the gbs_dmwformula dialog over a field tree that is passed as a serialized TreeNode custom
 * param. OK checks the expression's names against the tree's node ids, only the two buttons close
 * the dialog, and some tree clicks put back an earlier expression.
 */
package kd.bd.gbs.plugin.imsc.dmw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.standin.Host;
import kd.bos.standin.View;

/** RC1-RC3: the formula dialog over a field tree (billhead: qty, price; entryentity: amount). */
class FormulaDialogTest {
    private View v;

    @BeforeEach
    void open() {
        Host.reset();
        // Each TreeNode takes its parent's id, its own id and a text; qty, price and amount are
        // the names an expression may use.
        TreeNode root = new TreeNode(null, "root", "Order");
        TreeNode head = new TreeNode("root", "billhead", "Header");
        head.addChild(new TreeNode("billhead", "qty", "Quantity"));
        head.addChild(new TreeNode("billhead", "price", "Price"));
        TreeNode entry = new TreeNode("root", "entryentity", "Lines");
        entry.addChild(new TreeNode("entryentity", "amount", "Amount"));
        root.addChild(head);
        root.addChild(entry);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("gbs_dmwformula");
        p.setCustomParam("treenodes", SerializationUtils.toJsonString(root));
        v = Host.open(p);
    }

    @Test
    void rc1_okRejectsUnknownVariables() {
        // Unknown names are listed once each, not in order of appearance: tax comes first in the
        // expression but after rebate in the message.
        v.setValue("fexpression", "qty * price + tax - rebate + tax");
        v.click("btnok");
        assertEquals(Collections.singletonList("表达式“qty * price + tax - rebate + tax”，包含了未知变量“rebate,tax”，请先修订后保存。"), v.tips());
        assertFalse(v.isClosed());

        // amount, a field of the entry group, is known just like the header fields.
        v.setValue("fexpression", "qty * price + amount");
        v.click("btnok");
        assertTrue(v.isClosed());
    }

    @Test
    void rc1_blankExpressionCloses() {
        v.click("btnok");
        assertTrue(v.tips().isEmpty());
        assertTrue(v.isClosed());
    }

    @Test
    void rc2_onlyTheButtonsClose() {
        // A user close, as opposed to a button press, is refused.
        v.userClose();
        assertFalse(v.isClosed());
        v.click("btncancel");
        assertTrue(v.isClosed());
    }

    @Test
    void rc3_topNodeClickUndoesTheLastChange() {
        // Clicking price puts back qty, the value before the last change, while clicking amount or
        // root leaves the expression unchanged.
        v.setValue("fexpression", "qty");
        v.setValue("fexpression", "qty + price");
        v.treeNodeClick("tv_fields", "amount");
        assertEquals("qty + price", v.getModel().getValue("fexpression"));
        v.treeNodeClick("tv_fields", "price");
        assertEquals("qty", v.getModel().getValue("fexpression"));
        v.treeNodeClick("tv_fields", "root");
        assertEquals("qty", v.getModel().getValue("fexpression"));
    }
}
