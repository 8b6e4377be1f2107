/**
 * Build only: the system class loader of the GWT compiler JVM. It hides JDK 17's
 * java/lang/Record.class so that SmartGWT's com.smartgwt.client.data.Record is the only
 * Record its wildcard imports see.
 */
public class NoRecordClassLoader extends ClassLoader {
	public NoRecordClassLoader(ClassLoader parent) {
		super(parent);
	}

	public java.net.URL getResource(String name) {
		return "java/lang/Record.class".equals(name) ? null : super.getResource(name);
	}
}
