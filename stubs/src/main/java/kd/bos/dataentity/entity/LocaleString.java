// Stand-in for the host platform: a multi-language text (language -> text); toString gives the current language.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.lang.Lang;

public class LocaleString extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String text) {
        setLocaleValue(text);
    }

    /** The text of the current language, else zh_CN, else any. */
    public String getLocaleValue() {
        String v = get(Lang.get().toString());
        if (v == null) {
            v = get("zh_CN");
        }
        if (v == null) {
            for (String s : values()) {
                if (s != null) {
                    return s;
                }
            }
        }
        return v;
    }

    public void setLocaleValue(String text) {
        put(Lang.get().toString(), text);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
