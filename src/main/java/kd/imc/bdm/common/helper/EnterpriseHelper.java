package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EnterpriseHelper {

    /** Whether the enterprise with this tax number issues through the lqpt channel. */
    public static boolean isLqptChannel(String taxNo) {
        DynamicObject enterprise = BusinessDataServiceHelper.loadSingle("bdm_enterprise", "channel",
                new QFilter("number", "=", taxNo).toArray());
        return enterprise != null && "lqpt".equals(enterprise.getString("channel"));
    }
}
