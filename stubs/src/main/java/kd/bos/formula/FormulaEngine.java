// Stand-in for the host platform: the formula engine; extracts the variables an expression names.
package kd.bos.formula;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FormulaEngine {
    private static final Pattern TOKEN = Pattern.compile("'[^']*'|\"[^\"]*\"|\\d+(?:\\.\\d+)?|([A-Za-z_\\u4e00-\\u9fa5][\\w.\\u4e00-\\u9fa5]*)(\\s*\\()?");

    private FormulaEngine() {
    }

    /** The identifiers of the expression, once each in order; strings, numbers, function names and and/or/not/true/false/null are not variables. */
    public static String[] extractVariables(String expression) {
        Set<String> vars = new LinkedHashSet<>();
        Matcher m = TOKEN.matcher(expression == null ? "" : expression);
        while (m.find()) {
            String name = m.group(1);
            if (name != null && m.group(2) == null && !name.matches("(?i)and|or|not|true|false|null")) {
                vars.add(name);
            }
        }
        return vars.toArray(new String[0]);
    }
}
