package cn.obvifen.sdk;

/**
 * 注册回调
 * 
 * <pre>
 *  返回值：
 *          resultCode SUCCEEDED 表示成功
 *          
 *          其他：失败
 *  
 * </pre>
 * 
 * 
 */
public interface QdRegisterCallback {
	/** 注册成功 */
	public static final int SUCCEEDED = 0;
	/** 注册成功描述 */
	public static final String SUCCEEDED_DES = "success";
	/** 用户退出 */
	public static final int USER_QUIT = -2;
	/** 用户退出描述 */
	public static final String USER_QUIT_DES = "quit";
	/** 手机注册方式 */
	public static final String BY_PHONE = "mobile";

	/**
	 * 注册回调
	 * 
	 * @param resultCode 返回码
	 * @param reultDescription 描述信息
	 */
	public void callback(int resultCode, String reultDescription);
}
