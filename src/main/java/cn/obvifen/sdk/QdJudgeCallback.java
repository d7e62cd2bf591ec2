package cn.obvifen.sdk;

/**
 * 渠道开关配置回调
 */
public interface QdJudgeCallback {
	/**
	 * @param resultCode 返回码，0 表示成功
	 * @param result 开关配置
	 */
	public void callback(int resultCode, QdChannelSwitchResult result);
}
