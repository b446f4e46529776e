// Stands in for the host platform's class of this name.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    /** The fields to load; the in-memory store always loads all of them. */
    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
