// Stand-in for the host platform: the formula dialog's own plug-in; shows the tree of the custom param treenodes (TreeNode JSON) in tv_fields.
package kd.bos.standin;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormulaTreePlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        String json = (String) getView().getFormShowParameter().getCustomParam("treenodes");
        if (json != null) {
            TreeView tree = getControl("tv_fields");
            tree.addNode(SerializationUtils.fromJsonString(json, TreeNode.class));
        }
    }
}
