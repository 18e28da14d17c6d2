package com.privabex.wwhelp4;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of the applet's XML handlers: parse runs the JDK's parser with this object as the SAX1
 * handler, so a subclass gets startElement, endElement and characters.
 */
public class SAXParser extends HandlerBase {

	/** The buffer sizes are not needed by the JDK's parser. */
	public SAXParser(int readBufferSize, int charBufferSize) {
	}

	/**
	 * Parses with a new JDK parser each time, so a callback may start a parse of its own. Java
	 * encoding names set on the input source, such as "UTF8", are accepted.
	 */
	public void parse(InputSource is) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
		factory.newSAXParser().parse(is, this);
	}
}
