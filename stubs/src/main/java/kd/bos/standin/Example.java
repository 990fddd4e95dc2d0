// Stand-in for the host platform: the example start, which drives one of the project's forms through the host driver.
package kd.bos.standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.field.ComboItem;

/** Logs a user in, opens the business-rule library form, picks an entity and a validation type, saves, prints. */
public final class Example {

    public static void main(String[] args) {
        Host.reset();
        Ctx.login(100L);
        View view = Host.open("gbs_bizrulelibrary");
        view.setValue("number", "R001");
        view.setValue("entity", "demo_salesorder");
        view.setValue("validatetype", "1");
        System.out.println("Fields a format rule can check:");
        for (ComboItem item : view.comboItems("fieldshow")) {
            System.out.println("  " + item.getValue() + "  " + item.getCaption());
        }
        System.out.println("Field must be filled: " + view.isMustInput("fieldshow"));
        view.setValue("fieldshow", "billno");
        view.setValue("expression", "^SO-\\d+$");
        view.setValue("serviceclass", "left over from another type");
        OperationResult result = view.operate("save");
        DynamicObject stored = Store.get("gbs_bizrulelibrary", view.getModel().getDataEntity().getPkValue());
        System.out.println("Saved: " + result.isSuccess() + ", field = " + stored.getString("field")
                + ", expression = " + stored.getString("expression")
                + ", serviceclass = '" + stored.getString("serviceclass") + "'");
    }

    private Example() {
    }
}
