// Stands in for the host platform's class of this name: an entity's or an entry row's type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.property.EntryProp;

public class DynamicObjectType {

    private final String name;
    private final Map<String, EntryProp> properties = new LinkedHashMap<>();

    /** A type with the entries of those names, each of a row type with no entries. */
    public DynamicObjectType(String name, List<String> entries) {
        this.name = name;
        for (String entry : entries) {
            properties.put(entry, new EntryProp(new DynamicObjectType(entry, Collections.emptyList())));
        }
    }

    public String getName() {
        return name;
    }

    /** The entry properties by name. */
    public Map<String, EntryProp> getProperties() {
        return properties;
    }

    public EntryProp getProperty(String name) {
        return properties.get(name);
    }
}
