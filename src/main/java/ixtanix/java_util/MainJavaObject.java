package ixtanix.java_util;

import com.evsavo.fmm2018.ixtanix.java_util.JavaClassLoader;

/**
 * Handed to the native engine by PISDInitialise; the engine finds the Java libraries through the
 * class loader it returns.
 */
public interface MainJavaObject {
	JavaClassLoader getJavaClassLoader();
}
