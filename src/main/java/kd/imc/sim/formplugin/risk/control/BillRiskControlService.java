package kd.imc.sim.formplugin.risk.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.common.constant.RiskControlRecordConstant.ExecuteActionEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Guards against running the same action on a bill twice within 5 minutes: the records are kept
 * in the cache, keyed by entity, bill id and action.
 */
public class BillRiskControlService {
    private static final String UNLOCK_KEY = "risk_control_unlock";
    private static final int RECORD_SECONDS = 300;

    /** Returns true, after opening a confirm box with callBackId, when any bill had this action recently. */
    public static boolean riskControl(Object[] ids, String entityName, ExecuteActionEnum action, AbstractFormPlugin plugin, String callBackId) {
        if (plugin.getPageCache().remove(UNLOCK_KEY) == null) {
            List<String> numbers = new ArrayList<>();
            for (DynamicObject bill : BusinessDataServiceHelper.load(entityName, "number", new QFilter("id", "in", ids).toArray())) {
                if (StringUtils.isNotBlank(CacheHelper.get(recordKey(entityName, bill.getPkValue(), action)))) {
                    numbers.add(bill.getString("number"));
                }
            }
            if (!numbers.isEmpty()) {
                ViewUtil.openNormalConfirm(plugin, ResManager.loadKDString("单据%1$s在5分钟内已执行过【%2$s】操作，是否继续？",
                        "BillRiskControlService_0", "imc-sim-formplugin", String.join("、", numbers), action.getName()), callBackId);
                return true;
            }
        }
        for (Object id : ids) {
            CacheHelper.put(recordKey(entityName, id, action), "1", RECORD_SECONDS);
        }
        return false;
    }

    /** Lets the next check of this page pass once. */
    public static void unlockRiskRecord(AbstractFormPlugin plugin) {
        plugin.getPageCache().put(UNLOCK_KEY, "1");
    }

    private static String recordKey(String entityName, Object id, ExecuteActionEnum action) {
        return entityName + id + action.name();
    }
}
