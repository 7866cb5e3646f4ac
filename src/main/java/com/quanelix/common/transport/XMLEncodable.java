package com.quanelix.common.transport;

/**
 * An object that can write itself as an XML element.
 */
public interface XMLEncodable {
	/**
	 * Returns one complete element. DocumentInfo's output ends with a newline, so several can be
	 * joined one after another.
	 */
	public String toXML();
}
