/*
 * Stand-in for the payment service's client, with only the member the app's Alipay calls.
 * It takes no money: every order is answered unpaid, as left by a user who closed the payment
 * (UNPAID, status 6001), unless a test has set another answer with setAnswer.
 */
package alipay;

import android.app.Activity;

public class PayClient {

	/** The unpaid answer: the user left the payment. */
	public static final String UNPAID = "resultStatus=6001;memo=cancelled;result=";

	private static volatile String answer = UNPAID;

	/** For tests only: the answer every later order gets; null restores UNPAID. */
	public static void setAnswer(String result) {
		answer = result == null ? UNPAID : result;
	}

	public PayClient(Activity activity) {
	}

	/** Takes the order and returns, once the payment has ended, its result string. */
	public String pay(String orderInfo) {
		return answer;
	}
}
