// Stands in for the host platform's class of this name: saves to the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    /** The stored bills of every entity by id. */
    public static final Map<Object, DynamicObject> STORE = new LinkedHashMap<>();

    private static long lastId;

    /** Gives each new object and entry row an id, on the caller's objects, and stores copies. */
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            giveId(obj);
            for (String entry : obj.getDataEntityType().getProperties().keySet()) {
                obj.getDynamicObjectCollection(entry).forEach(SaveServiceHelper::giveId);
            }
            STORE.put(obj.getPkValue(), obj.copy());
        }
    }

    private static void giveId(DynamicObject obj) {
        if (obj.getLong("id") == 0) {
            obj.set("id", ++lastId);
        }
    }
}
