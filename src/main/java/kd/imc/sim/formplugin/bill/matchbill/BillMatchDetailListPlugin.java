/*
 * List plugin for match-bill detail rows that handles two actions. The trackup toolbar item takes
 * the selected rows' primary keys, loads sim_matchbill_relation records whose tbillid is among
 * them, and opens a track list of their sbillid values. The red operation loads orgid, invoicetype
 * and billno for the selected sim_match_bill records and passes them to NegativeBillMatchControl
 * before the operation proceeds. confirmCallBack then handles the message box answer for the red
 * callback id through the same control.
 */
package kd.imc.sim.formplugin.bill.matchbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.formplugin.bill.matchbill.control.NegativeBillMatchControl;

/**
 * @Description:匹配单明细列表插件
 */
public class BillMatchDetailListPlugin extends AbstractListPlugin {
    private static final String TRACKUP = "trackup";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // itemClick is only raised for toolbar items registered here.
        this.addItemClickListeners(TRACKUP);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (TRACKUP.equals(itemKey)) {
            Object[] selectRowPks = ((IListView) getView()).getSelectedRows().getPrimaryKeyValues();
            // The set merges duplicate sbillid values, since several relation records may point at
            // the same source bill.
            Set<Object> matchInvIds = new HashSet<>(selectRowPks.length);
            DynamicObject[] matchBills = BusinessDataServiceHelper.load("sim_matchbill_relation",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),
                    new QFilter("tbillid", "in", selectRowPks).toArray());
            for (DynamicObject matchBill : matchBills) {
                matchInvIds.add(matchBill.get("sbillid"));
            }
            // When no relation record matches the selection, no track page opens.
            if (matchInvIds.size() != 0) {
                ViewUtil.openTrackListPage(this, "sim_original_bill_negativ", matchInvIds);
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("red".equals(operateKey)) {
            ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
            // Selected primary keys are collected into a set before OrgHelper builds the id
            // filter.
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_match_bill",
                    String.join(",", "orgid", "invoicetype", "billno"),
                    OrgHelper.getIdFilter(Arrays.stream(rows.getPrimaryKeyValues()).collect(Collectors.toSet())).toArray());
            new NegativeBillMatchControl().red(this, args, bills);
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only Cancel stops here; any other result continues to the callback id check.
        if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
            return;
        }
        if ("red".equals(messageBoxClosedEvent.getCallBackId())) {
            new NegativeBillMatchControl().redConfirmCallBack(this, messageBoxClosedEvent, ((IListView) getView()).getSelectedRows().getPrimaryKeyValues());
            // Refresh runs only after the control's callback has returned, and only for the red
            // callback.
            getView().invokeOperation("refresh");
        }
    }
}
