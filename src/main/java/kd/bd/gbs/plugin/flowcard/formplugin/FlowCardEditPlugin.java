/*
 * Backs a flow-diagram editor page whose custom control raises "cusflow" events: the plugin opens
 * form, menu and icon picker dialogs, saves the graph, and handles leaving edit mode. Each answer
 * goes back to the control through FlowCardFormUtil.setDataToCustomCtl, tagged with a per-page
 * global id. State shared between calls lives in the page cache: the global id, the id of the flow
 * being edited, the node that raised the last event, and a flag that allows closing.
 * afterCreateNewData must set the global id before any data is pushed. A node id is cached before
 * a picker opens so its close callback can address that node.
 */
package kd.bd.gbs.plugin.flowcard.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.flow.business.BusinessFlowCardServiceHelper;
import kd.bd.gbs.core.flow.common.Enum.FlowCardJumpTypeEnum;
import kd.bd.gbs.core.flow.common.Enum.FlowCardMethodTypeEnum;
import kd.bd.gbs.core.flow.common.Enum.FlowCardOpenTypeEnum;
import kd.bd.gbs.core.flow.common.util.FlowCardFormUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * @description: 全局流程图设计器编辑页
 */
public class FlowCardEditPlugin extends AbstractFormPlugin {
	
	/**
	 * Holds the id of the flow being saved. It is absent for a new or copied flow, so the first
	 * save passes a null flowId.
	 */
	private static final String KEY_FLOWID_CACHE = "flowidcache";
	
	/**
	 * When this is "true", beforeClosed lets the page close and releases the lock; when it is
	 * null, the close is intercepted.
	 */
	private static final String KEY_ISCONFIRMCLOSE = "isconfirmclose";

	/** f7表单选择返回 */
	private static final String KEY_SELECTFORM_BACK = "selectformback";

	/** F7 菜单选择返回 */
	private static final String KEY_SELECTMENU_BACK = "selectmenuback";

	/** F7 图标返回 */
	private static final String KEY_SELECTICON_BACK = "selecticonback";

	/** 返回 */
	private static final String KEY_CANCEL_BACK = "cancelcallback";
	
	/** 当前选中节点id **/
	private static final String KEY_CURRENT_NODEID = "crtnodeid";

	/**
	 * A millisecond timestamp string made once per page; every message to the custom control
	 * carries it.
	 */
	private static final String KEY_GLOBALID = "globalid";
	
    /**
     * Suffix of the parent page cache key, built as flow id + current user id + this suffix, which
     * beforeClosed removes.
     */
    private static final String IS_LOCKED = "isLocked";
	
	/** 新增后事件 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String globalId = getPageCache().get(KEY_GLOBALID);
		// An id already in the cache is reused, so the control keeps one identity if new data is
		// created again.
		if (StringUtils.isEmpty(globalId)) {
			globalId = String.valueOf(System.currentTimeMillis());
			getPageCache().put(KEY_GLOBALID, globalId);
		}
		// Runs after the global id exists, because initialising pushes INITGRAPH data using
		// getGlobalId.
		initFlowCardConfig();
	}

    /** 关闭前 */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
    	String isConfirmClose = getPageCache().get(KEY_ISCONFIRMCLOSE);
    	if (isConfirmClose == null) {	// 点击关闭按钮时isConfirmClose为null
    		JSONObject mainData = new JSONObject();
    		// The close is cancelled and the control is told to CANCELEDIT instead; the cancelEdit
    		// event it may raise sets the flag and closes again, and that close passes this check.
    		FlowCardFormUtil.setDataToCustomCtl(getView(), getGlobalId(), FlowCardMethodTypeEnum.CANCELEDIT, mainData, null, true, null);
    		e.setCancel(true);
    		return;
		}
    	//解锁流程图操作
    	Map<String, Object> customParamMap = getView().getFormShowParameter().getCustomParams();
    	Object flowIdObj = customParamMap.get("flowid"); // 流程图主键
    	if (flowIdObj != null) {
    		// The flowid parameter is cast to Long, and the modify mutex on gbs_flowscheme is
    		// released under its decimal string.
    		String idStr = String.valueOf((Long)flowIdObj);
    		MutexHelper.release("gbs_flowscheme", "modify", idStr);
    		if (getView().getParentView() != null) {
    			getView().getParentView().getPageCache()
    			.remove(idStr + UserServiceHelper.getCurrentUserId() + IS_LOCKED);
			}
    	}
    	//置空标志变量
    	getPageCache().put(KEY_ISCONFIRMCLOSE, null);
    }

	/**
	 * Only events keyed "cusflow" are handled. Blank args become an empty JSON object, and a
	 * non-empty nodeId replaces the cached current node, so a blank one keeps the previous node
	 * for the picker callbacks.
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		String key = e.getKey();
		if ("cusflow".equals(key)) {
			// eventName值 openF7：显示表单/应用菜单F7 openF7Icon:图标F7  saveGraph：保存流程图 cancelEdit：退出编辑态
			String eventName = e.getEventName();
			String eventArgs = e.getEventArgs();
			JSONObject argsJson = new JSONObject();
			if(StringUtils.isNotBlank(eventArgs)) {
				argsJson = SerializationUtils.fromJsonString(eventArgs, JSONObject.class);
			}
			String nodeId = argsJson.getString("nodeId");
			if (!StringUtils.isEmpty(nodeId)) {
				getPageCache().put(KEY_CURRENT_NODEID, nodeId);
			}
			// Event names other than the four cases are ignored.
			switch (eventName) {
			case "openF7":
				showFormF7(argsJson);
				break;
			case "openF7Icon":
				showIconF7();
				break;
			case "saveGraph":
				//校验重名
				Long flowId = null;
				//全局流程图id
				if (StringUtils.isNotEmpty(getPageCache().get(KEY_FLOWID_CACHE))) {
					// The cached value is written either as JSON of the Long at initialisation or
					// as plain digits after a save; both are read back as a string and parsed to
					// Long.
					String flowIdStr = SerializationUtils.fromJsonString(getPageCache().get(KEY_FLOWID_CACHE), String.class);
					flowId = Long.parseLong(flowIdStr);
				}
				// The duplicate-name check runs before saving; on a conflict an error is shown,
				// nothing is saved and the control is not notified.
				boolean isExsit = FlowCardFormUtil.isExsitScheme(flowId, argsJson);
				if (isExsit) {
					String errMsg = ResManager.loadKDString("流程名称已存在，请重新输入。", "FlowCardEditPlugin_0", "bd-gbs-plugin");
					getView().showErrorNotification(errMsg);
					return;
				}
				// A null saveId shows nothing and leaves the control in edit mode.
				Long saveId = confirmSaveFlow(flowId, argsJson);
				if (saveId != null) {
					getView().showSuccessNotification(ResManager.loadKDString("保存成功。","FlowCardEditPlugin_4", "bd-gbs-plugin"));
					// Caching the saved id makes later saves from this page pass it as flowId
					// rather than null, including after a copy or a new flow.
					getPageCache().put(KEY_FLOWID_CACHE, String.valueOf(saveId));
					// 返回前端，保存成功，通知退出编辑状态
					JSONObject mainData = new JSONObject().fluentPut("id", saveId);
					FlowCardFormUtil.setDataToCustomCtl(getView(), getGlobalId(), FlowCardMethodTypeEnum.SAVEGRAPH, mainData, null, true, null);
				}
				break;
			case "cancelEdit":
				// The flag is read from data.graphData.isChange. Unsaved changes ask for
				// confirmation; otherwise the close flag is set first so beforeClosed lets this
				// close through.
				boolean isChange = argsJson.getJSONObject("data").getJSONObject("graphData").getBoolean("isChange");
				if (isChange) {
					ConfirmCallBackListener confirm = new ConfirmCallBackListener(KEY_CANCEL_BACK, this);
					getView().showConfirm(ResManager.loadKDString("流程图未保存，确认退出？", "FlowCardEditPlugin_5", "bd-gbs-plugin"),
					MessageBoxOptions.OKCancel, confirm);
				} else {
					getPageCache().put(KEY_ISCONFIRMCLOSE, "true");
					getView().close();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only a Yes answer to the cancel-edit prompt sets the close flag and closes; any other answer
	 * leaves the page open.
	 */
	@Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        if (KEY_CANCEL_BACK.equalsIgnoreCase(callBackId) &&
                MessageBoxResult.Yes.toString().equals(e.getResultValue())) {
        	getPageCache().put(KEY_ISCONFIRMCLOSE, "true");
            getView().close();
        }
    }
	
	/**
	 * Saves only the data.graphData subtree, with the application id taken from the page's
	 * crtappid parameter.
	 */
	private Long confirmSaveFlow(Long flowId, JSONObject argsJson) {
		String appId = (String) getView().getFormShowParameter().getCustomParam("crtappid");
		return BusinessFlowCardServiceHelper.saveFlowConfig(flowId, appId, argsJson.getJSONObject("data").getJSONObject("graphData"));
	}
	
	/**
	 * 弹出表单F7
	 * 
	 * @param argsJson
	 */
	private void showFormF7(JSONObject argsJson) {
		// A blank jumpType opens no dialog.
		String formType = argsJson.getString("jumpType");
		if (StringUtils.isBlank(formType)) {
			return;
		}
		String formId = argsJson.getString("formId");
		// The APP jump type opens the application menu list; an existing formId is passed as
		// menuid together with appId, presumably so the menu list can pre-position on it.
		if (formType.equals(FlowCardJumpTypeEnum.APP.getJumpType())) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("gbs_appmenulist");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.setCloseCallBack(new CloseCallBack(this, KEY_SELECTMENU_BACK));
			if (!StringUtils.isEmpty(formId)) {
				String appId = argsJson.getString("appId");
				showParameter.setCustomParam("menuid", formId);
				showParameter.setCustomParam("appid", appId);
			}
			getView().showForm(showParameter);
		} else {
			// Other jump types open the form metadata tree list, filtered by model type.
			ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("bos_formmeta", false);
			listShowParameter.setCaption(ResManager.loadKDString("通用表单选择","FlowCardEditPlugin_1", "bd-gbs-plugin"));
			listShowParameter.setFormId("bos_devp_formtreelistf7");
			listShowParameter.setCustomParam("onlyvisible", false);
			listShowParameter.setCustomParam("onlydeployed", false);
			if (!StringUtils.isEmpty(formId)) {
				// The node's current form is preselected in the list.
				listShowParameter.setSelectedRows(new Object[]{formId});
			}
			List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
			// OTHER matches any model type in a list; every other jump type maps to a single model
			// type.
			if (formType.equals(FlowCardJumpTypeEnum.OTHER.getJumpType())) {
				List<String> modelTypes = FlowCardFormUtil.getOthereJumpType();
				qFilters.add(new QFilter("modeltype", "in", modelTypes));
			} else {
				String modelType = FlowCardFormUtil.getJumpModelType(formType);
				qFilters.add(new QFilter("modeltype", "=", modelType));
			}
			listShowParameter.setCloseCallBack(new CloseCallBack(this, KEY_SELECTFORM_BACK));
			getView().showForm(listShowParameter);
		}
	}

	/**
	 * 弹出图标F7
	 */
	private void showIconF7() {
		// Opens the vector icon list modally; the choice returns through closedCallBack under
		// KEY_SELECTICON_BACK.
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ide_vectorlist");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this, KEY_SELECTICON_BACK));
		getView().showForm(showParameter);
	}

	/**
	 * Routes each picker result by action id. Every branch tags the data with the cached current
	 * node id and sends it as OPENF7 or OPENF7ICON.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if (KEY_SELECTFORM_BACK.equals(actionId)) {
			Object returnData = closedCallBackEvent.getReturnData();
			if (returnData instanceof ListSelectedRowCollection) {
				ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
				// Only the first selected row is used; a return value that is not a row collection
				// sends nothing.
				ListSelectedRow listSelectedRow = selectedRows.get(0);
				JSONObject mainData = new JSONObject().fluentPut("nodeId", getPageCache().get(KEY_CURRENT_NODEID))
						.fluentPut("formId", listSelectedRow.getNumber())
						.fluentPut("formName", listSelectedRow.getName());
				FlowCardFormUtil.setDataToCustomCtl(getView(), getGlobalId(), FlowCardMethodTypeEnum.OPENF7, mainData, null, true, null);
			}
		} else if (KEY_SELECTMENU_BACK.equals(actionId)) {
			Object returnData = closedCallBackEvent.getReturnData();
			if (returnData instanceof JSONObject) {
				JSONObject mainData = (JSONObject) returnData;
				// The JSON returned by the menu dialog is passed on as is, with nodeId added to
				// that same object.
				mainData = mainData.fluentPut("nodeId", getPageCache().get(KEY_CURRENT_NODEID));
				FlowCardFormUtil.setDataToCustomCtl(getView(), getGlobalId(), FlowCardMethodTypeEnum.OPENF7, mainData, null, true, null);
			}
		} else if (KEY_SELECTICON_BACK.equals(actionId)) {
			Object returnData = closedCallBackEvent.getReturnData();
			if (returnData == null) {
				return;
			}
			// return返回的是一个键值对
			Map<String, Object> paraMap = (Map) returnData;
			String picValue = (String) paraMap.get("value");
			JSONObject mainData = new JSONObject();
			mainData = mainData.fluentPut("nodeId", getPageCache().get(KEY_CURRENT_NODEID));
			mainData = mainData.fluentPut("icon", picValue);
			FlowCardFormUtil.setDataToCustomCtl(getView(), getGlobalId(), FlowCardMethodTypeEnum.OPENF7ICON, mainData, null, true, null);
		}
	}

	/**
	 * 初始化流程图配置节点
	 */
	private void initFlowCardConfig() {
		JSONObject flowCardConfig = new JSONObject();
		Map<String, Object> customParamMap = getView().getFormShowParameter().getCustomParams();
		Object flowIdObj = customParamMap.get("flowid"); // 流程图主键
		Object isCopyObj = customParamMap.get("iscopy"); // 是否是复制标志
		Object isPreSetObj = customParamMap.get("ispreset"); // 是否是预置数据标志
		// An absent flag counts as false; a present flag must be a Boolean.
		boolean isCopy = isCopyObj != null ? (boolean)isCopyObj : false;
		boolean isPreSet = isPreSetObj != null ? (boolean)isPreSetObj : false;
		// With no flowid the control opens an empty graph in NEW mode, never marked preset.
		if (flowIdObj == null) {
			// 未指定流程图时以新建方式打开
			JSONObject mainData = new JSONObject().fluentPut("openType", FlowCardOpenTypeEnum.NEW.getOpenType());
			mainData.fluentPut("ispreset", false);
			FlowCardFormUtil.setDataToCustomCtl(getView(), getGlobalId(), FlowCardMethodTypeEnum.INITGRAPH, mainData, null, true, null);
			return;
		} else {
			Long flowId = (Long) flowIdObj;
			// A copy does not cache the source id, so its first save passes null and does not
			// target the source flow.
			if (!isCopy) {	// 非复制时缓存当前流程图id
				getPageCache().put(KEY_FLOWID_CACHE, SerializationUtils.toJsonString(flowId));
			}
			flowCardConfig = BusinessFlowCardServiceHelper.getFlowConfig(flowId);
			JSONObject mainData = new JSONObject();
			// A preset flow opened without copying is view-only, and its config is wrapped in a
			// one-element array. Editing and copying send the config object itself in EDIT mode.
			if (isPreSet && !isCopy) {// 预置只看
				JSONArray jsonArr = new JSONArray(1);
				jsonArr.add(flowCardConfig);
				mainData.fluentPut("openType", FlowCardOpenTypeEnum.VIEW.getOpenType());
				mainData.fluentPut("graphData", jsonArr);
			} else {									// 正常编辑/或复制
				if (isCopy) {
					// A copy gets an empty name, so the user must enter a new one before the
					// duplicate-name check on save.
					flowCardConfig.remove("name");
					flowCardConfig.fluentPut("name", "");
				}
				mainData.fluentPut("openType", FlowCardOpenTypeEnum.EDIT.getOpenType());
				mainData.fluentPut("graphData", flowCardConfig);
			}
			// 获取当前用户主题色
			Map<String, Object> userThemeNumAndVerNew = UserServiceHelper.getUserThemeNumAndVerNew(RequestContext.get().getCurrUserId());
			String colorStr = (String) userThemeNumAndVerNew.get("color");
			mainData.fluentPut("theme", colorStr);
			// A copy is never preset. Otherwise the result is true if either the parameter or the
			// stored config says preset; for example, with iscopy false, no ispreset parameter and
			// a config ispreset of true, the result is true.
			boolean isPreSetForResult = isCopy ? false : (isPreSet || flowCardConfig.getBooleanValue("ispreset"));
			mainData.fluentPut("ispreset", isPreSetForResult);
			FlowCardFormUtil.setDataToCustomCtl(getView(), getGlobalId(), FlowCardMethodTypeEnum.INITGRAPH, mainData, null, true, null);
		}
	}

	/**
	 * Returns null if called before afterCreateNewData has stored the id.
	 */
	private String getGlobalId() {
		return getPageCache().get(KEY_GLOBALID);
	}
}
