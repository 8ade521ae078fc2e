package com.cyvolio.payproxy.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on doubles.
 */
public class Arith {
	
	/**
	 * v1 - v2, worked out on each value's decimal string so that 1.01 - 1.00 is exactly 0.01.
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
