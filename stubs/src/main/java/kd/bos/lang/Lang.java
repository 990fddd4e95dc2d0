// Stand-in for the host platform: languages; get() is the current request language.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        Lang l = RequestContext.get().getLang();
        return l == null ? zh_CN : l;
    }
}
