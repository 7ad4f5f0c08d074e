/*
 * Rounds a float price half-up to 0, 2 or 3 decimals and returns it as text with that exact scale.
 */
package com.lorletec.jfk.util;

import java.math.BigDecimal;

/**
 * 格式化价格
 * 
 */
public final class PriceFormatUtil {
    
	private PriceFormatUtil(){
		// cannot be instantiated
	}
	
	/**
     * 格式化价格为0位小数，四舍五入模式
     * @param price
     * @return
     */
    public static String formatPrice0(float price){
        // String.valueOf gives the float's shortest decimal form, so rounding works on the digits
        // shown; 2.345f is rounded as 2.345 and gives 2.35.
        BigDecimal decimal = new BigDecimal(String.valueOf(price));
        // Half-up rounds ties away from zero: 2.5f gives "3" and -2.5f gives "-3".
        decimal = decimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        return decimal.toString();
    }
    
    /**
     * 格式化价格为两位小数，四舍五入模式
     * @param price
     * @return
     */
    public static String formatPrice2(float price){
        BigDecimal decimal = new BigDecimal(String.valueOf(price));
        // The fixed scale keeps trailing zeros, so 3f gives "3.00".
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return decimal.toString();
    }

    
    /**
     * 格式化价格为三位小数，四舍五入模式
     * @param price
     * @return
     */
    public static String formatPrice3(float price){
        BigDecimal decimal = new BigDecimal(String.valueOf(price));
        decimal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP);
        return decimal.toString();
    }
}
