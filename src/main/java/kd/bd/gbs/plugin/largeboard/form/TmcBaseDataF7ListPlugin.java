/*
 * Adds a click listener to the list button "btnnew" and runs the list's "new" operation when that
 * button is clicked.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.list.plugin.AbstractListPlugin;

public class TmcBaseDataF7ListPlugin extends AbstractListPlugin {
	private static String BTNFASTADD = "btnnew";

	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTNFASTADD);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (BTNFASTADD.equals(key)) {
        	// Creating the record goes through the view's "new" operation, not through direct form
        	// handling.
        	this.getView().invokeOperation("new");
        }
    }

}
