// Stands in for the host platform's class of this name: the options of an operation, none kept here.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
