/*
 * Tests the rule library form with the statically imported RuleForms helpers. Each test starts
 * from Host.reset() and opens the form, then sets entity and validatetype and checks which fields
 * are listed, required or enabled. Some tests then save and read the stored record back.
 * validatetype drives the fieldshow combo, the per-type level combo and the required fields, and
 * save keeps only the keys its type uses.
 */
package kd.bd.gbs.plugin.bizrule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static kd.bd.gbs.plugin.bizrule.RuleForms.*;
import static org.junit.jupiter.api.Assertions.*;

/** BR1-BR8: the rule library form, its formula dialog and its save. */
class BizRuleLibraryTest {

    /**
     * Each test starts from Host.reset(), so the first rows and record counts checked below do not
     * depend on other tests.
     */
    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void br1FieldComboFollowsEntityAndValidationType() {
        View v = Host.open(LIBRARY);
        v.setValue("validatetype", "1");
        // no entity chosen yet: the type makes the field mandatory, but no field is listed
        assertTrue(v.isMustInput("fieldshow"));
        assertEquals(Collections.emptyList(), values(v, "fieldshow"));
        v.setValue("entity", ORDER);
        assertEquals(Arrays.asList("billno", "customer", "remark"), values(v, "fieldshow"));
        // Captions read as the field name followed by its key in brackets.
        assertEquals("Customer(customer)", v.comboItems("fieldshow").get(1).getCaption().getLocaleValue());
        v.setValue("fieldshow", "remark");
        v.setValue("validatetype", "0");
        // fields the bill already requires are left out; the old choice is cleared
        assertEquals(Arrays.asList("billstatus", "customer", "qty", "price", "remark"), values(v, "fieldshow"));
        assertEquals("", str(v, "fieldshow"));
        // Type 0 does not require validatemsg.
        assertFalse(v.isMustInput("validatemsg"));
        v.setValue("validatetype", "3");
        // Type 3 lists nine fields, more than type 0 lists.
        assertEquals(9, values(v, "fieldshow").size());
        assertTrue(v.isMustInput("fieldshow") && v.isMustInput("validatemsg") && v.isMustInput("functionview"));
        v.setValue("validatetype", "2");
        // Type 2 requires none of the three fields.
        assertFalse(v.isMustInput("fieldshow") || v.isMustInput("validatemsg") || v.isMustInput("functionview"));
        v.setValue("validatetype", "");
        // An empty type lists no fields even with an entity set.
        assertEquals(Collections.emptyList(), values(v, "fieldshow"));

        // the chosen field is stored, and shown again when the library is opened
        Object id = library("L1", "1", "remark");
        // The combo value is stored in field, not in fieldshow.
        assertEquals("remark", Store.get(LIBRARY, id).getString("field"));
        View again = open(LIBRARY, id);
        assertEquals("remark", str(again, "fieldshow"));
        // Reopening rebuilds the combo from entity and type before showing the stored value.
        assertEquals(Arrays.asList("billno", "customer", "remark"), values(again, "fieldshow"));
    }

    @Test
    void br2LevelIsSetThroughOneComboPerType() {
        View v = Host.open(LIBRARY);
        v.setValue("entity", ORDER);
        v.setValue("validatetype", "0");
        assertTrue(v.isMustInput("level0"));
        // Choosing level0 writes through to level.
        v.setValue("level0", "2");
        assertEquals("2", str(v, "level"));
        v.setValue("validatetype", "1");
        // Switching type carries level into the new type's combo.
        assertEquals("2", str(v, "level1"));
        v.setValue("level1", "1");
        assertEquals("1", str(v, "level"));
        // level0 does not offer "1": the combo and the level are cleared
        v.setValue("validatetype", "0");
        assertEquals("", str(v, "level0"));
        assertEquals("", str(v, "level"));
    }

    @Test
    void br3EntityIsLockedOnceRulesUseIt() {
        assertTrue(Host.open(LIBRARY).isEnabled("entity"));
        // A library no rule uses yet can still change its entity.
        Object lib = library("L1", "1", "remark");
        assertTrue(open(LIBRARY, lib).isEnabled("entity"));
        // Once a rule saved against the library exists, reopening it disables entity.
        save(rule(lib, "save"));
        assertFalse(open(LIBRARY, lib).isEnabled("entity"));
        // a copy may still change the entity
        BillShowParameter copy = new BillShowParameter();
        copy.setFormId(LIBRARY);
        copy.setPkId(lib);
        copy.setCustomParam("iscopy", Boolean.TRUE);
        assertTrue(Host.open(copy).isEnabled("entity"));
    }

    @Test
    void br4ExtensionEntitiesAreLeftOutOfTheEntityPickList() {
        // Both forms get the same check, and the form id serves as the assertion message.
        for (String form : new String[]{LIBRARY, RULE}) {
            List<String> shown = numbers(Host.open(form).f7("entity"));
            assertTrue(shown.contains(ORDER) && shown.contains(LIBRARY), form);
            assertFalse(shown.contains("demo_salesorder_ext"), form);
        }
    }

    @Test
    void br5FormulaIsEditedInTheDialog() {
        View v = Host.open(LIBRARY);
        v.setValue("validatetype", "3");
        // Without an entity the click only shows a tip and opens no dialog.
        v.click("functionview");
        assertEquals(Collections.singletonList("请先选择实体。"), v.tips());
        assertTrue(v.children().isEmpty());

        View dialog = formulaDialog(v);
        assertEquals("gbs_bizruleformula", dialog.getFormShowParameter().getFormId());
        // The dialog takes field keys; the library then shows them by caption in functionview and
        // keeps the raw expression in expvalue.
        dialog.setValue("fexpression", "qty * price > 100 and remark != ''");
        dialog.click("btnok");
        assertTrue(dialog.isClosed());
        assertEquals("qty * price > 100 and remark != ''", str(v, "expvalue"));
        assertEquals("Quantity * Price > 100 and Remark != ''", str(v, "functionview"));

        // the dialog opens on the stored expression; cancel changes nothing
        View again = formulaDialog(v);
        assertEquals("qty * price > 100 and remark != ''", str(again, "fexpression"));
        // Cancel closes the dialog without touching functionview.
        again.click("btncancel");
        assertTrue(again.isClosed());
        assertEquals("Quantity * Price > 100 and Remark != ''", str(v, "functionview"));
    }

    @Test
    void br6DialogShowsAWrongExpressionAsAnError() {
        View v = Host.open(LIBRARY);
        View dialog = formulaDialog(v);
        // An unknown variable and an unbalanced bracket each add one error on OK, in that order.
        dialog.setValue("fexpression", "qty * amount > 100");
        dialog.click("btnok");
        dialog.setValue("fexpression", "(qty * price > 100");
        dialog.click("btnok");
        assertEquals(Arrays.asList("表达式中的变量“amount”不是实体的字段。", "表达式“(qty * price > 100”的格式不正确。"), dialog.errors());
        assertFalse(dialog.isClosed());
        assertEquals("", str(v, "expvalue"));
    }

    /**
     * Sets the entity first, since the functionview click opens nothing without one (br5), then
     * returns the dialog it opened.
     */
    private static View formulaDialog(View library) {
        library.setValue("entity", ORDER);
        library.click("functionview");
        return library.lastChild();
    }

    @Test
    void br7SaveClearsWhatTheTypeDoesNotUse() {
        // Keys each validatetype may keep after save; every other key must come back empty.
        String[] keys = {"field", "serviceclass", "checktype", "expression", "validatemsg", "expvalue", "functionview"};
        String[][] kept = {
            {"0", "field"},
            {"1", "field", "checktype", "expression", "validatemsg"},
            {"2", "serviceclass"},
            {"3", "field", "validatemsg", "expvalue", "functionview"}};
        // Every key but field is filled with x, and field gets remark through fieldshow; the
        // stored record must have exactly the listed keys non-empty, so for type 2 only
        // serviceclass is left.
        for (String[] type : kept) {
            View v = Host.open(LIBRARY);
            v.setValue("entity", ORDER);
            v.setValue("validatetype", type[0]);
            v.setValue("fieldshow", "remark");
            for (String k : keys) {
                if (!"field".equals(k)) {
                    v.setValue(k, "x");
                }
            }
            DynamicObject stored = Store.get(LIBRARY, save(v));
            List<String> keep = Arrays.asList(type).subList(1, type.length);
            for (String k : keys) {
                // Type and key go into the message, so a failure names the exact case.
                assertEquals(keep.contains(k), stored.getString(k) != null && !stored.getString(k).isEmpty(), "type " + type[0] + ": " + k);
            }
        }
    }

    @Test
    void br8ClosingClearsFalseChangeFlagsAndRefreshesTheList() {
        // A saved type-3 library gives the list one row to edit.
        library("L1", "3", "remark");
        ListView list = (ListView) Host.openList(LIBRARY);
        View v = list.edit(0);
        v.userClose();
        // Closing the unchanged record asks nothing, so no confirm is shown.
        assertNull(v.lastConfirm());
        assertTrue(v.isClosed());
        // The first client action is addressed to the page id of the list that opened the form.
        assertEquals(list.getPageId(), v.clientActions().get(0)[1]);
        // opened on its own, there is no list to refresh
        View alone = Host.open(LIBRARY);
        alone.userClose();
        assertTrue(alone.clientActions().isEmpty());
    }
}
