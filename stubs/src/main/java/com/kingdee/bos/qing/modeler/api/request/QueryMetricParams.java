// Stand-in for the Qing modeler's API: asks for the metric data set of a model by number.
package com.kingdee.bos.qing.modeler.api.request;

public class QueryMetricParams {
    private String number;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
}
