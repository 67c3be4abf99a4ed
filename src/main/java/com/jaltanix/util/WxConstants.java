/*
 * Holds APP_ID and APP_SECRET as compile-time constants, which are inlined into callers, and in
 * ShowMsg three string keys for a message's title, text and thumbnail data.
 */
package com.jaltanix.util;

public class WxConstants {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    
    public static class ShowMsg {
        public static final String TITLE = "showmsg_title";
        public static final String MESSAGE = "showmsg_message";
        public static final String THUMB_DATA = "showmsg_thumb_data";
    }
}
