// Stand-in for the host platform: builds the property tree of an entity (root id "0") from its definition.
package kd.bos.metadata.treebuilder;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.standin.EntityDef;
import kd.bos.standin.FieldDef;
import kd.bos.standin.Meta;

public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        EntityDef def = Meta.entity(type.getName());
        TreeNode root = new TreeNode("", "0", def == null || def.name == null ? type.getName() : def.name);
        if (def != null) {
            addFields(type, def.fields, root, "", option, true);
        }
        return root;
    }

    private static void addFields(DynamicObjectType type, Map<String, FieldDef> fields, TreeNode parent, String prefix,
                                  PropTreeBuildOption option, boolean withRefs) {
        DynamicObject probe = new DynamicObject(type);
        for (FieldDef f : fields.values()) {
            String text = f.caption == null ? f.name : f.caption;
            if (f.entry != null) {
                TreeNode entryNode = new TreeNode(parent.getId(), prefix + f.name, text);
                DynamicObjectType rowType = probe.getDynamicObjectCollection(f.name).getDynamicObjectType();
                String childPrefix = option.isIncludeEntryEntityAsKeyPrefix() ? prefix + f.name + "." : "";
                addFields(rowType, f.entry, entryNode, childPrefix, option, withRefs);
                if (entryNode.getChildren() != null) {
                    parent.addChild(entryNode);
                }
                continue;
            }
            IDataEntityProperty prop = type.getProperty(f.name);
            if (option.getPropClass() != null && !option.getPropClass().isInstance(prop)) {
                continue;
            }
            TreeNode node = new TreeNode(parent.getId(), prefix + f.name, text);
            parent.addChild(node);
            if (withRefs && option.isIncludeBDRefProp() && f.ref != null) {
                EntityDef ref = Meta.entity(f.ref);
                if (ref != null) {
                    for (FieldDef rf : ref.fields.values()) {
                        if (rf.entry == null) {
                            node.addChild(new TreeNode(node.getId(), node.getId() + "." + rf.name,
                                    text + "." + (rf.caption == null ? rf.name : rf.caption)));
                        }
                    }
                }
            }
        }
    }
}
