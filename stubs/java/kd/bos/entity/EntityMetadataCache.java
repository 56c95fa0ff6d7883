/** Stand-in of the kd.bos platform: entity and form metadata, read from metadata.json. */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class EntityMetadataCache {
    private static final JSONObject METADATA = resource("metadata.json");

    public static JSONObject resource(String name) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/" + name)) {
            return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<String> getFieldKeys(String entityName) {
        return METADATA.getJSONObject("entities").getJSONArray(entityName).toJavaList(String.class);
    }

    public static JSONObject getForm(String formId) {
        return METADATA.getJSONObject("forms").getJSONObject(formId);
    }
}
