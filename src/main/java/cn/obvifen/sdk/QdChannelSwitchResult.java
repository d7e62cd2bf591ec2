/*
 * Holds the four channel switch flags as public strings set through the constructor.
 * QdJudgeManager builds one from a successful switch response and passes it to its callback, and
 * toString prints every flag for logging.
 */
package cn.obvifen.sdk;

/**
 * 渠道开关查询结果
 */
public class QdChannelSwitchResult{

	public String webpay_flags ;
	public String renyun_flags ;
	public String openlog_flags ;
	
	public String charge_flags ;

	public QdChannelSwitchResult(String webpay_flag,String renyun_flag,String openlog_flag,String charge_flag){
		this.webpay_flags = webpay_flag;
		this.renyun_flags = renyun_flag;
		this.openlog_flags = openlog_flag;
		this.charge_flags = charge_flag;
	}
	
	
	@Override
	public String toString() {
		return "LoginResult(webpay_flags: " + this.webpay_flags + "  renyun_flags: " + this.renyun_flags +
				"  openlog_flags: "+this.openlog_flags +"  charge_flags: "+this.charge_flags+")";
	}
	
	
}
