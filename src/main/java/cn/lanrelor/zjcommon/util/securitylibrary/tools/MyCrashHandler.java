/*
 * Acts as a singleton uncaught-exception handler that passes every uncaught throwable to a
 * CrashListener. init must run first: it stores the context and listener and installs the
 * singleton as the default handler. setDefaultUncaughtExceptionHandler is static, so calling it
 * through currentThread affects every thread that has no handler of its own.
 */
package cn.lanrelor.zjcommon.util.securitylibrary.tools;

import android.content.Context;

/**
 * @Title: CrashHandler
 * @Description: 自定义错误处理器
 * 可使用其他人写好的
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private final static String TAG = "MyCrashHandler";
    private Context context;
    private CrashListener listener;

    //单例模式
    private MyCrashHandler() {
    }

    private static MyCrashHandler myCrashHandler;

    public synchronized static MyCrashHandler getInstance() {
        if (myCrashHandler == null) {
            myCrashHandler = new MyCrashHandler();
        }
        return myCrashHandler;
    }

    /**
     * 初始化
     */
    public void init(Context context, CrashListener listener) {
        this.context = context;
        this.listener = listener;
        // myCrashHandler is set here because the private constructor means init can only be
        // reached on an instance returned by getInstance.
        Thread.currentThread().setDefaultUncaughtExceptionHandler(myCrashHandler);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        listener.onError(e);
    }

    public interface CrashListener{
        void onError(Throwable ex);
    }
}
