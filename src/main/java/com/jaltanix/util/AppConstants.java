package com.jaltanix.util;

/**
 * 应用配置
 */

public class AppConstants  {
    

    /**
     * 官网域名; the system property homehelper.server (e.g. "http://127.0.0.1:8080/") points every
     * URL below at another server
     */
    public static String HOST_URL = System.getProperty("homehelper.server", "https://app.example/");
    /**
     * 家庭服务页面
     */
    public static String HOMEHELPER_URL = HOST_URL+"homehelper.htm";
    /**
     * service api地址
     */
    public static String BASE_URL = HOST_URL+"app/";
    
    public static String HTTP_APP_URL = System.getProperty("homehelper.server", "http://app.example/")+"app/";
    /**
     * 用户信息存储名
     */
    public static String USER_TABLE = "usertable";
    /**
     * These values do not depend on HOST_URL, so the homehelper.server property has no effect on
     * them.
     */
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String SERVICE_PHONE = "000-00000000";
    
    /**
     * 应用下载地址
     */
    public static String DOWNLOAD_URL = System.getProperty("homehelper.server", "http://app.example/")+"download.html";
    /**
     * Mutable process-wide state with no synchronization; nothing in this class changes it after
     * initialization, so any update comes from callers and is seen by every reader. The same holds
     * for the four flags at the end of the class.
     */
    public static boolean enabled = false;
    public static String extraText = "";
    /**
     * 首页
     */
    public static String INDEX_DATAS_URL = BASE_URL+"serve/getIndexDatas?";
    /**所有知识分类
    */
    
    public static String KNOWLEDGE_LIST_URL = BASE_URL+"knowledge/list";
    
    /**
     * 知识文章类型
     */
    public static String ARTICLE_TYPE_URL = BASE_URL+"knowledge/articleType";
    /**
     * 知识文章一条
     */
    public static String ONE_ARTICLE_URL = HTTP_APP_URL+"knowledge/oneArcticle/";
    /**
     * 通过服务专题获取服务
     */
    public static String SERVE_SPECIAL_URL = BASE_URL+"serve/getServeBySpecial?";
    /**
     * 所有省份
     */
    public static String PROVINCE_ALL_URL = BASE_URL+"address/proAll";
    
    /**
     * 根据省 获取所有市区
     */
    public static String CITY_PRO_URL = BASE_URL+"address/cityPro";
    
    /**
     * 通过市获取所有区县
     */
    public static String AREA_CITY_URL = BASE_URL+"address/areaCity";
    
    /**
     * 查找用户地址信息
     */
    public static String USER_SHIP_URL = BASE_URL+"address/uship";
    
    /**
     * 添加地址
     */
    public static String INSERT_SHIP_URL = BASE_URL+"address/insertShip";
    
    /**
     * 修改地址
     */
    public static String MODIFY_ADDRESS_URL = BASE_URL+"address/modify";
    
    /**
     * 删除地址（假删除）
     */
    public static String DEL_ADDRESS_URL = BASE_URL+"address/delLogic";
    
    /**
     * 添加地址信息
     */
    public static String INSERT_SHIP_ALT_URL = BASE_URL+"address/insertShip";
    
    /**
     * 所有协议条目
     */
    public static String PROTOCOL_ALL_URL = BASE_URL+"protocol/tocolAll?";
    
    /**
     * 查找某一协议详情
     */
    public static String PROTOCOL_DETAIL_URL = HTTP_APP_URL+"protocol/protocolDetail/";
    
    /**
     *　获取等待上门订单
     */
    public static String WAIT_DOOR_URL = BASE_URL+"member/waitDoor";
    
    /**
     * 订单详情
     */
    public static String ORDER_DETAIL_URL = BASE_URL+"member/orderDetail";
    
    /**
     * 订单取消
     */
    public static String CANCEL_ORDER_URL = BASE_URL+"shoppingOrder/cancellOrder";
    
    /**
     * 订单确认完成
     */
    public static String CONFIRM_ORDER_URL = BASE_URL+"member/confirmOrder";
    
    /**
     * 获取退款交易属性
     */
    public static String REFUND_ATTRIBUTE_URL = BASE_URL+"shoppingOrder/getRefundAttribute";
    
    /**
     * 发送验证码
     */
    public static String SEND_VERIFY_URL = BASE_URL+"member/sendVerify?";
    
    /**
     * 登录接口
     */
    public static String LOGIN_URL = BASE_URL+"member/login";
    
    /**
     * 优惠券列表
     */
    public static String MEMBER_COUPON_URL = BASE_URL+"member/memberCoupon";
    
    /**
     * 充值金额到余额
     */
    public static String RECHARGE_BALANCE_URL = BASE_URL+"wallet/rechargeBalance";
    
    /**
     * 修改支付密码
     */
    public static String MODIFY_PAY_PWD_URL = BASE_URL+"member/modiftPayPwd";
    
    /**
     * 评价
     */
    public static String COMMENT_URL = BASE_URL+"shoppingOrder/comment";
    
    /**
     * 服务分类
     */
    public static  String SERVE_SORTS_URL = BASE_URL+"serveSort/getServeSorts";
    
    /**
     * 服务列表
     */
    public static String SERVES_URL = BASE_URL+"serve/getServes?";

    /**
     　* 服务详情
     */
    public static String SERVE_DETAIL_URL = BASE_URL+"serve/getServeDetail?";
    
    /**
     * 商品服务下单
     */
    public static String TO_ORDER_URL = BASE_URL+"serve/toOrder";
    
    /**
     * 获取商品分类
     */
    public static String WARES_SORT_URL = BASE_URL+"commodity/waresSort";
    /**
     * 获取商品
     */
    public static String WARE_URL = BASE_URL+"commodity/ware";
    /**
     * 商品详情
     */
    public static String WARE_DETAIL_URL = BASE_URL+"commodity/wareDetail";
    /**
     * 购物车详情
     */
    public static String CART_DETAIL_URL = BASE_URL+"shoppingCart/cartDetail";
    /**
     * 添加购物车
     */
    public static String ADD_WARES_URL = BASE_URL+"shoppingCart/addWares";
    /**
     * 修改购物车
     */
    public static String PUT_CART_URL = BASE_URL+"shoppingCart/putShoppingCart";
    /**
     * 删除购物车商品
     */
    public static String DEL_CART_URL = BASE_URL+"shoppingCart/delShoppingCart";
    /**
     * 下单之前商品信息
     */
    public static String ORDER_WARES_URL = BASE_URL+"member/orderWares";
    /**
     * 生成订单
     */
    public static String ADD_ORDERS_URL = BASE_URL+"member/addOrders";
    
    /**
     * 获取服务充值记录
     */
    public static String SERVE_RECHARGE_RECORDS_URL = BASE_URL+"serve/getRechargeRecords?";
    
    /**
     * 服务评论
     */
    public static String SERVE_COMMENTS_URL = BASE_URL+"serve/getCommentsByServeIdPage?";
    
    /**
     * 商品评论
     */
    public static String SHOP_COMMENTS_URL = BASE_URL+"shoppingOrder/getCommentsByShopIdPage?";
    
    /**
     * 获取钱包充值记录
     */
    public static String WALLET_RECHARGE_RECORDS_URL = BASE_URL+"wallet/getRechargeRecords";
    
    /**
     * 获取消费记录
     */
    public static String BILL_RECORDS_URL = BASE_URL+"wallet/getBillRecords";
    
    /**
     * 个人信息
     */
    public static String MYSELF_URL = BASE_URL+"member/myself";
    
    /**
     * 个人中心
     */
    public static String SINGLE_CENTER_URL = BASE_URL+"member/singleCenter";
    
    /**
     * 使用钱包余额支付订单
     */
    public static String CREATE_ORDER_BALANCE_URL = BASE_URL+"serve/createOrderByBalance";
    
    /**
     * 会员支付订单
     */
    public static String VIP_PAY_ORDER_URL = BASE_URL+"shoppingOrder/vipPayOrder";
    
    /**
     * 服务生成订单
     */
    public static String CREATE_ORDER_URL = BASE_URL+"serve/createOrder";
    
    /**
     * 微信支付订单
     */
    public static String WX_PAY_ORDER_URL = BASE_URL+"shoppingOrder/wxPayOrder";
    
    /**
     * 保存微信信息
     */
    public static String SAVE_WX_INFO_URL = BASE_URL+"member/saveWxInfo";
    
    /**
     * 获取附近的服务人员
     */
    public static String NEAR_SERVERS_URL = BASE_URL+"server/getNearServers?";
    
    /**
     * 优惠券列表
     */
    public static String COUPON_LIST_URL = BASE_URL+"member/getCouponList";
    
    /**
     * 领取优惠券
     */
    public static String GET_COUPON_URL = BASE_URL+"member/getCoupon";
    
    /**
     * 获取充值档次表
     */
    public static String ALL_RECHARGE_MONEY_URL = BASE_URL+"wallet/getAllRechargeMoney";
    
    /**
     * 商品支付下单
     */
    public static String GOODS_PAY_ORDER_URL = BASE_URL+"pay/goodsPayOrder";
    
    /**
     * 获取支付宝订单信息
     */
    public static String ALI_PAY_ORDER_URL = BASE_URL+"pay/getAliPayOrderStr";
    
    /**
     * 获取规则内容
     */
    public static String RULE_LIST_URL = HTTP_APP_URL+"rule/ruleList";
    
    /**
     * 招聘内容
     */
    public static String RECRUIT_URL = HTTP_APP_URL+"rule/recruitTechnician";
    
    /**
     * 地图获取地址信息
     */
   public static String LOCATION_BY_MAP_URL = BASE_URL+"address/getLocationByMap";

    /**
     * 图片地址
     */
    public static String IMAGE_BASE_URL = HOST_URL+"upload/";

    /**
     * 视频地址
     */
    public static String VIDEO_BASE_URL = HOST_URL+"upload/";

    /**
     * 家帮手服务协议页面
     */
    public static String SERVICE_AGREEMENT_PAGE_URL = HTTP_APP_URL+"protocol/serviceAgreement";

    /**
     * 会员订单列表
     */
    public static String ORDER_LIST_URL = BASE_URL+"member/orderList";

    /**
     * 申请退款
     */
    public static String REFUND_APPLY_URL = BASE_URL+"shoppingOrder/refundApply";

    /**
     * 订单退款
     */
    public static String REFUND_URL = BASE_URL+"shoppingOrder/refund";

    /**
     * 版本更新信息
     */
    public static String UPDATE_URL = BASE_URL+"version/update";

    /**
     * Bugly应用id
     */
    public static String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    /**
     * 分享中
     */
    public static boolean isSharing = false;

    /**
     * 需要刷新
     */
    public static boolean needRefresh = false;

    /**
     * 关闭微信回调页面
     */
    public static boolean finishWxEntry = false;

    /**
     * 微信授权登录中
     */
    public static boolean WECHAT_AUTH_FLAG = false;
}
