package com.igexin.sdk;

/** Stand-in for the GeTui SDK (not served): receiver of the SDK's debug log lines. */
public interface IUserLoggerInterface {
    void log(String msg);
}
