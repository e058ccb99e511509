package com.framework.utilityframe;

public final class R {

    private R() {
    }

    public static final class drawable {
       public final static int ic_launcher = 2131231088;

        private drawable() {
        }
    }

    public static final class string {
        public final static int app_name = 2131886188;

        private string() {
        }
    }

    public static final class style {
        public final static int AppBaseTheme = 2131951623;
        public final static int AppTheme = 2131951624;

        private style() {
        }
    }
}
