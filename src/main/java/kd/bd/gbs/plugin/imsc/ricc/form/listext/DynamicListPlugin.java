package kd.bd.gbs.plugin.imsc.ricc.form.listext;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * The list plug-in of the config centre's dynamic lists, which show the entity named by the custom param
 * riccFormId. The list's own events come from the host; subclasses add the transfer buttons.
 */
public class DynamicListPlugin extends AbstractListPlugin {
}
