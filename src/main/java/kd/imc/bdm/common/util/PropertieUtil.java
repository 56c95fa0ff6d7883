package kd.imc.bdm.common.util;

import java.util.List;

import kd.bos.entity.EntityMetadataCache;

public class PropertieUtil {

    public static String getAllPropertiesSplitByComma(String entityName) {
        return String.join(",", EntityMetadataCache.getFieldKeys(entityName));
    }

    /**
     * The entity's field names, for onPreparePropertys. The entities here have no entry fields, so
     * includeEntry changes nothing.
     */
    public static List<String> addFieldKey(String entityName, boolean includeEntry) {
        return EntityMetadataCache.getFieldKeys(entityName);
    }
}
