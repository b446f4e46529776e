// Stands in for the host platform's class of this name: the table of an entry.
package kd.bos.entity.botp.runtime;

public class TableDefine {

    private final Long tableId;

    public TableDefine(Long tableId) {
        this.tableId = tableId;
    }

    public Long getTableId() {
        return tableId;
    }
}
