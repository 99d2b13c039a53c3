/*
 * Turns a number into text with two decimals, placed between a fixed prefix and a unit suffix.
 */
package com.ixtebex.alat.utils;

import java.text.DecimalFormat;

public class NumberUtil {

	
	public static String getNumFormat(double num){
		
		 String danwei="\u7c73";
		 DecimalFormat decimalFormat=new DecimalFormat(".00");// two decimal places
		
		 String num1= decimalFormat.format(num);
		 
		 // For example, 1234.5 formats as "1234.50", which is seven characters, so it is divided
		 // by 1000 and becomes "1.23".
		 if(num1.length()>6){
			 num=num/1000;
			 num1=decimalFormat.format(num);
			 danwei="\u5343\u7c73";
		 }
		return "\u8ddd\u79bb"+num1+danwei;
	}
	
}
