/*
 * Calls Plugin.callMethod by class key and method name with its arguments packed in a Vector. The
 * overload given a return type yields the method's result, and the overload without one yields
 * negative codes when the method or plugin is not found.
 */
package Snow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class PluginTest {

	private static Vector args(Object... values) {
		Vector v = new Vector();
		for (Object o : values)
			v.add(o);
		return v;
	}

	@Test
	void unlistedKeyResolvesInSnowAndIntegerMatchesInt() throws Throwable {
		assertEquals("Format not supported", Plugin.callMethod("ErrorCodes", "getErrorMessage", args(-7), String.class));
	}

	@Test
	void statusCallMapsFailuresToErrorCodes() {
		// no Integer-returning getErrorMessage: method missing
		assertEquals(-45, Plugin.callMethod("ErrorCodes", "getErrorMessage", args(-7)));
		assertEquals(-24, Plugin.callMethod("no_such_plugin", "open", args(0)));
	}
}
