package com.igexin.sdk.message;

/** Stand-in for the GeTui SDK (not served): result of an SDK command (the stand-in sends none). */
public class GTCmdMessage {
}
