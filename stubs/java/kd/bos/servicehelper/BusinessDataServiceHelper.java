/** Stand-in of the kd.bos platform: an in-memory store of bills, filled from seed.json. */
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * Bills live only in this static map for the life of the process and are rebuilt from
     * seed.json by reset, whereas the kd.bos platform reads and writes its database.
     */
    private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
    private static long nextId;

    public static synchronized void reset() {
        JSONObject seed = EntityMetadataCache.resource("seed.json");
        RequestContext.get().setOrgId(seed.getLongValue("orgId"));
        TABLES.clear();
        nextId = 1000;
        JSONObject entities = seed.getJSONObject("entities");
        for (String entityName : entities.keySet()) {
            for (Object row : entities.getJSONArray(entityName)) {
                write(new DynamicObject[]{new DynamicObject(entityName, (JSONObject) row)});
            }
        }
    }

    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return rows(entityName, filters).map(row -> pick(entityName, row, fields)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        return rows(entityName, filters).findFirst().map(row -> pick(entityName, row, fields)).orElse(null);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String fields) {
        return loadSingle(entityName, fields, new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, entityName, String.join(",", EntityMetadataCache.getFieldKeys(entityName)));
    }

    public static DynamicObject newDynamicObject(String entityName) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("id", null);
        EntityMetadataCache.getFieldKeys(entityName).forEach(field -> values.put(field, ""));
        return new DynamicObject(entityName, values);
    }

    /** Writes the loaded fields of each bill back; a bill with no id is added with a new one. */
    public static synchronized void write(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Map<String, Object> values = dataEntity.getValues();
            List<Map<String, Object>> table = TABLES.computeIfAbsent(dataEntity.getEntityName(), k -> new ArrayList<>());
            Map<String, Object> row = table.stream().filter(r -> String.valueOf(r.get("id")).equals(String.valueOf(values.get("id")))).findFirst().orElse(null);
            if (row == null) {
                row = newDynamicObject(dataEntity.getEntityName()).getValues();
                table.add(row);
                if (values.get("id") == null) {
                    values.put("id", nextId++);
                }
            }
            row.putAll(values);
        }
    }

    private static synchronized Stream<Map<String, Object>> rows(String entityName, QFilter[] filters) {
        return TABLES.getOrDefault(entityName, List.of()).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .toList().stream();
    }

    private static DynamicObject pick(String entityName, Map<String, Object> row, String fields) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("id", row.get("id"));
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.isEmpty()) {
                continue;
            }
            if (!row.containsKey(field)) {
                throw new IllegalArgumentException(entityName + " has no field " + field);
            }
            values.put(field, row.get(field));
        }
        return new DynamicObject(entityName, values);
    }
}
