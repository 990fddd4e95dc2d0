// Stand-in for the host platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    int getOrdinal();

    LocaleString getDisplayName();

    Object getValue(DynamicObject dataEntity);

    void setValue(DynamicObject dataEntity, Object value);

    Class<?> getPropertyType();
}
