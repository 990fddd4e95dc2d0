/*
 * Drives an initialization guide page that walks a user through the item groups (steps) of one
 * initialization scheme for one org or business app. preOpenForm picks the scheme and default org
 * from the user's org permissions, any dispatch or report parameters, and the user's saved guide
 * record, then hands them on as custom parameters. afterCreateNewData and afterBindData read these
 * into the page cache and build the step wizards, the list and card entries for the current step,
 * and the step and overall progress bars. Later handlers read the shared cache keys (defaultOrgId,
 * defaultcaliber, stepCurrentIndex, curStepTypeName, allTypeNames, stepTypeNameMap,
 * schemeFirstModifyTime, assignOrgSet) and rebuild the page after marking, switching org or
 * changing step. pageRelease saves the chosen style and org so the next open can start from them.
 */
package kd.bd.gbs.plugin.imsc.imic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bd.gbs.core.imsc.imic.util.DynamicObjectUtils;
import kd.bd.gbs.core.imsc.imic.util.LockUtils;
import kd.bd.gbs.core.imsc.imic.util.OpenPageUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.StepsOption;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 初始化导航表单插件
 */
public class InitGuideFormPlugin extends AbstractFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener, WizardStepsListener, RowClickEventListener {

    private static final Log log = LogFactory.getLog(InitGuideFormPlugin.class);

    /**
     * 初始化资料字段
     */
    private static final String INIT_ITEMS = "inititem";
    /**
     * Custom parameter key for the business app number; preOpenForm falls back to the form's own
     * app id when the caller passes none.
     */
    private static final String INIT_APPNUMBER = "initAppId";
    private static final String DIMENSION = "dimension";
    private static final String ORG = "org";
    /**
     * Used both as the model field that holds the loaded scheme and as the field of an assign
     * record that points to its scheme.
     */
    private static final String INITIAL_SCHEME = "initialscheme";
    /**
     * 标记完成按钮
     */
    private static final String MARK_COMPLETE = "markcomplete";
    private static final String MARK_UN_COMPLETE = "markuncomplete";
    /**
     * 子单据体
     */
    private static final String INIT_SUB_ITEMS_ENTRY = "inititemsentry";
    private static final String COMPLETE_STATUS = "completestatus";
    /**
     * 完成标记值
     */
    private static final String COMPLETE = "A";
    /**
     * Value of completestatus for rows not yet marked; COMPLETE ("A") is the marked value, and
     * getSelectRowsItemIds skips rows already in the target value.
     */
    private static final String NOT_COMPLETE = "B";
    /**
     * 其他使用字段
     */
    private static final String USEDIMENSION = "usedimension";
    private static final String COMPLETEDUSER = "completeduser";
    private static final String COMPLETEDTIME = "completedtime";
    /**
     * Single overall bar, shown for callers A and B; caliber C hides it and the step schedule
     * label, and shows the two flex panels with separate all and must bars instead.
     */
    private static final String PROGRESS_BAR = "progressbarap";
    private static final String WIZARDAP = "wizardap";
    private static final String ALL_PROGRESS = "allprogress";
    private static final String ALL_MUST_PROGRESS = "allmustprogress";
    private static final String STEP_PROGRESS = "stepprogress";
    private static final String STEP_MUST_PROGRESS = "stepmustprogress";
    private static final String ALL_LABEL = "alllabel";
    private static final String ALL_MUST_LABEL = "allmustlabel";
    private static final String STEP_LABEL = "steplabel";
    private static final String INIT_CONFIG_MUST_SET = "initconfigmustset";
    private static final String MUST_SET = "mustset";
    private static final String DEFAULT_CALIBER = "defaultcaliber";
    /**
     * Caliber codes stored in the scheme's defaultcaliber field and cached under DEFAULTCALIBER: A
     * counts all enabled items, B only must-set items, C shows both measures.
     */
    private static final String ALL_TASK = "A";
    private static final String MUST_TASK = "B";
    private static final String BOTH_TASK = "C";
    private static final String ALL_PROGRESS_FLEX = "allprogressflex";
    private static final String STEP_PROGRESS_FLEX = "stepprogressflex";
    private static final String SCHEDULE = "schedule";
    private static final String STEP_MUST_LABEL = "stepmustlabel";
    private static final String DEFAULT_ORG_ID = "defaultOrgId";
    private static final String BOS_ORG = "bos_org";
    private static final String FIELD_HASDATA = "hasdata";
    /**
     * Values written to the hasdata combo field; they match the captions added in
     * createComboItems, and a blank value marks rows whose data was not checked.
     */
    private static final String HASDATA = "A";
    private static final String NODATA = "B";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String IMIC_INITIAL_SCHEME = "imic_initialscheme";
    private static final String ITEM_GROUP = "itemgroup";
    private static final String INITENTRY_ITEMS = "imic_initentry_items";
    private static final String IMIC_PROGRESSUNIT = "imic_progressunit";
    private static final String PREVIEW = "preview";
    private static final String CURRENT_STATUS = "currentStatus";
    private static final String INITIAL_SCHEME_ENTRY_ID = "initialschemeentryid";
    private static final String VIEW_STYLE = "defaultstyle";
    private static final String INITITEMENTRY_CARD = "inititementry_card";
    private static final String BIZ_APP_NUMBER = "bizAppNumber";
    private static final Pattern PATTERN = Pattern.compile("msvc://(\\w+\\.\\w+\\.\\w+\\.\\w+)");
    private static final String ALL_SELECT = "allselect";
    private static final String UN_SELECT = "unselect";
    /**
     * Keys of the map built by getItemsIdMap: all enabled item entry ids, and the enabled ones
     * that are must-set.
     */
    private static final String ALL_ITEMS_ID = "allItemsId";
    private static final String MUST_ITEMS_ID = "mustItemsId";
    /**
     * Custom parameter that carries the permitted org ids to the org list form when the scheme
     * uses a dimension.
     */
    private static final String F7_ORGIDS = "orgids";
    /**
     * Same string as DEFAULT_CALIBER; it names both the scheme field and the page cache key that
     * holds the active caliber code.
     */
    private static final String DEFAULTCALIBER = "defaultcaliber";
    private static final String OP_BATCHMARKCOMPLETED = "batchmarkcomplete";
    private static final String OP_BATCHMARKUNCOMPLETED = "batchmarkuncomplete";
    /**
     * Assign records link a scheme to an org; they decide which scheme an org sees and form the
     * assigned-org set that schemeWhetherModify compares.
     */
    private static final String IMIC_ASSIGNRECORD = "imic_assignrecord";
    private static final String ITEM_ENABLED = "itemenabled";
    private static final String COLOR_GREEN = "#26B175";
    private static final String COLOR_ORANGE = "#ED812B";
    private static final String LABEL_FILL_CHECK_RESULT = "fillcheckresult";
    private static final String CHECKRESULT = "checkresult";
    private static final String CHARGEUSER = "chargeuser";
    private static final String CHECKUSER = "checkuser";
    private static final String INITTASK = "inittask";
    private static final String IMIC_TASKDISPATCHRECORD = "imic_taskdispatchrecord";
    private static final String INITSCHEME = "initscheme";
    private static final String IMIC_TASKCHECKRESULT = "imic_taskcheckresult";
    private static final String IMIC_CHECKRESULTRECORD = "imic_checkresultrecord";
    private static final String IMIC_MYTASK = "imic_mytask";
    /**
     * Holds the resolved app number for the whole page life; openInitItemForm reads it back unless
     * an item's page parameters name another app.
     */
    private static final String DEFAULT_APP_NUMBER = "defaultAppNumber_imsc";
    private static final String STEP_TYPE_WIZARDAP = "steptypewizardap";
    /**
     * Org list form used both for the org F7 and for picking orgs in batch marking;
     * setOrgFormShowParameter sets it as the bill form and adds a list plugin.
     */
    private static final String FORM_ORG_SCHEME = "imic_orgscheme";

    /**
     * Resolves the app number, stores it, and lets getScheme choose a scheme; getScheme may also
     * write defaultOrgId into the show parameters. Opening is cancelled with a message when no
     * scheme is found, or when a dimension scheme's dimension type is not bos_org. For a scheme
     * without a dimension the default org is cleared, so later code applies no org filter. The
     * chosen scheme's pk goes out as initSchemeId for afterCreateNewData.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter formShowParameter = e.getFormShowParameter();
        String appNumber = (String) formShowParameter.getCustomParam(INIT_APPNUMBER);
        appNumber = appNumber == null ? formShowParameter.getAppId() : appNumber;
        log.info("InitGuideFormPlugin.preOpenForm:appNumber= {}", appNumber);
        e.getFormShowParameter().setCustomParam(DEFAULT_APP_NUMBER, appNumber);
        // orgId is read before getScheme runs, so a value passed in by the caller replaces what
        // getScheme stores under the same key; toString gives the String that afterCreateNewData
        // casts to.
        Object orgId = formShowParameter.getCustomParam(DEFAULT_ORG_ID);
        DynamicObject scheme = getScheme(appNumber, e.getFormShowParameter());
        if (orgId != null) {
            formShowParameter.setCustomParam(DEFAULT_ORG_ID, orgId.toString());
        }
        if (scheme == null) {
            // The business app is loaded only to put its localized name into the cancel message.
            DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", new QFilter[]{new QFilter(NUMBER, QCP.equals, appNumber)});
            //应用名称
            String appName = bizApp.getLocaleString(NAME).getLocaleValue();
            String tip = String.format(ResManager.loadKDString("获取%s应用下初始化方案异常，请联系管理员在“实施服务云>初始化管理中心”中进行方案设置。", "InitGuideFormPlugin_0", "bd-gbs-plugin"), appName);
            e.setCancel(true);
            e.setCancelMessage(tip);
        } else {
            boolean useDimension = scheme.getBoolean(USEDIMENSION);
            if (useDimension) {
                DynamicObject dimensionType = scheme.getDynamicObject("dimensiontype");
                String typeNumber = dimensionType.getString(NUMBER);
                if (!BOS_ORG.equals(typeNumber)) {
                    String schemeName = scheme.getLocaleString(NAME).getLocaleValue();
                    String tip = String.format(ResManager.loadKDString("初始化方案%s的维度类型不是组织类型，暂不支持非组织维度的初始化方案，请联系管理员在“实施服务云>初始化管理中心”中对初始化方案进行调整。", "InitGuideFormPlugin_10", "bd-gbs-plugin"), schemeName);
                    e.setCancel(true);
                    e.setCancelMessage(tip);
                }
            } else {
                // Clearing the key makes afterCreateNewData skip setting the org and leaves every
                // org filter off, because they all test defaultOrgId for null.
                e.getFormShowParameter().setCustomParam(DEFAULT_ORG_ID, null);
            }
            // Read back in afterCreateNewData, afterBindData and the check result and org list
            // parameters; orgUpdateAction replaces it when the org switch changes the scheme.
            e.getFormShowParameter().setCustomParam("initSchemeId", scheme.getPkValue());
        }
    }

    /**
     * Returns the scheme to show, or null, which makes preOpenForm cancel, and stores the default
     * org id in the show parameters as it goes. The sources are tried in order: a preview loads
     * the given scheme id; a user with neither all-org permission nor any permitted org gets null;
     * a dispatchOrgId from my task uses the dispatched scheme; a dimension parameter uses the
     * given scheme; otherwise the enabled schemes of the app, or the one with the given scheme
     * number, are searched. Permission is checked against the same resource item id used by the
     * org F7.
     */
    private DynamicObject getScheme(String appNumber, FormShowParameter formShowParameter) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(IMIC_INITIAL_SCHEME);
        /**预览*/
        Object isPreView = formShowParameter.getCustomParam(PREVIEW);
        if (!Objects.isNull(isPreView)) {
            Object initSchemeId = formShowParameter.getCustomParam("initSchemeId");
            return BusinessDataServiceHelper.loadSingle(initSchemeId, dataEntityType);
        }
        /**当前登录用户*/
        long curUserId = UserServiceHelper.getCurrentUserId();
        // AppMetadataCache resolves the app number to the app id that the permission query needs.
        String appId = AppMetadataCache.getAppInfoByNumber(appNumber).getId();
        String formId = formShowParameter.getFormId();
        /**用户有权限的组织*/
        String resourceItemId = "47150e89000000ac";
        // The resource item id in the string above is passed to the permission query as it stands;
        // beforeF7Select passes the same id.
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getAllPermOrgs(curUserId, appId, formId, resourceItemId);
        List<Long> hasPermOrgs = userHasPermOrgs.getHasPermOrgs();
        if (!userHasPermOrgs.hasAllOrgPerm() && hasPermOrgs.isEmpty()) {
            return null;
        }
        /**我的任务跳转过来，存在维度值*/
        Object dispatchOrgId = formShowParameter.getCustomParam("dispatchOrgId");
        // When the page is opened from my task, the org and scheme come from the dispatch and take
        // precedence over the saved record and the app's scheme list.
        log.info("我的任务打开的组织为 {}", dispatchOrgId);
        if (dispatchOrgId != null) {
            /**我的任务方案id*/
            Object dispatchSchemeId = formShowParameter.getCustomParam("dispatchSchemeId");
            DynamicObject dispatchScheme = BusinessDataServiceHelper.loadSingle(dispatchSchemeId, dataEntityType);
            boolean useDimension = dispatchScheme.getBoolean(USEDIMENSION);
            boolean isShare = dispatchScheme.getBoolean("isalluse");
            // A dimension scheme that is not shared must have an assign record for the dispatched
            // org, otherwise null; shared or non-dimension schemes skip that check.
            if (useDimension && !isShare) {
                QFilter allotSchemeFilter = new QFilter(INITIAL_SCHEME, QCP.in, dispatchSchemeId);
                QFilter defaultOrgFilter = new QFilter(ORG, QCP.equals, dispatchOrgId);
                DynamicObject assignRecord = BusinessDataServiceHelper.loadSingle(IMIC_ASSIGNRECORD, INITIAL_SCHEME, new QFilter[]{allotSchemeFilter, defaultOrgFilter});
                if (assignRecord == null) {
                    return null;
                }
                // hasPermOrgs is a List<Long> and contains compares with equals, so the dispatched
                // org only matches when the parameter is a Long of the same value.
                if (userHasPermOrgs.hasAllOrgPerm()) {
                    formShowParameter.setCustomParam(DEFAULT_ORG_ID, dispatchOrgId.toString());
                    return dispatchScheme;
                } else {
                    if (hasPermOrgs.contains(dispatchOrgId)) {
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, dispatchOrgId.toString());
                        return dispatchScheme;
                    } else {
                        return null;
                    }
                }
            } else {
                if (userHasPermOrgs.hasAllOrgPerm()) {
                    formShowParameter.setCustomParam(DEFAULT_ORG_ID, dispatchOrgId.toString());
                    return dispatchScheme;
                } else {
                    if (hasPermOrgs.contains(dispatchOrgId)) {
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, dispatchOrgId.toString());
                        return dispatchScheme;
                    } else {
                        return null;
                    }
                }
            }

        }

        /**自定义传参*/
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The dimension parameter is cast to Long, so a caller must pass a Long; when it is
        // present the scheme comes from the initialscheme parameter.
        Long orgId = (Long) customParams.get(DIMENSION);
        // The saved record belongs to the current user and app; its style is passed on as
        // record_style, or an empty string that afterCreateNewData replaces with the scheme's
        // default style.
        DynamicObject initGuideRecordDb = getInitGuideRecord(appNumber, curUserId);
        String style = initGuideRecordDb != null ? initGuideRecordDb.getString("style") : "";
        formShowParameter.setCustomParam("record_style", style);
        if (orgId != null) {
            Object schemePk = customParams.get(INITIAL_SCHEME);
            DynamicObject reportScheme = BusinessDataServiceHelper.loadSingle(schemePk, dataEntityType);
            boolean useDimension = reportScheme.getBoolean(USEDIMENSION);
            boolean isShare = reportScheme.getBoolean("isalluse");
            // Only dimension schemes that are not shared check org permission here; the others
            // accept the given org as the default without a check.
            if (useDimension && !isShare) {
                if (userHasPermOrgs.hasAllOrgPerm()) {
                    formShowParameter.setCustomParam(DEFAULT_ORG_ID, orgId.toString());
                    return reportScheme;
                } else {
                    if (hasPermOrgs.contains(orgId)) {
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, orgId.toString());
                        return reportScheme;
                    } else {
                        return null;
                    }
                }
            } else {
                formShowParameter.setCustomParam(DEFAULT_ORG_ID, orgId.toString());
                return reportScheme;
            }
        }
        QFilter enableFilter = new QFilter("enable", QCP.equals, Boolean.TRUE);
        /**方案编码过滤条件*/
        String schemeNumber = (String) formShowParameter.getCustomParam("schemenumber");
        // Enabled schemes are searched by scheme number when one is given, otherwise by the
        // business app number.
        QFilter filter = StringUtils.isBlank(schemeNumber) ? enableFilter.and(new QFilter("bizapp.number", QCP.equals, appNumber)) : enableFilter.and(new QFilter(NUMBER, QCP.equals, schemeNumber));
        DynamicObject[] schemes = BusinessDataServiceHelper.load(IMIC_INITIAL_SCHEME, "id,number,name,usedimension,dimensiontype,orgviewtype,mulorgviewtype,isalluse", new QFilter[]{filter}, null, -1);
        /** 是否共享的数据至多一条 */
        long isShareCount = Arrays.stream(schemes).filter(oneScheme -> oneScheme.getBoolean("isalluse")).count();
        // More than one shared scheme leaves the choice ambiguous, so null is returned and opening
        // is cancelled.
        if (isShareCount > 1) {
            return null;
        }
        if (schemes.length > 0) {
            long loginOrgId = RequestContext.get()
                    .getOrgId();
            // The org last saved in the guide record is preferred; without a record the login org
            // is used.
            long defaultOrg = initGuideRecordDb != null ? initGuideRecordDb.getLong(ORG) : loginOrgId;
            /**组织维度的分配方案*/
            List<DynamicObject> allotSchemes = new ArrayList<>(8);
            // Maps each scheme id to its org view type numbers, used below to narrow the orgs a
            // shared scheme may show.
            Map<Long, List<String>> orgViewTypeMap = getViewTypeNumberList(schemes);
            // Schemes are taken in load order. The first one without a dimension returns at once,
            // as does a shared one that finds a usable org, or one whose dimension type is not
            // bos_org. Non-shared org-dimension schemes are only collected, to be matched against
            // assign records after the loop.
            for (DynamicObject scheme : schemes) {
                boolean useDimension = scheme.getBoolean(USEDIMENSION);
                boolean isShare = scheme.getBoolean("isalluse");
                if (!useDimension) {
                    if (userHasPermOrgs.hasAllOrgPerm() || hasPermOrgs.contains(defaultOrg)) {
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(defaultOrg));
                    } else {
                        // Without all-org permission this point is reached only when the earlier
                        // check found permitted orgs, so hasPermOrgs has an element to take.
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(hasPermOrgs.get(0)));
                    }
                    return scheme;
                } else {
                    if (isShare) {
                        /** 共享方案：无权限组织且未设置组织视图类型时，使用默认组织 */
                        List<String> viewTypeList = orgViewTypeMap.get(scheme.getLong("id"));
                        // An empty permitted list here means the user has all-org permission; with
                        // no view type set, the default org is used as it is.
                        if (hasPermOrgs.isEmpty() && (viewTypeList == null || viewTypeList.isEmpty())) {
                            formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(defaultOrg));
                            return scheme;
                        } else {
                            /** 根据组织视图类型和用户有权限的组织, 拿到可用组织 */
                            List<Long> viewOrgList = getOrgIdsByOrgViewNumbers(hasPermOrgs, orgViewTypeMap.get(scheme.getLong("id")));
                            if (viewOrgList.contains(defaultOrg)) {
                                formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(defaultOrg));
                                return scheme;
                            } else {
                                if (!viewOrgList.isEmpty()) {
                                    formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(viewOrgList.get(0)));
                                    return scheme;
                                } else {
                                    return null;
                                }
                            }
                        }
                    } else {
                        DynamicObject dimensionType = scheme.getDynamicObject("dimensiontype");
                        String typeNumber = dimensionType.getString(NUMBER);
                        if (!BOS_ORG.equals(typeNumber)) {
                            return scheme;
                        }
                        allotSchemes.add(scheme);
                    }
                }
            }
            // The first attempt looks for an assign record tying one of the collected schemes to
            // the default org, accepted only if the user may see that org.
            List<Object> allotSchemeIds = allotSchemes.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
            Long schemeId = null;
            QFilter allotSchemeFilter = new QFilter(INITIAL_SCHEME, QCP.in, allotSchemeIds);
            QFilter defaultOrgFilter = new QFilter(ORG, QCP.equals, defaultOrg);
            DynamicObject loginOrgAllot = BusinessDataServiceHelper.loadSingle(IMIC_ASSIGNRECORD, INITIAL_SCHEME, new QFilter[]{allotSchemeFilter, defaultOrgFilter});
            /**上次记录不为空,并且(拥有权限或拥有全部组织权限)*/
            if (loginOrgAllot != null && (userHasPermOrgs.hasAllOrgPerm() || hasPermOrgs.contains(defaultOrg))) {
                // The default org stays the default only when it has an assignment, and the scheme
                // id is taken from that record.
                formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(defaultOrg));
                schemeId = loginOrgAllot.getLong("initialscheme_id");
            }
            // Fallback: any assignment of the collected schemes to an org the user may see;
            // queryOne returns one such row, and its org becomes the default.
            if (schemeId == null) {
                QFilter allOrgFilter = null;
                if (userHasPermOrgs.hasAllOrgPerm()) {
                    allOrgFilter = allotSchemeFilter;
                } else {
                    allOrgFilter = allotSchemeFilter.and(new QFilter(ORG, QCP.in, hasPermOrgs));
                }
                // With all-org permission the filter is only the scheme list; otherwise it is also
                // limited to the permitted orgs.
                DynamicObject otherOrgAllot = QueryServiceHelper.queryOne(IMIC_ASSIGNRECORD, "initialscheme.id, org.id", allOrgFilter.toArray());
                if (otherOrgAllot != null) {
                    schemeId = otherOrgAllot.getLong("initialscheme.id");
                    String defaultOrgId = otherOrgAllot.getString("org.id");
                    formShowParameter.setCustomParam(DEFAULT_ORG_ID, defaultOrgId);
                }
            }
            // Returns the collected scheme whose pk equals the found scheme id; if none matches,
            // or no assignment was found, the method ends with null.
            for (DynamicObject scheme : allotSchemes) {
                if (schemeId != null && schemeId.equals(scheme.getPkValue())) {
                    return scheme;
                }
            }
        }

        return null;
    }

    /**
     * One record per user and business app; getScheme reads its style and org at open, and
     * pageRelease creates or updates it when the page closes.
     */
    private DynamicObject getInitGuideRecord(String appNumber, long curUserId) {
        QFilter appNumberFilter = new QFilter("bizappnumber", QCP.equals, appNumber);
        QFilter userFilter = new QFilter("user", QCP.equals, curUserId);
        return BusinessDataServiceHelper.loadSingleFromCache("imic_initguide_record", new QFilter[]{appNumberFilter, userFilter});
    }

    /**
     * The list and card entries both get hyperlink and row-click listeners, so either view can
     * open items and track selection. Both the step wizard and the step type wizard report to
     * update, and each clickable vector, label and button reports to click, or to beforeClick for
     * the check result label.
     */
    @Override
    public void registerListener(EventObject e) {
        /**
         * 表格超链接打开初始化资料表单
         */
        EntryGrid entryGrid = getControl("inititemsentry");
        entryGrid.addHyperClickListener(this);
        entryGrid.addRowClickListener(this);

        EntryGrid cardEntryGrid = getControl(INITITEMENTRY_CARD);
        cardEntryGrid.addHyperClickListener(this);
        cardEntryGrid.addRowClickListener(this);
        /**
         * 组织F7
         */
        BasedataEdit basedataEdit = getControl("org");
        basedataEdit.addBeforeF7SelectListener(this);
        /**
         * 步骤条监听事件
         */
        Wizard wizard = getControl(WIZARDAP);
        wizard.addWizardStepsListener(this);

        Wizard stepTypeWizard = getControl(STEP_TYPE_WIZARDAP);
        stepTypeWizard.addWizardStepsListener(this);
        /**
         * 卡片展示
         */
        Vector cardWhite = getControl("card_white");
        cardWhite.addClickListener(this);
        Vector listWhite = getControl("list_white");
        listWhite.addClickListener(this);
        Label urlCardLabel = getControl("url_icon_card");
        urlCardLabel.addClickListener(this);

        Label selectAllLabel = getControl(ALL_SELECT);
        selectAllLabel.addClickListener(this);
        Label unSelectLabel = getControl(UN_SELECT);
        unSelectLabel.addClickListener(this);
        Button selectCard = getControl("select_card");
        selectCard.addClickListener(this);
        Label fillCheckResult = getControl(LABEL_FILL_CHECK_RESULT);
        fillCheckResult.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // initSchemeId was set by preOpenForm; the scheme is put into the model first because
        // getSchemeForForm, used by every step below, reads its pk from there.
        Object initSchemeId = this.getView().getFormShowParameter().getCustomParam("initSchemeId");
        log.info("向导方案id为：" + initSchemeId);
        DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache(IMIC_INITIAL_SCHEME, new QFilter[]{new QFilter("id", QCP.equals, initSchemeId)});
        getModel().setValue(INITIAL_SCHEME, scheme);
        // A style saved by the user wins over the scheme's default style; setListOrCardHide later
        // reads the cached value.
        String recordStyle = (String) this.getView().getFormShowParameter().getCustomParam("record_style");
        String viewStyle = StringUtils.isBlank(recordStyle) ? scheme.getString(VIEW_STYLE) : recordStyle;
        getPageCache().put(VIEW_STYLE, viewStyle);
        // The modify time and assigned-org set are snapshots that schemeWhetherModify compares
        // with fresh values before each mark, refresh or step change.
        getView().getPageCache().put("schemeFirstModifyTime", String.valueOf(scheme.getDate("modifytime").getTime()));
        getView().getPageCache().put("assignOrgSet", JSON.toJSONString(this.getAssignOrgSet()));

        // The org goes into the page cache before any load, because the progress and completion
        // queries below add an org filter only when this key is present.
        String defaultOrgId = (String) this.getView().getFormShowParameter().getCustomParam(DEFAULT_ORG_ID);
        if (defaultOrgId != null) {
            getPageCache().put(DEFAULT_ORG_ID, defaultOrgId);
            getModel().setValue(ORG, Long.parseLong(defaultOrgId));
            log.info("初始化组织id为：" + defaultOrgId);
        }
        // The business app number is cached for orgUpdateAction and setOrgFormShowParameter, and
        // pageRelease uses it to key the guide record.
        getPageCache().put(BIZ_APP_NUMBER, scheme.getDynamicObject("bizapp")
                .getString(NUMBER));
        /**
         * 设置进度口径
         */
        //defaultCaliber A 全部 B 必填 C 全部和必填
        setProgressCaliber(scheme.getString(DEFAULTCALIBER));
        /**
         * 0.加载数据到列表
         */
        setItemEntryValues(getNotCompleteIndex());

        /**
         * 进度计算
         */
        setEntrySchedule();
        /**
         * 总进度
         */
        setGuideProgress();

        /**
         * 动态加载筛选项
         */
        createComboItems();

    }

    /**
     * Replaces the choices of the hasdata combo with three items: A has data, B no data, and a
     * blank item for rows that were not checked, each with its own caption and icon, except the
     * blank one.
     */
    private void createComboItems() {
        List<ComboItem> comboItems = new ArrayList<>(16);
        ComboItem hasDataItem = new ComboItem();
        hasDataItem.setCaption(new LocaleString(ResManager.loadKDString("有数据", "InitGuideFormPlugin_20", "bd-gbs-plugin")));
        hasDataItem.setValue("A");
        hasDataItem.setImageKey("/icons/pc/label/gyl_ysj_50_20.png");
        comboItems.add(hasDataItem);
        ComboItem noDataItem = new ComboItem();
        noDataItem.setCaption(new LocaleString(ResManager.loadKDString("无数据", "InitGuideFormPlugin_21", "bd-gbs-plugin")));
        noDataItem.setValue("B");
        noDataItem.setImageKey("/icons/pc/label/gyl_wsj_50_20.png");
        comboItems.add(noDataItem);
        ComboItem blankItem = new ComboItem();
        blankItem.setCaption(new LocaleString(ResManager.loadKDString("为空", "InitGuideFormPlugin_22", "bd-gbs-plugin")));
        blankItem.setValue("");
        comboItems.add(blankItem);
        ComboEdit comboEdit = this.getControl("hasdata");
        comboEdit.setComboItems(comboItems);

    }

    /**
     * Caliber C shows the separate all and must panels and hides the single bar and the step
     * schedule label; any other value shows the single bar. B is cached as B, and any other value,
     * null included, is cached as A, so a missing caliber behaves as "all".
     */
    private void setProgressCaliber(String defaultCaliber) {
        if (BOTH_TASK.equals(defaultCaliber)) {
            this.getView().setVisible(true, new String[]{ALL_PROGRESS_FLEX, STEP_PROGRESS_FLEX});
            this.getView().setVisible(false, new String[]{PROGRESS_BAR, "schedule"});
            getView().getPageCache().put(DEFAULTCALIBER, BOTH_TASK);
        } else {
            this.getView().setVisible(false, new String[]{ALL_PROGRESS_FLEX, STEP_PROGRESS_FLEX});
            this.getView().setVisible(true, new String[]{PROGRESS_BAR, "schedule"});
            if (MUST_TASK.equals(defaultCaliber)) {
                getView().getPageCache().put(DEFAULTCALIBER, MUST_TASK);
            } else {
                getView().getPageCache().put(DEFAULTCALIBER, ALL_TASK);
            }
        }
    }

    /**
     * Sets the overall progress bars for the whole scheme, not just the current step. Each
     * progress unit record stands for one completed item, so completion is the count of unit
     * records among the enabled item ids for the current org. In preview every bar and label is
     * reset to 0% and nothing is queried.
     */
    private void setGuideProgress() {
        ProgressBar barAp = getControl(PROGRESS_BAR);
        ProgressBar allProgress = getControl(ALL_PROGRESS);
        ProgressBar allMustProgress = getControl(ALL_MUST_PROGRESS);
        Label allLabel = getControl(ALL_LABEL);
        Label allMustLabel = getControl(ALL_MUST_LABEL);
        /**预览*/
        Object preView = this.getView().getFormShowParameter().getCustomParam(PREVIEW);
        if (!Objects.isNull(preView)) {
            barAp.setPercent(0);
            allProgress.setPercent(0);
            allMustProgress.setPercent(0);
            allLabel.setText(0 + "%");
            allMustLabel.setText(0 + "%");
            return;
        }
        Map<String, List<Object>> map = getItemsIdMap();
        List<Object> allItemsId = map.get(ALL_ITEMS_ID), mustItemsId = map.get(MUST_ITEMS_ID);
        // Two separate filters share one org condition; the must filter is built but only the all
        // filter is queried, and must completion is counted from those rows.
        QFilter allFilter = new QFilter(INITIAL_SCHEME_ENTRY_ID, QCP.in, allItemsId), mustFilter = new QFilter("initialschemeentryid", QCP.in, mustItemsId);
        String defaultOrgId = getView().getPageCache().get(DEFAULT_ORG_ID);
        if (defaultOrgId != null) {
            QFilter orgFilter = new QFilter(DIMENSION, QCP.equals, defaultOrgId);
            allFilter.and(orgFilter);
            mustFilter.and(orgFilter);
        }
        // Counts how many of the completed entries are must items, so one query serves both
        // measures.
        int mustFnItemsSize = 0;
        DynamicObjectCollection allFnEntryIds = QueryServiceHelper.query(IMIC_PROGRESSUNIT, INITIAL_SCHEME_ENTRY_ID, allFilter.toArray(), null, -1);
        for (DynamicObject fnEntry : allFnEntryIds) {
            if (mustItemsId.contains(fnEntry.get(INITIAL_SCHEME_ENTRY_ID))) {
                mustFnItemsSize++;
            }
        }
        BigDecimal allItemsNum = new BigDecimal(allItemsId.size());
        BigDecimal fnItemsNum = new BigDecimal(allFnEntryIds.size());
        BigDecimal allMustItemsNum = new BigDecimal(mustItemsId.size());
        BigDecimal fnMustItemsNum = new BigDecimal(mustFnItemsSize);
        // The ratio is rounded to two decimals before scaling, so percentages move in whole steps:
        // 3 done of 7 gives 0.43, then 43.
        int allPercent = fnItemsNum.divide(allItemsNum, 2, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(100))
                .intValue();
        int mustPercent;
        // With no must items the must measure shows 100%, since nothing required is pending.
        if (!allMustItemsNum.equals(BigDecimal.ZERO)) {
            mustPercent = fnMustItemsNum.divide(allMustItemsNum, 2, RoundingMode.HALF_UP)
                    .multiply(BigDecimal.valueOf(100))
                    .intValue();
        } else {
            mustPercent = 100;
        }
        String defaultCaliber = getView().getPageCache().get(DEFAULTCALIBER);
        // Only the single bar follows the caliber; the separate all and must bars always get both
        // values.
        if (MUST_TASK.equals(defaultCaliber)) {
            barAp.setPercent(mustPercent);
        } else {
            barAp.setPercent(allPercent);
        }
        allProgress.setPercent(allPercent);
        allMustProgress.setPercent(mustPercent);
        allLabel.setText(allPercent + "%");
        allMustLabel.setText(mustPercent + "%");
    }

    /**
     * Reloads the scheme and gathers item entry ids across every group: enabled ones under
     * ALL_ITEMS_ID, and the subset also flagged must-set under MUST_ITEMS_ID. Disabled items are
     * left out of both lists, so they never count toward progress.
     */
    private Map<String, List<Object>> getItemsIdMap() {
        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection(ITEM_GROUP);
        Map<String, List<Object>> map = new HashMap<>(2);
        List<Object> allItemsId = new ArrayList<>(8), mustItemsId = new ArrayList<>(8);
        for (DynamicObject itemGroup : itemGroups) {
            DynamicObjectCollection schemeItems = itemGroup.getDynamicObjectCollection(INITENTRY_ITEMS);
            for (DynamicObject item : schemeItems) {
                if (Boolean.TRUE.equals(item.getBoolean(INIT_CONFIG_MUST_SET)) && Boolean.TRUE.equals(item.getBoolean(ITEM_ENABLED))) {
                    mustItemsId.add(item.get("id"));
                }
            }
            allItemsId.addAll(schemeItems.stream().filter(schemeItem -> schemeItem.getBoolean(ITEM_ENABLED))
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList()));
        }
        map.put(ALL_ITEMS_ID, allItemsId);
        map.put(MUST_ITEMS_ID, mustItemsId);
        return map;
    }


    /**
     * Builds the wizard with no step type filter; afterBindData and orgUpdateAction use this form.
     */
    private void setWizardStepValue() {
        setWizardStepValue("");
    }

    /**
     * Builds the steps shown in the step wizard and returns the flat index of the current step
     * among the remaining groups. Groups whose items are all disabled are dropped first. Each
     * step's status comes from how many of its items have progress units under the active caliber.
     * The chosen index is cached as stepCurrentIndex for setItemEntryValues and
     * setCurrentStepAndProgress. With curStepType set, only that type's steps are sent; with
     * grouping on and no type, setStepTypeWizardAp fills the type wizard as well.
     */
    private int setWizardStepValue(String curStepType) {

        Wizard wizardAp = this.getControl(WIZARDAP);
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // visualStyle is pushed to the client before the step options are sent.
        proxy.setFieldProperty(WIZARDAP, "visualStyle", 1);
        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroupCard = scheme.getDynamicObjectCollection(ITEM_GROUP);
        /**
         * 移除停用的步骤
         */
        removeDisEnableItemGroup(itemGroupCard);
        // Any exception while reading showgrouptype is logged and leaves grouping off, so the step
        // type row stays hidden.
        boolean showGroupType = false;
        try {
            showGroupType = scheme.getBoolean("showgrouptype");
        } catch (Exception e) {
            log.error("获取showgrouptype失败", e);
        }
        this.getView().setVisible(showGroupType, "steptypeflex");
        // Under caliber B only must items decide whether a step is finished; otherwise every
        // enabled item counts.
        Map<String, List<Object>> map = getItemsIdMap();
        String defaultCaliber = getView().getPageCache().get(DEFAULTCALIBER);
        List<Object> itemsId;
        List<List<Object>> itemEntryIdsList;
        if (MUST_TASK.equals(defaultCaliber)) {
            itemsId = map.get(MUST_ITEMS_ID);
            itemEntryIdsList = buildItemEntryIdsList(scheme, true);
        } else {
            itemsId = map.get(ALL_ITEMS_ID);
            itemEntryIdsList = buildItemEntryIdsList(scheme, false);
        }
        /**
         * 获取当前步骤的完成情况
         */
        QFilter qFilters = new QFilter("id", QCP.is_notnull, " ");
        // The id-not-null base condition gives the org and item conditions a filter to be joined
        // onto; the org condition applies only when a default org is cached.
        String defaultOrgId = getView().getPageCache().get(DEFAULT_ORG_ID);
        if (defaultOrgId != null) {
            qFilters.and(new QFilter(DIMENSION, QCP.equals, defaultOrgId));
        }
        qFilters.and(new QFilter(INITIAL_SCHEME_ENTRY_ID, QCP.in, itemsId));
        DynamicObjectCollection allRecords = QueryServiceHelper.query(IMIC_PROGRESSUNIT, "id, initialschemeentryid", qFilters.toArray());
        /**
         * 每个步骤的完成条数:k为下标 v为值
         */
        Map<Integer, Integer> countMap = getItemGroupCompItemsMap(itemEntryIdsList, allRecords);
        // In preview no completion lookup is used; the first step shown becomes current and no
        // status is set.
        Object preView = getView().getFormShowParameter().getCustomParam(PREVIEW);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String parentFormId = getView().getFormShowParameter().getParentFormId();
        // The dispatched step id counts only when the parent form is my task and a stepid
        // parameter was passed; otherwise it is 0L.
        boolean fromMyTask = IMIC_MYTASK.equals(parentFormId) && customParams.containsKey("stepid");
        Long stepId = fromMyTask ? (Long) (getView().getFormShowParameter().getCustomParam("stepid")) : Long.valueOf(0L);
        int taskDispatchRowIndex = 0;
        // Indexed by flat step index; used to give the current step its status when it is sent to
        // the wizard.
        Map<Integer, String> statusMapping = new HashMap<>(8);
        // flatIndex counts every remaining group, even those skipped by the type filter;
        // currentIndex stays -1 until the first unfinished step is met.
        int flatIndex = 0, currentIndex = -1;
        List<String> stepNameTypeList = new ArrayList<>();

        Set<String> stepTypeSet = new LinkedHashSet<>();

        // LinkedHashMaps keep types in the order their first step appears, which findPosition and
        // getCurStepIndex rely on to turn flat indexes into positions within a type.
        Map<String, List<StepsOption>> stepTypeNameMap = new LinkedHashMap<>(8);

        Map<String, List<String>> typeStepsNameMap = new LinkedHashMap<>(8);
        /**步骤条所有步骤*/
        List<StepsOption> stepsOptionList = new ArrayList<>(10);
        // A single pass builds the options, records each step's type and status, and notes the
        // dispatched step's flat index.
        for (DynamicObject oneStep : itemGroupCard) {
            String stepType = "";
            String stepName = oneStep.getLocaleString("stepname").getLocaleValue();

            // Type names are collected for all steps when grouping is on, even those of other
            // types, so the type map covers the whole flat order.
            if (showGroupType) {
                stepType = oneStep.getLocaleString("steptype").getLocaleValue();
                typeStepsNameMap.computeIfAbsent(stepType, key -> new ArrayList<>()).add(stepName);
            }
            // Steps of other types are skipped, but flatIndex still advances. That keeps flatIndex
            // an index into itemGroupCard, itemEntryIdsList and countMap.
            if (StringUtils.isNotBlank(curStepType) && !stepType.equals(curStepType)) {
                flatIndex++;
                continue;
            }
            // A new option is created only for steps that pass the type filter.
            StepsOption stepsOption = new StepsOption();
            long oneStepId = oneStep.getLong("id");
            // Remembers where the dispatched step sits in the flat order, so a page opened from my
            // task can start there.
            if (oneStepId == stepId) {
                taskDispatchRowIndex = flatIndex;
            }
            stepsOption.setTitle(new LocaleString(stepName));
            if (!Objects.isNull(preView)) {
                currentIndex = currentIndex == -1 ? flatIndex : currentIndex;
                stepNameTypeList.add(stepType);
                stepTypeSet.add(stepType);
                if (showGroupType) {
                    stepTypeNameMap.computeIfAbsent(stepType, key -> new ArrayList<>()).add(stepsOption);
                }
                stepsOptionList.add(stepsOption);
                flatIndex++;
            } else {
                // The step's item list and completed count are taken at the same flat index, which
                // is why skipped steps still advance it.
                List<Object> itemsList = itemEntryIdsList.get(flatIndex);
                Integer completeCount = countMap.get(flatIndex);
                /**步骤完成状态*/
                String stepStatus;
                // A step with 3 items and 3 done is finish, 0 done is wait, and 1 or 2 done is
                // process. An empty list counts as finished, which happens under caliber B when a
                // step has no must items. The first wait or process step becomes current.
                if (completeCount == itemsList.size()) {
                    stepStatus = "finish";
                } else if (completeCount == 0) {
                    stepStatus = "wait";
                    currentIndex = currentIndex == -1 ? flatIndex : currentIndex;
                } else {
                    stepStatus = "process";
                    currentIndex = currentIndex == -1 ? flatIndex : currentIndex;
                }
                stepsOption.setStatus(stepStatus);
                statusMapping.put(flatIndex, stepStatus);
                flatIndex++;
                stepsOptionList.add(stepsOption);
                stepNameTypeList.add(stepType);
                stepTypeSet.add(stepType);
                if (showGroupType) {
                    stepTypeNameMap.computeIfAbsent(stepType, key -> new ArrayList<>()).add(stepsOption);
                }
            }
        }

        /** 当前步骤类型下的步骤均已完成时，定位到该类型的最后一个步骤 */
        if (StringUtils.isNotBlank(curStepType) && currentIndex == -1) {
            // When every step of the chosen type is finished, the index points at that type's last
            // step. With types T1 of 2 steps and T2 of 3 and T2 chosen, sum reaches 5, giving 4.
            int sum = 0;
            for (Map.Entry<String, List<String>> entry : typeStepsNameMap.entrySet()) {
                sum += entry.getValue().size();
                if (entry.getKey().equals(curStepType)) {
                    break;
                }
            }
            // sum - 1 is the flat index of the last step up to and including the chosen type.
            currentIndex = sum - 1;
        }

        // If nothing is pending at all, the last step becomes current.
        currentIndex = currentIndex == -1 ? flatIndex - 1 : currentIndex;

        // An index cached by earlier navigation wins over the computed one; in preview the reset
        // to 0 only lasts until the cached value is applied below.
        String stepCurrentIndex = getView().getPageCache().get("stepCurrentIndex");
        if (!Objects.isNull(preView) && stepCurrentIndex != null) {
            currentIndex = 0;
        }

        // Distinct step types in first-seen order; this is the list the type wizard shows and
        // caches as allTypeNames.
        List<String> allTypeNames = new ArrayList<>(stepTypeSet);

        // A cached index at or past the step count is clamped to the last option sent. For 5 steps
        // and a cached 7, the index becomes the last option's index.
        if (stepCurrentIndex != null) {
            // flatIndex now equals the number of remaining groups, so it is the bound for a valid
            // cached index.
            if (Integer.parseInt(stepCurrentIndex) >= flatIndex) {
                currentIndex = stepsOptionList.size() - 1;
            } else {
                currentIndex = Integer.parseInt(stepCurrentIndex);
            }
        }
        // On the first build from my task, with no cached index and no type chosen yet, the
        // dispatched step becomes current.
        String curStepTypeName = getView().getPageCache().get("curStepTypeName");
        if (stepCurrentIndex == null && fromMyTask && StringUtils.isBlank(curStepTypeName)) {
            currentIndex = taskDispatchRowIndex;
        }
        // On the first grouped build the type wizard is filled and only the current type's steps
        // go to the step wizard; otherwise the collected options are sent as they are.
        if (showGroupType && StringUtils.isEmpty(curStepType)) {
            setStepTypeWizardAp(stepNameTypeList.get(currentIndex), stepTypeNameMap, allTypeNames);
        } else {
            sendRequestToView(stepsOptionList, WIZARDAP);
        }
        // Cached for setItemEntryValues, setCurrentStepAndProgress and orgUpdateAction, which
        // parse it back into an int.
        getView().getPageCache().put("stepCurrentIndex", String.valueOf(currentIndex));
        /**
         * 获取进度条上的进度*/
        Map<String, Object> currentStepMap = new HashMap<>(2);

        // With grouping on, the wizard shows only one type's steps, so the flat index becomes a
        // position within its type: with types of 2 and 3 steps, flat index 3 becomes 1.
        int result = showGroupType ? findPosition(currentIndex, typeStepsNameMap) : currentIndex;
        currentStepMap.put("currentStep", result);
        /** 设置当前步骤状态 */
        currentStepMap.put(CURRENT_STATUS, statusMapping.get(currentIndex));
        /** 当前步骤下标，步骤状态 */
        wizardAp.setWizardCurrentStep(currentStepMap);
        // The flat index is returned for callers that fill the entries for that step.
        return currentIndex;
    }

    /**
     * Maps a flat step index to its position within the type that contains it, walking types in
     * map order with cumulative ranges. With sizes 2 and 3 the ranges are 0-1 and 2-4, so position
     * 3 returns 1. It returns -1 when the position lies outside every range.
     */
    private static int findPosition(int position, Map<String, List<String>> map) {
        int cumulativeSize = 0;

        for (Map.Entry<String, List<String>> entry : map.entrySet()) {

            List<String> currentList = entry.getValue();

            int listSize = currentList.size();

            int start = cumulativeSize;
            int end = start + listSize - 1;

            if (position >= start && position <= end) {

                return position - start;
            }

            // 更新 cumulativeSize
            cumulativeSize += listSize;
        }

        // 如果 position 不在任何 List 范围内，返回 -1
        return -1;
    }

    /**
     * Caches the current type name, all type names and the per-type step options as JSON, for
     * update and getCurStepIndex to read back. It fills the type wizard with one titled option per
     * type and selects the current type, then sends only that type's steps to the step wizard.
     * indexOf gives -1 if the type is not in the list.
     */
    private void setStepTypeWizardAp(String curType, Map<String, List<StepsOption>> stepTypeNameMap, List<String> allTypeNames) {
        Wizard stepTypeWizard = this.getControl(STEP_TYPE_WIZARDAP);
        getView().getPageCache().put("curStepTypeName", curType);
        getView().getPageCache().put("allTypeNames", JSONObject.toJSONString(allTypeNames));

        Map<String, Object> currentTypeMap = new HashMap<>(2);
        List<StepsOption> stepTypesOptionList = new ArrayList<>(10);
        for (String typeName : allTypeNames) {
            StepsOption stepsOption = new StepsOption();
            stepsOption.setTitle(new LocaleString(typeName));
            stepTypesOptionList.add(stepsOption);
        }

        currentTypeMap.put("currentStep", allTypeNames.indexOf(curType));
        sendRequestToView(stepTypesOptionList, STEP_TYPE_WIZARDAP);
        stepTypeWizard.setWizardCurrentStep(currentTypeMap);
        getView().getPageCache().put("stepTypeNameMap", JSONObject.toJSONString(stepTypeNameMap));
        sendRequestToView(stepTypeNameMap.get(curType), WIZARDAP);
    }

    /**
     * Builds one id list per item group, in group order, holding the enabled items and, when
     * isMustSet is true, only the must-set ones. A group with no qualifying item still gets an
     * empty list, so list positions stay aligned with group positions.
     */
    private List<List<Object>> buildItemEntryIdsList(DynamicObject scheme, boolean isMustSet) {
        List<List<Object>> itemEntryIdsList = new ArrayList<>(10);
        DynamicObjectCollection itemGroupCard = scheme.getDynamicObjectCollection(ITEM_GROUP);
        for (DynamicObject itemGroup : itemGroupCard) {
            DynamicObjectCollection schemeItems = itemGroup.getDynamicObjectCollection(INITENTRY_ITEMS);
            List<Object> itemEntryIds = new ArrayList<>(2);
            if (isMustSet) {
                itemEntryIds = schemeItems.stream()
                        .filter(schemeItem -> schemeItem.getBoolean(INIT_CONFIG_MUST_SET))
                        .filter(enabledItem -> enabledItem.getBoolean(ITEM_ENABLED))
                        .map(DataEntityBase::getPkValue)
                        .collect(Collectors.toList());
            } else {
                itemEntryIds = schemeItems.stream()
                        .filter(enabledItem -> enabledItem.getBoolean(ITEM_ENABLED))
                        .map(DataEntityBase::getPkValue)
                        .collect(Collectors.toList());
            }
            itemEntryIdsList.add(itemEntryIds);
        }
        return itemEntryIdsList;
    }

    /**
     * Removes, from the collection passed in, every group whose items are all disabled. Because
     * the test is disabledCount >= size, a group with no items at all is removed too, so each
     * remaining group has at least one enabled item.
     */
    private void removeDisEnableItemGroup(DynamicObjectCollection itemGroupCard) {
        /**移除初始化项全部停用的步骤*/
        List<DynamicObject> deleteStep = new ArrayList<>(10);
        for (DynamicObject oneStep : itemGroupCard) {
            DynamicObjectCollection itemsEntry = oneStep.getDynamicObjectCollection(INITENTRY_ITEMS);
            int disabledCount = 0;
            for (DynamicObject row : itemsEntry) {
                boolean itemIsEnable = row.getBoolean(ITEM_ENABLED);
                if (!itemIsEnable) {
                    disabledCount++;
                }
            }
            if (disabledCount >= itemsEntry.size()) {
                deleteStep.add(oneStep);
            }
        }
        itemGroupCard.removeAll(deleteStep);
    }

    /**
     * For each group index, counts the progress unit records whose entry id is in that group's id
     * list. Each record is checked against every group, so the cost grows with groups times
     * records. A group with an empty list always gets 0.
     */
    private Map<Integer, Integer> getItemGroupCompItemsMap(List<List<Object>> itemEntryIdsList,
                                                           DynamicObjectCollection allRecords) {
        /**
         * 每个步骤的完成条数:k为下标，v为值
         */
        Map<Integer, Integer> countMap = new HashMap<>(2);
        for (int i = 0; i < itemEntryIdsList.size(); i++) {
            List<Object> oneStepIdList = itemEntryIdsList.get(i);
            int count = 0;
            for (DynamicObject allRecord : allRecords) {
                Long entryId = allRecord.getLong(INITIAL_SCHEME_ENTRY_ID);
                if (oneStepIdList.contains(entryId)) {
                    count++;
                }
            }
            countMap.put(i, count);
        }
        return countMap;
    }

    /**
     * Turns each option into a map of title and, when set, status, and sends the list to the
     * client through the control's setWizardStepsOptions method. Preview options have no status,
     * so the status key is left out.
     */
    private void sendRequestToView(List<StepsOption> stepsOptionList, String wizardAp) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(wizardAp, "setWizardStepsOptions", new Object[]{stepsOptionList.stream()
                .map(stepsOption -> {
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("title", stepsOption.getTitle());
                    if (stepsOption.getStatus() != null) {
                        map.put("status", stepsOption.getStatus());
                    }
                    return map;
                })
                .collect(Collectors.toList())});
    }

    /**
     * 设置明细item值
     */
    private void setItemEntryValues(int stepIndex) {
        // Rebuilds both entries for the step at stepIndex: it loads the dispatch and check result
        // records, drops disabled groups and items, and clears and refills the list and card rows.
        // It then sets the has-data tags and the completion state, and resets the total, the
        // selection count and the config URL buttons. stepIndex counts the remaining groups, as
        // the wizard does.
        DynamicObject scheme = getSchemeForForm();
        /**获取任务下达记录*/
        Map<Long, DynamicObject> recordMap = getTaskDispatchRecord(scheme);
        // Dispatch records supply the charge and check users shown for each item; check result
        // records supply the check result.
        log.info("InitGuideFormPlugin 有任务下达记录的任务项条数为{}", recordMap.size());
        /**获取任务检查结果记录*/
        Map<Long, String> checkResultMap = getCheckResultMap(scheme);
        log.info("InitGuideFormPlugin 有任务检查记录的任务项条数为{}", checkResultMap.size());
        DynamicObjectCollection itemGroup = scheme.getDynamicObjectCollection(ITEM_GROUP);
        /* 移除停用的步骤*/
        removeDisEnableItemGroup(itemGroup);
        // -1 or an index past the end falls back to the last step: with 4 remaining groups,
        // stepIndex -1 or 7 gives 3.
        int index = (stepIndex == -1 || (stepIndex >= itemGroup.size())) ? itemGroup.size() - 1 : stepIndex;
        DynamicObject selectedStep = itemGroup.get(index);
        DynamicObjectCollection schemeItems = selectedStep.getDynamicObjectCollection(INITENTRY_ITEMS);
        List<DynamicObject> deleteItems = new ArrayList<>(10);
        for (DynamicObject schemeItem : schemeItems) {
            boolean itemEnabled = schemeItem.getBoolean(ITEM_ENABLED);
            if (!itemEnabled) {
                deleteItems.add(schemeItem);
            }
        }
        // Disabled items are taken out so that row i of both entries and item i of schemeItems are
        // the same item.
        schemeItems.removeAll(deleteItems);
        // Both entries are emptied first because the fill methods create rows numbered from 0 and
        // look items up by that row number.
        getModel().deleteEntryData(INIT_SUB_ITEMS_ENTRY);
        getModel().deleteEntryData(INITITEMENTRY_CARD);
        /**
         * 设置子单据体
         * 列表样式
         */
        setListEntryValue(schemeItems, recordMap, checkResultMap);
        /**
         * 设置卡片样式
         */
        setCardEntryValue(schemeItems);
        /**
         * 判定当前初始化项是否有数据，有数据设置 有数据标签
         * 有数据 image A 无数据 B
         */
        setHasData(schemeItems);
        // In preview every row shows as not complete, with no completer, so stored completion is
        // never shown.
        Object isPreView = getView().getFormShowParameter().getCustomParam(PREVIEW);
        CardEntry cardEntry = this.getControl(INITITEMENTRY_CARD);
        if (!Objects.isNull(isPreView)) {
            for (int i = 0; i < schemeItems.size(); i++) {
                getModel().setValue(COMPLETE_STATUS, NOT_COMPLETE, i);
                cardEntry.setChildVisible(false, i, new String[]{"finish_card"});
                cardEntry.setChildVisible(true, i, new String[]{"unfinish_card"});
                getModel().setValue(COMPLETEDUSER, null, i);
                getModel().setValue(COMPLETEDTIME, null, i);
            }
        } else {
            /**
             * 获取完成记录
             */
            List<Object> itemEntryIds = new ArrayList<>(10);
            // Completion is looked up only for this step's items and, when cached, only for the
            // current org.
            schemeItems.forEach(schemeItem -> itemEntryIds.add(schemeItem.getPkValue()));
            QFilter qFilter = new QFilter(INITIAL_SCHEME_ENTRY_ID, QCP.in, itemEntryIds);
            String defaultOrgId = getView().getPageCache().get(DEFAULT_ORG_ID);
            if (defaultOrgId != null) {
                qFilter.and(new QFilter(DIMENSION, QCP.equals, defaultOrgId));
            }
            DynamicObject[] existUnit = BusinessDataServiceHelper.load(IMIC_PROGRESSUNIT, "completeduser,completedtime,initialschemeentryid", qFilter.toArray());
            // Keyed by the initialschemeentryid_id value and looked up with each item's pk; a row
            // with a unit is complete.
            Map<Object, DynamicObject> entryIdDyMap = new HashMap<>(8);
            Arrays.stream(existUnit)
                    .forEach(existingUnit -> {
                        entryIdDyMap.put(existingUnit.getLong("initialschemeentryid_id"), existingUnit);
                    });
            AbstractGrid grid = this.getControl(INIT_SUB_ITEMS_ENTRY);
            List<CellStyle> cellStyleList = new ArrayList<>(10);
            for (int i = 0; i < schemeItems.size(); i++) {
                DynamicObject schemeItem = schemeItems.get(i);
                DynamicObject progressUnit = entryIdDyMap.get(schemeItem.getPkValue());
                // A complete row shows the finish icon and the completer and time; other rows keep
                // the values they were created with and show the unfinish icon.
                if (progressUnit != null) {
                    getModel().setValue(COMPLETE_STATUS, COMPLETE, i);
                    cardEntry.setChildVisible(false, i, new String[]{"unfinish_card"});
                    cardEntry.setChildVisible(true, i, new String[]{"finish_card"});
                    getModel().setValue(COMPLETEDUSER, progressUnit.get(COMPLETEDUSER), i);
                    getModel().setValue(COMPLETEDTIME, progressUnit.get(COMPLETEDTIME), i);
                } else {
                    cardEntry.setChildVisible(false, i, new String[]{"finish_card"});
                    cardEntry.setChildVisible(true, i, new String[]{"unfinish_card"});
                }
                // Each row's completion status cell is green when complete and orange otherwise.
                cellStyleList.add(setCellColor(COMPLETE_STATUS, i, progressUnit != null));
            }
            grid.setCellStyle(cellStyleList);
        }
        // updateView fires no bind events, so what afterBindData set for the rows is set here again.
        ((Label) getControl("total")).setText(String.valueOf(schemeItems.size()));
        // The selection count restarts at 0 because the rows were just rebuilt.
        setSelectCount(0);
        hideConfigUrlAp();
    }

    /**
     * 获取任务下达记录
     */
    private Map<Long, DynamicObject> getTaskDispatchRecord(DynamicObject scheme) {
        // Returns task item id to dispatch record for the scheme; for dimension schemes it needs
        // the model's org and returns an empty map when none is set. The org is matched through
        // the fbasedataid of the multi-value dispatchorg field.
        long schemeId = scheme.getLong("id");
        boolean useDimension = scheme.getBoolean(USEDIMENSION);
        QFilter filter = new QFilter("initscheme.id", QCP.equals, schemeId);
        if (useDimension) {
            DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
            if (org == null) {
                log.info("InitGuideFormPlugin： 组织为空，查不到责任人");
                return Collections.emptyMap();
            }
            filter.and("dispatchorg.fbasedataid.id", QCP.equals, org.getLong(ID));
        }
        String selectRecordFields = String.join(",", CHARGEUSER, CHECKUSER, INITTASK);
        DynamicObject[] records = BusinessDataServiceHelper.load(IMIC_TASKDISPATCHRECORD, selectRecordFields, filter.toArray());
        // toMap throws IllegalStateException when two records share one task id, so at most one
        // dispatch record per task is expected in the filtered set.
        return Arrays.stream(records).collect(Collectors.toMap(record -> record.getDynamicObject(INITTASK).getLong(ID), record -> record));
    }

    /**
     * 获取任务检查记录
     */
    private Map<Long, String> getCheckResultMap(DynamicObject scheme) {
        // Returns task item id to check result for the scheme, with the same empty-map rule when a
        // dimension scheme has no org; here dispatchorg is matched directly by id.
        long schemeId = scheme.getLong("id");
        boolean useDimension = scheme.getBoolean(USEDIMENSION);
        QFilter filter = new QFilter("initscheme.id", QCP.equals, schemeId);
        if (useDimension) {
            DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
            if (org == null) {
                return Collections.emptyMap();
            }
            filter.and("dispatchorg.id", QCP.equals, org.getLong(ID));
        }
        String selectRecordFields = String.join(",", INITTASK, CHECKRESULT, INITSCHEME);
        DynamicObject[] records = BusinessDataServiceHelper.load(IMIC_CHECKRESULTRECORD, selectRecordFields, filter.toArray());
        // As with dispatch records, toMap needs one check result record per task under this
        // filter.
        return Arrays.stream(records).collect(Collectors.toMap(record -> record.getDynamicObject(INITTASK).getLong(ID), record -> record.getString(CHECKRESULT)));
    }

    /**
     * Creates one card row per item and copies name, caption, must flag and description. Each row
     * starts unselected, and the URL icon shows only when the item has a config URL. The returned
     * row indexes are used as positions in schemeItems, which assumes the card entry was empty
     * beforehand.
     */
    private void setCardEntryValue(DynamicObjectCollection schemeItems) {
        int[] subEntryRows = getModel().batchCreateNewEntryRow(INITITEMENTRY_CARD, schemeItems.size());
        for (int subEntryRow : subEntryRows) {
            DynamicObject schemeItem = schemeItems.get(subEntryRow);
            getModel().setValue("itemname_card", schemeItem.getLocaleString("itemname"), subEntryRow);
            DynamicObject item = schemeItem.getDynamicObject(INIT_ITEMS);
            setEntryItemCaptionValue(schemeItem, subEntryRow, item, "inititems_card");
            getModel().setValue("mustset_card", schemeItem.get(INIT_CONFIG_MUST_SET), subEntryRow);
            getModel().setValue("description_card", schemeItem.getLocaleString("initconfigdescription"), subEntryRow);
            CardEntry cardEntry = this.getControl(INITITEMENTRY_CARD);
            cardEntry.setChildVisible(false, subEntryRow, new String[]{"select_card"});
            cardEntry.setChildVisible(true, subEntryRow, new String[]{"unselect_card"});
            String entryUrl = schemeItem.getString("initconfigurl");
            cardEntry.setChildVisible(StringUtils.isNotBlank(entryUrl), subEntryRow, new String[]{"url_icon_card"});
        }
    }

    /**
     * Creates one list row per item and writes the fields straight onto the entry objects, then
     * calls updateView so the client sees them. The caption goes through setEntryItemCaptionValue,
     * which uses the model instead. Item id, page parameters, URL, charge and check users and
     * check result are copied where present; the URL feeds hideConfigUrlAp and the card URL icon.
     */
    private void setListEntryValue(DynamicObjectCollection schemeItems, Map<Long, DynamicObject> recordMap, Map<Long, String> checkResultMap) {
        int[] subEntryRows = getModel().batchCreateNewEntryRow(INIT_SUB_ITEMS_ENTRY, schemeItems.size());
        DynamicObjectCollection entrys = getModel().getDataEntity(true)
                .getDynamicObjectCollection(INIT_SUB_ITEMS_ENTRY);
        for (int subEntryRow : subEntryRows) {
            DynamicObject schemeItem = schemeItems.get(subEntryRow);
            DynamicObject entry = entrys.get(subEntryRow);
            long itemId = schemeItem.getLong(ID);
            entry.set("itementryid", itemId);
            entry.set("itemname", schemeItem.getLocaleString("itemname"));
            DynamicObject item = schemeItem.getDynamicObject(INIT_ITEMS);
            // inititem_id is set only when an item is linked, but inititem itself is written even
            // when it is null.
            if (item != null) {
                entry.set("inititem_id", item.get(ID));
            }
            entry.set(INIT_ITEMS, item);
            String pageParam = schemeItem.getString("pageparam");
            entry.set("pageparam", pageParam);
            setEntryItemCaptionValue(schemeItem, subEntryRow, item, "inititemname");

            entry.set(MUST_SET, schemeItem.get(INIT_CONFIG_MUST_SET));
            entry.set("initconfigdescription", schemeItem.getLocaleString("initconfigdescription"));
            String entryUrl = schemeItem.getString("initconfigurl");
            if (StringUtils.isNotBlank(entryUrl)) {
                entry.set("actualurl", entryUrl);
            }
            // Users are filled only for items that have a dispatch record; the check result column
            // only for items with a check record.
            if (recordMap != null && recordMap.containsKey(itemId)) {
                DynamicObject record = recordMap.get(itemId);
                DynamicObject chargeUser = record.getDynamicObject(CHARGEUSER);
                DynamicObjectCollection checkuser = record.getDynamicObjectCollection(CHECKUSER);
                entry.set(CHARGEUSER, chargeUser);
                entry.set(CHECKUSER, checkuser);
            }
            if (checkResultMap != null && checkResultMap.containsKey(itemId)) {
                String checkResult = checkResultMap.get(itemId);
                entry.set(CHECKRESULT, checkResult);
            }
        }
        this.getView()
                .updateView(INIT_SUB_ITEMS_ENTRY);
    }

    /**
     * Writes the displayed item name into fieldName on the given row: the scheme item's own
     * caption when it is not blank, otherwise the linked item's localized name. Nothing is written
     * when no item is linked.
     */
    private void setEntryItemCaptionValue(DynamicObject schemeItem, int subEntryRow, DynamicObject item, String fieldName) {
        if (item != null) {
            String itemName = item.getLocaleString(NAME)
                    .getLocaleValue();
            OrmLocaleValue initItemCaption = (OrmLocaleValue) schemeItem.get("inititemcaption");
            if (initItemCaption != null && StringUtils.isNotBlank(initItemCaption.getLocaleValue())) {
                itemName = initItemCaption.getLocaleValue();
            }
            getModel().setValue(fieldName, itemName, subEntryRow);
        }
    }

    /**
     * Returns the index of the step to show first. In preview this is the first step with an
     * enabled item, and from my task it is the dispatched step; like the others, both index the
     * steps left once disabled steps are removed. Otherwise it is the first step not fully
     * completed, or -1 when all are done.
     */
    private int getNotCompleteIndex() {
        // Read once here and again inside setItemEntryValues; the preview and my-task paths return
        // before any completion query runs.
        Object preView = getView().getFormShowParameter().getCustomParam(PREVIEW);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String parentFormId = getView().getFormShowParameter().getParentFormId();
        boolean fromMyTask = IMIC_MYTASK.equals(parentFormId) && customParams.containsKey("stepid");
        Long stepId = fromMyTask ? (Long) (getView().getFormShowParameter().getCustomParam("stepid")) : Long.valueOf(0L);
        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection(ITEM_GROUP);
        removeDisEnableItemGroup(itemGroups);
        // After removeDisEnableItemGroup each remaining group has an enabled item, so preview
        // returns 0 whenever a group is left. From my task it returns the matching group's
        // position; without a match it goes on to the completion count below.
        if (!Objects.isNull(preView) || fromMyTask) {
            /**预览或从我的任务打开时*/
            for (int i = 0; i < itemGroups.size(); i++) {
                DynamicObject itemGroup = itemGroups.get(i);
                long groupId = itemGroup.getLong(ID);
                if (fromMyTask) {
                    if (groupId == stepId) {
                        return i;
                    }
                } else {
                    DynamicObjectCollection itemsRows = itemGroup.getDynamicObjectCollection(INITENTRY_ITEMS);
                    for (DynamicObject itemsRow : itemsRows) {
                        boolean itemEnabled = itemsRow.getBoolean(ITEM_ENABLED);
                        if (itemEnabled) {
                            return i;
                        }
                    }
                }
            }
        }
        // The same caliber rules as setWizardStepValue decide which items must be complete for a
        // step to count as done.
        Map<String, List<Object>> map = getItemsIdMap();
        String defaultCaliber = getView().getPageCache().get(DEFAULTCALIBER);
        List<Object> itemsId;
        List<List<Object>> itemEntryIdsList;
        if (MUST_TASK.equals(defaultCaliber)) {
            itemsId = map.get(MUST_ITEMS_ID);
            itemEntryIdsList = buildItemEntryIdsList(scheme, true);
        } else {
            itemsId = map.get(ALL_ITEMS_ID);
            itemEntryIdsList = buildItemEntryIdsList(scheme, false);
        }
        /**
         * 获取当前步骤的完成情况
         */
        QFilter qFilters = new QFilter("id", QCP.is_notnull, " ");
        String defaultOrgId = getView().getPageCache().get(DEFAULT_ORG_ID);
        if (defaultOrgId != null) {
            qFilters.and(new QFilter(DIMENSION, QCP.equals, defaultOrgId));
        }
        qFilters.and(new QFilter(INITIAL_SCHEME_ENTRY_ID, QCP.in, itemsId));
        DynamicObjectCollection allRecords = QueryServiceHelper.query(IMIC_PROGRESSUNIT, "id, initialschemeentryid", qFilters.toArray());
        /**
         * 每个步骤的完成条数:k为下标 v为值
         */
        Map<Integer, Integer> countMap = getItemGroupCompItemsMap(itemEntryIdsList, allRecords);
        // Returns the first group key whose completed count is below its item count, or -1 when
        // every group is complete, so setItemEntryValues then shows the last step.
        for (Map.Entry<Integer, Integer> countEntry : countMap.entrySet()) {
            Integer key = countEntry.getKey();
            Integer value = countEntry.getValue();
            if (value < itemEntryIdsList.get(key).size()) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Decides, row by row, whether the item's data entity already holds data, and sets the hasdata
     * field, the card tags and the cell color. The entity comes from the linked item when it is a
     * bill or base form model, and a datajudgebasisdesc_tag JSON may override it or turn the check
     * off. That JSON can also choose a microservice, a base data control filter, an org-bound
     * field and a saved filter condition. All cell styles are sent together at the end.
     */
    private void setHasData(DynamicObjectCollection schemeItems) {
        CardEntry cardEntry = this.getControl(INITITEMENTRY_CARD);
        AbstractGrid grid = this.getControl(INIT_SUB_ITEMS_ENTRY);
        List<CellStyle> cellStyleList = new ArrayList<>(10);
        for (int subEntryRow = 0; subEntryRow < schemeItems.size(); subEntryRow++) {
            DynamicObject schemeItemRow = schemeItems.get(subEntryRow);
            DynamicObject item = schemeItemRow.getDynamicObject(INIT_ITEMS);
            String dataJudgeBasis = schemeItemRow.getString("datajudgebasisdesc_tag");
            String queryEntity = "", queryBoundField = "", filterCon = "";
            // The check is on by default; base data control filtering is off unless turned on.
            boolean isQueryHasData = true, isQueryCtrlstrtg = false;
            Boolean customizeConfig = null;
            String interfaceConfig = "";
            if (item != null) {
                // Only bill and base form models supply an entity by default; other model types
                // need queryentity in the JSON.
                String modelType = item.getString("modeltype");
                /* 单据模型或基础资料模型时取表单编码 */
                if (StringUtils.equals("BillFormModel", modelType) || StringUtils.equals("BaseFormModel", modelType)) {
                    queryEntity = item.getString(NUMBER);
                }
            }
            if (StringUtils.isNotBlank(dataJudgeBasis)) {
                // Each key below is read independently, and a key that is missing keeps its
                // default.
                JSONObject paramJson = JSON.parseObject(dataJudgeBasis);
                Boolean isQueryHasDataJson = paramJson.getBoolean("isqueryinititemhasdata");
                // A missing isqueryinititemhasdata means the check runs; only an explicit false
                // turns it off.
                isQueryHasData = isQueryHasDataJson == null || isQueryHasDataJson;
                String queryEntityJson = paramJson.getString("queryentity");
                if (StringUtils.isNotBlank(queryEntityJson)) {
                    queryEntity = queryEntityJson;
                }
                customizeConfig = paramJson.getBoolean("customizeconfig");
                interfaceConfig = paramJson.getString("interfaceconfig");
                Boolean isQueryCtrlstrtgJson = paramJson.getBoolean("isbdctrlstrtgqueryhasdata");
                // Base data control filtering applies only when isbdctrlstrtgqueryhasdata is
                // explicitly true.
                isQueryCtrlstrtg = isQueryCtrlstrtgJson != null && isQueryCtrlstrtgJson;
                queryBoundField = paramJson.getString("queryboundfield");
                filterCon = paramJson.getString("filtercondition");
            }
            // Without an entity, or with the check off, the value is cleared and both data tags
            // are hidden.
            if (StringUtils.isBlank(queryEntity) || !isQueryHasData) {
                getModel().setValue(FIELD_HASDATA, null, subEntryRow);
                cardEntry.setChildVisible(false, subEntryRow, new String[]{"hasdata_card", "notdata_card"});
            } else {
                // The form config maps the form number to its entity type id, and the entity's
                // name is the one the query and service calls use.
                String realEntityId = FormMetadataCache.getFormConfig(queryEntity)
                        .getEntityTypeId();
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(realEntityId);
                queryEntity = entityType.getName();
                // An entity type with a blank alias is shown as having no data without any query.
                if (StringUtils.isBlank(entityType.getAlias())) {
                    getModel().setValue(FIELD_HASDATA, NODATA, subEntryRow);
                    cardEntry.setChildVisible(false, subEntryRow, new String[]{"hasdata_card"});
                } else {
                    List<QFilter> qFilters = new ArrayList<>();
                    Boolean exists = null;
                    // The cached org limits the query or is passed to the service; without it, the
                    // query runs without an org condition.
                    String orgId = getView().getPageCache().get(DEFAULT_ORG_ID);
                    if (Boolean.TRUE.equals(customizeConfig)) {
                        log.info("自定义微服务字符串信息：{}", interfaceConfig);
                        Matcher matcher = PATTERN.matcher(interfaceConfig);
                        if (matcher.find()) {
                            String[] parts = matcher.group(1).split("\\.");
                            String cloudId = parts[0], appId = parts[1], serverName = parts[2], method = parts[3];
                            try {
                                // The service gets the entity name and org id and must return a
                                // Boolean; a missing org id makes parseLong throw inside the try,
                                // so it takes the same path as a failed call and the row is
                                // cleared.
                                exists = (Boolean) DispatchServiceHelper.invokeBizService(cloudId, appId, serverName, method,
                                        new Object[]{queryEntity, Long.parseLong(orgId)});
                            } catch (Exception ex) {
                                getModel().setValue(FIELD_HASDATA, null, subEntryRow);
                                cardEntry.setChildVisible(false, subEntryRow, new String[]{"hasdata_card", "notdata_card"});
                                log.error("通过微服务查询是否有数据出错" + ex.getMessage(), ex);
                            }
                        }
                    } else {
                        if (StringUtils.isNotBlank(orgId)) {
                            // The base data control filter takes precedence over the bound field;
                            // either is applied only when an org id is cached.
                            if (isQueryCtrlstrtg) {
                                qFilters.add(BaseDataServiceHelper.getBaseDataFilter(queryEntity, Long.parseLong(orgId)));
                            } else if (StringUtils.isNotBlank(queryBoundField)) {
                                qFilters.add(new QFilter(queryBoundField, QCP.equals, Long.parseLong(orgId)));
                            }
                        }
                        FilterCondition filterCondition = null;
                        if (StringUtils.isNotBlank(filterCon)) {
                            // The saved filter condition is deserialized and built against the
                            // entity type into one more QFilter.
                            filterCondition = SerializationUtils.fromJsonString(filterCon, FilterCondition.class);
                        }
                        if (filterCondition != null) {
                            FilterBuilder filterBuilder = new FilterBuilder(entityType, filterCondition);
                            filterBuilder.buildFilter();
                            qFilters.add(filterBuilder.getQFilter());
                        }
                        // With no filters this only asks whether the entity has any row at all.
                        exists = QueryServiceHelper.exists(queryEntity, qFilters.toArray(new QFilter[0]));
                    }
                    // Tags, values and colors change only when a result is known; rows with a
                    // failed or skipped check add no cell style.
                    if (exists != null) {
                        String hasData = Boolean.TRUE.equals(exists) ? HASDATA : NODATA;
                        getModel().setValue(FIELD_HASDATA, hasData, subEntryRow);
                        cellStyleList.add(setCellColor(FIELD_HASDATA, subEntryRow, exists));
                        if (Boolean.TRUE.equals(exists)) {
                            cardEntry.setChildVisible(false, subEntryRow, new String[]{"notdata_card"});
                        } else {
                            cardEntry.setChildVisible(false, subEntryRow, new String[]{"hasdata_card"});
                        }
                    }
                }
            }
        }
        grid.setCellStyle(cellStyleList);
    }

    /**
     * Builds a style for one cell: green when exists is TRUE, orange for false or null.
     */
    private CellStyle setCellColor(String fieldKey, int subEntryRow, Boolean exists) {
        CellStyle cs = new CellStyle();
        if (Boolean.TRUE.equals(exists)) {
            cs.setForeColor(COLOR_GREEN);
        } else {
            cs.setForeColor(COLOR_ORANGE);
        }
        cs.setFieldKey(fieldKey);
        cs.setRow(subEntryRow);
        return cs;
    }

    /**
     * Hides the config URL buttons for rows without a URL before the bound data is shown.
     */
    @Override
    public void beforeBindData(EventObject e) {
        hideConfigUrlAp();
    }

    /**
     * Builds the step wizard, the dimension and view style controls and the counters, then checks
     * whether the scheme has any dispatch record with a charge user, check user or dispatch org.
     * Without one, the check result label and the charge user, check user and check result columns
     * are hidden. The result is cached so that switching back to list view restores the label.
     */
    @Override
    public void afterBindData(EventObject e) {
        /**设置Wizard步骤条*/
        setWizardStepValue();
        // Runs after setWizardStepValue, which reloads the scheme, so the org and dimension
        // controls match the scheme just drawn.
        setDimensionHide();
        setListOrCardHide();
        setSelectCount(0);
        Label total = getControl("total");
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(INIT_SUB_ITEMS_ENTRY);
        total.setText(String.valueOf(entryEntity.size()));
        getView().setVisible(Boolean.FALSE, new String[]{UN_SELECT});
        /*是否存在任务下达记录*/
        Object initSchemeId = this.getView().getFormShowParameter().getCustomParam("initSchemeId");
        // Any single condition in the or-group is enough for a record to count.
        QFilter schemeIdF = new QFilter(INITSCHEME, QCP.equals, initSchemeId);
        QFilter otherF = new QFilter(CHARGEUSER, QCP.is_notnull, "").or(new QFilter(CHECKUSER, QCP.is_notnull, ""))
                .or(new QFilter("dispatchorg", QCP.is_notnull, ""));
        boolean existsDispatchCord = QueryServiceHelper.exists(IMIC_TASKDISPATCHRECORD, new QFilter[]{schemeIdF, otherF});
        getPageCache().put("existsDispatchCord", String.valueOf(existsDispatchCord));

        if (!existsDispatchCord) {
            getView().setVisible(Boolean.FALSE, new String[]{LABEL_FILL_CHECK_RESULT});
            EntryGrid entryGrid = this.getControl(INIT_SUB_ITEMS_ENTRY);
            // Only the three check-related columns are hidden; every other field edit is skipped.
            for (FieldEdit fieldEdit : entryGrid.getFieldEdits()) {
                String fieldKey = fieldEdit.getFieldKey();
                if (!CHARGEUSER.equals(fieldKey) && !CHECKUSER.equals(fieldKey) && !CHECKRESULT.equals(fieldKey)) {
                    continue;
                }
                fieldEdit.setVisible(fieldKey, false);
            }
        }
    }

    /**
     * Walks list rows by position and hides the configurl item of the operationcolumn for each row
     * whose actualurl is blank.
     */
    private void hideConfigUrlAp() {
        EntryGrid itemEntryGrid = this.getControl(INIT_SUB_ITEMS_ENTRY);
        List<String> opeIds = new ArrayList<>();
        opeIds.add("configurl");
        DynamicObjectCollection itemEntryRows = this.getModel().getEntryEntity(INIT_SUB_ITEMS_ENTRY);
        int index = 0;
        for (DynamicObject row : itemEntryRows) {
            String actualUrl = row.getString("actualurl");
            if (StringUtils.isBlank(actualUrl)) {
                itemEntryGrid.hideOperateItems("operationcolumn", index, opeIds);
            }
            index++;
        }

    }

    /**
     * Shows the number of selected rows in the select label.
     */
    private void setSelectCount(int selectCount) {
        Label label = this.getControl("select");
        label.setText(String.valueOf(selectCount));
    }

    /**
     * Updates the selection count and the select-all toggle after a click in either entry; the
     * card entry also redraws its selection icons. The row count comes from the card entry in both
     * cases, which works because both entries hold one row per item of the current step.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        /**
         * 已选数量更改为实际选中
         * 未全部选中时显示全选，否则显示取消
         */
        int[] entrySelectRows = getEntrySelectRows();
        DynamicObjectCollection entryEntity = this.getModel()
                .getEntryEntity(INITITEMENTRY_CARD);
        setSelectLabelVisible(entrySelectRows.length < entryEntity.size() ? Boolean.TRUE : Boolean.FALSE);
        if (StringUtils.equals(INIT_SUB_ITEMS_ENTRY, entryGrid.getKey())) {
            setSelectCount(entrySelectRows.length);
        } else if (StringUtils.equals(INITITEMENTRY_CARD, entryGrid.getKey())) {
            setCardEntrySelectRows(entrySelectRows);
        }
    }

    /**
     * Sets the selected icon on each selected card row and the unselected icon on all the rest,
     * which are computed as the complement within the card entry's row range.
     */
    private void setCardEntrySelectRows(int[] entrySelectRows) {
        setSelectCount(entrySelectRows.length);
        DynamicObjectCollection entryEntity = this.getModel()
                .getEntryEntity(INITITEMENTRY_CARD);
        CardEntry cardEntry = this.getControl(INITITEMENTRY_CARD);
        for (int rowIndex : entrySelectRows) {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"unselect_card"});
            cardEntry.setChildVisible(true, rowIndex, new String[]{"select_card"});
        }
        List<Integer> selectedRows = Arrays.stream(entrySelectRows).boxed()
                .collect(Collectors.toList());
        List<Integer> unselect = IntStream.range(0, entryEntity.size())
                .filter(rowIndex -> !selectedRows.contains(rowIndex))
                .boxed()
                .collect(Collectors.toList());

        for (Integer rowIndex : unselect) {
            cardEntry.setChildVisible(true, rowIndex, new String[]{"unselect_card"});
            cardEntry.setChildVisible(false, rowIndex, new String[]{"select_card"});
        }
    }

    /**
     * The cached style "list" shows the list entry and its highlighted icon; any other value, null
     * included, shows the card entry.
     */
    private void setListOrCardHide() {
        String defaultStyle = getView().getPageCache().get(VIEW_STYLE);
        if (StringUtils.equals(defaultStyle, "list")) {
            getView().setVisible(true, new String[]{"list_blue", "card_white", INIT_SUB_ITEMS_ENTRY});
            getView().setVisible(false, new String[]{"list_white", "card_blue", INITITEMENTRY_CARD});
        } else {
            getView().setVisible(true, new String[]{"list_white", "card_blue", INITITEMENTRY_CARD});
            getView().setVisible(false, new String[]{"list_blue", "card_white", INIT_SUB_ITEMS_ENTRY});
        }
    }

    /**
     * Reloads the scheme by the pk held in the model on every call, so values changed elsewhere,
     * such as modifytime for schemeWhetherModify, are seen; each call costs one load.
     */
    private DynamicObject getSchemeForForm() {
        DynamicObject value = (DynamicObject) getModel().getValue(INITIAL_SCHEME);
        Object pk = value.getPkValue();
        return BusinessDataServiceHelper.loadSingle(pk, IMIC_INITIAL_SCHEME);
    }

    /**
     * 设置当前步骤进度条，返回按口径计算的完成百分比
     */
    private int setEntrySchedule() {
        /**
         * 获取当前子项条数
         */
        DynamicObjectCollection subEntryData = getModel().getDataEntity(true)
                .getDynamicObjectCollection(INIT_SUB_ITEMS_ENTRY);
        // Computes the current step's progress from the list rows already filled by
        // setItemEntryValues, so it must run after them.
        ProgressBar stepProgress = getControl(STEP_PROGRESS);
        ProgressBar stepMustProgress = getControl(STEP_MUST_PROGRESS);
        Label stepLabel = getControl(STEP_LABEL);
        Label stepMustLabel = getControl(STEP_MUST_LABEL);
        Label schedule = getControl(SCHEDULE);
        /**
         * 总条数
         */
        int allNum = subEntryData.size();
        /**
         * 必填条数*/
        int allMustNum = 0;
        /**
         * 完成条数
         */
        int fnNum = 0, fnMustNum = 0;
        log.info("当前步骤总条数 {}", allNum);
        // An empty step returns 0 before any division and leaves the bars and labels as they were.
        if (allNum == 0) {
            return allNum;
        }
        // Each row counts toward the total; must rows count toward the must total as well.
        for (DynamicObject subEntryDatum : subEntryData) {
            String isComplete = subEntryDatum.getString(COMPLETE_STATUS);
            boolean isMust = subEntryDatum.getBoolean(MUST_SET);
            if (StringUtils.equals(isComplete, COMPLETE)) {
                fnNum++;
            }
            if (isMust) {
                if (StringUtils.equals(isComplete, COMPLETE)) {
                    fnMustNum++;
                }
                allMustNum++;
            }
        }
        log.info("当前步骤完成条数 {}", fnNum);
        BigDecimal allNumBig = new BigDecimal(allNum);
        BigDecimal fnNumBig = new BigDecimal(fnNum);
        BigDecimal allMustNumBig = new BigDecimal(allMustNum);
        BigDecimal fnMustNumBig = new BigDecimal(fnMustNum);
        // With 4 rows, 1 of them complete, and 2 must rows, 1 of them complete: 0.25 gives 25% and
        // 0.50 gives 50%.
        int percent = fnNumBig.divide(allNumBig, 2, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(100))
                .intValue();
        int mustPercent;
        if (!allMustNumBig.equals(BigDecimal.ZERO)) {
            mustPercent = fnMustNumBig.divide(allMustNumBig, 2, RoundingMode.HALF_UP)
                    .multiply(BigDecimal.valueOf(100))
                    .intValue();
        } else {
            mustPercent = 100;
        }
        stepProgress.setPercent(percent);
        stepMustProgress.setPercent(mustPercent);
        stepLabel.setText(percent + "%");
        stepMustLabel.setText(mustPercent + "%");
        // The return value follows the caliber: B returns the must percent and A or C return the
        // all percent; callers map 0, 100 and others to wait, finish and process.
        String defaultCaliber = getView().getPageCache().get(DEFAULTCALIBER);
        if (MUST_TASK.equals(defaultCaliber)) {
            schedule.setText(mustPercent + "%");
            return mustPercent;
        } else {
            schedule.setText(percent + "%");
            return percent;
        }
    }

    /**
     * Dimension schemes show the org or dimension field and the batch mark buttons. A bos_org
     * dimension type shows the org field and hides the generic dimension field; any other type
     * does the reverse. Schemes without a dimension hide all four.
     */
    private void setDimensionHide() {
        DynamicObject initialScheme = getSchemeForForm();
        boolean useDimension = initialScheme.getBoolean(USEDIMENSION);
        if (useDimension) {
            getView().setVisible(Boolean.TRUE, new String[]{DIMENSION, ORG, "batchmarkcomplete", "batchmarkuncomplete"});
            DynamicObject dimensionType = initialScheme.getDynamicObject("dimensiontype");
            String typeNumber = dimensionType.getString(NUMBER);
            if (StringUtils.equals(typeNumber, BOS_ORG)) {
                getView().setVisible(Boolean.FALSE, new String[]{DIMENSION});
            } else {
                getView().setVisible(Boolean.FALSE, new String[]{ORG});
            }
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{DIMENSION, ORG, "batchmarkcomplete", "batchmarkuncomplete"});
        }
    }

    /**
     * An org picked in the field reloads the page for that org through orgUpdateAction; if no
     * scheme is found for it, the field goes back to the old value. Only DynamicObject values are
     * handled, so clearing the field does nothing here.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty()
                .getName();
        ChangeData[] changeSet = e.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        if (StringUtils.equals(name, ORG)) {
            if (newValue instanceof DynamicObject) {
                DynamicObject newOrg = (DynamicObject) newValue;
                boolean success = orgUpdateAction(String.valueOf(newOrg.getPkValue()));
                if (!success) {
                    this.getModel().setValue(ORG, oldValue);
                }
            }
        }

    }

    /**
     * Checks run only for the check result label, before its dialog opens: the scheme must be
     * unchanged, a dimension scheme must have an org, and rows must be selected. Each selected row
     * must have a charge user, must not be in the not-complete state, and must list the current
     * user among its check users. A save lock on check result records, keyed by scheme and org, is
     * then taken; closedCallBack releases it when the dialog closes.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (LABEL_FILL_CHECK_RESULT.equals(key)) {
            String lockId;
            int[] entrySelectRows = getEntrySelectRows();
            /**加载时初始化方案已经发生更改*/
            boolean isModify = schemeWhetherModify();
            // A changed scheme or assignment set stops the action and offers to close the page,
            // since the loaded rows may no longer match.
            if (isModify) {
                getView().showConfirm(ResManager.loadKDString("初始化方案或方案分配记录已发生更改，请退出重新加载。", "InitGuideFormPlugin_12", "bd-gbs-plugin"), MessageBoxOptions.OK, new ConfirmCallBackListener("closePage", this));
                evt.setCancel(true);
                return;
            }
            /**初始化组织为空**/
            Object initOrg = this.getModel().getValue(ORG);
            // defaultOrgId is cleared for schemes without a dimension, so this check only applies
            // when an org is expected.
            String defaultOrgId = getView().getPageCache().get(DEFAULT_ORG_ID);
            String tip = "";
            if (Objects.isNull(initOrg) && Objects.nonNull(defaultOrgId)) {
                tip = ResManager.loadKDString("初始化组织为空不能填写检查结果，请选择初始化组织。", "InitGuideFormPlugin_23", "bd-gbs-plugin");
                getView().showTipNotification(tip);
                evt.setCancel(true);
                return;
            }
            if (entrySelectRows.length == 0) {
                tip = ResManager.loadKDString("请选择初始化任务清单列表数据。", "InitGuideFormPlugin_2", "bd-gbs-plugin");
                getView().showTipNotification(tip);
                evt.setCancel(true);
                return;
            }
            // The first row that fails any check stops the whole action with that row's message.
            for (int entrySelectRow : entrySelectRows) {
                Object chargeUser = this.getModel().getValue(CHARGEUSER, entrySelectRow);
                if (chargeUser == null) {
                    tip = ResManager.loadKDString("责任人不能为空，请先下达任务。", "InitGuideFormPlugin_24", "bd-gbs-plugin");
                    getView().showTipNotification(tip);
                    evt.setCancel(true);
                    return;
                }
                Object completeStatus = this.getModel().getValue(COMPLETE_STATUS, entrySelectRow);
                // Only rows explicitly in the not-complete state are refused; a blank status
                // passes.
                if (NOT_COMPLETE.equals(completeStatus)) {
                    tip = ResManager.loadKDString("未标记完成的任务不能填写检查结果。", "InitGuideFormPlugin_25", "bd-gbs-plugin");
                    getView().showTipNotification(tip);
                    evt.setCancel(true);
                    return;
                }
                // Check user ids are collected from each fbasedataid of the multi-value field;
                // empty references are skipped.
                MulBasedataDynamicObjectCollection checkUsers = (MulBasedataDynamicObjectCollection) this.getModel().getValue(CHECKUSER, entrySelectRow);
                List<Object> userIds = new ArrayList<>(10);
                for (DynamicObject checkUser : checkUsers) {
                    DynamicObject user = checkUser.getDynamicObject("fbasedataid");
                    if (user != null) {
                        userIds.add(user.getPkValue());
                    }
                }
                long currUserId = RequestContext.get()
                        .getCurrUserId();
                // The current user id is boxed to Long, so it matches when the user pks are Longs.
                if (!userIds.contains(currUserId)) {
                    tip = ResManager.loadKDString("当前用户非任务项检查人，无法填写任务项检查结果。", "InitGuideFormPlugin_27", "bd-gbs-plugin");
                    getView().showTipNotification(tip);
                    evt.setCancel(true);
                    return;
                }

            }
            // Lock id is the scheme pk alone, or the pk followed by the org id: scheme 100 and org
            // "200" give "100200".
            lockId = defaultOrgId == null ? String.valueOf(getSchemeForForm().getPkValue()) :
                    getSchemeForForm().getPkValue() + defaultOrgId;
            getView().getPageCache().put("checkResultLockId", lockId);
            // The lock guards the save operation on check result records, so two users cannot fill
            // the same scheme and org at once.
            boolean isSuccessLock = LockUtils.requireLock(lockId, "default_netctrl", IMIC_CHECKRESULTRECORD, "save");
            if (!isSuccessLock) {
                tip = ResManager.loadKDString("%s正在编辑该检查记录，请稍后再试或联系系统管理员。", "InitGuideFormPlugin_28", "bd-gbs-plugin");
                // When the lock is not taken, checkLock with the message decides whether the click
                // is cancelled.
                if (LockUtils.checkLock(lockId, "default_netctrl", IMIC_CHECKRESULTRECORD, getView(), tip)) {
                    evt.setCancel(true);
                    return;
                }
            }

        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Switching to cards clears every card's selected icon and hides the check result label,
        // which is offered only in list view.
        if (StringUtils.equals(key, "card_white")) {
            getView().getPageCache().put(VIEW_STYLE, "card");
            setListOrCardHide();
            setSelectCount(0);
            DynamicObjectCollection entryEntity = getModel().getEntryEntity(INITITEMENTRY_CARD);
            int[] select = IntStream.range(0, entryEntity.size()).toArray();
            CardEntry cardEntry = this.getControl(INITITEMENTRY_CARD);
            for (int rowIndex : select) {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"select_card"});
                cardEntry.setChildVisible(true, rowIndex, new String[]{"unselect_card"});
            }
            this.getView().setVisible(Boolean.FALSE, new String[]{LABEL_FILL_CHECK_RESULT});

        } else if (StringUtils.equals(key, "list_white")) {
            // Switching to list clears the grid selection and shows the check result label again
            // only if afterBindData found a dispatch record.
            getView().getPageCache().put(VIEW_STYLE, "list");
            setListOrCardHide();
            setSelectCount(0);
            getEntryGrid().selectRows(new int[]{}, 0);
            this.getView().setVisible(Boolean.valueOf(getPageCache().get("existsDispatchCord")), new String[]{LABEL_FILL_CHECK_RESULT});
        } else if (StringUtils.equals(key, "url_icon_card")) {
            // The card's focus row indexes the list entry's actualurl, since both entries hold the
            // same items in the same order.
            int cardEntryFocusRow = getCardEntryFocusRow();
            String actualUrl = (String) getModel().getValue("actualurl", cardEntryFocusRow);
            if (StringUtils.isNotBlank(actualUrl)) {
                getView().openUrl(actualUrl);
            }
        } else if (StringUtils.equals(key, ALL_SELECT)) {
            // Selects every row of the entry for the current style; for cards the selected icons
            // are redrawn as well.
            EntryGrid entryGrid = getEntryGrid();
            DynamicObjectCollection entryEntity = getModel().getEntryEntity(INIT_SUB_ITEMS_ENTRY);
            int[] select = IntStream.range(0, entryEntity.size()).toArray();
            entryGrid.selectRows(select, 0);
            setSelectCount(entryEntity.size());
            if (entryGrid instanceof CardEntry) {
                setCardEntrySelectRows(select);
            }
            setSelectLabelVisible(Boolean.FALSE);
        } else if (StringUtils.equals(key, UN_SELECT)) {
            // Clears the selection and shows the select-all label again.
            EntryGrid entryGrid = getEntryGrid();
            entryGrid.selectRows(new int[]{}, 0);
            setSelectCount(0);
            if (entryGrid instanceof CardEntry) {
                setCardEntrySelectRows(new int[]{});
            }
            setSelectLabelVisible(Boolean.TRUE);
        } else if (StringUtils.equals(key, "select_card")) {
            // Clicking the selected icon of a card removes just that card from the selection,
            // leaving the others selected.
            int[] entrySelectRows = getEntrySelectRows();
            int focusRow = getEntryGrid().getEntryState().getFocusRow();
            List<Integer> rowList = Arrays.stream(entrySelectRows).boxed()
                    .filter(selectedRow -> selectedRow != focusRow)
                    .collect(Collectors.toList());
            int[] newSelectRows = rowList.stream().mapToInt(Integer::intValue).toArray();
            getEntryGrid().selectRows(newSelectRows, 0);
            setSelectLabelVisible(Boolean.TRUE);
            setCardEntrySelectRows(newSelectRows);
        } else if (StringUtils.equals(key, LABEL_FILL_CHECK_RESULT)) {
            // Opens the check result dialog with the selected task ids, the org id (0 when no org
            // is set) and the scheme id.
            int[] entrySelectRows = getEntrySelectRows();
            Map<String, Object> paramMap = new HashMap<>(2);
            List<Long> taskIds = new ArrayList<>(16);
            for (int entrySelectRow : entrySelectRows) {
                // itementryid is the scheme item id that setListEntryValue wrote, and it is also
                // the task id of dispatch and check records.
                Long taskId = (Long) getModel().getValue("itementryid", entrySelectRow);
                taskIds.add(taskId);
            }
            paramMap.put("taskids", taskIds);
            DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
            long orgId = 0;
            if (org != null) {
                orgId = org.getLong(ID);
            }
            paramMap.put("org", orgId);
            paramMap.put("schemeid", getView().getFormShowParameter().getCustomParam("initSchemeId"));
            FormShowParameter showParameter = new FormShowParameter();
            // The callback id is this label's key, which closedCallBack uses to release the lock
            // and write the returned result.
            CloseCallBack closeCallBack = new CloseCallBack(this, key);
            showParameter.setCloseCallBack(closeCallBack);
            showParameter.setFormId(IMIC_TASKCHECKRESULT);
            showParameter.setCustomParams(paramMap);
            showParameter.setCaption(ResManager.loadKDString("检查结果", "InitGuideFormPlugin_26", "bd-gbs-plugin"));
            showParameter.getOpenStyle()
                    .setShowType(ShowType.Modal);
            getView().showForm(showParameter);
        }

    }

    /**
     * Exactly one of select-all and unselect is visible at a time.
     */
    private void setSelectLabelVisible(Boolean isShow) {
        getView().setVisible(isShow, new String[]{ALL_SELECT});
        getView().setVisible(!isShow, new String[]{UN_SELECT});
    }

    /**
     * Returns the list entry when the cached style is "list" and the card entry otherwise,
     * matching setListOrCardHide.
     */
    private EntryGrid getEntryGrid() {
        String style = getView().getPageCache().get(VIEW_STYLE);
        EntryGrid entryGrid;
        if (StringUtils.equals(style, "list")) {
            entryGrid = getControl(INIT_SUB_ITEMS_ENTRY);
        } else {
            entryGrid = getControl(INITITEMENTRY_CARD);
        }
        return entryGrid;
    }

    /**
     * Single and batch mark operations go through validate and are cancelled when it fails.
     * opencloudresource needs exactly one selected row with an initialization item, and passes
     * that item's basedatafield.number to the operation as businessNumber. Other operations pass
     * through.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate source = (AbstractOperate) args.getSource();
        String key = source.getOperateKey();
        int[] entrySelectRows = getEntrySelectRows();
        switch (key) {
            case MARK_COMPLETE:
            case MARK_UN_COMPLETE:
            case OP_BATCHMARKCOMPLETED:
            case OP_BATCHMARKUNCOMPLETED:
                if (!validate(entrySelectRows)) {
                    args.setCancel(true);
                }
                break;
            case "opencloudresource":
                if (entrySelectRows.length != 1) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("请选择一条数据进行操作。", "InitGuideFormPlugin_29", "bd-gbs-plugin"));
                    args.setCancel(true);
                    return;
                }
                DynamicObject initItem = (DynamicObject) this.getModel().getValue(INIT_ITEMS, entrySelectRows[0]);
                if (initItem == null) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("初始化资料为空，请重新选择。", "InitGuideFormPlugin_30", "bd-gbs-plugin"));
                    args.setCancel(true);
                    return;
                }
                source.getOption()
                        .setVariableValue("businessNumber", initItem.getString("basedatafield.number"));
                break;
            default:
                break;
        }
    }

    /**
     * 操作校验
     */
    private boolean validate(int[] entrySelectRows) {

        // Runs the same first checks as beforeClick: the scheme is unchanged, a dimension scheme
        // has an org, and at least one row is selected, each failure showing its own message.
        boolean isModify = schemeWhetherModify();
        if (isModify) {
            getView().showConfirm(ResManager.loadKDString("初始化方案或方案分配记录已发生更改，请退出重新加载。", "InitGuideFormPlugin_12", "bd-gbs-plugin"), MessageBoxOptions.OK, new ConfirmCallBackListener("closePage", this));
            return false;
        }
        Object initOrg = this.getModel().getValue(ORG);
        String defaultOrgId = getView().getPageCache().get(DEFAULT_ORG_ID);
        String tip = "";
        if (Objects.isNull(initOrg) && Objects.nonNull(defaultOrgId)) {
            tip = ResManager.loadKDString("初始化组织为空不允许进行标记，请选择初始化组织。", "InitGuideFormPlugin_13", "bd-gbs-plugin");
            getView().showTipNotification(tip);
            return false;
        }
        if (entrySelectRows.length == 0) {
            tip = ResManager.loadKDString("请选择初始化任务清单列表数据。", "InitGuideFormPlugin_2", "bd-gbs-plugin");
            getView().showTipNotification(tip);
            return false;
        }
        return true;
    }

    /**
     * Handles the results of the page's operations. Successful single marks call the remote
     * markService with the selected items and the current dimension, and afterMark then refreshes.
     * refresh rebuilds the wizard, entries and progress from the cached step and type. configurl
     * opens the focused row's URL, and the batch operations open the org list for choosing orgs.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        /**方案*/
        DynamicObject scheme = getSchemeForForm();
        int[] entrySelectRows = getEntrySelectRows();
        boolean isOrg = scheme.getBoolean(USEDIMENSION);
        String dimensionId;
        // Progress is keyed by the org for dimension schemes and by the business app pk for the
        // others, so non-dimension completion is shared per app.
        if (isOrg) {
            dimensionId = getView().getPageCache().get(DEFAULT_ORG_ID);
        } else {
            dimensionId = scheme.getDynamicObject("bizapp")
                    .getPkValue()
                    .toString();
        }
        if (StringUtils.equals(operateKey, MARK_COMPLETE) && args.getOperationResult()
                .isSuccess()) {
            ArrayList<Object> params = new ArrayList<>(10);
            // Rows already complete are left out; the service is still called when none remain.
            List<Long> itemEntryIdList = getSelectRowsItemIds(entrySelectRows, COMPLETE);
            params.add(scheme.getPkValue());
            params.add(itemEntryIdList);
            params.add(isOrg);
            params.add(dimensionId);
            /**
             * 当前用户*/
            params.add(UserServiceHelper.getCurrentUserId());
            params.add(new Date());
            // Marking sends scheme pk, item ids, dimension flag, dimension id, current user and
            // time, and expects a JSONObject with flag and errorMsg.
            JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imsc", "imic", "markService", "markComplete", params.toArray());
            afterMark(result, true, isOrg, itemEntryIdList);
        } else if (StringUtils.equals(operateKey, MARK_UN_COMPLETE) && args.getOperationResult()
                .isSuccess()) {
            // Unmarking sends only scheme pk, rows not already in the not-complete state, and the
            // dimension id.
            List<Long> itemEntryIdList = getSelectRowsItemIds(entrySelectRows, NOT_COMPLETE);
            ArrayList<Object> params = new ArrayList<>(10);
            params.add(scheme.getPkValue());
            params.add(itemEntryIdList);
            params.add(dimensionId);
            JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imsc", "imic", "markService", "markUnComplete", params.toArray());
            afterMark(result, false, isOrg, itemEntryIdList);
        } else if (StringUtils.equals(operateKey, "refresh")) {
            // A stale scheme stops refresh and offers to close the page, so no rebuild runs
            // against changed data.
            boolean isModify = schemeWhetherModify();
            if (isModify) {
                getView().showConfirm(ResManager.loadKDString("初始化方案或方案分配记录已发生更改，请退出重新加载。", "InitGuideFormPlugin_12", "bd-gbs-plugin"), MessageBoxOptions.OK, new ConfirmCallBackListener("closePage", this));
                return;
            }
            // The caliber is reapplied first, since the wizard and entry builds read it from the
            // cache.
            setProgressCaliber(scheme.getString(DEFAULTCALIBER));
            String curStepTypeName = getView().getPageCache().get("curStepTypeName");
            // The wizard is rebuilt for the cached type; the returned flat index is set on the
            // wizard but later replaced by setCurrentStepAndProgress.
            int curStepIndex = setWizardStepValue(curStepTypeName);
            Wizard wizardAp = this.getControl(WIZARDAP);
            Map<String, Object> currentStepMap = new HashMap<>(2);
            currentStepMap.put("currentStep", curStepIndex);
            wizardAp.setWizardCurrentStep(currentStepMap);
            String stepCurrentIndex = getView().getPageCache().get("stepCurrentIndex");
            // Entries are filled for the index setWizardStepValue just cached, so the list matches
            // the highlighted step.
            setItemEntryValues(Integer.parseInt(stepCurrentIndex));
            /**
             * 设置子项总进度和当前步骤进度
             */
            setCurrentStepAndProgress();
            setDimensionHide();
            setSelectLabelVisible(Boolean.TRUE);
            getView().updateView();
        } else if (StringUtils.equals(operateKey, "configurl")) {
            String url = (String) getModel().getValue("actualurl", getItemEntryFocusRow());
            getView().openUrl(url);
        } else if (StringUtils.equals(operateKey, OP_BATCHMARKCOMPLETED) || StringUtils.equals(operateKey, OP_BATCHMARKUNCOMPLETED)) {
            // Opens the org scheme list as a multi-select lookup; the selected orgs come back in
            // closedCallBack under this operation key.
            ListShowParameter formShowParameter = ShowFormHelper.createShowListForm(FORM_ORG_SCHEME, true, 0, true);
            // Each batch operation has its own permission item, given here as a literal, so the
            // org list shows only orgs allowed for that operation.
            String permItemId = StringUtils.equals(operateKey, OP_BATCHMARKCOMPLETED) ? "3FWRQ6W3J9=V" : "3FWRS3L87R36";
            setOrgFormShowParameter(formShowParameter, permItemId, true);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
            getView().showForm(formShowParameter);
        }
    }

    /**
     * Returns the itementryid of each selected row whose status differs from the target: if rows 0
     * and 2 are selected, row 2 is already A and the target is A, only row 0's id is returned.
     */
    private List<Long> getSelectRowsItemIds(int[] entrySelectRows, String complete) {
        List<Long> itemEntryIdList = new ArrayList<>(10);
        DynamicObjectCollection itemEntity = getModel().getEntryEntity(INIT_SUB_ITEMS_ENTRY);
        List<Integer> rowIndexList = new ArrayList<>(10);
        for (int entrySelectRow : entrySelectRows) {
            DynamicObject entryRow = itemEntity.get(entrySelectRow);
            String isComplete = entryRow.getString(COMPLETE_STATUS);
            if (!StringUtils.equals(isComplete, complete)) {
                rowIndexList.add(entrySelectRow);
            }
        }
        for (int rowIndex : rowIndexList) {
            Object itemEntryId = getModel().getValue("itementryid", rowIndex);
            itemEntryIdList.add((Long) itemEntryId);
        }
        return itemEntryIdList;
    }

    /**
     * On success it shows a notice and, when unmarking, deletes the check results of those tasks
     * for the current org when the scheme uses one. It then runs refresh, which rebuilds the page.
     * On failure it shows the service's errorMsg.
     */
    private void afterMark(JSONObject result, boolean isComplete, boolean isOrg, List<Long> itemEntryIdList) {
        boolean flag = result.getBoolean("flag");
        if (flag) {
            String tip = isComplete ? ResManager.loadKDString("标记成功。", "InitGuideFormPlugin_11", "bd-gbs-plugin") :
                    ResManager.loadKDString("取消标记成功。", "InitGuideFormPlugin_14", "bd-gbs-plugin");
            getView().showSuccessNotification(tip);
            /** 取消标记时删除检查结果记录 */
            if (!isComplete) {
                QFilter qFilter = new QFilter(INITTASK, QCP.in, itemEntryIdList);
                if (isOrg) {
                    String defaultOrgValue = getView().getPageCache().get(DEFAULT_ORG_ID);
                    // Dimension schemes always have a cached org here, because validate refuses
                    // marking when defaultOrgId is set but no org is chosen.
                    qFilter.and(new QFilter("dispatchorg", QCP.equals, Long.parseLong(defaultOrgValue)));
                }
                DeleteServiceHelper.delete(IMIC_CHECKRESULTRECORD, qFilter.toArray());
            }
            getView().invokeOperation("refresh");
        } else {
            String tip = String.format(ResManager.loadKDString("%s请刷新界面重试", "InitGuideFormPlugin_7", "bd-gbs-plugin"), result.getString("errorMsg"));
            getView().showErrorNotification(tip);
        }
    }

    /**
     * Success or failure is judged from the result of the first selected org only, looked up by
     * that org's pk. On success it notifies, removes check results for unmarks, and refreshes; on
     * failure the first org's errorMsg is shown.
     */
    private void afterBatchMark(Map<Long, JSONObject> resultMap, boolean isComplete, List<Object> orgs, List<Long> itemEntryIdList) {
        JSONObject oneResult = resultMap.get(orgs.get(0));
        boolean flag = oneResult.getBoolean("flag");
        if (flag) {
            String tip = isComplete ? ResManager.loadKDString("批量标记成功。", "InitGuideFormPlugin_15", "bd-gbs-plugin") : ResManager.loadKDString("批量取消成功。", "InitGuideFormPlugin_16", "bd-gbs-plugin");
            getView().showSuccessNotification(tip);
            if (!isComplete) {
                // As the single unmark does, the check results of those tasks go, for the chosen orgs.
                DeleteServiceHelper.delete(IMIC_CHECKRESULTRECORD, new QFilter(INITTASK, QCP.in, itemEntryIdList).and(new QFilter("dispatchorg", QCP.in, orgs)).toArray());
            }
            getView().invokeOperation("refresh");
        } else {
            String tip = isComplete ? ResManager.loadKDString("批量标记失败", "InitGuideFormPlugin_17", "bd-gbs-plugin") :
                    ResManager.loadKDString("批量取消失败", "InitGuideFormPlugin_18", "bd-gbs-plugin");
            tip = String.format(ResManager.loadKDString("%1$s，%2$s请刷新界面重试。", "InitGuideFormPlugin_19", "bd-gbs-plugin"), tip, oneResult.getString("errorMsg"));
            getView().showErrorNotification(tip);
        }
    }

    /**
     * Updates the current step's progress and wizard status, then the overall progress. The wizard
     * position is the cached flat index minus the number of steps in types before the current one:
     * with types of 2 and 3 steps, the second type current and a cached 3, the position is 1. When
     * no type map is cached, getCurStepIndex returns its argument 0 without reading the type list.
     */
    private void setCurrentStepAndProgress() {
        /**返回子项完成百分比*/
        int schedule = setEntrySchedule();
        Wizard wizardAp = this.getControl(WIZARDAP);
        Map<String, Object> currentStepMap = new HashMap<>(2);
        String stepCurrentIndex = getPageCache().get("stepCurrentIndex");
        // When grouped, the wizard shows only the current type's steps: the position inside that type.
        List<String> allTypeNames = JSONObject.parseObject(getView().getPageCache().get("allTypeNames"), List.class);
        currentStepMap.put("currentStep", Integer.parseInt(stepCurrentIndex) - getCurStepIndex(0, allTypeNames));
        Object preview = this.getView().getFormShowParameter().getCustomParam(PREVIEW);
        if (Objects.isNull(preview)) {
            // 0% shows wait, 100% shows finish and anything between shows process; preview always
            // shows process.
            if (schedule == 0) {
                currentStepMap.put(CURRENT_STATUS, "wait");
            } else if (schedule == 100) {
                currentStepMap.put(CURRENT_STATUS, "finish");
            } else {
                currentStepMap.put(CURRENT_STATUS, "process");
            }
        } else {
            currentStepMap.put(CURRENT_STATUS, "process");
        }
        wizardAp.setWizardCurrentStep(currentStepMap);
        /**设置总进度条*/
        setGuideProgress();
    }

    /**
     * Links in the list's item name column and the card's item column open the item's form, each
     * using the focus row of the entry that was clicked.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldKey = evt.getFieldName();
        int rowIndex = getItemEntryFocusRow();
        if ("inititemname".equals(fieldKey)) {
            openInitItemForm(rowIndex);
        } else if (StringUtils.equals(fieldKey, "inititems_card")) {
            openInitItemForm(getCardEntryFocusRow());
        }

    }

    /**
     * 打开初始化资料表单
     */
    private void openInitItemForm(int rowIndex) {

        // Rows are read from the list entry even for card clicks, which works because both entries
        // hold the same items in the same order.
        DynamicObjectCollection entrys = this.getModel()
                .getDataEntity(true)
                .getDynamicObjectCollection("inititemsentry");
        if (CollectionUtils.isNotEmpty(entrys)) {
            DynamicObject entry = entrys.get(rowIndex);
            DynamicObject initItem = entry.getDynamicObject(INIT_ITEMS);
            if (initItem != null) {
                // When the row has no item, the scheme is reloaded and the item is taken from the
                // current step's group at the same row position.
                openInitItemForm(rowIndex, initItem);
            } else {
                log.info("InitGuideFormPlugin  第 {} 行的初始化资料为null", rowIndex);
                DynamicObject schemeForForm = this.getSchemeForForm();
                if (schemeForForm != null) {
                    String stepCurrentIndex = getView().getPageCache()
                            .get("stepCurrentIndex");
                    DynamicObjectCollection itemGroupList = schemeForForm.getDynamicObjectCollection(ITEM_GROUP);
                    DynamicObject itemGroup = itemGroupList.get(Integer.parseInt(stepCurrentIndex));
                    if (itemGroup != null) {
                        DynamicObjectCollection initItemsList = itemGroup.getDynamicObjectCollection(INITENTRY_ITEMS);
                        DynamicObject initItemRow = initItemsList.get(rowIndex);
                        if (initItemRow != null) {
                            initItem = (DynamicObject) initItemRow.get(INIT_ITEMS);
                            if (initItem != null) {
                                openInitItemForm(rowIndex, initItem);
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Builds the parameters for OpenPageUtil.openConfigPage from the row's pageparam JSON. Its
     * paramsentry is itself JSON with custom params for the opened form; appnumber overrides the
     * page's app number; filtercondition, parametertype and opentype are copied across. The
     * displayed caption and the org id are added, the org under the key "imicdimension_" +
     * "bos_org", that is "imicdimension_bos_org".
     */
    private void openInitItemForm(int rowIndex, DynamicObject initItems) {
        String formNumber = initItems.getString(NUMBER);
        String pageParamStr = (String) getModel().getValue("pageparam", rowIndex);
        Map<String, Object> map = new HashMap<>(8);
        Map<String, Object> customParams = new HashMap<>(2);
        String appNumber = (String) this.getView().getFormShowParameter().getCustomParam(DEFAULT_APP_NUMBER);
        if (!StringUtils.isBlank(pageParamStr)) {
            Map<String, Object> pageParam = (Map<String, Object>) SerializationUtils.fromJsonString(pageParamStr, Map.class);
            /**表单参数*/
            String paramsentry = (String) pageParam.get("paramsentry");
            if (!StringUtils.isBlank(paramsentry)) {
                Map<String, Object> formParams = (Map<String, Object>) SerializationUtils.fromJsonString(paramsentry, Map.class);
                customParams.putAll(formParams);
            }
            String appNumberFromStr = (String) pageParam.get("appnumber");
            if (StringUtils.isNotBlank(appNumberFromStr)) {
                appNumber = appNumberFromStr;
            }
            customParams.put("filtercondition", pageParam.get("filtercondition"));
            map.put("parametertype", pageParam.get("parametertype"));
            map.put("opentype", pageParam.get("opentype"));
        }
        map.put("appNumber", appNumber);
        String initItemCaption = (String) getModel().getValue("inititemname", rowIndex);
        if (StringUtils.isNotBlank(initItemCaption)) {
            customParams.put("caption", initItemCaption);
        }
        String orgId = getView().getPageCache().get(DEFAULT_ORG_ID);
        if (StringUtils.isNotBlank(orgId)) {
            /**
             *  组织维度参数：imicdimension_ + 组织类型编码
             */
            customParams.put("imicdimension_" + BOS_ORG, orgId);
        }
        map.put("parameter", customParams);
        map.put("view", getView());
        map.put("formnumber", formNumber);
        OpenPageUtil.openConfigPage(getView().getFormShowParameter()
                .getAppId(), map);
    }

    private int getItemEntryFocusRow() {
        EntryGrid entryGrid = this.getControl(INIT_SUB_ITEMS_ENTRY);
        return entryGrid.getEntryState()
                .getFocusRow();
    }

    private int getCardEntryFocusRow() {
        EntryGrid entryGrid = this.getControl(INITITEMENTRY_CARD);
        return entryGrid.getEntryState()
                .getFocusRow();
    }

    /**
     * Selection comes from whichever entry the current style shows.
     */
    private int[] getEntrySelectRows() {
        return getEntryGrid().getSelectRows();
    }

    /**
     * For the org field, the F7 list is narrowed to permitted and assigned orgs through
     * setOrgFormShowParameter with the same resource item id as getScheme; the orgClose callback
     * asks for confirmation before the page reloads.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty()
                .getName();
        if (StringUtils.equals(key, ORG)) {
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            String resourceItemId = "47150e89000000ac";
            setOrgFormShowParameter(formShowParameter, resourceItemId, false);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "orgClose"));
        }
    }

    /**
     * With all-org permission every bos_org primary key is returned; otherwise only the orgs the
     * permission result lists.
     */
    private List<Long> getHasOrgPermIds(HasPermOrgResult userHasPermOrgs) {
        List<Long> filterOrgs = new ArrayList<>(10);
        if (!userHasPermOrgs.hasAllOrgPerm()) {
            filterOrgs.addAll(userHasPermOrgs.getHasPermOrgs());
        } else {
            List<Object> allOrgIds = QueryServiceHelper.queryPrimaryKeys(BOS_ORG, null, null, -1);
            return allOrgIds.stream().map(orgPk -> Long.parseLong(orgPk.toString())).collect(Collectors.toList());
        }
        return filterOrgs;
    }

    /**
     * Maps each scheme id to its org view type numbers: every entry of the multi-value
     * mulorgviewtype when it has any, else the single orgviewtype, else an empty list.
     */
    private Map<Long, List<String>> getViewTypeNumberList(DynamicObject[] schemes) {
        Map<Long, List<String>> orgViewMap = new HashMap<>(16);
        for (DynamicObject scheme : schemes) {
            List<String> orgViewTypeNumberList = new ArrayList<>(10);
            DynamicObjectCollection mulOrgViewType = scheme.getDynamicObjectCollection("mulorgviewtype");
            if (mulOrgViewType == null || mulOrgViewType.isEmpty()) {
                DynamicObject orgViewType = scheme.getDynamicObject("orgviewtype");
                if (orgViewType != null) {
                    String orgViewTypeNumber = orgViewType.getString("fnumber");
                    orgViewTypeNumberList.add(orgViewTypeNumber);
                }
            } else {
                mulOrgViewType.forEach(mulRow -> orgViewTypeNumberList.add(mulRow.getDynamicObject("fbasedataid")
                        .getString("fnumber")));
            }
            orgViewMap.put(scheme.getLong(ID), orgViewTypeNumberList);
        }
        return orgViewMap;
    }

    /**
     * 设置组织列表的显示参数，只显示有权限的组织
     */
    private void setOrgFormShowParameter(ListShowParameter formShowParameter, String permItemId, boolean isBatch) {
        // Permission is looked up with the given permission item for the app cached in
        // BIZ_APP_NUMBER and this form.
        long curUserId = UserServiceHelper.getCurrentUserId();
        String appId = AppMetadataCache.getAppInfoByNumber(this.getPageCache().get(BIZ_APP_NUMBER)).getId();
        String formId = this.getView().getFormShowParameter().getFormId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getAllPermOrgs(curUserId, appId, formId, permItemId);
        DynamicObject initialScheme = this.getSchemeForForm();
        List<Long> filterOrgs = getHasOrgPermIds(userHasPermOrgs);
        formShowParameter.setCustomParam("islockfunc", true);
        formShowParameter.setCustomParam(DEFAULTCALIBER, DynamicObjectUtils.getString(initialScheme, DEFAULTCALIBER));
        formShowParameter.setCustomParam("initSchemeId", getView().getFormShowParameter().getCustomParam("initSchemeId"));
        formShowParameter.setCustomParam("isBatch", isBatch);
        // Only dimension schemes that are not shared restrict the list to orgs holding an assign
        // record.
        boolean isAssign = DynamicObjectUtils.getBoolean(initialScheme, USEDIMENSION)
                && !DynamicObjectUtils.getBoolean(initialScheme, "isalluse");
        Map<Long, List<String>> viewTypeNumberMap = this.getViewTypeNumberList(new DynamicObject[]{initialScheme});
        Set<Long> orgIdSet = this.getAssignOrgSet();
        List<String> orgViewTypeNumberList = viewTypeNumberMap.get(initialScheme.getLong("id"));
        // Intersects permitted orgs with the scheme's view types and, for assigned schemes, the
        // assigned orgs; with no view type the permitted orgs pass unchanged.
        List<Long> intersection = getOrgIdsByOrgViewNumbers(filterOrgs, viewTypeNumberMap.get(initialScheme.getLong("id")), orgIdSet, isAssign);
        // With exactly one view type its number is passed as orgFuncId; getViewTypeNumberList
        // always stores a list, so this is never null.
        if (orgViewTypeNumberList.size() == 1) {
            QFilter filter = new QFilter("fnumber", QCP.equals, orgViewTypeNumberList.get(0));
            DynamicObject bosOrgBiz = BusinessDataServiceHelper.loadSingle("bos_org_biz", "id,fnumber,fname", filter.toArray());
            if (bosOrgBiz != null) {
                formShowParameter.setCustomParam("orgFuncId", bosOrgBiz.getString("fnumber"));
            }
        }
        boolean usedimension = DynamicObjectUtils.getBoolean(initialScheme, USEDIMENSION);
        formShowParameter.setCustomParam(USEDIMENSION, usedimension);
        if (usedimension) {
            formShowParameter.setCustomParam(F7_ORGIDS, intersection);
        }
        formShowParameter.setBillFormId(FORM_ORG_SCHEME);
        formShowParameter.addCustPlugin("kd.bd.gbs.plugin.imsc.imic.OrgSchemeList");
        // The list shows only orgs in the intersection, whether or not the scheme uses a
        // dimension.
        formShowParameter.getListFilterParameter().setFilter(new QFilter(ID, QCP.in, intersection));
    }

    /**
     * With no view type the permitted orgs are returned unchanged, and the assigned-org limit is
     * not applied. Otherwise the result is the orgs whose structure view is one of those view
     * schemas and that are permitted, and, when isAssign is set and the set is not empty, also
     * assigned.
     */
    private List<Long> getOrgIdsByOrgViewNumbers(List<Long> filterOrgs, List<String> orgViewTypeNumberList, Set<Long> orgIdSet, boolean isAssign) {
        if (orgViewTypeNumberList.isEmpty()) {
            return filterOrgs;
        }
        QFilter viewTypeFilter = new QFilter(NUMBER, QCP.in, orgViewTypeNumberList);
        Map<Object, DynamicObject> viewsObj = BusinessDataServiceHelper.loadFromCache("bos_org_viewschema", ID, viewTypeFilter.toArray());
        QFilter viewFilter = new QFilter("structure.view", QCP.in, viewsObj.keySet()).and(ID, QCP.in, filterOrgs);
        /** 分配方案时只保留已分配的组织 */
        if (isAssign && CollectionUtils.isNotEmpty(orgIdSet)) {
            viewFilter.and(new QFilter(ID, QCP.in, orgIdSet));
        }
        Map<Object, DynamicObject> idMap = BusinessDataServiceHelper.loadFromCache(BOS_ORG, ID, viewFilter.toArray());
        return idMap.keySet().stream().map(Long.class::cast).collect(Collectors.toList());
    }

    /**
     * Like the four-argument form but without the assigned-org limit. A null or empty view type
     * list returns filterOrgs unchanged, and an empty filterOrgs, as for a user with all-org
     * permission, means no id limit at all.
     */
    private List<Long> getOrgIdsByOrgViewNumbers(List<Long> filterOrgs, List<String> orgViewTypeNumberList) {
        if (orgViewTypeNumberList == null || orgViewTypeNumberList.isEmpty()) {
            return filterOrgs;
        }
        QFilter viewTypeFilter = new QFilter(NUMBER, QCP.in, orgViewTypeNumberList);
        Map<Object, DynamicObject> viewsObj = BusinessDataServiceHelper.loadFromCache("bos_org_viewschema", ID, viewTypeFilter.toArray());
        QFilter viewFilter = new QFilter("structure.view", QCP.in, viewsObj.keySet());
        if (!filterOrgs.isEmpty()) {
            viewFilter.and(ID, QCP.in, filterOrgs);
        }
        List<Object> orgIds = QueryServiceHelper.queryPrimaryKeys(BOS_ORG, viewFilter.toArray(), null, -1);
        return orgIds.stream().map(Long.class::cast).collect(Collectors.toList());
    }

    /**
     * orgClose caches the picked org and asks for confirmation before the page reloads. The batch
     * keys send the selected rows' item ids and the picked org ids to markService; rows are not
     * filtered by status as in single marking. The check result key releases the lock taken in
     * beforeClick and writes the returned result into each selected row.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        if (StringUtils.equals(actionId, "orgClose") && evt.getReturnData() != null) {
            String tip = ResManager.loadKDString("切换组织将重新加载初始化页面，请确认是否操作。", "InitGuideFormPlugin_8", "bd-gbs-plugin");
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) evt.getReturnData();
            Object primaryKeyValue = returnData.get(0)
                    .getPrimaryKeyValue();
            getPageCache().put("orgSelect", primaryKeyValue.toString());
            getView().showConfirm(tip, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("orgConfirm", this));

        } else if (OP_BATCHMARKCOMPLETED.equals(actionId)) {
            // Closing the org list without a choice returns nothing, and no call is made.
            ListSelectedRowCollection rows = (ListSelectedRowCollection) evt.getReturnData();
            if (rows != null && !rows.isEmpty()) {
                ArrayList<Object> params = new ArrayList<>(10);
                int[] entrySelectRows = getEntrySelectRows();
                DynamicObject scheme = getSchemeForForm();
                List<Long> itemEntryIdList = new ArrayList<>(10);
                for (int entrySelectRow : entrySelectRows) {
                    Object itemEntryId = getModel().getValue("itementryid", entrySelectRow);
                    itemEntryIdList.add((Long) itemEntryId);
                }
                params.add(scheme.getPkValue());
                params.add(itemEntryIdList);
                boolean isOrg = scheme.getBoolean(USEDIMENSION);
                params.add(isOrg);
                // Org pks are passed as returned by the list, and afterBatchMark uses the first of
                // them to look up the result.
                List<Object> orgIdList = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                params.add(orgIdList);
                // 操作人
                params.add(UserServiceHelper.getCurrentUserId());
                // 操作时间
                params.add(KDDateUtils.now());
                Map<Long, JSONObject> resultMap = (Map<Long, JSONObject>) DispatchServiceHelper.invokeBizService("imsc", "imic", "markService", "batchMarkComplete", params.toArray());
                afterBatchMark(resultMap, true, orgIdList, itemEntryIdList);
            }
        } else if (OP_BATCHMARKUNCOMPLETED.equals(actionId)) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) evt.getReturnData();
            if (rows != null && !rows.isEmpty()) {
                int[] entrySelectRows = getEntrySelectRows();
                List<Long> itemEntryIdList = new ArrayList<>(10);
                for (int entrySelectRow : entrySelectRows) {
                    Object itemEntryId = getModel().getValue("itementryid", entrySelectRow);
                    itemEntryIdList.add((Long) itemEntryId);
                }
                ArrayList<Object> params = new ArrayList<>(10);
                DynamicObject scheme = getSchemeForForm();
                params.add(scheme.getPkValue());
                params.add(itemEntryIdList);
                List<Object> orgIdList = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                params.add(orgIdList);
                Map<Long, JSONObject> resultMap = (Map<Long, JSONObject>) DispatchServiceHelper.invokeBizService("imsc", "imic", "markService", "batchMarkUnComplete", params.toArray());
                afterBatchMark(resultMap, false, orgIdList, itemEntryIdList);
            }
        } else if (LABEL_FILL_CHECK_RESULT.equals(actionId)) {
            // The lock is released even when the dialog returns no result, so a cancelled dialog
            // does not keep the records locked.
            String lockId = getView().getPageCache().get("checkResultLockId");
            LockUtils.releaseLock(String.valueOf(lockId), "default_netctrl", IMIC_CHECKRESULTRECORD, "save");
            Object checkResult = evt.getReturnData();
            if (checkResult == null) {
                return;
            }
            int[] entrySelectRows = getEntrySelectRows();
            for (int entrySelectRow : entrySelectRows) {
                getModel().setValue(CHECKRESULT, checkResult, entrySelectRow);
            }
        }

    }

    /**
     * orgConfirm applies the cached org only when the user answers Yes; closePage closes the view
     * after a stale-scheme message.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        String callBackId = e.getCallBackId();
        if (StringUtils.equals(callBackId, "orgConfirm") && e.getResult() == MessageBoxResult.Yes) {
            String orgSelect = getPageCache().get("orgSelect");
            orgUpdateAction(orgSelect);
        } else if (StringUtils.equals(callBackId, "closePage")) {
            getView().close();
        }
    }

    /**
     * Switches the page to the given org and returns false, changing nothing, when no scheme is
     * found for it. Otherwise it replaces the scheme, initSchemeId, caliber, org and both change
     * snapshots, then rebuilds. stepCurrentIndex is removed before setWizardStepValue so the first
     * pending step of the new scheme is chosen; that call caches the new index, which
     * setItemEntryValues then parses.
     */
    private boolean orgUpdateAction(String orgSelect) {
        String bizAppNumber = getPageCache().get(BIZ_APP_NUMBER);
        DynamicObject schemeByOrg = getSchemeByOrg(bizAppNumber, Long.parseLong(orgSelect));
        if (schemeByOrg == null) {
            getView().showErrorNotification(ResManager.loadKDString("该组织下未找到初始化方案，请联系管理员在“实施服务云-初始化管理中心”中进行初始化方案设置。", "InitGuideFormPlugin_9", "bd-gbs-plugin"));
            return false;
        }
        getModel().setValue(INITIAL_SCHEME, schemeByOrg);
        getView().getFormShowParameter().setCustomParam("initSchemeId", schemeByOrg.getPkValue());
        setProgressCaliber(schemeByOrg.getString(DEFAULTCALIBER));
        getModel().setValue(ORG, Long.parseLong(orgSelect));
        getView().getPageCache()
                .put(DEFAULT_ORG_ID, orgSelect);
        getView().getPageCache().put("schemeFirstModifyTime", String.valueOf(schemeByOrg.getDate("modifytime").getTime()));
        getView().getPageCache().put("assignOrgSet", JSON.toJSONString(this.getAssignOrgSet()));
        getView().getPageCache().remove("stepCurrentIndex");
        setWizardStepValue();
        setListOrCardHide();
        String stepCurrentIndex = getView().getPageCache().get("stepCurrentIndex");
        setItemEntryValues(Integer.parseInt(stepCurrentIndex));
        setCurrentStepAndProgress();
        getView().updateView();
        return true;
    }

    /**
     * Dimension schemes that are not shared follow the org's assign record, limited to enabled
     * schemes of the same business app; no such record returns null. Shared schemes and schemes
     * without a dimension keep the current scheme for every org.
     */
    private DynamicObject getSchemeByOrg(String appNumber, long orgId) {
        DynamicObject currentScheme = getSchemeForForm();
        boolean usedimension = currentScheme.getBoolean(USEDIMENSION);
        boolean isShare = currentScheme.getBoolean("isalluse");
        if (usedimension && !isShare) {
            AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
            QFilter appFilter = new QFilter("initialscheme.bizapp", QCP.equals, appInfo.getId());
            QFilter enableFilter = new QFilter("initialscheme.enable", QCP.equals, Boolean.TRUE);
            QFilter orgFilter = new QFilter("org", QCP.equals, orgId);
            DynamicObject orgAllot = QueryServiceHelper.queryOne(IMIC_ASSIGNRECORD, "initialscheme", new QFilter[]{appFilter, enableFilter, orgFilter});
            if (orgAllot != null) {
                Object schemeId = orgAllot.getLong("initialscheme");
                return BusinessDataServiceHelper.loadSingle(schemeId, IMIC_INITIAL_SCHEME);
            }
            return null;
        } else {
            return currentScheme;
        }
    }

    /**
     * Handles clicks in either wizard after making sure the scheme has not changed. In the step
     * wizard the value is a position among the steps shown, which getCurStepIndex turns into a
     * flat index before the entries are filled and the status set. In the type wizard the value
     * picks a type: the cached step is cleared and the step wizard is rebuilt for that type,
     * starting at its first pending step.
     */
    @Override
    public void update(StepEvent e) {
        String key = ((Wizard) e.getSource()).getKey();
        int stepIndex = e.getValue();
        boolean isModify = schemeWhetherModify();
        if (isModify) {
            getView().showConfirm(ResManager.loadKDString("初始化方案或方案分配记录已发生更改，请退出重新加载。", "InitGuideFormPlugin_12", "bd-gbs-plugin"), MessageBoxOptions.OK, new ConfirmCallBackListener("closePage", this));
            return;
        }
        String allTypeNamesStr = getView().getPageCache().get("allTypeNames");
        List<String> allTypeNamesList = JSONObject.parseObject(allTypeNamesStr, List.class);
        if (StringUtils.equals(key, WIZARDAP)) {
            // With types of 2 and 3 steps, the second type current and position 1 clicked, the
            // flat index is 3.
            int curStepIndex = getCurStepIndex(stepIndex, allTypeNamesList);
            setItemEntryValues(curStepIndex);
            Wizard wizardAp = this.getControl(WIZARDAP);
            this.getView().getPageCache().put("stepCurrentIndex", String.valueOf(curStepIndex));
            Map<String, Object> currentStepMap = new HashMap<>(2);
            int schedule = setEntrySchedule();
            // The wizard keeps the clicked position, not the flat index, because it shows only the
            // current type's steps.
            currentStepMap.put("currentStep", stepIndex);
            if (schedule == 0) {
                currentStepMap.put(CURRENT_STATUS, "wait");
            } else if (schedule == 100) {
                currentStepMap.put(CURRENT_STATUS, "finish");
            } else {
                currentStepMap.put(CURRENT_STATUS, "process");
            }
            wizardAp.setWizardCurrentStep(currentStepMap);
            getView().updateView();
        } else if (StringUtils.equals(key, STEP_TYPE_WIZARDAP)) {
            // allTypeNames was cached by setStepTypeWizardAp, so the type wizard's position
            // indexes that list.
            String curStepType = allTypeNamesList.get(stepIndex);
            getView().getPageCache().put("curStepTypeName", curStepType);
            getView().getPageCache().remove("stepCurrentIndex");
            // The index returned here also fills the entries, so the list matches the step
            // highlighted in the new type.
            int entryIndex = setWizardStepValue(curStepType);
            setItemEntryValues(entryIndex);
            setEntrySchedule();
            getView().updateView();
        }
    }

    /**
     * Turns a position within the current type into a flat index by adding the sizes of every
     * earlier type in cached order. Types A with 2 steps and B with 3, B current and position 1,
     * give 2 + 1 = 3. Without a cached type map the position is already flat and is returned
     * unchanged.
     */
    private int getCurStepIndex(int stepIndex, List<String> allTypeNamesList) {
        String stepTypeNameStr = this.getView().getPageCache().get("stepTypeNameMap");
        if (StringUtils.isBlank(stepTypeNameStr)) {
            return stepIndex;
        }
        Map<String, List<StepsOption>> stepTypeNameMap = JSONObject.parseObject(stepTypeNameStr, Map.class);
        int curStepIndex = 0;
        String curStepTypeName = this.getView().getPageCache().get("curStepTypeName");
        for (String typeName : allTypeNamesList) {
            if (StringUtils.equals(typeName, curStepTypeName)) {
                curStepIndex += stepIndex;
                break;
            }
            curStepIndex += stepTypeNameMap.get(typeName).size();
        }
        return curStepIndex;
    }

    /**
     * Reports a change when the scheme's modify time differs from the snapshot taken at load, or
     * when the set of assigned orgs differs in size or members. A cached set of {1, 2} against a
     * current {1, 2, 3} returns true.
     */
    private boolean schemeWhetherModify() {
        String schemeFirstModifyTime = getView().getPageCache().get("schemeFirstModifyTime");
        long schemeFirstModifyTimeLong = Long.parseLong(schemeFirstModifyTime);
        DynamicObject schemeForForm = getSchemeForForm();
        long modifyTime = schemeForForm.getDate("modifytime").getTime();
        if (schemeFirstModifyTimeLong == modifyTime) {
            String assignOrgSetStr = getView().getPageCache().get("assignOrgSet");
            Set<Long> assignOrgSetFromCache = JSON.parseObject(assignOrgSetStr, new TypeReference<Set<Long>>() {
            }, new Feature[0]);
            Set<Long> assignOrgSetFromScheme = getAssignOrgSet();
            return assignOrgSetFromCache.size() != assignOrgSetFromScheme.size() || !assignOrgSetFromCache.containsAll(assignOrgSetFromScheme);
        } else {
            return true;
        }
    }

    /**
     * Collects the org ids of every assign record for the current scheme into a set; the set is
     * empty when there are none.
     */
    private Set<Long> getAssignOrgSet() {
        DynamicObject scheme = getSchemeForForm();
        long schemeId = scheme.getLong("id");
        QFilter allotSchemeFilter = new QFilter(INITIAL_SCHEME, QCP.equals, schemeId);
        DynamicObjectCollection assignRecords = QueryServiceHelper.query(IMIC_ASSIGNRECORD, ORG, allotSchemeFilter.toArray());
        return assignRecords.stream().map(allotRow -> allotRow.getLong(ORG)).collect(Collectors.toSet());
    }

    /**
     * Saves the user's view style and, when one is set, the current org in the per-user, per-app
     * guide record, creating the record if needed, so the next open starts from them. Nothing is
     * saved in preview.
     */
    @Override
    public void pageRelease(EventObject e) {
        IPageCache pageCache = getView().getPageCache();
        String appNumber = pageCache.get(BIZ_APP_NUMBER);
        long curUserId = UserServiceHelper.getCurrentUserId();
        DynamicObject initGuideRecord = getInitGuideRecord(appNumber, curUserId);
        if (initGuideRecord == null) {
            initGuideRecord = BusinessDataServiceHelper.newDynamicObject("imic_initguide_record");
        }
        initGuideRecord.set("user", UserServiceHelper.getCurrentUserId());
        initGuideRecord.set("bizappnumber", appNumber);
        initGuideRecord.set("style", pageCache.get(VIEW_STYLE));
        if (Objects.nonNull(pageCache.get(DEFAULT_ORG_ID))) {
            initGuideRecord.set(ORG, Long.parseLong(pageCache.get(DEFAULT_ORG_ID)));
        }
        Object isPreView = getView().getFormShowParameter().getCustomParam(PREVIEW);
        if (Objects.isNull(isPreView)) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType("imic_initguide_record");
            SaveServiceHelper.save(type, new Object[]{initGuideRecord});
        }


    }


}
