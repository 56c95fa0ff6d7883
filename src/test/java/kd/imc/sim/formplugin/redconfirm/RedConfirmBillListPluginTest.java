/*
 * Drives the red confirmation bill list through the console ListView the way a user would: select
 * rows, click toolbar items, answer message boxes and close the dialogs that the page opens. It
 * then checks the lines the page showed and the fields saved on the bills. Each test starts from
 * Console.reset, which resets BusinessDataServiceHelper, TaxPlatform and the shared cache. The org
 * id lives on the single static RequestContext. Assertions read view.shown, the ordered record of
 * every tip, success, error, confirm and form line, or reload a bill by id.
 */
package kd.imc.sim.formplugin.redconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Console;
import kd.bos.host.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadRequestDTO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RedConfirmBillListPluginTest {
    /**
     * Prefix of the account dialog's line as FormShowParameter.toString prints it: form id, show
     * type and an empty caption in brackets. The custom params follow as JSON, and
     * closeAccountDialog cuts them off and parses them.
     */
    private static final String ACCOUNT_DIALOG = "form: sim_red_coinfirm_account Modal [] ";
    private ListView view;

    @BeforeEach
    void open() throws Exception {
        // The bill data, platform and cache are held in statics, so they must be reset before each
        // view. The revoke/confirm/refuse test calls open() again for each of its cases for the
        // same reason.
        Console.reset();
        // Building the view looks the form up in metadata.json, creates its plug-in and calls
        // registerListener. Each test therefore gets a fresh plug-in, page cache and empty shown
        // list.
        view = new ListView("sim_red_confirm_bill");
    }

    private String last() {
        // Throws IndexOutOfBoundsException when nothing has been shown yet.
        return view.shown.get(view.shown.size() - 1);
    }

    private String field(Object pk, String field) {
        // DynamicObject.getString gives null for a null value and throws for a field the loaded
        // bill lacks.
        return BusinessDataServiceHelper.loadSingle(pk, "sim_red_confirm_bill").getString(field);
    }

    /** Closes the account dialog last shown with the JSON it was opened with. */
    private void closeAccountDialog() {
        // The last line is passed as the failure message, so a tip or error shown in place of the
        // dialog fails here rather than at the close.
        assertTrue(last().startsWith(ACCOUNT_DIALOG), last());
        // Returns the dialog's own params as its return data. ListView.close removes the callback
        // registered under this action id, so closing the same id twice throws a
        // NullPointerException.
        view.close("sim_red_coinfirm_account", JSONObject.parseObject(last().substring(ACCOUNT_DIALOG.length())));
    }

    private void org(long orgId) {
        // Console.reset leaves this static context alone, so an org set here stays in force for
        // later tests until one of them sets it again.
        RequestContext.get().setOrgId(orgId);
    }

    @Test
    void secondSubmitWithinFiveMinutesAsksAndOkRunsTheSubmit() throws Exception {
        view.select(1);
        view.click("btn_submit");
        // The first click opened the account dialog. This second click, within five minutes, shows
        // the confirm instead of running the submit.
        view.click("btn_submit");
        assertEquals("confirm: 单据HZ001在5分钟内已执行过【提交】操作，是否继续？ [OKCancel]", last());
        view.answer(MessageBoxResult.Cancel);
        // Cancel adds nothing: the first dialog and the confirm are still the only two lines.
        assertEquals(2, view.shown.size());
        // A third click asks again. Yes goes on to the account dialog, and closing that dialog
        // saves status 02.
        view.click("btn_submit");
        view.answer(MessageBoxResult.Yes);
        closeAccountDialog();
        assertEquals("02", field(1, "confirmstatus"));
    }

    @Test
    void loginDialogOpensForTaxNumberNotLoggedInAndItsCloseRunsTheClickedOperation() throws Exception {
        view.select(11);
        view.click("btn_submit");
        // For a tax number that is not logged in, the login form is the only line, with the seller
        // tax number as its param.
        assertEquals(List.of("form: bdm_tax_login Modal [] {\"salertaxno\":\"91110000000000003C\"}"), view.shown);
        // Closing the login form runs the submit that was clicked, which then opens the account
        // dialog.
        view.close("bdm_tax_login", new JSONObject());
        closeAccountDialog();
        assertEquals("03", field(11, "confirmstatus"));
        // After this login, revoke gives a tip instead. The bill waits for seller confirmation and
        // this company is the seller.
        view.click("btn_revoke");
        view.close("bdm_tax_login", new JSONObject());
        assertEquals("tip: 红字确认单【HZ011】状态为【待销方确认】,本企业为【销方】,不可【撤销】", last());
        // Bills 1 and 3 are expected to span two tax numbers, so revoke is refused with a tip
        // asking for one tax number.
        view.select(1, 3);
        view.click("btn_revoke");
        assertTrue(view.shown.contains("tip: 请选择同一税号进行操作"));
    }

    @Test
    void submitThroughAccountDialogUploadsAndNotifies() throws Exception {
        view.select(1);
        view.click("btn_submit");
        // The dialog's params carry the bill's status description, 录入中 (being entered).
        assertTrue(last().contains("\"statusDescription\":\"录入中\""));
        closeAccountDialog();
        // Closing the dialog reports one success and no failure, sets upload status 1 and leaves
        // batch status empty.
        assertTrue(view.shown.contains("success: 成功1张，失败0张"));
        assertEquals("1", field(1, "uploadstatus"));
        assertEquals("", field(1, "batchstatus"));
    }

    @Test
    void submitOnLqptTaxNumberRunsAtOnce() throws Exception {
        // Under org 200, bill 12's submit reports success and status 02 without any dialog being
        // closed.
        org(200);
        view.select(12);
        view.click("btn_submit");
        assertTrue(view.shown.contains("success: 成功1张，失败0张"));
        assertEquals("02", field(12, "confirmstatus"));
    }

    @Test
    void revokeConfirmAndRefuseSaveThePlatformStatus() throws Exception {
        // Each row holds a toolbar item, a bill id and the confirm status expected after the
        // account dialog closes. For example, revoking bill 2 should leave 08.
        String[][] cases = {{"btn_revoke", "2", "08"}, {"btn_confirm", "3", "04"}, {"btn_refuse", "3", "06"}};
        for (String[] c : cases) {
            open();
            view.select(Integer.valueOf(c[1]));
            view.click(c[0]);
            closeAccountDialog();
            assertEquals(c[2], field(c[1], "confirmstatus"));
        }
    }

    @Test
    void batchRedReportsTheBillsThePlatformRefuses() throws Exception {
        // Bills 2 and 4 are red-issued in one run. The error line counts one success and one
        // failure, names HZ002 first, and bill 4 gets a 20-character invoice number.
        view.select(2, 4);
        view.click("btn_red");
        closeAccountDialog();
        assertTrue(last().startsWith("error: 成功1张，失败1张\n红字确认单【HZ002】："), last());
        assertEquals(20, field(4, "invoiceno").length());
    }

    @Test
    void downloadAddsNewBillsAndStatusUpdateSavesPlatformStatus() throws Exception {
        // This request is the download dialog's return data. ListView.close passes it unchanged to
        // the close callback.
        AllEleRedConfirmDownLoadRequestDTO request = new AllEleRedConfirmDownLoadRequestDTO();
        request.setOrg(100L);
        request.setTaxNo("91110000000000001A");
        request.setUpdateHead(false);
        view.click("btn_download");
        assertEquals("form: sim_red_confirm_bill_down Modal [] {\"org\":100,\"updateHead\":false}", last());
        view.close("sim_red_confirm_bill_down", request);
        assertTrue(view.shown.contains("success: 已下载2张红字确认单"));
        // Bill 1001 was not there before the download; it is added with enteridentity 1.
        assertEquals("1", field(1001, "enteridentity"));
        // The same request, now with updateHead true, serves the status update, which sets bill 5
        // to 04.
        request.setUpdateHead(true);
        view.click("btn_update_head");
        view.close("sim_red_confirm_bill_down", request);
        assertTrue(view.shown.contains("success: 已更新1张红字确认单的状态"));
        assertEquals("04", field(5, "confirmstatus"));
    }

    @Test
    void revokeValidatorChecksIdentityStatusAndOriginalInvoiceCode() throws Exception {
        view.select(2, 3);
        // invokeOperation bypasses the toolbar click. Bill 3's identity message and the
        // mixed-status message come back joined by a newline in one tip.
        view.invokeOperation("batch_revoke");
        assertEquals("tip: 红字确认单【HZ003】状态为【待销方确认】,本企业为【销方】,不可【撤销】\n请选择【确认状态】不为空且一致的红字确认单进行【撤销】操作", last());
        view.select(4);
        view.invokeOperation("batch_revoke");
        assertEquals("tip: 红字确认单【HZ004】状态为【购销双方已确认】,不可【撤销】", last());
        // Under org 200, bill 6 passes and is revoked to status 09.
        org(200);
        view.select(6);
        view.invokeOperation("batch_revoke");
        assertEquals("09", field(6, "confirmstatus"));
    }

    @Test
    void confirmAndRefuseValidatorsCheckTheConfirmingSide() throws Exception {
        org(200);
        view.select(3);
        view.invokeOperation("batch_confirm");
        assertEquals("tip: 组织关联税号与红字确认单的销方信息不一致，不能进行【确认】操作\n红字确认单状态为【待销方确认】,本企业为【购方】,不可【确认】", last());
        org(100);
        view.select(2);
        view.invokeOperation("batch_refuse");
        assertEquals("tip: 组织关联税号与红字确认单的购方信息不一致，不能进行【拒绝】操作\n红字确认单状态为【待购方确认】,本企业为【销方】,不可【拒绝】", last());
    }

    @Test
    void billInBatchIsRefusedWhileItsTaxNumberIsLocked() throws Exception {
        view.select(5);
        // A cache entry for bill 5's tax number makes its revoke refused as "being revoked".
        CacheHelper.put("91110000000000001AbatchSyncOperate", "id", 300);
        view.invokeOperation("batch_revoke");
        assertEquals("tip: 红字确认单【HZ005】的状态为[撤销中]，请稍后再试", last());
        // Console.reset clears the shared cache, so the same revoke now reaches the account
        // dialog.
        Console.reset();
        view.invokeOperation("batch_revoke");
        assertTrue(last().startsWith(ACCOUNT_DIALOG));
    }

    @Test
    void singleRedOpensTheIssuePageAndItsCloseRefreshes() throws Exception {
        view.select(4);
        view.click("btn_red");
        assertEquals("form: sim_red_confirmbill_issue Modal [] {\"pkId\":4}", last());
        // Closing the issue page with no data refreshes. ListView then lists every bill, and the
        // last row is bill 12's JSON.
        view.close("sim_red_confirmbill_issue", null);
        assertTrue(last().startsWith("{\"id\":12,"));
    }

    @Test
    void batchRedWithConfirmedArAsksThenReversesArAndIssues() throws Exception {
        org(200);
        view.select(6, 7);
        view.click("btn_red");
        assertEquals("confirm: 开票申请单已确认应收，红冲发票将冲销开票申请单所关联的财务应收单，是否继续？ [OKCancel]", last());
        // Yes sets original bill 1's arconfirm to 0 and issues both bills. The new invoice 1001
        // carries bill 7's invoice number.
        view.answer(MessageBoxResult.Yes);
        assertEquals("0", BusinessDataServiceHelper.loadSingle(1, "sim_original_bill").getString("arconfirm"));
        assertTrue(view.shown.contains("success: 成功2张，失败0张"));
        assertEquals(field(7, "invoiceno"), BusinessDataServiceHelper.loadSingle(1001, "sim_vatinvoice").getString("invoiceno"));
    }

    @Test
    void issueValidatorChecksOrgApplicantTaxNumberAndPartialRed() throws Exception {
        org(200);
        view.select(6, 3);
        view.click("btn_red");
        assertEquals("tip: 组织关联税号与该红字确认单税号不一致，不能进行红冲操作\n只支持选择相同组织，和相同申请方的红字确认单进行批量红冲,请重新选择", last());
        // Bill 9's blue invoice is already partly reversed, so it is refused.
        view.select(9);
        view.click("btn_red");
        assertEquals("tip: 红字确认单【HZ009】的蓝字发票已部分红冲，不能再次红冲", last());
    }

    @Test
    void invoiceLinkOpensTheRedInvoiceOnly() {
        view.link("invoiceno", 4);
        // Bill 4's link opens red invoice 6 in a new tab in view mode. Bill 10's link shows
        // nothing, so shown holds one line.
        view.link("invoiceno", 10);
        assertEquals(List.of("form: sim_vatinvoice MainNewTabPage [] {\"status\":\"VIEW\",\"pkId\":6}"), view.shown);
    }

    @Test
    void trackupOpensBlueInvoicesOrTips() {
        view.select(2, 4);
        view.invokeOperation("trackup");
        // Trackup on bills 2 and 4 opens the invoice list filtered on ids 1 and 2. Bill 11 has no
        // blue invoice and gets a tip.
        view.select(11);
        view.invokeOperation("trackup");
        assertEquals(List.of("form: bos_list MainNewTabPage [] {\"billFormId\":\"sim_vatinvoice\",\"filter\":\"id in [1, 2]\"}",
                "tip: 未找到关联的蓝字发票"), view.shown);
    }

    @Test
    void addOpensNewBillPageAndRollbackRefreshes() throws Exception {
        view.click("btn_add");
        assertEquals("form: sim_red_confirm_bill_add Modal [] {\"org\":100}", last());
        // The add dialog returns org 100, which opens a new bill page in ADDNEW. Closing that page
        // refreshes the list.
        view.close("sim_red_confirm_bill_add", new JSONObject(java.util.Map.of("org", 100)));
        assertEquals("form: sim_red_confirm_bill MainNewTabPage [] {\"status\":\"ADDNEW\",\"org\":100}", last());
        view.close("sim_red_confirm_bill", null);
        assertTrue(last().startsWith("{\"id\":12,"));
        // Cleared so that only rollback's lines are counted; rollback is expected to show exactly
        // 11.
        view.shown.clear();
        view.invokeOperation("rollback");
        assertEquals(11, view.shown.size());
    }
}
