/*
 * Adds progress columns to a list of organisations under an initialization scheme and fills their
 * cells with completion percentages. createListColumns inserts either two columns (all items and
 * must-configure items) or one initialization column, depending on the default caliber parameter.
 * When the dimension parameter is on and org ids are given, packageData queries progress units and
 * the scheme's enabled items while nothing is cached. It turns them into per-org percentages with
 * getProgressMap, stores the result as JSON in the page cache, and reads each row's pair from
 * there. setFormatValue wraps the chosen percentage text as the cell's template value.
 */
package kd.bd.gbs.plugin.imsc.imic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.gbs.core.imsc.imic.util.CommonUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListColumnContext;
import kd.bos.list.TemplateTextListColumn;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.column.TemplateTextItem;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgSchemeList extends AbstractListPlugin implements CreateListColumnsListener {

    private static final String DEFAULTCALIBER = "defaultcaliber";
    private static final String INITPERCENT = "org_initpercent";
    private static final String PERCENT = "org_percent";
    private static final String MUSTPERCENT = "org_mustpercent";
    private static final String USEDIMENSION = "usedimension";
    private static final String F7_ORGIDS = "orgids";
    private static final String INITSCHEMEID = "initSchemeId";

    private static final String IMIC_INITIALSCHEME = "imic_initialscheme";

    private static final String E_itemgroup = "itemgroup";
    private static final String E_imic_initentry_items = "imic_initentry_items";

    /**
     * Dotted path into the scheme's nested item entry, itemgroup.imic_initentry_items.id. It is
     * used both as a query field and to read the query results.
     */
    private static final String EF_initentry_items_id = String.join(".", E_itemgroup, E_imic_initentry_items, "id");
    private static final String EF_initconfigmustset = "initconfigmustset";
    private static final String EF_initentry_initconfigmustset = String.join(".", E_itemgroup, E_imic_initentry_items, EF_initconfigmustset);
    private static final String EF_itemenabled = "itemenabled";
    private static final String EF_initentry_itemenabled = String.join(".", E_itemgroup, E_imic_initentry_items, EF_itemenabled);

    private static final String IMIC_PROGRESSUNIT = "imic_progressunit";
    private static final String F_initialschemeentryid = "initialschemeentryid";
    private static final String F_org = "org";
    private static final String F_initialscheme = "initialscheme";

    private static final String ISBATCH = "isBatch";

    @Override
    public void initialize() {
        super.initialize();
        BillList billList = this.getView().getControl("billlistap");
        billList.addCreateListColumnsListener(this);
        // packageData is registered on the list so that each cell's format value passes through
        // it.
        billList.addPackageDataListener(this::packageData);
    }

    @Override
    public void createListColumns(BeforeCreateListColumnsArgs e) {
        String defaultcaliber = CommonUtils.getStringCustomParamValue(this.getView(), DEFAULTCALIBER);
        // Caliber "C" shows both percentages as separate columns. Any other value, including none,
        // shows one initialization column, and packageData checks the caliber again to choose what
        // that column shows.
        if ("C".equals(defaultcaliber)) {
            TemplateTextListColumn allColumn = new TemplateTextListColumn();
            allColumn.setListFieldKey(PERCENT);
            allColumn.setKey(PERCENT);
            allColumn.setCaption(new LocaleString(ResManager.loadKDString("全部任务项完成进度", "OrgSchemeList_0", "bd-gbs-plugin")));
            allColumn.setContext(new ListColumnContext(null, false));

            TemplateTextListColumn mustColumn = new TemplateTextListColumn();
            mustColumn.setListFieldKey(MUSTPERCENT);
            mustColumn.setKey(MUSTPERCENT);
            mustColumn.setCaption(new LocaleString(ResManager.loadKDString("必须配置项完成进度", "OrgSchemeList_1", "bd-gbs-plugin")));
            mustColumn.setContext(new ListColumnContext(null, false));

            // List.add with an index inserts the new columns at positions 2 and 3, after the first
            // two existing columns. This requires the list to hold at least two columns already.
            e.getListColumns().add(2, allColumn);
            e.getListColumns().add(3, mustColumn);
        } else {
            TemplateTextListColumn column = new TemplateTextListColumn();
            column.setListFieldKey(INITPERCENT);
            column.setKey(INITPERCENT);
            column.setCaption(new LocaleString(ResManager.loadKDString("初始化进度", "OrgSchemeList_2", "bd-gbs-plugin")));
            column.setContext(new ListColumnContext(null, false));

            e.getListColumns().add(2, column);
        }
    }

    /**
     * 使用该事件对进度列的值进行格式化
     */
    @Override
    public void packageData(PackageDataEvent e) {
        // Only template-text column cells, such as the columns added above, are formatted here;
        // every other cell is left as it is.
        if (e.getSource() instanceof ListTemplateTextColumnDesc) {
            if (CommonUtils.getBooleanCustomParamValue(this.getView(), ISBATCH)) {
                // In batch mode, number is added to the event's no-link keys.
                e.getNoLinkKey().add("number");
            }

            String fieldkey = ((ListTemplateTextColumnDesc) e.getSource()).getFieldKey();
            boolean useDimension = CommonUtils.getBooleanCustomParamValue(this.getView(), USEDIMENSION);
            List<Long> orgIds = CommonUtils.getListCustomParamValue(this.getView(), F7_ORGIDS);
            if (useDimension) {
                // These defaults stand when there are no org ids or no cached progress: 0% for
                // both values.
                String completeProgressStr = "0%";
                String completeMustProgressStr = "0%";
                long mustItemCount = 0L;
                if (!orgIds.isEmpty()) {
                    // The queries run only while the cache is empty, so the first cell runs them
                    // and later cells reuse the JSON. If the scheme query yields nothing, nothing
                    // is cached, and the next cell queries again.
                    if (CommonUtils.isNull(this.getPageCache().get(IMIC_PROGRESSUNIT))) {
                        long initSchemeId = CommonUtils.getLongCustomParamValue(this.getView(), INITSCHEMEID);
                        // 进度单元
                        QFilter filter = new QFilter(F_initialscheme, QCP.equals, initSchemeId);
                        filter.and(new QFilter(F_org, QCP.in, orgIds));
                        DynamicObjectCollection progressColl = QueryServiceHelper.query(IMIC_PROGRESSUNIT,
                                String.join(",", F_org, F_initialschemeentryid), filter.toArray());
                        // 引入的任务项
                        QFilter qFilter = new QFilter("id", QCP.equals, initSchemeId);
                        // Only enabled items are returned, so disabled items count in neither the
                        // done totals nor the overall totals.
                        qFilter.and(new QFilter(EF_initentry_itemenabled, QCP.equals, Boolean.TRUE));
                        DynamicObjectCollection schemeColl = QueryServiceHelper.query(IMIC_INITIALSCHEME,
                                String.join(",", EF_initentry_items_id, EF_initentry_initconfigmustset), qFilter.toArray());
                        if (!CommonUtils.isNull(schemeColl)) {
                            // 必须配置总数
                            mustItemCount = schemeColl.stream().filter(o -> o.getBoolean(EF_initentry_initconfigmustset)).count();
                            this.getPageCache().put("mustItemCount", String.valueOf(mustItemCount));
                            this.getPageCache().put(IMIC_PROGRESSUNIT, SerializationUtils.toJsonString(getProgressMap(schemeColl, progressColl)));
                        }
                    }
                    if (!CommonUtils.isNull(this.getPageCache().get(IMIC_PROGRESSUNIT))) {
                        // JSON object keys come back as strings. The Long org ids put in by
                        // getProgressMap are therefore looked up with the row's pk as text, which
                        // treats the row pk as the org id.
                        Map<String, List<String>> progressMap =
                                (Map<String, List<String>>) SerializationUtils.fromJsonString(this.getPageCache().get(IMIC_PROGRESSUNIT), Map.class);
                        List<String> progressList = progressMap.get(e.getRowData().getPkValue().toString());
                        if (!CommonUtils.isNull(progressList)) {
                            // Index 0 holds the all-items percentage and index 1 the must-items
                            // percentage, in the order getProgressMap adds them.
                            completeProgressStr = progressList.get(0);
                            completeMustProgressStr = progressList.get(1);
                        } else {
                            // An org with no progress units keeps 0% overall. Its must-items
                            // progress becomes 100% when the scheme has no must items; the count
                            // is cached with the map, as later cells do not compute it.
                            if (Long.parseLong(this.getPageCache().get("mustItemCount")) == 0) {
                                completeMustProgressStr = "100%";
                            }
                        }
                    }
                }
                // The single initialization column shows overall progress for caliber "A" and
                // must-items progress for any other caliber.
                if (INITPERCENT.equals(fieldkey)) {
                    String defaultcaliber = CommonUtils.getStringCustomParamValue(this.getView(), DEFAULTCALIBER);
                    if ("A".equals(defaultcaliber)) {
                        setFormatValue(e, completeProgressStr);
                    } else {
                        setFormatValue(e, completeMustProgressStr);
                    }
                } else if (PERCENT.equals(fieldkey)) {
                    setFormatValue(e, completeProgressStr);
                } else if (MUSTPERCENT.equals(fieldkey)) {
                    setFormatValue(e, completeMustProgressStr);
                }
            }
        }
    }

    /**
     * Builds one entry per org found in progressColl, holding [all-items %, must-items %]. Orgs
     * with no progress unit get no entry, and packageData handles them in its else branch.
     */
    private Map<Long,List<String>> getProgressMap(DynamicObjectCollection schemeColl, DynamicObjectCollection progressColl){
        Map<Long,List<DynamicObject>> map = progressColl.stream().collect(Collectors.groupingBy(o -> o.getLong(F_org)));
        Map<Long,List<String>> progressMap = new HashMap<>(16);
        for(Map.Entry<Long, List<DynamicObject>> mapEntry : map.entrySet()){
            // Using a set means duplicate units for one entry count once. Entry ids not among the
            // enabled scheme items add nothing, because only schemeColl rows are counted.
            Set<Long> initEntryIdSet = mapEntry.getValue().stream().map(o -> o.getLong(F_initialschemeentryid)).collect(Collectors.toSet());
            int completeAllSize = 0;
            int completeMustSize = 0;
            for (DynamicObject initEntryDynObj : schemeColl) {
                if (initEntryIdSet.contains(initEntryDynObj.getLong(EF_initentry_items_id))) {
                    if (initEntryDynObj.getBoolean(EF_initentry_initconfigmustset)) {
                        completeMustSize++;
                    }
                    completeAllSize++;
                }
            }
            int allSize = schemeColl.size();
            long mustSize = schemeColl.stream().filter(o -> o.getBoolean(EF_initentry_initconfigmustset)).count();
            BigDecimal total = new BigDecimal(allSize);
            BigDecimal complete = new BigDecimal(completeAllSize);
            // The ratio is rounded to two decimals before scaling, so the percentages are whole
            // numbers. For example, 1 done of 3 gives 0.33, then 33.00, then "33%"; 2 of 3 gives
            // 0.67 and "67%".
            BigDecimal completeProgress = complete.divide(total, 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100));
            total = new BigDecimal(mustSize);
            complete = new BigDecimal(completeMustSize);
            // When the scheme has no must items, the must percentage is fixed at 100 instead of
            // dividing by zero. For example, 1 done of 4 must items gives 0.25 and "25%".
            BigDecimal completeMustProgress = total.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.valueOf(100) :
                    complete.divide(total, 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100));
            List<String> progressList = new ArrayList<>(2);
            // intValue drops the two-decimal scale, so 33.00 becomes 33.
            progressList.add(completeProgress.intValue() + "%");
            progressList.add(completeMustProgress.intValue() + "%");
            progressMap.put(mapEntry.getKey(), progressList);
        }
        return progressMap;
    }

    /**
     * The percentage string itself becomes the template of a TemplateTextItem, which carries one
     * data entry with key "r", id "rid" and empty text.
     */
    private void setFormatValue(PackageDataEvent e, String tem) {
        List<Map<String, Object>> data = new ArrayList<>(16);
        Map<String, Object> map = new HashMap<>();
        map.put("key", "r");
        map.put("id", "rid");
        map.put("text", "");
        data.add(map);
        TemplateTextItem templateTextItem = new TemplateTextItem();
        templateTextItem.setTem(tem);
        templateTextItem.setData(data);
        e.setFormatValue(templateTextItem);
    }

}
