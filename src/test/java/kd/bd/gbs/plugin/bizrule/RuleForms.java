package kd.bd.gbs.plugin.bizrule;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Host;
import kd.bos.standin.View;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Small helpers shared by the business-rule tests: the user's actions on the library and rule forms. */
final class RuleForms {
    static final String LIBRARY = "gbs_bizrulelibrary";
    static final String RULE = "gbs_bizrule";
    static final String ORDER = "demo_salesorder";

    private RuleForms() { }

    /** Opens a stored record in its form. */
    static View open(String formId, Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        return Host.open(p);
    }

    /** The user saves the form; returns the stored id. */
    static Object save(View v) {
        OperationResult r = v.operate("save");
        assertTrue(r.isSuccess(), r.getMessage());
        return v.getModel().getDataEntity().getPkValue();
    }

    /** A library of the order bill made through its form. */
    static Object library(String number, String validateType, String field) {
        View v = Host.open(LIBRARY);
        v.setValue("number", number);
        v.setValue("entity", ORDER);
        v.setValue("validatetype", validateType);
        if (field != null) {
            v.setValue("fieldshow", field);
        }
        return save(v);
    }

    /** A rule of the order bill made through its form. */
    static View rule(Object library, String operation) {
        View v = Host.open(RULE);
        v.setValue("entity", ORDER);
        if (library != null) {
            v.setValue("bizrulelibrary", library);
        }
        v.setValue("applyoperationshow", operation);
        return v;
    }

    static String str(View v, String key) {
        Object o = v.getModel().getValue(key);
        return o == null ? "" : o instanceof DynamicObject ? ((DynamicObject) o).getString("number") : o.toString();
    }

    static List<String> values(View v, String combo) {
        return v.comboItems(combo).stream().map(i -> i.getValue()).collect(Collectors.toList());
    }

    static List<String> numbers(View list) {
        return ((kd.bos.mvc.list.ListView) list).rows().stream().map(o -> o.getString("number")).collect(Collectors.toList());
    }
}
