package com.bralaria.dateslider;

public final class R {

    public static final class string {
        public static final int cancel=0x7f060003;
        public static final int app_name=0x7f060001;
        public static final int set=0x7f060002;
        public static final int date_slider_title=0x7f060000;
    }

    public static final class drawable {
        public static final int slider_no_snap=0x7f020093;
    }

    public static final class layout {
        public static final int scroller=0x7f030045;
        public static final int date_slider=0x7f030038;
        public static final int dialog_title=0x7f030039;
    }

    public static final class id {
        public static final int date_slider_ok_button=0x7f080071;
        public static final int date_slider_title_text=0x7f080073;
        public static final int dateSliderMainLayout=0x7f08006d;
        public static final int date_slider_cancel_button=0x7f080072;
        public static final int message_container=0x7f08006e;
        public static final int message=0x7f08006f;
        public static final int sliders_container=0x7f080070;
    }
}
