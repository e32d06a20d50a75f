package com.lanrelor.pay;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static final int loading = 2130771989;
	}

	public static final class attr {
		private attr() {
		}

		public static final int checked = 2130903147;
		public static final int font1 = 2130903297;
		public static final int size = 2130903524;
		public static final int uncheck = 2130903657;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int margins = 2131099808;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int bg_search = 2131165294;
		public static final int ic_launcher = 2131165339;
		public static final int ico_header_back = 2131165344;
		public static final int ico_header_home = 2131165345;
		public static final int ico_pay_ali = 2131165346;
		public static final int ico_pay_wx = 2131165347;
	}

	public static final class id {
		private id() {
		}

		public static final int deader = 2131230822;
		public static final int dialog_loading_text = 2131230832;
		public static final int header_left_small = 2131230888;
		public static final int header_right_large = 2131230889;
		public static final int header_title = 2131230891;
		public static final int wb_main = 2131231141;
	}

	public static final class layout {
		private layout() {
		}

		public static final int dialog_loading = 2131427388;
		public static final int layout_waplink_main = 2131427411;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131623977;
		public static final int dialog_loading_text = 2131623999;
		public static final int loading_0 = 2131624025;
		public static final int loading_1 = 2131624026;
		public static final int loading_2 = 2131624027;
		public static final int loading_3 = 2131624028;
		public static final int loading_4 = 2131624029;
		public static final int loading_5 = 2131624030;
		public static final int loading_6 = 2131624031;
		public static final int loading_7 = 2131624032;
		public static final int loading_8 = 2131624033;
		public static final int pay = 2131624060;
	}

	public static final class style {
		private style() {
		}

		public static final int loading_dialog = 2131690030;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] CustomFontTextView = { 2130903147, 2130903297,
				2130903524, 2130903657 };
		public static final int CustomFontTextView_checked = 0;
		public static final int CustomFontTextView_font1 = 1;
		public static final int CustomFontTextView_size = 2;
		public static final int CustomFontTextView_uncheck = 3;
	}
}
