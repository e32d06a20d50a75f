package com.igexin.push.core;

/** Stand-in for the GeTui SDK's internal logic holder (not served): status.active = push turned on. */
public final class CoreLogic {

    private CoreLogic() {
    }

    public static final class Status {
        public volatile boolean active;
    }

    public static final class Manager {
        private static final Manager INSTANCE = new Manager();
        public final Status status = new Status();

        public static Manager getInstance() {
            return INSTANCE;
        }
    }
}
