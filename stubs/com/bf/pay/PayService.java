package com.bf.pay;

/**
 * Stand-in for the coin-pack payment service, which is not part of this project. It charges
 * nothing and answers unpaid; only a test may make it answer paid, through setAnswer.
 */
public class PayService {
	private static boolean paid;

	public static void setAnswer(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Asks for coin pack 1..9 and tells whether it was paid.
	 */
	public static boolean pay(int pack) {
		return paid;
	}
}
