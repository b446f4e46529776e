// Stands in for the host platform's class of this name: reads the metadata from /metadata.properties.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.runtime.TableDefine;

public class EntityMetadataCache {

    private static final Properties METADATA = new Properties();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.properties")) {
            METADATA.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static DynamicObjectType getDataEntityType(String entity) {
        return new DynamicObjectType(entity, list(entity + ".entries"));
    }

    public static List<String> getPlugIns(String entity, String operation) {
        return list(entity + "." + operation);
    }

    private static List<String> list(String key) {
        String value = METADATA.getProperty(key, "");
        return value.isEmpty() ? Collections.emptyList() : Arrays.asList(value.split(","));
    }

    /** The table id is computed from the names, the same on every call. */
    public static TableDefine loadTableDefine(String entity, String entry) {
        return new TableDefine((long) (entity + "." + entry).hashCode() & Integer.MAX_VALUE);
    }
}
