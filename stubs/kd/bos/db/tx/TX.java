// Stands in for the host platform's class of this name.
package kd.bos.db.tx;

public class TX {

    /** Opens a separate transaction on the store. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
