// Stand-in for the Qing modeler's API: asks for the data set of a model (its table) by number.
package com.kingdee.bos.qing.modeler.api.request;

public class QueryModelParams {
    private String number;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
}
