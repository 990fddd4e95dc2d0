/*
 * Turns a list into a preview of the entity named by the entityNumber custom parameter. Before
 * columns are built, it keeps only the key fields visible and inserts any key field that has no
 * column, in the order id, number, name, main org. setFilter counts the primary keys that match
 * the current filters and caches that count on the page. afterBindData reads the cached count to
 * add a total label under a toolbar created at run time. onGetControl supplies the Toolbar object
 * for that run-time key, and afterBindData also hides the stock OK button and standard toolbar.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.f7ext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 数据预览列表，追加内码、编码、名称、主业务组织列。
 */
public class DataPreviewListPlugin extends AbstractListPlugin {

    public static final String FIELD_ID = "id"; // 内码
    public static final String FIELD_NUMBER = "number"; // 编码
    public static final String FIELD_NAME = "name"; //名称
    public static final String FIELD_MAINORG = "mainorg"; //主业务组织字段
    private static final String RICC_TOOLBARAP = "ricc_toolbarap";
    private static final String RICC_TOTALLABEL = "ricc_totallabel";
    /**
     * Custom style text passed unchanged to setCustomeStyles on the total label.
     */
    private static final String STYLE = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICBtYXJnaW4tbGVmdDogMjBweDtcbiAgICBtYXJnaW4tYm90dG9tOiAxMHB4O1xuICAgIG1hcmdpbi10b3A6IC04cHg7XG4gICAgbWluLXdpZHRoOiAxMTBweDtcbiAgXHR3aWR0aDo1MHB4O1xuICBcdGNvbG9yOiM4MDgwODA7XG59wqBcbi8qKiBcbiog5qC35L6LXG4qIOaUr+aMgeWOn+eUn2Nzc+agt+W8j+WGmeazlVxuKiDlvZPliY3lhYPntKDnmoRjbGFzc05hbWXkvb/nlKggXCIkXCIg5Luj5pu/77yM5LiN5pSv5oyB6Ieq5a6a5LmJ5YWD57SgY2xhc3NOYW1lXG4qIOebruWJjeaPkOS+m+S4ieS4quagt+adv++8jOaJk+W8gOazqOmHiuWNs+WPr+S9v+eUqFxuKiDms6jph4rlhoXlrrnkvJrooqvov4fmu6TkuI3lsZXnpLpcbiog5aaC6ZyA5L2/55So5bmz5Y+w5Li76aKY6Imy77yM5Y+v5Lul5L2/55SoJ3RoZW1lQ29sb3In5p2l5Luj5oyHXG4gKi9cbi8qKlxuKiDlvZPliY3lhYPntKDog4zmma/popzoibLot5/pmo/kuLvpopjoibJcbiovXG4vKipcbiQge1xuwqDCoGJhY2tncm91bmQ6J3RoZW1lQ29sb3InO1xuwqB9XG4qL1xuwqAvKipcbiog5L+u5pS55b2T5YmN5YWD57Sg6IOM5pmv6aKc6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOnJlZDtcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oGhvdmVy5pWI5p6cXG7CoCAqL1xuLyoqXG4kOmhvdmVyIHtcbsKgwqBiYWNrZ3JvdW5kOnJlZDtcbsKgfVxuKi9cbi8qKlxuICog5L+u5pS55b2T5YmN5YWD57Sg5Li6ZGl25qCH562+5a2Q5YWD57SgXG4qL1xuLyoqXG4kID4gZGl2IHtcbsKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiAqL1xuIn0=";

    @Override
    public void afterCreateNewData(EventObject e) {
        // The toolbar metadata only gets its key and id here; the runtime control for that key is
        // supplied by onGetControl.
        ToolbarAp toolBar = createToolBar();
        Container rootContainer = (Container) getView().getRootControl();
        rootContainer.setView(this.getView());
        toolBar.createControl();
    }

    /**
     * 创建界面元素
     */
    private ToolbarAp createToolBar() {
        //动态创建
        ToolbarAp toolbarAp = new ToolbarAp();
        toolbarAp.setKey(RICC_TOOLBARAP);
        toolbarAp.setId(RICC_TOOLBARAP);
        return toolbarAp;
    }

    /**
     * 监听操作
     *
     * @param e
     */
    public void onGetControl(OnGetControlArgs e) {
        // Only the run-time toolbar key is answered; for any other key the argument is left
        // unchanged.
        if (RICC_TOOLBARAP.equals(e.getKey())) {
            Toolbar toolbar = new Toolbar();
            toolbar.setKey(RICC_TOOLBARAP);
            toolbar.setView(getView());
            // Registers this plugin so clicks on items in the run-time toolbar are delivered to
            // it.
            toolbar.addItemClickListener(this);
            e.setControl(toolbar);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entityNumber");
        // Queries keys with the same filters the list uses, and the count is the number of keys
        // returned, so 250 matching records cache "250".
        List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys(entityNumber,
                qFilters.toArray(new QFilter[0]),
                null,
                -1);
        // Stored as a string under dataCount in the page cache, which addLabel reads, so the label
        // shows the count from the last setFilter call on this page.
        this.getView().getPageCache().put("dataCount", String.valueOf(pkIds.size()));
    }

    /**
     * 设置标签
     */
    private void addLabel() {
        Container container = (Container) getView().getRootControl();
        LabelAp labelAp = new LabelAp();
        labelAp.setId(RICC_TOTALLABEL);
        labelAp.setKey(RICC_TOTALLABEL);
        // The label's parent id is the run-time toolbar created in afterCreateNewData.
        labelAp.setParentId(RICC_TOOLBARAP);
        String dataCount = this.getView().getPageCache().get("dataCount");
        // The cached count fills %s, so a cached "250" puts 250 into the text; this relies on
        // setFilter having cached a value before afterBindData.
        String totalText = String.format(ResManager.loadKDString("已选择共%s条",
                "DataPreviewListPlugin_4",
                "bd-gbs-plugin"),
                dataCount);
        labelAp.setName(new LocaleString(totalText));
        labelAp.setCustomeStyles(STYLE);
        Tips tips = new Tips();
        tips.setContent(new LocaleString(ResManager.loadKDString("统计为预览总数据量，不随列表过滤变化。",
                "DataPreviewListPlugin_5",
                "bd-gbs-plugin")));
        tips.setType("text");
        labelAp.setCtlTips(tips);
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(labelAp.createControl());
        // Inserted at index 1 of the root container's controls, so it lands right after the first
        // existing control instead of at the end.
        container.insertControls(1, items);
    }

    /**
     * 绑定数据后
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Hides the stock OK button and standard toolbar, leaving the run-time toolbar and its
        // label in view.
        this.getView().setVisible(false, "btnok");
        this.getView().setVisible(false, "toolbarap");
        Object source = e.getSource();
        // The label is added only when the event source is not a BillList.
        if (!(source instanceof BillList)) {
            addLabel();
        }
    }

    /**
     * 构造字段
     *
     * @param args
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String entityNumber = (String) customParams.get("entityNumber");
        HashMap<String, String[]> keyFieldsMap = getPreviewFields(entityNumber);
        List<IListColumn> listColumns = args.getListColumns();
        // Walks each existing column once: it records the column's field key and sets visibility
        // 63 for keys in the preview map and 0 for all others, so the later loop knows which
        // preview fields already have a column.
        List<String> columKeys = listColumns.stream().map(o -> {
            //不显示非预览字段的列
            if (keyFieldsMap.get(o.getListFieldKey()) != null) {
                o.setVisible(63);
            } else {
                o.setVisible(0);
            }
            return o.getListFieldKey();
        }).collect(Collectors.toList());
        //构造字段
        for (Map.Entry<String, String[]> fieldEntry : keyFieldsMap.entrySet()) {
            String[] value = fieldEntry.getValue();
            // Only the preview fields the list has no column for are added.
            if (!columKeys.contains(fieldEntry.getKey())) {
                // The second array element is the target index, and the map gives id, number,
                // name, main org in that order, so earlier inserts are in place before later ones.
                // For example, a list that starts [number, x] becomes [id, number, name, mainorg,
                // x]. The list must already hold at least that many columns, or add throws
                // IndexOutOfBoundsException.
                listColumns.add(Integer.parseInt(value[1]), createListColumn(fieldEntry.getKey(), value[0]));
            }

        }

    }

    private ListColumn createListColumn(String key, String caption) {
        ListColumn col = new ListColumn();
        col.setCaption(new LocaleString(caption));
        col.setKey(key);
        col.setListFieldKey(key);
        col.setFieldName(key);
        col.setWidth(new LocaleString("8%"));

        return col;
    }

    /**
     * Maps field key to caption and column index for the primary key, number, name and main
     * organisation. Basedata types supply all three named properties. Bill types use the bill
     * number field for both number and name, so the map keeps a single entry in the number's
     * position, carrying the name caption and index 2. Other entity types get only the primary
     * key.
     */
    private HashMap<String, String[]> getPreviewFields(String entityNumber) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        String id = entityType.getPrimaryKey().getName();
        String number = null;
        String name = null;
        String mainorg = null;
        if (entityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) entityType;
            number = basedataEntityType.getNumberProperty();
            name = basedataEntityType.getNameProperty();
            mainorg = basedataEntityType.getMainOrg();
        } else if (entityType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) entityType;
            number = billEntityType.getBillNo();
            name = billEntityType.getBillNo();
            MainOrgProp mainOrgProperty = billEntityType.getMainOrgProperty();
            if (mainOrgProperty != null) {
                mainorg = mainOrgProperty.getName();
            }
        }
        // The map holds at most four entries: id, number, name and main org, kept in that order so
        // that the columns go to their positions one after another.
        HashMap<String, String[]> keyFieldsMap = new LinkedHashMap<>(4);
        if (StringUtils.isNotBlank(id)) {
            // Uses the property's display name in the current locale when it is not blank, else a
            // resource text; getProperty must find the field because its result is dereferenced.
            String idName = StringUtils.isNotBlank(entityType.getProperty(id).getDisplayName()) ? entityType.getProperty(id).getDisplayName().getLocaleValue() : ResManager.loadKDString("内码",
                    "DataPreviewListPlugin_0",
                    "bd-gbs-plugin");
            keyFieldsMap.put(id, new String[]{idName, "0"});
        }
        if (StringUtils.isNotBlank(number)) {
            String numberName = StringUtils.isNotBlank(entityType.getProperty(number).getDisplayName()) ? entityType.getProperty(number).getDisplayName().getLocaleValue() : ResManager.loadKDString("编码",
                    "DataPreviewListPlugin_1",
                    "bd-gbs-plugin");
            keyFieldsMap.put(number, new String[]{numberName, "1"});
        }
        if (StringUtils.isNotBlank(name)) {
            String nameValue = StringUtils.isNotBlank(entityType.getProperty(name).getDisplayName()) ? entityType.getProperty(name).getDisplayName().getLocaleValue() : ResManager.loadKDString("名称",
                    "DataPreviewListPlugin_2",
                    "bd-gbs-plugin");
            keyFieldsMap.put(name, new String[]{nameValue, "2"});
        }
        if (StringUtils.isNotBlank(mainorg)) {
            String mainOrgName = StringUtils.isNotBlank(entityType.getProperty(mainorg).getDisplayName()) ? entityType.getProperty(mainorg).getDisplayName().getLocaleValue() : ResManager.loadKDString("主业务组织",
                    "DataPreviewListPlugin_3",
                    "bd-gbs-plugin");
            // The key gets .name appended so the column refers to the name of the referenced
            // organisation, so a main org property org gives key org.name.
            keyFieldsMap.put(mainorg + ".name", new String[]{mainOrgName, "3"});
        }
        return keyFieldsMap;
    }
}
