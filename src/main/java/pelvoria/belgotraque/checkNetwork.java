/*
 * Returns its argument plus one; Integer.MAX_VALUE wraps around to Integer.MIN_VALUE.
 */
package pelvoria.belgotraque;

public class checkNetwork {	
	
	public int counter(int value){
		return value + 1;
	}
}
