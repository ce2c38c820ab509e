/*
 * Lists the number bases 2, 8, 10 and 16 together with their numeric values.
 */
package com.lanvora.calculator.radix;

/**
 * 几个定义的基数
 */
public interface Radix {
	
	public static enum Base {
		TWO(2), EIGHT(8), TEN(10), SIXTEEN(16);
		
		public int value;
		
		private Base(int value) {
			this.value = value;
		}
	}
	
}
