/*
 * Looks up the enterprise record linked to an organization id and wraps its number field as the
 * seller tax number.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.model.SaleInfo;

public class TaxUtils {

    /** The seller information of the organization's enterprise record. */
    public static SaleInfo getSaleInfoByOrg(Long orgId) {
        // Only the number field is loaded, so the SaleInfo carries nothing else from the record.
        DynamicObject enterprise = BusinessDataServiceHelper.loadSingle("bdm_enterprise", "number",
                new QFilter("org", "=", orgId).toArray());
        return new SaleInfo(enterprise.getString("number"));
    }
}
