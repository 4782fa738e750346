package com.belsaNo.adslibrary;

public final class R {
	public static final class anim {
		public static final int scale_anim = 0x7f04000f;
	}
	public static final class color {
		public static final int colorAccent     = 0x7f0a0015;
		public static final int colorPrimary    = 0x7f0a0016;
		public static final int colorPrimaryDark= 0x7f0a0017;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin  = 0x7f070014;
		public static final int activity_vertical_margin    = 0x7f07004c;
	}
	public static final class drawable {
		public static final int close = 0x7f020092;
	}
	public static final class id {
		public static final int app_icon    = 0x7f0b0119;
		public static final int app_name   = 0x7f0b0082;
		public static final int close       = 0x7f0b00f5;
		public static final int gridView    = 0x7f0b011c;
		public static final int image       = 0x7f0b0050;
		public static final int ll          = 0x7f0b011a;
		public static final int otherapps   = 0x7f0b011b;
	}
	public static final class layout {
		public static final int activity_interstitial   = 0x7f03001d;
		public static final int moreapp_ad_item         = 0x7f030025;
		public static final int moreapp_ad_layout       = 0x7f030026;
	}
	public static final class string {
		public static final int app_name    = 0x7f060042;
		public static final int otherapps   = 0x7f0600b4;
	}
	public static final class style {
		public static final int AppTheme = 0x7f08008f;
	}


}
