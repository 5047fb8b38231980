/*
 * Stand-in of the card-reader driver library (cn.com.fmsh): the factory of the one reader device
 * (a DeviceControl stand-in) that the app talks to.
 */
package cn.com.fmsh.cube.base;

public final class CubeDriverFactory {
	private static final CubeDriverFactory INSTANCE = new CubeDriverFactory();
	private final DeviceControl device = new DeviceControl();

	public static CubeDriverFactory a() {
		return INSTANCE;
	}

	public DeviceControl b() {
		return device;
	}
}
