/*
 * Tests the business rule form against a library L1 of type 1 on field remark, made before each
 * test after Host.reset(). Tests set entity, library and operation on the form and save through
 * the RuleForms helpers. They then check the stored rule, its default order and the
 * bos_opbizruleset records that list each entity's operations. sets() flattens those records into
 * one string per set for comparison.
 */
package kd.bd.gbs.plugin.bizrule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Ctx;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static kd.bd.gbs.plugin.bizrule.RuleForms.*;
import static org.junit.jupiter.api.Assertions.*;

/** BR8-BR12: the business rule form and its save. */
class BizRuleTest {
    /**
     * The pk of library L1 made in setUp, used by every test here.
     */
    private Object lib;

    @BeforeEach
    void setUp() {
        Host.reset();
        lib = library("L1", "1", "remark");
    }

    @Test
    void br8ClosingTheRuleClearsFalseChangeFlagsAndRefreshesTheList() {
        save(rule(lib, "save"));
        ListView list = (ListView) Host.openList(RULE);
        View v = list.edit(0);
        // Closing an unchanged stored rule shows no confirm and sends its first client action to
        // the list's page.
        v.userClose();
        assertNull(v.lastConfirm());
        assertTrue(v.isClosed());
        assertEquals(list.getPageId(), v.clientActions().get(0)[1]);
    }

    @Test
    void br9OperationsComeFromTheEntityAndTheFieldFromTheLibrary() {
        View v = Host.open(RULE);
        // no entity chosen: the operation is required, but none is listed
        assertTrue(v.isMustInput("applyoperationshow"));
        // The combo offers operation keys, and with no entity none at all.
        assertEquals(Collections.emptyList(), values(v, "applyoperationshow"));
        v.setValue("entity", ORDER);
        // form-only operations (new, refresh) and "...andnew" are left out
        assertEquals(Arrays.asList("save", "submit", "audit", "delete"), values(v, "applyoperationshow"));
        assertEquals("Submit(submit)", v.comboItems("applyoperationshow").get(1).getCaption().getLocaleValue());
        v.setValue("bizrulelibrary", lib);
        assertEquals("remark", str(v, "field"));
        // Clearing the library also clears field to an empty string.
        v.setValue("bizrulelibrary", null);
        assertEquals("", str(v, "field"));
        v.setValue("bizrulelibrary", lib);
        // another entity drops the library and its field
        v.setValue("entity", LIBRARY);
        assertEquals("", str(v, "bizrulelibrary") + str(v, "field"));
        // The LIBRARY entity offers only save and delete.
        assertEquals(Arrays.asList("save", "delete"), values(v, "applyoperationshow"));

        // a stored rule shows its operation and its library's field
        Object id = save(rule(lib, "submit"));
        // The combo value is stored as applyoperation.
        assertEquals("submit", Store.get(RULE, id).getString("applyoperation"));
        View again = open(RULE, id);
        assertEquals("submit", str(again, "applyoperationshow"));
        assertEquals("remark", str(again, "field"));
    }

    @Test
    void br9OperationWithoutANameInTheUsersLanguageIsStillListed() {
        // the order bill's audit is named in zh_CN and en_US only
        Ctx.lang(Lang.zh_TW);
        View v = Host.open(RULE);
        try {
            v.setValue("entity", ORDER);
        } finally {
            Ctx.reset();
        }
        assertEquals(Arrays.asList("save", "submit", "audit", "delete"), values(v, "applyoperationshow"));
        // With no name in the user's language, the caption is just the key in brackets.
        assertEquals("(audit)", v.comboItems("applyoperationshow").get(2).getCaption().getLocaleValue());
    }

    @Test
    void br10LibraryPickListShowsTheEntitysLibraries() {
        // L2 belongs to the LIBRARY entity, so the pick list for ORDER must leave it out.
        View other = Host.open(LIBRARY);
        other.setValue("number", "L2");
        other.setValue("entity", LIBRARY);
        other.setValue("validatetype", "2");
        save(other);
        View v = Host.open(RULE);
        // With no entity the pick list is empty.
        assertEquals(Collections.emptyList(), numbers(v.f7("bizrulelibrary")));
        v.setValue("entity", ORDER);
        ListView f7 = v.f7("bizrulelibrary");
        assertEquals(Collections.singletonList("L1"), numbers(f7));
        f7.selectRows(0);
        // Picking L1 through the F7 fills the library and copies its field, as setting the value
        // directly does.
        f7.ok();
        assertEquals("L1", str(v, "bizrulelibrary"));
        assertEquals("remark", str(v, "field"));
    }

    @Test
    void br11RuleWithoutOrderGets9999() {
        Object id = save(rule(lib, "save"));
        // A rule saved without validateindex gets 9999, while a value set before save is kept.
        assertEquals(9999, Store.get(RULE, id).get("validateindex"));
        View ordered = rule(lib, "submit");
        ordered.setValue("validateindex", 5);
        assertEquals(5, Store.get(RULE, save(ordered)).get("validateindex"));
    }

    @Test
    void br12SavingRulesRegistersTheRunnerForTheirOperations() {
        save(rule(lib, "save"));
        DynamicObject set = Store.all("bos_opbizruleset").get(0);
        // The first save registers one enabled set for ORDER, with the runner named in opbizrule.
        assertEquals("XHBizRuleValidateExt", set.getString("opbizrule"));
        assertEquals(ORDER, set.getString("objecttype.id"));
        assertEquals("1", set.getString("enabled"));
        save(rule(lib, "submit"));
        // every operation already registered: nothing is added
        save(rule(lib, "save"));
        // Each operation key appears once, with seq counting from 1 in the order the operations
        // were first saved.
        assertEquals(Collections.singletonList("demo_salesorder save:1 submit:2"), sets());

        // several rules saved at once: one set per entity with each missing operation once
        DynamicObject[] rules = {newRule(ORDER, "audit"), newRule(ORDER, "delete"), newRule(LIBRARY, "save"), newRule(LIBRARY, "delete")};
        // Saving four rules in one operation adds audit and delete to ORDER's set as seq 3 and 4,
        // and creates a new LIBRARY set holding save and delete.
        assertTrue(OperationServiceHelper.executeOperate("save", RULE, rules, OperateOption.create()).isSuccess());
        assertEquals(Arrays.asList("demo_salesorder save:1 submit:2 audit:3 delete:4", "gbs_bizrulelibrary save:1 delete:2"), sets());
    }

    /**
     * Builds an unsaved rule with only entity and operation set, for the batch save.
     */
    private static DynamicObject newRule(String entity, String operation) {
        DynamicObject r = BusinessDataServiceHelper.newDynamicObject(RULE);
        r.set("entity", entity);
        r.set("applyoperation", operation);
        return r;
    }

    /** Each stored registration set as "entity op:seq ...". */
    private static List<String> sets() {
        // For example, ORDER's set with save and submit becomes "demo_salesorder save:1 submit:2",
        // with entries joined in stored order.
        return Store.all("bos_opbizruleset").stream().map(s -> s.getString("objecttype.id") + s.getDynamicObjectCollection("entryentity")
            .stream().map(e -> " " + e.getString("operationkey") + ":" + e.get("seq")).collect(Collectors.joining()))
            .collect(Collectors.toList());
    }
}
