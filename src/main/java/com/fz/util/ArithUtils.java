/*
 * Does double subtraction and division through BigDecimal values built from Double.toString, so
 * each operand's short decimal form is used instead of its binary expansion. Here 0.3 minus 0.1
 * gives 0.2 rather than 0.19999999999999998. Division rounds half up at a given scale, two places
 * by default.
 */
package com.fz.util;

import java.io.Serializable;
import java.math.BigDecimal;

public class ArithUtils implements Serializable {
	private static final long serialVersionUID = -3345205828566485102L;
	private static final Integer DEFAULT_SCALE = 2;
	
	
	/**
	 * 
	 * <p>Description: 这个方法可以工作于 double 减法；</p>
	 */
	public static double subtract2(Number minuend, Number subtrahend) {
		BigDecimal minuend2 = new BigDecimal(
				Double.toString(minuend.doubleValue()));
		BigDecimal subtrahend2 = new BigDecimal(Double.toString(subtrahend
				.doubleValue()));

		return minuend2.subtract(subtrahend2).doubleValue();
	}

	/**
	 * 
	 * <p>Description: 这个方法可以工作于 double 除法；</p>
	 */
	public static Double divide2(Double dividend, Double divisor) {
		return divideWithScale(dividend, divisor,DEFAULT_SCALE);
	}
	
	public static Double divideWithScale(Double dividend, Double divisor, Integer scale) {
		if (scale < 0)
       	 throw new IllegalArgumentException(
                   "The scale must be a positive integer or zero");
		
		BigDecimal dividend2 = new BigDecimal(
				Double.toString(dividend.doubleValue()));
		BigDecimal divisor2 = new BigDecimal(Double.toString(divisor
				.doubleValue()));

		// At scale 2, 2.0 divided by 3.0 becomes 0.67. A zero divisor makes BigDecimal.divide
		// throw ArithmeticException.
		return dividend2.divide(divisor2,scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
		
}
