// Stand-in for the host platform: base-data control strategy (a base-data record belongs to the org that created it).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
    private BaseDataServiceHelper() { }

    /** The records of the base-data entity the org may use: those whose createorg is the org. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
