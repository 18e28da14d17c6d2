package com.privabex.wwhelp4;

import browser.HelpPage;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;

/**
 * Starts the applet in the page stand-in on a copy of the sample help, as the README's start
 * command does, and records each line the page prints (its calls from the applet, status text).
 */
class PageFixture {
	static final Vector<String> sLines = new Vector<String>();

	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			ByteArrayOutputStream mLine = new ByteArrayOutputStream();
			public synchronized void write(int b) {
				out.write(b);
				if (b == '\n') {
					sLines.addElement(new String(mLine.toByteArray()));
					mLine.reset();
				}
				else {
					mLine.write(b);
				}
			}
		}, true));
	}

	/** A copy of stubs/help with options.xml settings set, each given as "name=value". */
	static File copyHelp(String... options) throws IOException {
		Path from = Paths.get("stubs/help");
		Path to = Files.createTempDirectory("help");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>)paths::iterator) {
				if (!Files.isDirectory(p)) {
					Files.createDirectories(to.resolve(from.relativize(p).toString()).getParent());
					Files.copy(p, to.resolve(from.relativize(p).toString()));
				}
			}
		}
		Path optionsFile = to.resolve("wwhelp/wwhimpl/java/private/options.xml");
		String text = new String(Files.readAllBytes(optionsFile), "UTF-8");
		for (String option : options) {
			String name = option.substring(0, option.indexOf('='));
			text = text.replaceAll("\\s*<param name=\"" + name + "\"[^>]*>", "");
			text = text.replace("</PrivaBexHelpSettings>", "<param name=\"" + name + "\" value=\"" + option.substring(name.length() + 1) + "\"/></PrivaBexHelpSettings>");
		}
		Files.write(optionsFile, text.getBytes("UTF-8"));
		return to.toFile();
	}

	/** Starts the page on that folder; favorites are kept in a file inside it. */
	static HelpPage open(File folder) throws IOException {
		System.setProperty("favorites", new File(folder, "favorites.txt").getPath());
		sLines.clear();
		return HelpPage.open(folder.getPath());
	}

	static HelpPage open(String... options) throws IOException {
		return open(copyHelp(options));
	}

	static void close(HelpPage page) {
		page.mApplet.destroy();
		page.mFrame.dispose();
	}

	/** Waits up to 5 s for a printed line equal to line, and says whether it came. */
	static boolean printed(String line) throws InterruptedException {
		for (int i = 0; i < 100 && !sLines.contains(line); i++) {
			Thread.sleep(50);
		}
		return sLines.contains(line);
	}

	static void assertPrinted(String line) throws InterruptedException {
		assertTrue("page was not told: " + line + "\nit was told: " + sLines, printed(line));
	}

	/** A mouse press and click at (x, y) of c, clickCount as given. */
	static void click(Component c, int x, int y, int clickCount) {
		long now = System.currentTimeMillis();
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, x, y, clickCount, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, clickCount, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, clickCount, false));
	}
}
