/*
 * Prepares a board record when it is saved and creates its companion records in the same
 * operation. The first data entity gets a new id, the current user and tenant, version "1" and
 * versionidentifier 0. If it names a parentbillno whose base record (versionidentifier 0) exists,
 * it takes that parent's configuration, becomes version parent+".1" with versionidentifier 1, and
 * has the parent's diagrams cloned under its own billno. Without a parentbillno it instead gets a
 * default layout JSON and one placeholder text component built through ReportDesignControlHelper.
 * Configuration is kept twice: configtext_tag holds the full JSON and configtext a 200-character
 * prefix from subStringFromJson.
 */
package kd.bd.gbs.plugin.largeboard.opp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bd.gbs.plugin.largeboard.helper.ReportDesignControlHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @ClassName DesignLargeBoardSaveOp
 * @Description 报表设计模块-保存大屏
 */
public class DesignLargeBoardSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Only the first entity of the operation is given an id, defaults and companion records.
        DynamicObject dynamicObject = dataEntities[0];
        // A fresh global id is assigned on every save, so a submitted id is not kept.
        dynamicObject.set("id", DBServiceHelper.genGlobalLongId());
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());

        // versionidentifier 0 marks a base board; it is what the parent lookup below matches, and
        // derived versions switch it to 1.
        dynamicObject.set("versionidentifier", 0);

        dynamicObject.set("version", "1");
        dynamicObject.set("tenantid", RequestContext.get().getTenantId());
        dynamicObject.set("prefabricate", 0);
        // Boards saved in tenant_devfi_dev, where the shipped boards are made, are preset
        // (prefabricate 1); every other tenant keeps the 0 set just above.
        if("tenant_devfi_dev".equals(RequestContext.get().getTenantId()))
            dynamicObject.set("prefabricate", 1);
        // 根据父版本查询 配置
        if (null != dynamicObject.getString("parentbillno") && !"".equals(dynamicObject.getString("parentbillno"))) {
            // Finds the parent's base record: billno equals the submitted parentbillno and
            // versionidentifier is "0", so a parent that exists only as a derived record is not
            // found.
            DynamicObject parentBoard = QueryServiceHelper.queryOne("gbs_largeboard",
                    "id, billno, name,configtext, configtext_tag,"
                            + "isinitial, version, versiondescribe,themename,themecode,biztheme,"
                            + "ispublish,versionidentifier,tenantid,parentversion", new QFilter[]{new QFilter("billno", "=",
                            dynamicObject.get("parentbillno")), new QFilter("versionidentifier", "=", "0")});
            // When no base parent matches, the entity keeps version "1" and versionidentifier 0,
            // and no configuration or diagrams are created for it.
            if (parentBoard != null) {
                dynamicObject.set("creator", RequestContext.get().getCurrUserId());
                dynamicObject.set("parentversion", parentBoard.get("version"));
                dynamicObject.set("version", parentBoard.get("version") + ".1");
                dynamicObject.set("billno", dynamicObject.get("billno"));
                dynamicObject.set("name", dynamicObject.get("name"));
                dynamicObject.set("configtext_tag", parentBoard.get("configtext_tag"));
                // configtext receives only the first 200 characters of the parent's configtext,
                // while configtext_tag above carries the parent's full JSON.
                dynamicObject.set("configtext", subStringFromJson(parentBoard.get("configtext").toString()));
                dynamicObject.set("ispublish", parentBoard.get("ispublish"));
                // A biztheme submitted with the save wins; only a null one falls back to the
                // parent's theme.
                dynamicObject.set("biztheme", null == dynamicObject.get("biztheme") ? parentBoard.get("biztheme") : dynamicObject.get("biztheme"));
                dynamicObject.set("themecode", parentBoard.get("themecode"));
                dynamicObject.set("themename", dynamicObject.get("themename"));
                dynamicObject.set("isinitial", parentBoard.get("isinitial"));
                // Marks this record as derived, so it never matches the versionidentifier "0"
                // parent lookup.
                dynamicObject.set("versionidentifier", 1);
                // Runs after version is set to the derived value, because the copied diagrams
                // build their own version from it.
                copyDiagramTagDataAndSave(dynamicObject);
            }
        } else { //第一次更新 parentbillno为空
            // No parentbillno (null or empty): the board gets a generated default layout and
            // placeholder text instead of copied content.
            buildLargeboardTagData(dynamicObject);
        }
    }

    /**
     * Returns null or empty input unchanged and otherwise keeps at most the first 200 UTF-16
     * chars: a 350-char string keeps chars 0 to 199, a 150-char string comes back whole. The cut
     * ignores JSON structure, so the prefix may not be complete JSON.
     */
    public static String subStringFromJson(String text) {
        if (null == text || "".equals(text)) {
            return text;
        }
        if (text.length() > 200) {
            return text.substring(0, 200);
        } else {
            return text;
        }

    }
    /**
     * Builds the new board's layout JSON from its own versiondescribe, billno, biztheme and name
     * plus fixed defaults (1920 by 1080 canvas, grey background, no scaling, version 1), then adds
     * the placeholder text component.
     */
    private void buildLargeboardTagData(DynamicObject dynamicObject) {
        JSONObject largeboardTag = new JSONObject();
        // 组件Id
        largeboardTag.put("pkid",DBServiceHelper.genGlobalLongId());
        // 版本描述
        largeboardTag.put("versiondesc",dynamicObject.get("versiondescribe"));
        // 别名key
        largeboardTag.put("configtag",dynamicObject.get("billno"));
        // 业务主题
        largeboardTag.put("biztheme",dynamicObject.get("biztheme"));
        // 背景颜色
        largeboardTag.put("backgroundColor","#f2f3f5");
        // 标题
        largeboardTag.put("name",dynamicObject.get("name"));
        // 宽
        largeboardTag.put("width","1920");
        // 高
        largeboardTag.put("height","1080");
        // 背景样式
        largeboardTag.put("backgroundSize","auto auto");
        // 背景值
        largeboardTag.put("size","6");
        // 状态
        largeboardTag.put("ispublish","1");
        // 缩放
        largeboardTag.put("scale","none");
        // 版本号
        largeboardTag.put("version",1);


        // 背景图片
        largeboardTag.put("url","");

        dynamicObject.set("configtext",subStringFromJson(largeboardTag.toJSONString()));
        dynamicObject.set("configtext_tag",largeboardTag.toJSONString());
        dynamicObject.set("parentbillno",dynamicObject.get("parentbillno"));
        // 创建一个默认的文本标题提示
        buildOptionTagData(dynamicObject);

    }

    /**
     * @return void
     * @Description 复制图表数据保存 第一次新增数据后，复制大屏标识，
     */
    private void copyDiagramTagDataAndSave(DynamicObject dynamicObject) {
        // Loads the parent board's diagrams, matched by billno against parentbillno, with the full
        // field list so the clones carry all chart settings.
        DynamicObject[] dynamicOldDataCollection = BusinessDataServiceHelper.load("gbs_diagram", "id, billno,enable, name,configtext, configtext_tag, type, pluginname, version, versiondescribe, ispublish, titletag, high, width, xaxis, yaxis, chartid, category, zindex, originname, largeboardname,chartcontrol, chartcontrol_tag, modifytime, userxindex, useryindex, useryindex1,datafilter,datafilter_tag,sortfield,sortfield_tag,userseries,legendother,numberformat,numberformat_tag,tableColumns,defaultoption,defaultoption_tag,mapData, tenantid, parentversion, diffconfig, versionidentifier, pid, dataservice", new QFilter[]{new QFilter("billno", "in", dynamicObject.get("parentbillno").toString())});
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        CloneUtils cloneUtils = new CloneUtils(true, true);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("gbs_diagram");
        for (DynamicObject oldDiagram : dynamicOldDataCollection) {
            DynamicObject dtNew = (DynamicObject) cloneUtils.clone(mainEntityType, oldDiagram);

            // Each clone gets a new id so it does not share a key with the diagram it was copied
            // from.
            dtNew.set("id", DBServiceHelper.genGlobalLongId());
            // Re-keying by the new board's billno ties the clones to it; the delete operation
            // removes diagrams by this same billno.
            dtNew.set("billno", dynamicObject.get("billno"));
            dtNew.set("parentbillno", dynamicObject.get("parentbillno"));
            // The board's version is already derived here, so a parent "1" gives board "1.1" and
            // diagrams "1.1.1".
            dtNew.set("version", dynamicObject.get("version") + ".1");
            dtNew.set("parentversion", dynamicObject.get("version"));
            dtNew.set("versionidentifier", 1);
            dtNew.set("parentversion", oldDiagram.get("version"));
            dtNew.set("enable", 1);
            dtNew.set("ispublish", 1);
            if("tenant_devfi_dev".equals(RequestContext.get().getTenantId()))
                dynamicObject.set("prefabricate", 1);
            dtNew.set("tenantid", RequestContext.get().getTenantId());
            dynamicObjectCollection.add(dtNew);
        }
        // All clones are saved in one call; a parent with no diagrams yields an empty save.
        SaveServiceHelper.save(dynamicObjectCollection.toArray(new DynamicObject[0]));

    }

    /**
     * @return void
     * @Description 创建标题默认数据-第一次新建
     */
    private void buildOptionTagData(DynamicObject dynamicConfigObject) {
        // Describes a single text component: placeholder text, position (10,10), size 120 by 30,
        // z-index 2, grey 14-px left-aligned font and a fresh designer id, with kdId and pkid left
        // empty.
        JSONArray result = new JSONArray();
        JSONObject data = new JSONObject();
        JSONObject contentData = new JSONObject();
        JSONObject configData = new JSONObject();


        // 标题
        data.put("name", ResManager.loadKDString("文字提示(可删)","DesignLargeBoardSaveOp_0","bd-gbs-plugin",new Object[0]));
        // zIndex
        data.put("zindex", "2");
        // 位置x
        data.put("x", "10");
        // 位置y
        data.put("y", "10");

        // 高
        data.put("h", "30");
        // 宽
        data.put("w", "120");
        // 最后更新时间
        data.put("t", new Date());
        // 设计器内部ID
        data.put("id",DBServiceHelper.genGlobalLongId() );
        // 图表类型
        data.put("type", "text");
        // 分类
        data.put("category", "text");
        // 组件id
        data.put("kdId", "");
        // 图表id
        data.put("pkid", "");
        // 原标题
        data.put("originname",ResManager.loadKDString("文字","DesignLargeBoardSaveOp_1","bd-gbs-plugin",new Object[0]));



        // 文字
        contentData.put("data",ResManager.loadKDString("请将组件拖入画布","DesignLargeBoardSaveOp_2","bd-gbs-plugin",new Object[0]));
        // 文字样式
        configData.put("fontSize","14");
        configData.put("color","#999999");
        configData.put("textAlign","left");
        configData.put("fontStyle","");


        // Style sits under content.config and the text under content.data, inside the array's only
        // element.
        contentData.put("config", configData);
        data.put("content", contentData);
        result.add(data);

        // 构建字段
        DynamicObjectCollection dynamicObjectOptions = ReportDesignControlHelper.
                buildDesignOptionData(result,dynamicConfigObject);
        //保存
        DynamicObjectCollection dynamicSaveOptions = new DynamicObjectCollection();
        // The helper's result is read only at index 0, matching the single element in the array; a
        // null result skips the save.
        if (null != dynamicObjectOptions) {
            DynamicObject textOption = dynamicObjectOptions.get(0);
            textOption.set("enable", 1);
            textOption.set("ispublish", 1);
            // The option points to its board through parentbillno set to the board's billno.
            textOption.set("parentbillno", dynamicConfigObject.get("billno"));
            // This path runs only for new boards, so the option gets the board's versionidentifier
            // 0.
            textOption.set("versionidentifier",dynamicConfigObject.get("versionidentifier"));
            dynamicSaveOptions.add(dynamicObjectOptions.get(0));

            // 数据保存
            SaveServiceHelper.save(dynamicSaveOptions.toArray(new DynamicObject[0]));
        }
    }

}
