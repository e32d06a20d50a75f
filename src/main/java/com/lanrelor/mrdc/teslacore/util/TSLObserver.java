/*
 * Base RxJava observer that subclasses extend so they only need to supply onNext. Subscription and
 * completion are ignored, and errors are logged as warnings.
 */
package com.lanrelor.mrdc.teslacore.util;

import com.taobao.weex.utils.WXLogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 所有RxJava Observer 对象都要继承自TSLObserver,方便后续使用及扩展功能
 */
public abstract class TSLObserver<T> implements Observer<T> {

    public void onSubscribe(Disposable d) {
    }

    public void onError(Throwable e) {
        WXLogUtils.w(TSLObserver.class.getName(),e.toString());
    }

    public void onComplete() {

    }
}
