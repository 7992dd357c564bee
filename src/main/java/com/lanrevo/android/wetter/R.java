package com.lanrevo.android.wetter;

/** Minimal map of resources required by the app. */
public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int item_hour = 0x7f0b002f;
        private layout() {}
    }

    public static final class id {
        public static int btnLoad = 0x7f080071;
        public static int btnPickDate = 0x7f080072;
        public static int editLocation = 0x7f0800c1;
        public static int recyclerHourly = 0x7f080198;
        public static int textDate = 0x7f0801f4;
        public static int textHeader = 0x7f0801f6;
        public static int textRain = 0x7f0801f7;
        public static int textSummary = 0x7f0801fb;
        public static int textTemp = 0x7f0801fc;
        public static int textTime = 0x7f0801fd;
        private id() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001e;
        private string() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        private mipmap() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070092;
        public static int ic_launcher_foreground = 0x7f070093;
        public static int ic_launcher_monochrome = 0x7f070094;
        private drawable() {}
    }

    public static final class style {
        public static int Theme_Wetter = 0x7f100354;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        private xml() {}
    }
}
