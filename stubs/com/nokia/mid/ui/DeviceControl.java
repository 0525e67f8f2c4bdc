/*
 * Stand-in for the phone's Nokia UI API class com.nokia.mid.ui.DeviceControl, which no package
 * registry serves. The host has no backlight: the level last set is kept and printed.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	public static int lightLevel = 0;

	public static void setLights(int light, int level)
	{
		lightLevel = level;
		System.out.println("Light " + light + " set to " + level);
	}
}
