/** Stand-in of the kd.bos platform: a list page in the console; it raises its plug-in's events and runs its operations. */
package kd.bos.host;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView implements IListView {
    public final List<String> shown = new ArrayList<>();
    private final String formId;
    private final JSONObject form;
    private final AbstractListPlugin plugin;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, CloseCallBack> openForms = new HashMap<>();
    private final BillList billList = new BillList();
    private ConfirmCallBackListener messageBox;

    public ListView(String formId) throws ReflectiveOperationException {
        this.formId = formId;
        form = EntityMetadataCache.getForm(formId);
        plugin = (AbstractListPlugin) newInstance(form.getString("plugin"));
        plugin.setView(this);
        plugin.registerListener(new EventObject(this));
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void show(String line) {
        shown.add(line);
        System.out.println(line);
    }

    public void select(Object... pks) {
        selectedRows.clear();
        Arrays.stream(pks).forEach(pk -> selectedRows.add(new ListSelectedRow(pk)));
    }

    public void click(String itemKey) {
        String operateKey = form.getJSONObject("items").getString(itemKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operateKey);
        plugin.beforeItemClick(before);
        if (before.isCancel()) {
            return;
        }
        plugin.itemClick(new ItemClickEvent(this, itemKey, operateKey));
        if (StringUtils.isNotEmpty(operateKey)) {
            invokeOperation(operateKey);
        }
    }

    public void link(String fieldName, Object pk) {
        billList.setCurrentSelectedRowInfo(new ListSelectedRow(pk));
        plugin.billListHyperLinkClick(new HyperLinkClickArgs(fieldName));
    }

    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = messageBox;
        messageBox = null;
        listener.answered(result);
    }

    public void close(String actionId, Object returnData) {
        openForms.remove(actionId).closed(returnData);
    }

    public void list() {
        String fields = String.join(",", EntityMetadataCache.getFieldKeys(formId));
        Arrays.stream(BusinessDataServiceHelper.load(formId, fields, null)).forEach(row -> show(row.toString()));
    }

    @Override
    public void invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, new OperateOption());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugin.beforeDoOperation(before);
        if (before.isCancel()) {
            return;
        }
        OperationResult result;
        try {
            result = execute(operate);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey, result));
        if (result.isShowMessage() && !result.isSuccess()) {
            showErrorNotification(String.join("\n", result.getAllErrorOrValidateInfo()));
        }
        if ("refresh".equals(operateKey)) {
            list();
        }
    }

    /** Loads the selected bills with the fields the service plug-in asks for and validates them. */
    private OperationResult execute(FormOperate operate) throws ReflectiveOperationException {
        OperationResult result = new OperationResult();
        String service = form.getJSONObject("operations").getString(operate.getOperateKey());
        Object[] pks = selectedRows.getPrimaryKeyValues();
        // An operation without a service plug-in does no work in this stub; every selected row
        // simply counts as a success.
        if (StringUtils.isEmpty(service)) {
            result.getSuccessPkIds().addAll(Arrays.asList(pks));
            return result;
        }
        if (pks.length == 0) {
            result.getAllErrorOrValidateInfo().add("请选择要执行的数据");
            return result;
        }
        AbstractOperationServicePlugIn servicePlugIn = (AbstractOperationServicePlugIn) newInstance(service);
        servicePlugIn.initialize(operate.getOption(), result);
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        servicePlugIn.onPreparePropertys(prepare);
        DynamicObject[] bills = BusinessDataServiceHelper.load(formId, String.join(",", prepare.getFieldKeys()),
                new QFilter("id", "in", pks).toArray());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        servicePlugIn.onAddValidators(validators);
        ExtendedDataEntity[] dataEntities = Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        try {
            for (AbstractValidator validator : validators.getValidators()) {
                validator.initialize(dataEntities, operate.getOption(), result);
                validator.validate();
            }
        } catch (KDBizException e) {
            result.getAllErrorOrValidateInfo().add(e.getMessage());
            return result;
        }
        Arrays.stream(bills).map(DynamicObject::getPkValue).filter(pk -> !result.getErrorPkIds().contains(pk))
                .forEach(result.getSuccessPkIds()::add);
        if (!result.getSuccessPkIds().isEmpty()) {
            servicePlugIn.afterExecuteOperationTransaction(new AfterOperationArgs());
        }
        return result;
    }

    @Override
    public void showTipNotification(String message) {
        show("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        // The duration is ignored in this stub. The platform keeps the notification up for that
        // long.
        show("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        show("error: " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        show("form: " + parameter);
        if (parameter.getCloseCallBack() != null) {
            openForms.put(parameter.getCloseCallBack().getActionId(), parameter.getCloseCallBack());
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        show("confirm: " + message + " [" + options + "]");
        messageBox = listener;
    }

    @Override
    public Object getControl(String key) {
        // Any key gives the one BillList in this stub. The platform looks up the control
        // registered under that key.
        return billList;
    }

    @Override
    public Map<String, String> getPageCache() {
        return pageCache;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
