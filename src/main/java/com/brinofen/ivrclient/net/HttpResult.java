package com.brinofen.ivrclient.net;

/**
 * One request's outcome: the server's status (or 9001, 9002 set by GetDateThread), the data that
 * it returned (a BaseInfo, or a List of them), and the values that the caller attaches to it.
 */
public class HttpResult {
    private int status;
    private Object resultObject;
    private Object resultObject2;
    private Object resultObject3;
    private Object resultObject4;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getResultObject() {
        return resultObject;
    }

    public void setResultObject(Object resultObject) {
        this.resultObject = resultObject;
    }

    public Object getResultObject2() {
        return resultObject2;
    }

    public void setResultObject2(Object resultObject2) {
        this.resultObject2 = resultObject2;
    }

    public Object getResultObject3() {
        return resultObject3;
    }

    public void setResultObject3(Object resultObject3) {
        this.resultObject3 = resultObject3;
    }

    public Object getResultObject4() {
        return resultObject4;
    }

    public void setResultObject4(Object resultObject4) {
        this.resultObject4 = resultObject4;
    }
}
