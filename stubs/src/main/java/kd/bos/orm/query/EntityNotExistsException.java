// Stand-in for the host platform: thrown when a query names an entity nothing defines.
package kd.bos.orm.query;

import kd.bos.exception.KDException;

public class EntityNotExistsException extends KDException {
    private static final long serialVersionUID = 1L;

    public EntityNotExistsException(String entity) {
        super("Entity " + entity + " does not exist.");
    }
}
