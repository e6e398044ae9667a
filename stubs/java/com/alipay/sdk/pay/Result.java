// Stand-in for the Alipay SDK's Result (no registry serves it): reads Alipay's raw result string
// "resultStatus={...};memo={...};result={...}".
package com.alipay.sdk.pay;

public class Result {
	private String resultStatus;

	public Result(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
