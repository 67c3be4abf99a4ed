/*
 * Receives the push SDK's callbacks for the service pid, pass-through messages, the client id,
 * online state, command results, and the arrival and clicking of notifications, and mostly just
 * logs them. Only pass-through messages trigger more work: a feedback receipt sent back through
 * PushManager. No state is kept between callbacks, so each one stands on its own whatever order
 * they arrive in.
 */
package com.jaltanix.homehelper.activity.getui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

  @Override
  public void onReceiveServicePid(Context context, int pid) {
	  Log.e("", "onReceiveServicePid -------------" + pid );
  }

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

    // 第三方回执调用接口
    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
    Log.e("GTIntentService","onReceiveMessageData = " + (result ? "success" : "failed"));

    Log.e("GTIntentService","onReceiveMessageData-> "
            + "appid = " + appid
            + "\ntaskid = " + taskid
            + "\nmessageid = " + messageid
            + "\npkg = " + pkg
            + "\ncid = " + cid);

  }

  /**
   * The client id is logged only; this class neither stores it nor sends it anywhere.
   */
  @Override
  public void onReceiveClientId(Context context, String clientid) {
	  Log.e("", "onReceiveCommandResult -------------clientid = " + clientid);

  }

  @Override
  public void onReceiveOnlineState(Context context, boolean online) {
	  Log.e("", "onReceiveOnlineState ------------- " + online);

  }

  @Override
  public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	  Log.e("", "onReceiveCommandResult -------------");
	  Log.e("", "onReceiveCommandResult -------------" + cmdMessage.getPkgName() + "/n" + cmdMessage.getClientId());
    
  }

  @Override
  public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
	  Log.e("", "onNotificationMessageArrived -------------" + msg.getContent() + "/n" + msg.getTitle());
  }

  @Override
  public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
	  Log.e("", "onNotificationMessageClicked -------------" + msg.getContent() + "/n" + msg.getTitle());

  }


}
