/*
 * Stand-in of the card-reader driver library (cn.com.fmsh): its checked exception.
 */
package cn.com.fmsh;

public class FM_Exception extends Exception {
	public FM_Exception(String message) {
		super(message);
	}
}
