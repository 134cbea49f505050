package com.elrebex.base.response;

/**
 * Envelope of every single-object API reply: {"ret": 0, "msg": "...", "result": {...}}.
 * ret 0 means success.
 */
public class BaseResponse<T> {
    private int ret;
    private String msg;
    private T result;

    public boolean isSucceed() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
