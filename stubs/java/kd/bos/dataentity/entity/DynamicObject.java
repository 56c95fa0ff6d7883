/** Stand-in of the kd.bos platform: a bill holding only the fields it was loaded with. */
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values;

    public DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    public Object get(String field) {
        if (!values.containsKey(field)) {
            throw new IllegalArgumentException(entityName + " has no loaded field " + field);
        }
        return values.get(field);
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : String.valueOf(value);
    }

    public void set(String field, Object value) {
        get(field);
        values.put(field, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(values);
    }
}
