/*
 * Splits the raw string on ";" and keeps the resultStatus part without braces, e.g.
 * resultStatus={123};memo={} gives "123"; if absent it stays empty.
 */
package cn.obvifen.sdk.pay.ali;

/**
 * 解析支付宝返回的 resultStatus={..};memo={..};result={..}
 */
public class AlipayResult {
	public String resultStatus = "";

	public AlipayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
	}
}
