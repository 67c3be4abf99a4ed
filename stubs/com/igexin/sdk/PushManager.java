// Stand-in for the Getui push SDK (not served; a push service is not rebuilt): keeps the registration and the alias,
// and hands a message to the registered GTIntentService when deliver() is called.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static PushManager instance;
    private String clientId;
    private String alias;
    private Class<?> intentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        // The pushService argument is ignored, and the client id is made locally at once; the
        // Getui SDK gets it from its servers after registering, so there getClientid may still
        // give null.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean bindAlias(Context context, String alias, String sn) {
        if (clientId == null || alias == null || alias.isEmpty()) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf, String sn) {
        if (alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    public String getAlias() {
        return alias;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return clientId != null && taskId != null && messageId != null;
    }

    /** Hands a pass-through message to the registered GTIntentService, as the push channel would. */
    public void deliver(Context context, String taskId, String messageId, byte[] payload) {
        if (intentService == null) {
            return;
        }
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE,
                new GTTransmitMessage(taskId, messageId, context.getPackageName(), clientId, payload));
        context.startService(intent);
    }
}
