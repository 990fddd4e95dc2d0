/*
 * Lets a dialog report which of two buttons was pressed. A click on insert or update sends the
 * parent a map whose "key" entry is that button's key, and every click closes the form.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class LargeBoardExportPlugin extends AbstractFormPlugin {

    private static final String BTN_BUTTONINSERT = "buttoninsert";
    private static final String BTN_BUTTONUPDATE = "buttonupdate";

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two buttons get click listeners, so click handles just them.
        this.addClickListeners(BTN_BUTTONINSERT,BTN_BUTTONUPDATE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        Map<String,String> returnData = new HashMap<>();
        if (BTN_BUTTONINSERT.equals(key)) {
            returnData.put("key",BTN_BUTTONINSERT);
            this.getView().returnDataToParent(returnData);
        }
        if (BTN_BUTTONUPDATE.equals(key)) {
            returnData.put("key",BTN_BUTTONUPDATE);
            this.getView().returnDataToParent(returnData);
        }
        // Closing comes after returnDataToParent, so the parent has already received the choice.
        this.getView().close();
    }
}
