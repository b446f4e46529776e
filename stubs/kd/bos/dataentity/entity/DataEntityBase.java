// Stands in for the host platform's class of this name.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    /** The value of the "id" field. */
    public abstract Object getPkValue();
}
