// Stands in for the host platform's class of this name.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class EndOperationTransactionArgs extends BeginOperationTransactionArgs {

    private final String operationKey;

    public EndOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(dataEntities);
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
