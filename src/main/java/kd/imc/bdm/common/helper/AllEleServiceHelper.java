package kd.imc.bdm.common.helper;

import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.util.ViewUtil;
import taxplatform.TaxPlatform;

public class AllEleServiceHelper {

    /** When the tax number in "salertaxno" is not logged in to the tax platform, opens the login dialog and returns true. */
    public static boolean isNeedLogin(AbstractFormPlugin plugin, Map<String, Object> params) {
        if (TaxPlatform.isLoggedIn((String) params.get("salertaxno"))) {
            return false;
        }
        ViewUtil.openDialog(plugin, params, "bdm_tax_login", "bdm_tax_login");
        return true;
    }
}
