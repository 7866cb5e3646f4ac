/*
 * Loads plugin classes by key through reflection, calls their methods, turns failures into
 * negative status codes, and reports which plugin groups are present. A key goes through
 * resolveClass, which maps it via the classNames table or prefixes "Snow.". It then loads the
 * class with initialization, first through the library's loader and then through the system
 * loader, and records the key in the static loadingKeys and loadedKeys tables. Each invokeStatic
 * call builds a new Plugin, whose constructor resolves the class and tries to create an instance
 * with no arguments. invokeMethod then finds the method from the runtime classes of the arguments
 * and requires the result's class to match exactly. invokeStatus and the int-returning callMethod
 * turn exceptions into codes, while getPresentPlugins only looks up expected signatures without
 * calling them and prints one status line per group.
 */
package Snow;

import com.quanelix.j2common.j2c.VoidVector;
import com.quanelix.rastermaster.SnbdUtil;

import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

public class Plugin {

	/**
	 * Keys whose class resolveClass loaded successfully; every value stored is placeholder.
	 */
	private static Hashtable loadedKeys = new Hashtable();
	/**
	 * Keys for which resolveClass has started. An entry is removed only after a successful load,
	 * so a key whose resolution threw stays here, and loadClass refuses that key on every later
	 * call with "already tried to load". checkMethod calls resolveClass directly and does not
	 * consult this table.
	 */
	private static Hashtable loadingKeys = new Hashtable();
	private static Hashtable classNames;
	static {
		// The table is filled once during class initialization and is only read afterwards.
		classNames = buildClassNameMap();
	}
	/**
	 * Tried first, so plugin classes visible to the loader of the Snowbnd class resolve through
	 * it.
	 */
	private static ClassLoader defaultLoader = Snowbnd.class.getClassLoader();
	/**
	 * Null until systemClassLoader first runs, and it stays null if that lookup throws.
	 */
	private static ClassLoader systemLoader;
	/**
	 * Shared non-null value for both key tables, because Hashtable rejects null values.
	 */
	private static Object placeholder = new Object();

	/**
	 * Lazily fetches the system class loader, used as a fallback when the
	 * loader of this library cannot find a plugin class.
	 */
	private static ClassLoader systemClassLoader() {
		// If getSystemClassLoader throws, the field stays null and the next call tries again.
		// Passing a null loader to Class.forName then uses the bootstrap loader.
		if (null == systemLoader) {
			try {
				systemLoader = ClassLoader.getSystemClassLoader();
			} catch (Exception e) {
			}
		}
		return systemLoader;
	}

	/**
	 * Set in loadClass. invokeMethod throws ClassNotFoundException if it is still null.
	 */
	private Class pluginClass;
	/**
	 * Stays null when the class has no no-argument constructor or cannot be instantiated, for
	 * example an abstract class or an interface, so only its static methods can be called.
	 */
	private Object pluginInstance;

	/* package */Plugin(String pluginClass) throws Exception {
		// Resolution and instantiation happen eagerly, so a Plugin that constructs without
		// throwing has pluginClass set.
		loadClass(pluginClass);
	}

	/**
	 * Looks the method up by name, argument classes and return class, and calls it either
	 * statically or on pluginInstance. The result's runtime class must then equal returnType
	 * exactly, or the result must be null when returnType is null. Every mismatch is thrown as an
	 * Exception whose message is "-5", with the details in its cause, and invokeStatus turns that
	 * into status -5.
	 */
	private Object invokeMethod(String methodName, Object[] args, Class returnType) throws Throwable {
		if (null == pluginClass) {
			throw new ClassNotFoundException("null class resolution");
		}
		if (null == methodName || 0 == methodName.length()) {
			throw new NoSuchMethodError("null method name");
		}
		try {
			// Parameter classes are taken from the runtime classes of the arguments, so every
			// element of args must be non-null. Null or empty args leave argumentClasses null,
			// which asks for a no-argument method. Example: args {Integer 3, "x"} searches for
			// (Integer, String).
			Class[] argumentClasses = null;
			if (null != args && 0 < args.length) {
				argumentClasses = new Class[args.length];
				for (int i = 0; i < argumentClasses.length; i++) {
					argumentClasses[i] = args[i].getClass();
				}
			}
			Method method = SnbdUtil.findMethod(pluginClass, methodName, argumentClasses, returnType);
			// The method is public, but its class may not be; open it for the call.
			method.setAccessible(true);
			int modifiers = method.getModifiers();
			Object obj = null;
			// Static methods need no instance, which is how classes without a usable constructor
			// can still be called.
			if (Modifier.isStatic(modifiers)) {
				obj = method.invoke(null, args);
			} else {
				if (null == pluginInstance) {
					throw new InstantiationException("did not instantiate an object when required for class ["
							+ pluginClass.getName() + "]");
				}
				obj = method.invoke(pluginInstance, args);
			}
			// an unexpected return value is reported with error code -5
			if (null == returnType) {
				if (null == obj) {
					/* explicit version of implicit behavior */
					return null;
				}
				Exception e = new Exception(Integer.toString(-5));
				e.initCause(new Throwable("method returned " + obj.getClass().getName() + " when \"null\" was expected"));
				throw e;
			}
			// A non-null returnType always requires a non-null result.
			if (null == obj) {
				Exception e = new Exception(Integer.toString(-5));
				e.initCause(new Throwable("method returned \"null\" when \"" + returnType.getName() + "\"" + "was expected"));
				throw e;
			}
			// The check is exact class equality, not assignability, so a Number returnType rejects
			// an Integer result. A primitive int result is boxed to Integer by reflection, so it
			// passes when returnType is Integer.class.
			if (!obj.getClass().equals(returnType)) {
				Exception e = new Exception(Integer.toString(-5));
				e.initCause(new Throwable("method returned " + obj.getClass().getName() + "\" when \"" + returnType.getName() + "\"" + "was expected"));
				throw e;
			}
			return obj;
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Validates the name, resolves the class under the Plugin.class lock, and then instantiates it
	 * outside the lock.
	 */
	void loadClass(String pluginClassName) throws Exception {
		if (null == pluginClassName) {
			throw new ClassNotFoundException("will not find a class for \"null\"");
		}
		if (0 == pluginClassName.length()) {
			throw new ClassNotFoundException("will not find a class for an empty string");
		}
		if (0 == pluginClassName.trim().length()) {
			throw new ClassNotFoundException("will not find a class for an entirely whitespace string");
		}
		// This is the same monitor as the synchronized static resolveClass, so checking
		// loadingKeys and resolving the key happen as one step across threads.
		synchronized (Plugin.class) {
		// Resolution runs under this same lock, so a key still present here is one whose earlier
		// resolveClass call threw. That failure is reported at once, without retrying the load.
		if (loadingKeys.containsKey(pluginClassName)) {
			throw new ClassNotFoundException("already tried to load [" + pluginClassName + "]");
		}
		try {
			pluginClass = Plugin.resolveClass(pluginClassName);
			if (null == pluginClass) {
				throw new ClassNotFoundException();
			}
		} catch (ClassNotFoundException e) {
			throw new ClassNotFoundException("could not find a class for \"" + pluginClassName + "\"");
		} catch (Exception e) {
			throw e;
		}
		}
		if (null != pluginClass) {
			try {
				// Plugin classes live in other packages and some are not public, so the no-argument
				// constructor is opened up first. An exception from the constructor is passed on to
				// the caller.
				Constructor constructor = pluginClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				pluginInstance = constructor.newInstance();
			} catch (InstantiationException | NoSuchMethodException e) {
				/*
				 * A class that cannot be instantiated is tolerated here; only
				 * its static methods can be invoked then.
				 */
			} catch (Exception e) {
				throw e;
			}
		} else {
			throw new ClassNotFoundException("mPluginClass is null for [" + pluginClassName + "]");
		}
	}

	/**
	 * Maps file extensions with a leading dot, and plain format keys, to plugin class names.
	 * Several keys share one class, such as ".jpg", "jpg" and "jpeg" all giving
	 * com.quanelix.rastermaster.jpeg. A key not listed here is resolved as "Snow." plus the key
	 * itself.
	 */
	private static Hashtable buildClassNameMap() {
		Hashtable classNames = new Hashtable();
		// Only the dotted extensions listed here are mapped. For example ".jpg" is listed but
		// ".jpeg" is not, so ".jpeg" takes the "Snow." prefix path.
		classNames.put(".bmp", "com.quanelix.rastermaster.bmp");
		classNames.put(".cal", "com.quanelix.rastermaster.cals");
		classNames.put(".dcm", "com.quanelix.rastermaster.dicom");
		classNames.put(".dcx", "com.quanelix.rastermaster.pcx");
		classNames.put(".doc", "com.quanelix.office.doc");
		classNames.put(".docx", "com.quanelix.ooxml.ooxml");
		classNames.put(".eps", "com.quanelix.rastermaster.eps");
		classNames.put(".fnt", "com.quanelix.rastermaster.filenet");
		classNames.put(".gif", "com.quanelix.rastermaster.gif");
		classNames.put(".htm", "com.quanelix.html.html");
		classNames.put(".ica", "com.quanelix.afp.ioca");
		classNames.put(".imt", "com.quanelix.rastermaster.imnet");
		classNames.put(".j2k", "com.quanelix.jpeg2000.j2k");
		classNames.put(".jb2", "com.quanelix.rastermaster.jbig2");
		classNames.put(".jbg", "com.quanelix.rastermaster.tiff_jbg");
		classNames.put(".jbig", "com.quanelix.rastermaster.jbig");
		classNames.put(".jed", "com.quanelix.rastermaster.jedmics");
		classNames.put(".jp2", "com.quanelix.jpeg2000.j2k");
		classNames.put(".jpg", "com.quanelix.rastermaster.jpeg");
		classNames.put(".mca", "com.quanelix.afp.modca");
		classNames.put(".msg", "com.quanelix.office.msg");
		classNames.put(".ooxml", "com.quanelix.ooxml.ooxml");
		classNames.put(".pcl", "com.quanelix.pcl.pcl");
		classNames.put(".pcx", "com.quanelix.rastermaster.pcx");
		classNames.put(".pdf", "com.quanelix.pdf.pdf");
		classNames.put(".png", "com.quanelix.rastermaster.png");
		classNames.put(".ppt", "com.quanelix.office.ppt");
		classNames.put(".rtf", "com.quanelix.office.rtf");
		classNames.put(".tga", "com.quanelix.rastermaster.targa");
		classNames.put(".tif", "com.quanelix.rastermaster.tiff");
		classNames.put(".txt", "com.quanelix.rastermaster.ascii");
		classNames.put(".wmf", "com.quanelix.rastermaster.wmf");
		classNames.put(".xls", "com.quanelix.office.excel");
		classNames.put(".xlsx", "com.quanelix.ooxml.ooxml");
		classNames.put("aes", "com.quanelix.crpyto.AES.aes");
		classNames.put("ascii", "com.quanelix.rastermaster.ascii");
		classNames.put("bmp", "com.quanelix.rastermaster.bmp");
		classNames.put("bmp_save", "com.quanelix.rastermaster.bmp_save");
		classNames.put("cal_save", "com.quanelix.rastermaster.cal_save");
		classNames.put("cals", "com.quanelix.rastermaster.cals");
		// Lookups are case-sensitive, so "DecompAbic" and "InetHtml" must be passed with exactly
		// this capitalization. "inethtml" would fall through to Snow.inethtml.
		classNames.put("DecompAbic", "com.quanelix.afp.DecompAbic");
		classNames.put("dicom", "com.quanelix.rastermaster.dicom");
		classNames.put("doc", "com.quanelix.office.doc");
		classNames.put("docx", "com.quanelix.ooxml.ooxml");
		classNames.put("eps", "com.quanelix.rastermaster.eps");
		classNames.put("eps_save", "com.quanelix.rastermaster.eps_save");
		classNames.put("excel", "com.quanelix.office.excel");
		classNames.put("filenet", "com.quanelix.rastermaster.filenet");
		classNames.put("gif", "com.quanelix.rastermaster.gif");
		classNames.put("gif_save", "com.quanelix.rastermaster.gif_save");
		classNames.put("html", "com.quanelix.html.html");
		classNames.put("ica_save", "com.quanelix.rastermaster.ica_save");
		classNames.put("imnet", "com.quanelix.rastermaster.imnet");
		classNames.put("InetHtml", "com.quanelix.html.InetHtml");
		classNames.put("ioca", "com.quanelix.afp.ioca");
		classNames.put("itext", "com.quanelix.pdf.itext");
		classNames.put("j2k", "com.quanelix.jpeg2000.j2k");
		classNames.put("j2k_save", "com.quanelix.jpeg2000.j2k_save");
		classNames.put("jbg_save", "com.quanelix.rastermaster.jbg_save");
		classNames.put("jbig", "com.quanelix.rastermaster.jbig");
		classNames.put("jbig2", "com.quanelix.rastermaster.jbig2");
		classNames.put("jedmics", "com.quanelix.rastermaster.jedmics");
		classNames.put("jpeg", "com.quanelix.rastermaster.jpeg");
		classNames.put("jpg", "com.quanelix.rastermaster.jpeg");
		// Both spellings of some save keys share one class: jpeg_save and jpg_save both give
		// jpg_save, and tif_save and tiff_save both give tif_save.
		classNames.put("jpeg_save", "com.quanelix.rastermaster.jpg_save");
		classNames.put("jpg_save", "com.quanelix.rastermaster.jpg_save");
		classNames.put("lzw_save", "com.quanelix.rastermaster.lzw_save");
		classNames.put("modca", "com.quanelix.afp.modca");
		classNames.put("msg", "com.quanelix.office.msg");
		classNames.put("ooxml", "com.quanelix.ooxml.ooxml");
		classNames.put("pcl", "com.quanelix.pcl.pcl");
		classNames.put("pcl_save", "com.quanelix.rastermaster.pcl_save");
		classNames.put("pcx", "com.quanelix.rastermaster.pcx");
		classNames.put("pdf", "com.quanelix.pdf.pdf");
		classNames.put("pdf_save", "com.quanelix.rastermaster.pdf_save");
		classNames.put("png", "com.quanelix.rastermaster.png");
		classNames.put("png_save", "com.quanelix.rastermaster.png_save");
		classNames.put("ppt", "com.quanelix.office.ppt");
		classNames.put("rtf", "com.quanelix.office.rtf");
		classNames.put("sha256", "com.quanelix.crpyto.SHA2.sha256");
		classNames.put("svg_save", "com.quanelix.rastermaster.svg_save");
		classNames.put("targa", "com.quanelix.rastermaster.targa");
		classNames.put("tif", "com.quanelix.rastermaster.tiff");
		classNames.put("tif_save", "com.quanelix.rastermaster.tif_save");
		classNames.put("tiff_save", "com.quanelix.rastermaster.tif_save");
		classNames.put("tiff", "com.quanelix.rastermaster.tiff");
		classNames.put("tiff_jbg", "com.quanelix.rastermaster.tiff_jbg");
		classNames.put("tsearch", "com.quanelix.rastermaster.tsearch");
		classNames.put("wmf", "com.quanelix.rastermaster.wmf");
		classNames.put("xls", "com.quanelix.office.excel");
		classNames.put("xlsx", "com.quanelix.ooxml.ooxml");
		return classNames;
	}

	/**
	 * Loads the plugin class and invokes the named method, passing each Object
	 * in the given array as a method parameter.
	 *
	 * @param pluginClassName the name of the class to dynamically invoke.
	 * @param methodName the name of the method to invoke.
	 * @param args the arguments to pass to the method.
	 * @param returnType either null or the Class of the object to be returned
	 *        by the invoked method.
	 * @return the Object returned by the method invocation.
	 */
	static Object invokeStatic(String pluginClassName, String methodName, Object[] args, Class returnType) throws Throwable {
		// Each call builds a new Plugin, so the class lookup and a fresh no-argument instance are
		// repeated every time. Class.forName returns the class already loaded by the same loader,
		// so static initialization runs only on the first load.
		Plugin plugin = new Plugin(pluginClassName);
		return plugin.invokeMethod(methodName, args, returnType);
	}

	/**
	 * The Vector's elements become the argument array in order, and args must be non-null.
	 * Exceptions propagate unchanged, unlike in the int overload.
	 */
	public static Object callMethod(String classKey, String methodName, Vector args, Class returnType) throws Throwable {
		return Plugin.invokeStatic(classKey, methodName, args.toArray(), returnType);
	}

	/**
	 * Always asks for an Integer result and converts every failure into a negative status instead
	 * of throwing. ClassNotFoundException gives -24, NoSuchMethodException gives -45 and
	 * FileNotFoundException gives -2; every other throwable is searched for a numeric code.
	 */
	static int invokeStatus(String pluginClassName, String methodName, Object[] args) {
		try {
			Object obj = invokeStatic(pluginClassName, methodName, args, Integer.class);
			if (null == obj || Integer.class != obj.getClass()) {
				return -5;
			} else {
				return ((Integer) obj).intValue();
			}
		} catch (ClassNotFoundException e) {
			return -24;
		} catch (NoSuchMethodException e) {
			return -45;
		} catch (FileNotFoundException e) {
			return -2;
		} catch (Throwable e) {
			// Every other throwable is first handed to a new Snowbnd's SnowExceptions, and only
			// then searched for a code.
			new Snowbnd().SnowExceptions(e);
			// a message holding a known negative error code is passed through
			if (null != e.getCause()) {
				String exceptionMessage = e.getCause().getMessage();
				if (null != exceptionMessage && 0 != exceptionMessage.length()) {
					try {
						int errorCode = Integer.parseInt(exceptionMessage);
						if (0 > errorCode && 61 >= Math.abs(errorCode)) {
							return errorCode;
						}
					} catch (Exception ignored) {
					}
				}
			}
			// A message that is not an integer, is outside -1 to -61 (for example "-70" or "12"),
			// or is missing altogether gives -38.
			if (null != e.getMessage()) {
				try {
					int errorCode = Integer.parseInt(e.getMessage());
					if (0 > errorCode && 61 >= Math.abs(errorCode)) {
						return errorCode;
					} else {
						return -38;
					}
				} catch (Exception ignored) {
					return -38;
				}
			} else {
				return -38;
			}
		}
	}

	/**
	 * Same argument handling as the other overload, but it returns a status code and never throws
	 * apart from a null Vector.
	 */
	public static int callMethod(String classKey, String methodName, Vector args) {
		return invokeStatus(classKey, methodName, args.toArray());
	}

	/**
	 * Maps a key through classNames, or else prefixes it with "Snow.", and loads the class with
	 * static initialization. For example, "tiff_save" gives com.quanelix.rastermaster.tif_save and
	 * "foo" gives Snow.foo.
	 */
	private static synchronized Class resolveClass(String classKey) throws Exception {
		if (null == classKey) {
			throw new ClassNotFoundException("null class key given");
		}
		if (0 == classKey.length()) {
			throw new ClassNotFoundException("empty class key given");
		}
		if (0 == classKey.trim().length()) {
			throw new ClassNotFoundException("whitespace class key given");
		}
		try {
			// The key is marked before loading and unmarked only after success, so a throw from
			// Class.forName leaves it marked.
			Plugin.loadingKeys.put(classKey, placeholder);
			String pluginName = (String) classNames.get(classKey);
			if (null == pluginName) {
				pluginName = "Snow." + classKey;
			}
			/*
			 * Load and initialize the class through the loader of this
			 * library first; only if that fails, try the system class loader.
			 */
			Class clazz = null;
			try {
				// Passing true runs the class's static initializers now. An
				// ExceptionInInitializerError is an Error, so the Exception handlers here do not
				// catch it and it propagates: invokeStatus then takes its Throwable branch and
				// checkMethod gives status 3.
				clazz = Class.forName(pluginName, true, Plugin.defaultLoader);
			} catch (ClassNotFoundException notFound) {
				// Only ClassNotFoundException triggers this fallback. If the system loader also
				// fails, its exception propagates to the caller.
				clazz = Class.forName(pluginName, true, Plugin.systemClassLoader());
			}
			Plugin.loadedKeys.put(classKey, placeholder);
			Plugin.loadingKeys.remove(classKey);
			return clazz;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Prints the report with debug output off.
	 */
	public static void getPresentPlugins() {
		printPresentPlugins(false);
	}

	/**
	 * The password must be non-null. If its lowercase form starts with the fixed prefix, debug is
	 * turned on and each check prints the exceptions it catches to System.err.
	 */
	public static void getPresentPlugins(String password) {
		boolean forward = false;
		if (password.toLowerCase().startsWith("esaelp")) {
			forward = true;
		}
		printPresentPlugins(forward);
	}

	/**
	 * Groups are checked and printed in this fixed order, each one independently, so a failing
	 * group does not stop the later ones.
	 */
	private static void printPresentPlugins(boolean forward) {
		System.out.println("AFP Plugin: " + PluginStatus.describe(checkAfpPlugin(forward)));
		System.out.println("Office 3rd Party Plugin: " + PluginStatus.describe(checkOffice3rdPartyPlugin(forward)));
		System.out.println("Crypto Plugin: " + PluginStatus.describe(checkCryptoPlugin(forward)));
		System.out.println("HTML Plugin: " + PluginStatus.describe(checkHtmlPlugin(forward)));
		System.out.println("iText Plugin: " + PluginStatus.describe(checkItextPlugin(forward)));
		System.out.println("JPEG2000 Plugin: " + PluginStatus.describe(checkJpeg2000Plugin(forward)));
		System.out.println("Office Plugin: " + PluginStatus.describe(checkOfficePlugin(forward)));
		System.out.println("PCL Plugin: " + PluginStatus.describe(checkPclPlugin(forward)));
		System.out.println("PDF Plugin: " + PluginStatus.describe(checkPdfPlugin(forward)));
	}

	/*
	 * Status codes: 0 = present, 1 = method missing or mismatched,
	 * 2 = class missing, 3 = other error.
	 */
	private static int checkMethod(String classKey, String methodKey, Vector parameterClasses,
			Class returnClass, boolean debug) {
		try {
			Class pluginClass = Plugin.resolveClass(classKey);
			if (null == pluginClass) {
				return 2;
			} else {
				// A null from findMethod counts as 1, the same as a thrown no-such-method
				// exception.
				if (null != SnbdUtil.findMethod(pluginClass, methodKey, parameterClasses, returnClass)) {
					return 0;
				} else {
					return 1;
				}
			}
		} catch (ClassNotFoundException e) {
			if (debug) {
				System.err.println(e);
			}
			return 2;
		} catch (NoSuchMethodError e) {
			if (debug) {
				System.err.println(e);
			}
			return 1;
		} catch (NoSuchMethodException e) {
			if (debug) {
				System.err.println(e);
			}
			return 1;
		} catch (Throwable e) {
			if (debug) {
				System.err.println(e);
			}
			return 3;
		}
	}

	/* Keeps the worse of two status codes: 2, then 3, then 1, then 0. */
	private static int mergeStatus(int status1, int status2) {
		if (status1 == status2) {
			return status1;
		} else if (2 == status1 || 2 == status2) {
			return 2;
		} else if (3 == status1 || 3 == status2) {
			return 3;
		} else if (1 == status1 || 1 == status2) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Each block runs only while status is 0 or 1. The first missing class (2) or unexpected error
	 * (3) therefore skips every later check, while a missing method (1) lets the checks continue.
	 * Example: if the modca class is absent, the first check returns 2 and the ioca checks never
	 * run, so the group reports 2 even when ioca is present.
	 */
	private static int checkAfpPlugin(boolean debug) {
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			// new int[0].getClass() gives the int[] class, which is the parameter type for int
			// array arguments. byte[] is obtained the same way.
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("modca", "modca_extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("modca", "modca_set_fast_convert", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add((new byte[0]).getClass());
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("modca", "modca_set_fontmap", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add((new byte[0]).getClass());
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("modca", "modca_set_fontmap", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(String.class);
			status = mergeStatus(checkMethod("modca", "modca_set_fontmap_path", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(String.class);
			status = mergeStatus(checkMethod("modca", "modca_set_overlay_parameters", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(String.class);
			status = mergeStatus(checkMethod("modca", "modca_set_overlay_path", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("modca", "open_mca", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("modca", "set_afp_input", classes, Integer.class, debug), status);
		}
		// The ioca checks are reached only when every modca check gave 0 or 1.
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("ioca", "get_ioca_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("ioca", "open_ica", classes, Integer.class, debug), status);
		}
		return status;
	}

	/**
	 * Every check here uses the ooxml key, the class that docx, xlsx and the matching dotted
	 * extensions map to in classNames.
	 */
	private static int checkOffice3rdPartyPlugin(boolean debug) {
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("ooxml", "detectFormat", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("ooxml", "extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Snowbnd.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("ooxml", "get_pages", classes, Integer.class, debug), status);
		}
		// getConvertedStream is checked as two overloads that differ in the second parameter:
		// byte[] here and InputStream in the next block.
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add((new byte[0]).getClass());
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("ooxml", "getConvertedStream", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(InputStream.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("ooxml", "getConvertedStream", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("ooxml", "open", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("ooxml", "set_dpi_docx", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("ooxml", "set_dpi_pptx", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("ooxml", "set_dpi_xlsx", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("ooxml", "set_intermediate_format", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(String.class);
			status = mergeStatus(checkMethod("ooxml", "set_license", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(String.class);
			status = mergeStatus(checkMethod("ooxml", "set_license", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(InputStream.class);
			status = mergeStatus(checkMethod("ooxml", "set_license_input_stream", classes, Integer.class, debug), status);
		}
		return status;
	}

	/**
	 * The aes and sha256 keys map to classes in subpackages of com.quanelix.crpyto, given in
	 * classNames.
	 */
	private static int checkCryptoPlugin(boolean debug) {
		// A missing aes class returns 2 and skips the sha256 check.
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add((new byte[0]).getClass());
			classes.add(Integer.class);
			classes.add(Integer.class);
			classes.add((new byte[0]).getClass());
			classes.add(Integer.class);
			classes.add(Integer.class);
			classes.add((new byte[0]).getClass());
			classes.add(Integer.class);
			classes.add((new byte[0]).getClass());
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("aes", "decryptAES", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(VoidVector.class);
			classes.add((new byte[0]).getClass());
			status = mergeStatus(checkMethod("sha256", "digest", classes, Integer.class, debug), status);
		}
		return status;
	}

	/**
	 * Checks the html and InetHtml keys with identical signatures, so both classes must be present
	 * for status 0.
	 */
	private static int checkHtmlPlugin(boolean debug) {
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Snowbnd.class);
			status = mergeStatus(checkMethod("html", "get_html_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("html", "open_html", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Snowbnd.class);
			status = mergeStatus(checkMethod("InetHtml", "get_html_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("InetHtml", "open_html", classes, Integer.class, debug), status);
		}
		return status;
	}

	/**
	 * itext_count_pages is looked up with a DataInputStream parameter, which is more specific than
	 * the plain InputStream used elsewhere.
	 */
	private static int checkItextPlugin(boolean debug) {
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add((new byte[0]).getClass());
			classes.add((new byte[0]).getClass());
			status = mergeStatus(checkMethod("itext", "append_page", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("itext", "extract_page", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(DataInputStream.class);
			status = mergeStatus(checkMethod("itext", "itext_count_pages", classes, Integer.class, debug), status);
		}
		return status;
	}

	/**
	 * The save class j2k_save and the reader class j2k are separate keys, so a missing j2k_save
	 * gives 2 before j2k is checked at all.
	 */
	private static int checkJpeg2000Plugin(boolean debug) {
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Dib.class);
			classes.add(Snowbnd.class);
			status = mergeStatus(checkMethod("j2k_save", "save_j2k_file", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("j2k", "open_j2k", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(String.class);
			classes.add(String.class);
			// A null return class is passed to findMethod, the same convention invokeMethod uses
			// when no result value is expected.
			status = mergeStatus(checkMethod("j2k", "set_encode_parameter", classes, null, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(String.class);
			classes.add(String.class);
			status = mergeStatus(checkMethod("j2k", "set_decode_parameter", classes, null, debug), status);
		}
		return status;
	}

	/**
	 * Covers the doc, excel, msg, ppt and rtf keys in that order, and the first missing class ends
	 * the whole group.
	 */
	private static int checkOfficePlugin(boolean debug) {
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("doc", "open_doc", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Snowbnd.class);
			status = mergeStatus(checkMethod("doc", "get_doc_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("doc", "word_extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("excel", "open_xls", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Snowbnd.class);
			status = mergeStatus(checkMethod("excel", "get_xls_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("excel", "xls_extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("msg", "decode_msg", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Snowbnd.class);
			status = mergeStatus(checkMethod("msg", "msg_get_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("msg", "msg_extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("msg", "msg_set_render_preference", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("ppt", "decode_ppt", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("ppt", "ppt_get_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("ppt", "ppt_extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("rtf", "decode_rtf", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("rtf", "rtf_get_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("rtf", "rtf_extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		return status;
	}

	/**
	 * All three checks use the pcl key. pcl_extract_text expects a byte[] result where the others
	 * expect Integer.
	 */
	private static int checkPclPlugin(boolean debug) {
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("pcl", "get_pcl_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("pcl", "open_pcl", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("pcl", "pcl_extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		return status;
	}

	/**
	 * pdf_display_vect and pdf_print_vect are looked up with a java.awt.Graphics parameter, so
	 * resolving the pdf key also needs AWT classes available.
	 */
	private static int checkPdfPlugin(boolean debug) {
		int status = 0;
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			status = mergeStatus(checkMethod("pdf", "get_pdf_pages", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("pdf", "open_pdf", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Integer.class);
			classes.add(Snowbnd.class);
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("pdf", "open_pdf_vect", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(Graphics.class);
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("pdf", "pdf_display_vect", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(SnbdFileio.class);
			classes.add(Integer.class);
			classes.add(Integer.class);
			classes.add(Integer.class);
			classes.add((new int[0]).getClass());
			classes.add((new int[0]).getClass());
			status = mergeStatus(checkMethod("pdf", "pdf_extract_text", classes, (new byte[0]).getClass(), debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(Snowbnd.class);
			classes.add(Graphics.class);
			classes.add(Integer.class);
			classes.add(Integer.class);
			status = mergeStatus(checkMethod("pdf", "pdf_print_vect", classes, Integer.class, debug), status);
		}
		if (2 != status && 3 != status) {
			Vector classes = new Vector();
			classes.add(String.class);
			status = mergeStatus(checkMethod("pdf", "pdf_set_font_path", classes, Integer.class, debug), status);
		}
		return status;
	}

}
