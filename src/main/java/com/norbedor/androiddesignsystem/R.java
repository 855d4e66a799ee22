package com.norbedor.androiddesignsystem;

public final class R {

    private R() {
    }

    public static final class font {

        public static int graphik_regular = 2131296258;

        public static int graphik_medium = 2131296257;

        public static int graphik_semibold = 2131296259;

        public static int boing_semi_bold = 2131296256;

        private font() {
        }
    }

}
