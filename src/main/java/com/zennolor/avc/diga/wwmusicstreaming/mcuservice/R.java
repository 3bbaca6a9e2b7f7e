package com.zennolor.avc.diga.wwmusicstreaming.mcuservice;

/**
 * リソース
 */
public final class R {
    /**
     * Private Constructor
     */
    private R() {

    }
    /**
     * 文字列一覧
     */
    public static final class string {
        /**
         * Private Constructor
         */
        private string() {

        }
        /**
         * app_name id
         */
        public static final int app_name = 2131492920;
    }
}
