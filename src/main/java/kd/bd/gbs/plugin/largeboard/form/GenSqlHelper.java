/*
 * Builds SQL scripts for exporting metadata and hands them to the user as downloads. exportMetaSql
 * appends insert statements for operation rule sets and their entries to a buffer the caller
 * supplies. exportLongTextXml turns each XML writer in a generated map into its own download.
 * exportSql stores the bytes in the temporary file cache and opens the resulting URL in the view.
 * getIteration derives a week-based counter from the current date.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.db.DBRoute;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptBuilder;

public class GenSqlHelper {

	public static final String ISV_KINGDEE = "kingdee";

	public static void exportMetaSql(PreInsDataScriptBuilder builder, StringBuilder meta,
											String opBizRule, Set<String> objectTypeIdSet) {
		// Values are joined straight into the WHERE text; for a set {a, b} this yields
		// FOBJECTTYPEID IN ('a','b').
		String metaWhere = "FOPBIZRULE = '" + opBizRule + "' AND FOBJECTTYPEID IN ('" + String.join("','", objectTypeIdSet) + "')";

		String metaESelect = "FID,FOPERATIONKEY,FENTRYID,FSEQ";
		// Entry rows are selected through a subquery on the header table, so they match exactly
		// the headers exported next.
		String metaEWhere = "FID IN (SELECT FID FROM T_META_OPBIZRULESET WHERE " + metaWhere + ")";
		// Entry inserts are appended before header inserts, and each script is followed by a blank
		// line.
		Map<String, Object> metaEMap = builder.genInsertSQLScript(new DBRoute("sys.meta"), "T_META_OPBIZRULESETENTRY", metaESelect, metaEWhere, null, null);
		meta.append(metaEMap.get("sql"));
		meta.append("\r\n\r\n");

		String metaSelect = "FID,FOPBIZRULE,FENABLED,FOBJECTTYPEID";
		Map<String, Object> metaMap = builder.genInsertSQLScript(new DBRoute("sys.meta"), "T_META_OPBIZRULESET", metaSelect, metaWhere, null, null);
		meta.append(metaMap.get("sql"));
		meta.append("\r\n\r\n");
	}

	public static void exportLongTextXml(IFormView view, Map<String, Object> map) {
		exportLongTextXml(view, map, null);
	}

	/**
	 * The map's "xml" value is expected to be a HashMap from names to StringWriter objects.
	 */
	public static void exportLongTextXml(IFormView view, Map<String, Object> map, String sqlName) {
		Object xml = map.get("xml");
		if (xml != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> ltData = (HashMap<String, Object>) xml;
			for (Map.Entry<String, Object> entry : ltData.entrySet()) {
				StringWriter sw = (StringWriter) entry.getValue();
				String exSqlName;
				if (sqlName == null) {
					exSqlName = entry.getKey();
				} else {
					String key = entry.getKey();
					int lastIndexOf = key.lastIndexOf(".");
					// When sqlName is given, only the last two dot-separated parts of the key are
					// kept: key "a.b.c.xml" with sqlName "s" becomes "s.c.xml".
					int secondLastIndexOf = key.lastIndexOf(".", lastIndexOf - 1);
					exSqlName = sqlName + "." + key.substring(secondLastIndexOf + 1);
				}
				GenSqlHelper.exportSql(view, sw.toString().getBytes(StandardCharsets.UTF_8), exSqlName);
			}
		}
	}

	public static void exportSql(IFormView view, byte[] sql, String sqlName) {
		String isvId = ISVServiceHelper.getISVInfo().getId();
		// The kingdee ISV keeps the name as is; any other ISV id is prefixed, so ISV "isv1" and
		// "meta.sql" give "isv1_meta.sql".
		String exportName = ISV_KINGDEE.equals(isvId) ? sqlName : isvId + "_" + sqlName;
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(exportName, sql, 5 * 1000);
		view.openUrl(url);
	}

    // iteration number advances by one every week after the base date
    public static long getIteration(){
        LocalDate now = LocalDate.now();
        LocalDate BASE_DATE = LocalDate.of(2024, 10, 28);

        long days = ChronoUnit.DAYS.between(BASE_DATE, now);

        // Integer division counts whole weeks: 20 days after the base date gives 272 + 20/7 = 274.
        // Dates before the base truncate toward zero, so -3 days gives 272 and -10 days gives 271.
        return 272 + days / 7;
    }
}
