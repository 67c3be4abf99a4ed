/*
 * Receives callbacks from the Getui push SDK through GTIntentService and, for the most part, only
 * writes them to the log. The one exception is a pass-through message: its app, task, message,
 * package and client ids are read, a feedback call is sent to PushManager with the task and
 * message ids, and the result of that call is logged with those ids. Each method is independent
 * and keeps no state between calls.
 */
package com.jaltanix.homehelper.activity;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class DemoIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("", "onReceiveServicePid -------------" + pid);
    }

    /**
     * The payload bytes are only logged and never parsed; the feedback is sent before the details
     * are logged.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("", "onReceiveCommandResult -------------" + msg.getPayload());
        Log.e("GTIntentService", "onReceiveClientId -> GTTransmitMessage = " + msg);
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        // 发送上行消息结果反馈
        boolean sendFeedbackSuccess = PushManager.getInstance()
                .sendFeedbackMessage(context, taskid, messageid, 90001);

        // sendFeedbackMessage returns a boolean, and only that result is logged here; nothing is
        // retried on failure.
        Log.e("GTIntentService", "onReceiveMessageData = "
                + (sendFeedbackSuccess ? "success" : "failed"));
        Log.e("GTIntentService", "onReceiveMessageData-> " + "appid = " + appid + "\ntaskid = "
                + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);
    }

    /**
     * The client id is only logged and is not stored anywhere by this class.
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("", "onReceiveCommandResult -------------" + "clientid = "
                + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("", "onReceiveOnlineState ------------- "+online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        Log.e("", "onReceiveCommandResult -------------");
        Log.e("", "onReceiveCommandResult -------------"+msg.getPkgName()+"/n"+msg.getClientId());
    }

    /**
     * Notification arrival and click callbacks log just the content and title, so a click takes no
     * action here.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.e("", "onNotificationMessageArrived -------------" + msg.getContent()+"/n"+msg.getTitle());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.e("", "onNotificationMessageClicked -------------" +msg.getContent()+"/n"+msg.getTitle());
    }
}
