// Stands in for the host platform's class of this name: a transaction on the in-memory store.
package kd.bos.db.tx;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TXHandle {

    private final Map<Object, DynamicObject> before = new LinkedHashMap<>(SaveServiceHelper.STORE);
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    /** Ends the transaction; after markRollback the store is as it was when the handle opened. */
    public void close() {
        if (rollback) {
            SaveServiceHelper.STORE.clear();
            SaveServiceHelper.STORE.putAll(before);
        }
    }
}
