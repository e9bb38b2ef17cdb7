/*
 * Parses a raw payment reply into its resultStatus and result fields; a null reply leaves both
 * null, and a repeated key keeps its last value.
 */
package com.th.alipay;

/**
 * 支付结果: 解析支付返回的 "resultStatus=...;memo=...;result=..."
 */
public class PayResult {

	/**
	 * 状态码: 9000 成功, 8000 确认中, 其他失败
	 */
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			int i = item.indexOf('=');
			if (i < 0) {
				continue;
			}
			String key = item.substring(0, i).trim();
			// Splits at the first '=' only and trims just the key, so the item "result= a=b"
			// stores " a=b".
			String value = item.substring(i + 1);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
