/*
 * Holds the intent action strings that the app's screens and its chat (IM) service use for
 * broadcasts. Senders and receivers that both refer to these constants match on exactly the same
 * string, with no literal repeated anywhere.
 */
package com.brivalio.brivalio2c.staticattribute;

public class BroadcastAction {
	//登录
	public final static String Login = "com.brivalio.brivalio2c.APP.LoginAction";
	public final static String Logout = "com.brivalio.brivalio2c.APP.LogoutAction";
	public final static String CancelOrder = "com.brivalio.brivalio2c.APP.CancelOrder";
	//修改购物车界面购物车数量
	public final static String ChangeShopingNum = "com.brivalio.brivalio2c.APP.LoginAction";
	//修改首页购物车显示数量
	public final static String HomePageChangeShopingNum = "com.brivalio.brivalio2c.APP.homepagechangeshopingnum";
	//修改推荐界面购物车数量
	public final static String RefreshStoreSingePageActivity = "com.brivalio.brivalio2c.APP.RefreshStoreSingePageActivity";
	/**
	 * Each value is a fixed string, and a receiver reacts only when its IntentFilter lists the
	 * identical value. Editing a string here therefore changes which registered receivers fire for
	 * that action.
	 */
	public final static String UpdataVersion = "com.brivalio.brivalio2c.APP.UpdataVersion";
	public final static String OpenMainPage = "com.brivalio.brivalio2c.APP.OpenMainPage";
	public final static String ConfirmOrder= "com.brivalio.brivalio2c.APP.ConfirmOrder";
	public final static String OrderAdressDelete= "com.brivalio.brivalio2c.APP.OrderAdressDelete";
	public final static String ReturnGoodsOrder= "com.brivalio.brivalio2c.APP.ReturnGoodsOrder";
	
	
	
	
	
	//IM广播
	
	/**
	 * 聊天连接状态
	 */
	public final static String IMConnectStateChange = "com.brivalio.brivalio2c.IM.ConnectStateChange";
	
	/**
	 * 启动IM服务
	 */
	public final static String IMStartService="com.brivalio.brivalio2c.IM.StartService";
	
	/**
	 * 接受消息
	 */
	public final static String IMReceiveMsg="com.brivalio.brivalio2c.IM.ReceiveMessage";
	/**
	 * 上传图片的进度变化
	 */
	public final static String IMPhotoUploadPragress= "com.brivalio.brivalio2c.IM.PhotoUploadPragress";
}
