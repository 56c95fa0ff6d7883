/** Stand-in of the tax bureau's all-electronic invoice platform and its sign-in: red confirmation bills held by number, in process. */
package taxplatform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class TaxPlatform {
    private static final String FIELDS = "number,applicant,salertaxno,buyertaxno,confirmstatus,originalinvoicecode,originalinvoiceno,invoiceno";
    private static final Map<String, Map<String, Object>> BILLS = new LinkedHashMap<>();
    private static final Set<String> LOGGED_IN = new HashSet<>();
    private static long nextInvoiceNo;

    /** Holds the uploaded bills of the local store, then the platform's own bills from seed.json. */
    public static synchronized void reset() {
        BILLS.clear();
        LOGGED_IN.clear();
        nextInvoiceNo = 1;
        for (DynamicObject bill : BusinessDataServiceHelper.load("sim_red_confirm_bill", FIELDS, new QFilter("uploadstatus", "=", "1").toArray())) {
            bill.getValues().remove("id");
            BILLS.put(bill.getString("number"), bill.getValues());
        }
        JSONObject seed = EntityMetadataCache.resource("seed.json").getJSONObject("taxPlatform");
        for (Object bill : seed.getJSONArray("bills")) {
            Map<String, Object> values = ((JSONObject) bill).getInnerMap();
            BILLS.computeIfAbsent((String) values.get("number"), k -> new LinkedHashMap<>()).putAll(values);
        }
        LOGGED_IN.addAll(seed.getJSONArray("loggedIn").toJavaList(String.class));
    }

    public static synchronized boolean isLoggedIn(String taxNo) {
        return LOGGED_IN.contains(taxNo);
    }

    public static synchronized List<Map<String, Object>> bills(String taxNo) {
        List<Map<String, Object>> bills = new ArrayList<>();
        BILLS.values().stream().filter(b -> taxNo.equals(b.get("salertaxno")) || taxNo.equals(b.get("buyertaxno")))
                .forEach(b -> bills.add(new LinkedHashMap<>(b)));
        return bills;
    }

    /** Runs submit, confirm, refuse, revoke or red on a bill and returns the platform's bill; a call its status does not allow throws. */
    public static synchronized Map<String, Object> call(String action, Map<String, Object> bill) {
        String number = (String) bill.get("number");
        Map<String, Object> held = BILLS.get(number);
        if ("submit".equals(action)) {
            if (held != null) {
                throw new IllegalStateException("红字确认单已存在");
            }
            held = new LinkedHashMap<>();
            for (String field : FIELDS.split(",")) {
                held.put(field, bill.get(field));
            }
            held.put("confirmstatus", "2".equals(bill.get("applicant")) ? "02" : "03");
            BILLS.put(number, held);
            return new LinkedHashMap<>(held);
        }
        if (held == null) {
            throw new IllegalStateException("红字确认单不存在");
        }
        String status = (String) held.get("confirmstatus");
        String next = switch (action + status) {
            case "confirm02", "confirm03" -> "04";
            case "refuse02" -> "05";
            case "refuse03" -> "06";
            case "revoke02", "revoke03" -> "08";
            case "revoke01", "revoke04" -> "09";
            case "red01", "red04" -> StringUtils.isEmpty((String) held.get("invoiceno")) ? status : null;
            default -> null;
        };
        if (next == null) {
            throw new IllegalStateException("红字确认单状态为" + status + "，不可" + action);
        }
        held.put("confirmstatus", next);
        if ("red".equals(action)) {
            held.put("invoiceno", String.format("%020d", nextInvoiceNo++));
        }
        return new LinkedHashMap<>(held);
    }
}
