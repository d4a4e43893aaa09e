package cn.zaltenor.guidebackgroundcoloranimation.library;

public final class R {
	public static final class dimen
    {
        public static final int activity_horizontal_margin=0x7f080019;
        public static final int activity_vertical_margin=0x7f08004c;
    }
    public static final class drawable
    {
        public static final int ic_launcher=0x7f02004c;
    }
    public static final class layout
    {
        public static final int activity_main=0x7f03001d;
    }
    public static final class string
    {
        public static final int action_settings=0x7f060021;
        public static final int app_name=0x7f060023;
        public static final int hello_world=0x7f060035;
    }
}
