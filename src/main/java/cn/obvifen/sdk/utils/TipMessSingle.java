/*
 * Prompt texts for the SDK pages, one public static field per message, grouped by page through the
 * number-word prefix. The fields are not final, so any assignment replaces a text for every later
 * read in the process.
 */
package cn.obvifen.sdk.utils;

/**
 * 各页面的提示文字；初始化时 CommMessage.getTipMessage 按字段名用服务器下发的文字覆盖
 */
public class TipMessSingle {
	// 登录
	public static String one_usernil = "请输入账号";
	public static String one_passnil = "请输入密码";
	// 找回密码
	public static String two_codenil = "请输入验证码";
	public static String two_mobilenil = "请输入手机号";
	/**
	 * The length limits quoted in this and the register texts are only wording; nothing in this
	 * class checks input.
	 */
	public static String two_passtooshort = "新密码不能少于6位";
	// 强制绑定手机
	public static String three_mobilenil = "请输入正确的手机号";
	public static String three_success = "手机绑定成功";
	// 注册
	public static String four_noragree = "请先阅读并同意用户协议";
	public static String four_usernil = "账号须为6-20位字母或数字";
	public static String four_passnil = "密码须为6-32位字母或数字";
	// 手机注册
	public static String five_mobilenil = "请输入正确的手机号";
	public static String five_codenil = "请输入短信验证码";
	public static String five_passnil = "密码须为6-32位字母或数字";
	// 实名认证（账号）
	public static String six_namenil = "请输入真实姓名";
	public static String six_numbernil = "请输入身份证号";
	// 强制绑定页
	public static String seven_in = "为保障账号安全，请绑定手机";
	public static String seven_cancle = "已取消绑定手机";
	// 绑定手机
	public static String eight_usernil = "账号信息为空，请重新登录";
	/**
	 * Same text as three_mobilenil and five_mobilenil, but a separate field, so changing one
	 * leaves the others.
	 */
	public static String eight_mobilenil = "请输入正确的手机号";
	public static String eight_success = "手机绑定成功";
	public static String eight_mrcanclenil = "未绑定手机，已退出";
	// 实名认证
	public static String nine_namenil = "请输入正确的真实姓名";
	public static String nine_numbernil = "请输入正确的身份证号";
	public static String nine_success = "实名认证成功";
	public static String nine_cancle = "已取消实名认证";
	public static String nine_usernil = "账号信息为空，请重新登录";
	// 网络
	public static String ten_networkerr = "网络连接失败，请检查网络后重试";
}
