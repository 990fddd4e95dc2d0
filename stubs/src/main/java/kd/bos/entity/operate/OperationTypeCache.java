// Stand-in for the host platform: operation types; the entity operations are those that act on stored data.
package kd.bos.entity.operate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class OperationTypeCache {
    private static final Set<String> FORM_ONLY = new HashSet<>(Arrays.asList("new", "newentry", "deleteentry", "insertentry",
            "copyentry", "moveentryup", "moveentrydown", "refresh", "close", "copy", "modify", "view", "donothing", "print",
            "importdata", "exportlist"));

    private OperationTypeCache() {
    }

    public static boolean isEntityOperation(String opType) {
        return opType != null && !opType.isEmpty() && !FORM_ONLY.contains(opType);
    }
}
