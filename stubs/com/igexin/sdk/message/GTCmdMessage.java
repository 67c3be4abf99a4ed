// Stand-in for the Getui push SDK (not served; a push service is not rebuilt): keeps the registration and the alias,
// and hands a message to the registered GTIntentService when deliver() is called.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private String pkgName;
    private String clientId;

    /**
     * Always null here, unlike the SDK's.
     */
    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
