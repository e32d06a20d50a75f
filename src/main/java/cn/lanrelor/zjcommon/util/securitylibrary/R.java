package cn.lanrelor.zjcommon.util.securitylibrary;

public final class R {
    private R() {
    }
}
