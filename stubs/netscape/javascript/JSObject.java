// Stand-in for the browser's netscape.javascript.JSObject (the JDK's jdk.jsobject module lacks getWindow).
package netscape.javascript;

import java.applet.Applet;

/**
 * A JavaScript object of the page; getWindow gives the window of the page hosting an applet,
 * which is that applet's AppletContext (see browser.HelpPage).
 */
public abstract class JSObject {
	public abstract Object call(String name, Object[] args);

	public static JSObject getWindow(Applet applet) {
		return (JSObject) applet.getAppletContext();
	}
}
