package com.lanrelor.zjprivacy;

public final class R {

    private R() {
    }

    public static final class style {
        public static final int CrisisDialog = 2131689671;
        public static final int HorizontalLine = 2131689673;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623977;

        private string() {
        }
    }

    public static final class layout {
        public static final int dialog_privacy = 2131427390;
        public static final int dialog_privacy_child = 2131427391;

        private layout() {
        }
    }

    public static final class id {
        public static final int btn_left = 2131230781;
        public static final int btn_right = 2131230784;
        public static final int line = 2131230934;
        public static final int tv_content = 2131231116;
        public static final int tv_title = 2131231126;

        private id() {
        }
    }

    public static final class drawable {
        public static final int bg_dialog_btn_left = 2131165287;
        public static final int bg_dialog_btn_right = 2131165288;
        public static final int bg_dialog_btn_whole = 2131165289;
        public static final int bg_dialog_btn_whole_child = 2131165290;
        public static final int bg_dialog_corner = 2131165291;

        private drawable() {
        }
    }

    public static final class color {
        public static final int translate = 2131034285;

        private color() {
        }
    }
}
