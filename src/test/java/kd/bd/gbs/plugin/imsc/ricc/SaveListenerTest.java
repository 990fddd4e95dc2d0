/*
 * Tests for the prompt that the config centre shows after a form is saved. Each test opens a
 * business item or a rule form from a list or a plain form, saves it, answers the confirmation,
 * and reads the rows passed to the add-to-package dialog through packetRows. The custom params
 * riccFormId and riccSelectedId mark a form as opened by the config centre. The rows carry the
 * saved record's primary key, number, name and form id.
 */
package kd.bd.gbs.plugin.imsc.ricc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Grants;
import kd.bos.standin.Host;
import kd.bos.standin.View;

/** RC13-RC16: after a save, the config centre offers to add the record to a transfer package. */
class SaveListenerTest extends RiccFixture {
    /**
     * The exact confirmation text the listener shows after a save.
     */
    private static final String ASK = "是否添加到传输包？";

    /** The rows the add-to-package dialog got: "pk number name formID" each. */
    private static List<String> packetRows(View form) {
        // The dialog must be the form's latest child. Its selectedRows custom param is a JSON
        // array string, and each object in it is flattened into one space-separated line.
        View packet = form.lastChild();
        assertEquals("ricc_addpacket", packet.getFormShowParameter().getFormId());
        List<String> rows = new ArrayList<>();
        for (Object o : JSON.parseArray((String) packet.getFormShowParameter().getCustomParam("selectedRows"))) {
            JSONObject r = (JSONObject) o;
            // A number and a name that are both empty leave three spaces in a row, as in rc16's
            // "op-1   perm_operationrule_edit".
            rows.add(r.get("primaryKeyValue") + " " + r.get("number") + " " + r.get("name") + " " + r.get("formID"));
        }
        return rows;
    }

    /** A rule form opened from a list, as the config centre opens it (its riccFormId), with custom params (name, value, ...). */
    private static View rule(String formId, Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        // Params come as name/value pairs. An odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        // demo_sales is the app that rc14's grant names. riccSelectedId "op-1" is the primary key
        // that rc16 expects in its row.
        p.setCheckRightAppId("demo_sales");
        p.setCustomParam("riccFormId", formId);
        p.setCustomParam("riccSelectedId", "op-1");
        // The rule form is shown from a list, so it has a parent view like the forms the config
        // centre opens.
        View list = Host.openList("bd_exrate_tree");
        list.showForm(p);
        return list.lastChild();
    }

    /**
     * Number and name are filled here so that the package row reads "<id> I-9 Item 9
     * bd_businessitem".
     */
    private static View item(View list) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("bd_businessitem");
        p.setCustomParam("riccFormId", "bd_businessitem");
        list.showForm(p);
        View v = list.lastChild();
        v.setValue("number", "I-9");
        v.setValue("name", "Item 9");
        return v;
    }

    @Test
    void rc13_afterSaveAddsTheRecordToAPackage() {
        ListView list = (ListView) Host.openList("bd_businessitem");
        View v = item(list);
        // The save shows no message of its own. The prompt is the only dialog that follows.
        assertFalse(v.operate("save").isShowMessage());
        assertEquals(ASK, v.lastConfirm());
        v.answer(MessageBoxResult.Yes);
        Object id = v.getModel().getValue("id");
        assertEquals(Collections.singletonList(id + " I-9 Item 9 bd_businessitem"), packetRows(v));
        // Besides opening the dialog, the listener also sets the opener list's selection to the
        // saved record.
        assertEquals(Collections.singletonList(id), Arrays.asList(list.getSelectedRows().getPrimaryKeyValues()));

        // Closing the dialog with "success" shows the success message on the list and closes the
        // item form.
        v.lastChild().closeWith("success");
        assertEquals(Collections.singletonList("添加到传输包成功。"), list.successes());
        assertTrue(v.isClosed());
    }

    @Test
    void rc13_fromAFormWithNoListAlsoOffersThePackage() {
        // With a plain form as opener instead of a list, the same prompt and dialog rows still
        // appear.
        View v = item(Host.open("demo_salesorder"));
        v.operate("save");
        v.answer(MessageBoxResult.Yes);
        assertEquals(Collections.singletonList(v.getModel().getValue("id") + " I-9 Item 9 bd_businessitem"), packetRows(v));
    }

    @Test
    void rc13_noClosesWithoutAPackage() {
        View v = item((ListView) Host.openList("bd_businessitem"));
        v.operate("save");
        v.answer(MessageBoxResult.No);
        // Answering No opens no dialog, but the form still closes.
        assertTrue(v.children().isEmpty());
        assertTrue(v.isClosed());
    }

    @Test
    void rc14_convertRulePrompt() {
        // Two rules lead from demo_salesorder to bd_businessitem and a third goes the other way.
        // Only the first two match the form's source and target, so the dialog gets two rows. Each
        // row uses the rule id as both key and number.
        long cr1 = id(put("botp_crlist", "name", "Order to stock", "source", "demo_salesorder", "target", "bd_businessitem"));
        long cr2 = id(put("botp_crlist", "name", "Order to item", "source", "demo_salesorder", "target", "bd_businessitem"));
        put("botp_crlist", "name", "Item to order", "source", "bd_businessitem", "target", "demo_salesorder");
        View v = rule("botp_convertrule", "source", "demo_salesorder", "target", "bd_businessitem");
        v.itemClick("tbar_main", "btnsave");
        // Without a grant on botp_crlist in the form's app, saving gives no prompt at all.
        assertNull(v.lastConfirm());

        Grants.grant(USER, "demo_sales", "botp_crlist", "4715a0df000000ac", 0L);
        v.itemClick("tbar_main", "btnsave");
        v.answer(MessageBoxResult.Yes);
        List<String> rows = packetRows(v);
        Collections.sort(rows);
        // The dialog's row order is not fixed, so the rows are sorted before the compare.
        assertEquals(Arrays.asList(cr1 + " " + cr1 + " Order to stock botp_convertrule", cr2 + " " + cr2 + " Order to item botp_convertrule"), rows);
    }

    @Test
    void rc15_writeBackRulePrompt() {
        View none = rule("botp_writebackruleedit");
        // A write-back rule form opened without ruleId fails on save with a KDBizException.
        assertEquals("从缓存中读取反写规则失败。", assertThrows(KDBizException.class, () -> none.itemClick("tbar_main", "btnsave")).getMessage());
        long wb = id(put("botp_writebackrule", "name", "Write back qty"));
        View v = rule("botp_writebackruleedit", "ruleId", wb);
        v.itemClick("tbar_main", "btnsave");
        v.answer(MessageBoxResult.Yes);
        assertEquals(Collections.singletonList(wb + " " + wb + " Write back qty botp_writebackruleedit"), packetRows(v));
    }

    @Test
    void rc16_operationRulePrompt() {
        View v = rule("perm_operationrule_edit");
        v.click("btn_save");
        assertEquals(ASK, v.lastConfirm());
        v.answer(MessageBoxResult.Yes);
        // The key comes from riccSelectedId, while number and name are empty.
        assertEquals(Collections.singletonList("op-1   perm_operationrule_edit"), packetRows(v));
    }
}
