/*
 * Shared string keys, each named after its value, mostly in lower case. SNAPITEM and ORGVIEWNUMBER
 * hold camel-case values instead, for example "orgViewNumber" beside "orgview". As public static
 * final String literals, these are compile-time constants, so Java inlines their values into the
 * classes that use them.
 */
package kd.bd.gbs.plugin.largeboard.constants;

public class SnapConstant {

    public final static String ID = "id";
    public final static String SNAPITEM = "snapItem";
    public final static String STATE = "state";
    public final static String MAINPAGEID = "mainpageid";
    public final static String NEXT = "next";
    public final static String HOME = "home";
    public final static String ORGVIEWNUMBER = "orgViewNumber";
    public final static String ALLORGIDS = "allorgids";
    public final static String SUBORGIDS = "suborgids";
    public final static String FORMID = "formid";
    public final static String ORG = "org";
    public final static String ORGVIEW = "orgview";
    public final static String QUERYDATE = "querydate";
    public final static String CURRENCY = "currency";
    public final static String AMOUNTUNIT = "amountunit";
    public final static String BASECURRENCY = "basecurrency";

}
