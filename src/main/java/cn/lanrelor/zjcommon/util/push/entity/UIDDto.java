/*
 * Mutable holder for the user-binding response, a numeric code and a message, which are read and
 * written only through its getters and setters.
 */
package cn.lanrelor.zjcommon.util.push.entity;

/**
 * 绑定用户接口的返回值 {"code","msg"}
 */
public class UIDDto {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
