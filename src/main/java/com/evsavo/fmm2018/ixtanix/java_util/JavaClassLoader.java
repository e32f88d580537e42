package com.evsavo.fmm2018.ixtanix.java_util;

/**
 * Wraps a class loader used for finding application classes.
 */
public class JavaClassLoader {
    /**
     * Variable that holds the current ClassLoader
     */
    private ClassLoader classLoader;

    /**
     * Class constructor
     * @param current_class_loader: The root class loader
     */
    public JavaClassLoader(ClassLoader current_class_loader) {
        // A null loader fails only when loadClass is first called.
        this.classLoader = current_class_loader;
    }

    /**
     * Loads a class from the application class loader
     * @param className
     * @return The class with the name given
     * @throws ClassNotFoundException
     */
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // Lookup is delegated unchanged, so a failure surfaces as the wrapped loader's
        // ClassNotFoundException.
        return this.classLoader.loadClass(className);
    }
}
