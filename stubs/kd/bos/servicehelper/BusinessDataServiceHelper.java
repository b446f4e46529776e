// Stands in for the host platform's class of this name: reads copies from the in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] found = load(entityName, "*", new QFilter[] {new QFilter("id", "=", pk)});
        return found.length == 0 ? null : found[0];
    }

    /** Loads all fields, whatever the selector. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return SaveServiceHelper.STORE.values().stream()
                .filter(obj -> obj.getDataEntityType().getName().equals(entityName)
                        && Arrays.stream(filters).allMatch(filter -> filter.test(obj)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
