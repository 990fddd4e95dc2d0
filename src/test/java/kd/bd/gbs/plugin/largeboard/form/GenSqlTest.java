/*
 * Tests the board's pre-install SQL export and the GenSqlHelper export helpers. Each lf15 test
 * seeds a board with two charts through LargeBoardTest's helpers, opens the board list, selects
 * the board, clicks gensql and answers the gbs_export_model dialog with the insert button, the
 * update button or by closing it. downloads then reads back each file the view offered and maps
 * its name to its UTF-8 text. The ISV is chosen through the standin.isv system property, which is
 * cleared after every test. Expected file names embed ITERATION, which must match
 * GenSqlHelper.getIteration().
 */
package kd.bd.gbs.plugin.largeboard.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.View;

/** LF15, LF19: the pre-install SQL of a board, generated from the list and downloaded, and the export helpers. */
class GenSqlTest extends FormsFixture {
    /**
     * 272 plus the whole weeks elapsed since a fixed start date, recomputed from today's date on
     * each run; 20 days later gives 272 + 20 / 7 = 274, since the long division drops the
     * remainder.
     */
    private static final long ITERATION = 272 + ChronoUnit.DAYS.between(LocalDate.of(2024, 10, 28), LocalDate.now()) / 7;
    private DynamicObject board;
    private DynamicObject[] charts;

    @AfterEach
    void defaultIsv() {
        // The property is JVM-wide, so a value left set here would change the ISV prefix seen by
        // every later test.
        System.clearProperty("standin.isv");
    }

    /** A board with two charts, selected in the list; the user asks for the script and clicks the button (null: closes). */
    private ListView generate(String button) {
        // The extra pair sets versiondescribe to "first", which lf15 expects in the board's
        // language row.
        board = LargeBoardTest.board("tda_anls_cash_blue", "Cash", "0", "versiondescribe", "first");
        charts = new DynamicObject[]{LargeBoardTest.chart("tda_anls_cash_blue", "c1"), LargeBoardTest.chart("tda_anls_cash_blue", "c2")};
        ListView l = list("gbs_largeboard");
        l.selectRows(0);
        l.itemClick("toolbarap", "gensql");
        View modal = l.lastChild();
        assertEquals("gbs_export_model", modal.getFormShowParameter().getFormId());
        if (button == null) {
            modal.close();
        } else {
            modal.click(button);
        }
        return l;
    }

    /** Downloads of the view: file name -> content. */
    static Map<String, String> downloads(View v) throws Exception {
        // A TreeMap sorts the names, so the keySet lists asserted below have a fixed order:
        // "cash_blue_X..." sorts before "kd_1.5...", and "acme_1.5..." before "acme_tda..."
        // because '1' sorts before 't'.
        Map<String, String> m = new TreeMap<>();
        for (Object url : urls(v)) {
            // Each download URL is turned back into a local path and read in full.
            Path p = Paths.get(new URI((String) url));
            m.put(p.getFileName().toString(), new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int count(String text, String part) {
        // Pattern.quote makes the parentheses in the searched text literal, and the -1 limit keeps
        // trailing empty pieces so a match at the very end still counts: "aXbX" splits into "a",
        // "b", "" and gives 2, where the default limit would give 1.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void lf15_insertScriptWithItsLongTexts() throws Exception {
        System.setProperty("standin.isv", GenSqlHelper.ISV_KINGDEE);
        // With the Kingdee ISV the script name starts with "kd_" and keeps only "cash_blue" of the
        // bill number, and the long chart texts go to a separate XML file.
        Map<String, String> files = downloads(generate("buttoninsert"));
        String sqlName = "kd_1.5." + ITERATION + "_gbs_largeboard_cash_blue.sql";
        assertEquals(Arrays.asList("cash_blue_X_t_gbs_diagram.FCONFIGTEXT_TAG.xml", sqlName), new ArrayList<>(files.keySet()));
        String sql = files.get(sqlName);
        // The script's header names its path with a literal X in place of the iteration number.
        assertTrue(sql.contains("preinsdata/kd_1.5.X_gbs_largeboard_cash_blue.sql"));
        assertTrue(sql.contains("INSERT INTO T_GBS_LARGEBOARD (FID,FBILLNO,") && sql.contains("'tda_anls_cash_blue','A',"));
        assertTrue(sql.contains("'{\"width\":\"1920\"}'"));
        // The language row's key is the board's primary key followed by "_zh_CN".
        assertTrue(sql.contains("INSERT INTO T_GBS_LARGEBOARD_L (FPKID,FID,FLOCALEID,FNAME,FVERSIONDESCRIBE,FTHEMENAME) VALUES ('"
            + board.getPkValue() + "_zh_CN'," + board.getPkValue() + ",'zh_CN','Cash','first','Blue');"));
        assertEquals(2, count(sql, "INSERT INTO T_GBS_DIAGRAM ("));
        assertEquals(2, count(sql, "INSERT INTO T_GBS_DIAGRAM_L ("));
        assertTrue(sql.contains("'Title c2'"));
        String xml = files.get("cash_blue_X_t_gbs_diagram.FCONFIGTEXT_TAG.xml");
        // Each chart's long config text sits in a CDATA row keyed by the chart's primary key.
        assertTrue(xml.contains("<Row key=\"" + charts[0].getPkValue() + "\"><![CDATA[{\"title\":\"c1\"}]]></Row>"));
    }

    @Test
    void lf15_updateScriptGuardsEachStatement() throws Exception {
        System.setProperty("standin.isv", "acme");
        Map<String, String> files = downloads(generate("buttonupdate"));
        String sql = files.get("acme_1.5." + ITERATION + "_tda_anls_cash_blue.sql");
        assertTrue(sql.contains("preinsdata/acme_1.5.X_tda_anls_cash_blue.sql"));
        // Every update statement is preceded by an IF EXISTS guard on its key, joined with CRLF.
        assertTrue(sql.contains("IF EXISTS (SELECT 1 FROM t_gbs_largeboard WHERE FID= " + board.getPkValue() + ")\r\nUPDATE T_GBS_LARGEBOARD SET FBILLNO='tda_anls_cash_blue',"));
        assertTrue(sql.contains("UPDATE T_GBS_LARGEBOARD_L SET FNAME='Cash',FVERSIONDESCRIBE='first',FTHEMENAME='Blue' WHERE FID=" + board.getPkValue() + " AND FLOCALEID='zh_CN';"));
        // one guarded update per chart and table
        for (DynamicObject c : charts) {
            assertTrue(sql.contains("IF EXISTS (SELECT 1 FROM T_GBS_DIAGRAM_L WHERE FID = " + c.getPkValue() + ")\r\nUPDATE T_GBS_DIAGRAM_L SET FTITLE='Title "
                + c.getString("chartid") + "',"));
        }
        assertEquals(2, count(sql, "UPDATE T_GBS_DIAGRAM SET "));
        assertEquals(2, count(sql, "UPDATE T_GBS_DIAGRAM_L SET "));
        // the language rows are updated in the user's language only
        assertEquals(3, count(sql, " AND FLOCALEID='zh_CN';"));
        // Four, because the prefix "T_GBS_DIAGRAM" matches both the two T_GBS_DIAGRAM guards and
        // the two T_GBS_DIAGRAM_L guards.
        assertEquals(4, count(sql, "IF EXISTS (SELECT 1 FROM T_GBS_DIAGRAM"));
        assertEquals(Arrays.asList("acme_1.5." + ITERATION + "_tda_anls_cash_blue.sql", "acme_tda_anls_cash_blue_X.FCONFIGTEXT_TAG.xml"),
            new ArrayList<>(files.keySet()));
    }

    @Test
    void lf15_insertScriptOfAnotherIsvCarriesItsPrefixOnce() throws Exception {
        System.setProperty("standin.isv", "acme");
        Map<String, String> files = downloads(generate("buttoninsert"));
        // The names match the update case: "acme_" leads each file name once and the full bill
        // number is kept.
        assertEquals(Arrays.asList("acme_1.5." + ITERATION + "_tda_anls_cash_blue.sql", "acme_tda_anls_cash_blue_X.FCONFIGTEXT_TAG.xml"),
            new ArrayList<>(files.keySet()));
    }

    @Test
    void lf15_closedWithoutAChoiceDownloadsNothing() throws Exception {
        // The empty TreeMap equals emptyMap, since Map equality compares entries only.
        assertEquals(Collections.emptyMap(), downloads(generate(null)));
    }

    @Test
    void lf19_exportHelpers() throws Exception {
        View v = Host.open("gbs_export_model");
        // Run with the ISV property cleared, this XML export leaves the view with no download.
        GenSqlHelper.exportLongTextXml(v, Collections.singletonMap("sql", "x"));
        assertTrue(downloads(v).isEmpty());
        System.setProperty("standin.isv", "acme");
        GenSqlHelper.exportSql(v, "SELECT 1".getBytes(StandardCharsets.UTF_8), "a.sql");
        assertEquals(Collections.singletonMap("acme_a.sql", "SELECT 1"), downloads(v));
        // The helper's iteration is the same week-based number as ITERATION.
        assertEquals(ITERATION, GenSqlHelper.getIteration());
    }

    @Test
    void lf19_metaScriptCarriesTheRegistrationsOfTheRuleForm() {
        View rule = Host.open("gbs_bizrule");
        rule.setValue("entity", "demo_salesorder");
        rule.setValue("applyoperationshow", "submit");
        assertTrue(rule.operate("save").isSuccess());
        StringBuilder meta = new StringBuilder();
        // Saving the rule form above stored one bos_opbizruleset record; the entry insert comes
        // before the set insert, and each statement ends with three CRLFs.
        GenSqlHelper.exportMetaSql(new kd.bos.sqlscript.PreInsDataScriptBuilder(), meta, "XHBizRuleValidateExt", Collections.singleton("demo_salesorder"));
        DynamicObject set = kd.bos.standin.Store.all("bos_opbizruleset").get(0);
        assertEquals("INSERT INTO T_META_OPBIZRULESETENTRY (FID,FOPERATIONKEY,FENTRYID,FSEQ) VALUES (" + set.getPkValue() + ",'submit',"
            + set.getDynamicObjectCollection("entryentity").get(0).getPkValue() + ",1);\r\n\r\n\r\nINSERT INTO T_META_OPBIZRULESET (FID,FOPBIZRULE,FENABLED,"
            + "FOBJECTTYPEID) VALUES (" + set.getPkValue() + ",'XHBizRuleValidateExt','1','demo_salesorder');\r\n\r\n\r\n", meta.toString());
    }
}
