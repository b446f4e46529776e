// Stands in for the host platform's class of this name: a condition "=" or "in" on a field.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Predicate<DynamicObject> {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    @Override
    public boolean test(DynamicObject obj) {
        Object actual = obj.get(property);
        return "in".equals(cp) ? ((Collection<?>) value).contains(actual) : Objects.equals(actual, value);
    }
}
