/** Stand-in of the kd.bos platform: writes bills back to the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void update(DynamicObject[] dataEntities) {
        BusinessDataServiceHelper.write(dataEntities);
    }

    public static void save(DynamicObject[] dataEntities) {
        BusinessDataServiceHelper.write(dataEntities);
    }
}
