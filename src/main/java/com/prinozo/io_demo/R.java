package com.prinozo.io_demo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int highleve2=0x7f06000f;
        public static final int highlevel=0x7f060005;
        public static final int highlow1=0x7f060004;
        public static final int highlow2=0x7f06000e;
        public static final int in1=0x7f060002;
        public static final int in2=0x7f06000c;
        public static final int inout1=0x7f060000;
        public static final int inout2=0x7f06000b;
        public static final int io1=0x7f060001;
        public static final int io2=0x7f06000a;
        public static final int lowleve2=0x7f060010;
        public static final int lowlevel=0x7f060006;
        public static final int out1=0x7f060003;
        public static final int out2=0x7f06000d;
        public static final int save=0x7f060014;
        public static final int status1=0x7f060009;
        public static final int status2=0x7f060013;
        public static final int zt1=0x7f060008;
        public static final int zt2=0x7f060012;
        public static final int ztgroup1=0x7f060007;
        public static final int ztgroup2=0x7f060011;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int high_level=0x7f040007;
        public static final int hight=0x7f040003;
        public static final int input=0x7f040001;
        public static final int iosetting=0x7f040002;
        public static final int low=0x7f040004;
        public static final int low_level=0x7f040008;
        public static final int output=0x7f040006;
        public static final int save=0x7f040005;
        public static final int status=0x7f040009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
