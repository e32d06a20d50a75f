package com.igexin.sdk.message;

/** Stand-in for the GeTui SDK (not served): a notification shown by the SDK itself (the stand-in shows none). */
public class GTNotificationMessage {
}
