package com.alvatix.taotumall.qqshape;

/**
 * SCOPE is sent as one comma-separated string, and the concatenation puts no spaces between the
 * scope names.
 */
public interface Constants {
	/** 应用的 APP_KEY，需替换为自己申请的 APP_KEY */
	public static final String APP_KEY = "YOUR_APP_KEY";

	/**
	 * 授权回调页。
	 * 
	 * <p>
	 * 注：授权回调页对移动客户端应用来说对用户是不可见的，所以定义为何种形式都将不影响，
	 * 但是没有定义将无法使用 SDK 认证登录。
	 * </p>
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/**
	 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，用户在授权页中可以选择赋予应用的功能。
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
}
