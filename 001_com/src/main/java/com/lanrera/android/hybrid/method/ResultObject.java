package com.lanrera.android.hybrid.method;

/** What a page gets back: {"value": ..., "res_sn": "the request's req_sn"}. */
public class ResultObject {
    private Object value;
    private String res_sn;

    public void setValue(Object value) {
        this.value = value;
    }

    public void setRes_sn(String res_sn) {
        this.res_sn = res_sn;
    }
}
