/** Stand-in of the kd.bos platform: a query condition ("=", "in", joined by "and"). */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(Map<String, Object> row) {
        String actual = String.valueOf(row.get(property));
        boolean match;
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            match = values.stream().anyMatch(v -> String.valueOf(v).equals(actual));
        } else if ("=".equals(cp)) {
            match = String.valueOf(value).equals(actual);
        } else {
            // Only "=" and "in" are handled, comparing values by their string form, and any other
            // operator throws, whereas the kd.bos platform's QFilter also takes operators such as
            // ">" or "like".
            throw new UnsupportedOperationException(cp);
        }
        return match && ands.stream().allMatch(f -> f.test(row));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        ands.forEach(f -> text.append(" and ").append(f));
        return text.toString();
    }
}
