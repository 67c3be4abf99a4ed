// Stand-in for the Getui push SDK (not served; a push service is not rebuilt): keeps the registration and the alias,
// and hands a message to the registered GTIntentService when deliver() is called.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String title;
    private String content;

    /**
     * Always null here, unlike the SDK's.
     */
    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
