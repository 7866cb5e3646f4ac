package Snow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static helper for deep copies; the private constructor prevents instances.
 */
public class ObjectCloner {

	private ObjectCloner() {
	}

	/**
	 * returns a deep copy of an object. This is done by writing
	 * the object to a serialized stream
	 *
	 * @param oldObj The object you wish to clone
	 * @return a new cloned object.
	 * @throws Exception Exceptions are thrown if the object is <br/>
	 * not Serializable.
	 */
	static public Object deepCopy(Object oldObj) throws Exception {
		// Deep copy by round trip through Java serialization; the whole object graph must be
		// Serializable, or writeObject throws NotSerializableException. Transient fields come back
		// as defaults.
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			// serialize and pass the object
			oos.writeObject(oldObj);
			oos.flush();
			ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
			ois = new ObjectInputStream(bin);
			// return the new object
			return ois.readObject();
		} catch (Exception e) {
			// Rethrown unchanged; the catch only exists so the finally block closes both streams.
			throw e;
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (ois != null) {
				ois.close();
			}
		}
	}
}
