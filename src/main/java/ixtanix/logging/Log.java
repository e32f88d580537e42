/*
 * Thin wrapper over android.util.Log that tags each message with a shared package name and the
 * class name, and can be silenced per instance.
 */
package ixtanix.logging;

public class Log {

	private static String package_name = "si_missing_package_name";

	private boolean m_enabled = true;
	private String m_tag;

	public Log(@SuppressWarnings("rawtypes") Class cls){
		this.initialise(cls, true);
	}

	public Log(@SuppressWarnings("rawtypes") Class cls, boolean enable_logging){
		this.initialise(cls, enable_logging);
	}

	private void initialise(@SuppressWarnings("rawtypes") Class cls, boolean enable_logging){
		this.m_enabled = enable_logging;
		// The package name is read only here, so set_package_name must run before a Log is created
		// for it to affect that tag; for example, package "a.b" and class x.Y give the tag
		// "a.b/x.Y".
		this.m_tag = package_name + "/" + cls.getName();
	}

	public static void set_package_name(String package_name){
		Log.package_name = package_name;
	}

	public void d(String msg){
		if (this.m_enabled){
			android.util.Log.d(m_tag, msg);
		}
	}

	public void e(String msg){
		if (this.m_enabled){
			android.util.Log.e(m_tag, msg);
		}
	}

	public void i(String msg){
		if (this.m_enabled){
			android.util.Log.i(m_tag, msg);
		}
	}

	public void w(String msg){
		if (this.m_enabled){
			android.util.Log.w(m_tag, msg);
		}
	}

}
