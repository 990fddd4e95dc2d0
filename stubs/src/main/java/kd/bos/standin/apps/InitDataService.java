// Stand-in for an app's initialisation-data service (named by an init item's msvc:// setting): whether an org holds records of an entity.
package kd.bos.standin.apps;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Registered as <cloud>/<app>/initDataService. */
public class InitDataService {
    /** Whether records of the entity exist whose org is the given one. */
    public Boolean hasData(String entityName, Long orgId) {
        return QueryServiceHelper.exists(entityName, new QFilter("org", "=", orgId).toArray());
    }
}
