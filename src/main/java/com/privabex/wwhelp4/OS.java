package com.privabex.wwhelp4;

/**
 * Tells which operating system runs the applet, from the os.name property.
 */
public class OS {
	public static boolean isSolaris() {
		String name = System.getProperty("os.name");
		return name.startsWith("SunOS") || name.startsWith("Solaris");
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").startsWith("Linux");
	}
}
