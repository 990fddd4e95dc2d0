// Stand-in for the host platform: date helpers.
package kd.bos.service;

import java.util.Date;

public final class KDDateUtils {
    private KDDateUtils() { }

    public static Date now() { return new Date(); }
}
