// Stand-in for the browser and the help page that host the applet in its navigation frame.
package browser;

import com.privabex.wwhelp4.WWHelp;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * The page hosting WWHelp: its window (what JSObject.getWindow gives), its applet tag (stub) and
 * its browser (context). Prints each call of the applet into the page's JavaScript on a line and
 * answers as that JavaScript does; reads page calls into the applet from standard input.
 */
public class HelpPage extends JSObject implements AppletStub, AppletContext {
	public WWHelp mApplet;
	public Frame mFrame;
	private URL mBase;

	/** Lets everything, as a browser plug-in's security manager lets a trusted applet. */
	static class PlugInSecurityManager extends SecurityManager {
		public void checkPermission(Permission perm) {}
		public void checkPermission(Permission perm, Object context) {}
	}

	public static HelpPage open(String folder) throws IOException {
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new PlugInSecurityManager());
		}
		final HelpPage page = new HelpPage();
		page.mBase = new File(folder).getAbsoluteFile().toURI().toURL();
		page.mApplet = new WWHelp();
		page.mFrame = new Frame("Help");
		// The page's body holds the applet at the size the page gives it, as a browser does.
		Panel body = new Panel(null);
		body.setPreferredSize(new Dimension(300, 500));
		body.add(page.mApplet);
		page.mApplet.setBounds(0, 0, 300, 500);
		page.mFrame.add(body);
		page.mFrame.pack();
		page.mFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				page.close();
			}
		});
		page.mApplet.setStub(page);
		page.mApplet.init();
		page.mApplet.start();
		page.mFrame.setVisible(true);
		page.mApplet.syncTOC(0, 0, "");
		page.mApplet.updateFavorites(0, 0);
		return page;
	}

	private void close() {
		mApplet.stop();
		mApplet.destroy();
		System.exit(0);
	}

	private File favoritesFile() {
		return new File(System.getProperty("favorites",
				new File(System.getProperty("java.io.tmpdir"), "wwhelp-favorites.txt").getPath()));
	}

	public Object call(String name, Object[] args) {
		StringBuffer line = new StringBuffer(name);
		for (int i = 0; i < args.length; i++) {
			line.append(" [").append(String.valueOf(args[i]).replace("\n", "\\n")).append("]");
		}
		System.out.println(line);
		try {
			if (name.equals("WWHNavigationFrame_GetBrowserInfo")) {
				String os = System.getProperty("os.name");
				int platform = os.startsWith("Windows") ? WWHelp.Platform_Windows
						: os.startsWith("Mac") ? WWHelp.Platform_Macintosh : WWHelp.Platform_Unknown;
				return "0," + System.getProperty("cookies", "1") + "," + platform + "," + WWHelp.Browser_Mozilla + ",";
			} else if (name.equals("WWHNavigationFrame_GetFavorites")) {
				File file = favoritesFile();
				return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
			} else if (name.equals("WWHNavigationFrame_SetFavorites")) {
				Files.write(favoritesFile().toPath(), ((String) args[0]).getBytes("UTF-8"));
			} else if (name.equals("WWHNavigationFrame_SetDocument")) {
				mApplet.updateFavorites(Integer.parseInt((String) args[0]), Integer.parseInt((String) args[1]));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	/** One page call into the applet: tab NAME, current, sync BOOK FILE [ANCHOR], size W H, quit. */
	public void command(String line) {
		StringTokenizer st = new StringTokenizer(line);
		String verb = st.hasMoreTokens() ? st.nextToken() : "";
		if (verb.equals("tab")) {
			mApplet.fShowTab(st.nextToken());
		} else if (verb.equals("current")) {
			System.out.println(mApplet.fGetCurrentTab());
		} else if (verb.equals("sync")) {
			int book = Integer.parseInt(st.nextToken());
			int file = Integer.parseInt(st.nextToken());
			mApplet.syncTOC(book, file, st.hasMoreTokens() ? st.nextToken() : "");
		} else if (verb.equals("size")) {
			mApplet.setSize(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		} else if (verb.equals("quit")) {
			close();
		}
	}

	public static void main(String[] args) throws IOException {
		HelpPage page = open(args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			page.command(line);
		}
	}

	// AppletStub: the applet tag
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return mBase; }
	public URL getCodeBase() { return mBase; }
	public String getParameter(String name) { return System.getProperty(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	// AppletContext: the browser
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public Applet getApplet(String name) { return mApplet; }

	public Enumeration<Applet> getApplets() {
		Vector<Applet> applets = new Vector<Applet>();
		applets.addElement(mApplet);
		return applets.elements();
	}

	public AudioClip getAudioClip(URL url) { return null; }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
