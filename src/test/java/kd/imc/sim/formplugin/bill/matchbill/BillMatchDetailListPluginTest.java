/*
 * Drives the match bill list view through trackup and red clicks, then checks the forms and tips
 * shown and the red confirmation bills stored.
 */
package kd.imc.sim.formplugin.bill.matchbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.Console;
import kd.bos.host.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BillMatchDetailListPluginTest {
    private ListView view;

    @BeforeEach
    void open() throws Exception {
        // Each test starts from a reset console and a fresh list view.
        Console.reset();
        view = new ListView("sim_match_bill");
    }

    private int redConfirmsOfMatchBills() {
        return BusinessDataServiceHelper.load("sim_red_confirm_bill", "number",
                new QFilter("number", "in", List.of("HZPPD001", "HZPPD002")).toArray()).length;
    }

    @Test
    void trackupOpensEachNegativeBillOnceAndNothingWithoutRelation() throws Exception {
        view.select(1, 2);
        view.click("trackup");
        view.select(3);
        view.click("trackup");
        // One entry is expected: the first selection opens a single list tab with both ids, and
        // the second selection shows nothing.
        assertEquals(List.of("form: bos_list MainNewTabPage [] {\"billFormId\":\"sim_original_bill_negativ\",\"filter\":\"id in [12, 11]\"}"), view.shown);
    }

    @Test
    void redSavesRedConfirmBillsAfterOkOnly() throws Exception {
        view.select(1, 2);
        view.click("red");
        view.answer(MessageBoxResult.Cancel);
        assertEquals(List.of("confirm: 确定对所选2张匹配单进行红冲吗？ [OKCancel]"), view.shown);
        // Cancel leaves only the confirm box shown and stores no bill.
        assertEquals(0, redConfirmsOfMatchBills());
        view.click("red");
        view.answer(MessageBoxResult.Yes);
        assertEquals("tip: 已生成2张红字确认单", view.shown.get(2));
        assertEquals(2, redConfirmsOfMatchBills());
        // A third run finds HZPPD001 and HZPPD002 already stored, so the count stays 2.
        view.click("red");
        view.answer(MessageBoxResult.Yes);
        assertEquals(2, redConfirmsOfMatchBills());
    }

    @Test
    void redOnTwoOrgsShowsTipAndNoBox() throws Exception {
        view.select(1, 3);
        view.click("red");
        // Bills 1 and 3 fail the same org and invoice type check, so only the tip is shown and no
        // confirm box opens.
        assertEquals(List.of("tip: 请选择相同组织、相同发票种类的匹配单进行红冲"), view.shown);
    }
}
