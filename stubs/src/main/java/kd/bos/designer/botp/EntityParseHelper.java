// Stand-in for the host platform: builds the field tree of an entity for the formula editors.
package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

/** Tree: entity (root) -> "billhead" -> one node per field (id = field name, text = caption). */
public class EntityParseHelper {

    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        MainEntityType type = parameter.getEntityType();
        TreeNode root = new TreeNode("", type.getName(), type.getName());
        TreeNode head = new TreeNode(type.getName(), "billhead", type.getName());
        root.addChild(head);
        if (parameter.isIncludePKField()) {
            head.addChild(new TreeNode("billhead", "id", "ID"));
        }
        for (IDataEntityProperty prop : type.getAllFields().values()) {
            String caption = prop.getDisplayName() == null ? null : prop.getDisplayName().getLocaleValue();
            head.addChild(new TreeNode("billhead", prop.getName(), caption == null || caption.isEmpty() ? prop.getName() : caption));
        }
        return root;
    }
}
