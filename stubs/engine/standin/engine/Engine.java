/* Stand-in for the native game engine (libgame), which is not in the project: a Robolectric shadow. */
package standin.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Java side sent the engine through the library classes' natives, in order, for a run or
 * a test to read: one line a call, "method arguments".
 */
public class Engine {
    private static final List<String> received = new ArrayList<String>();

    public static synchronized void record(String call) {
        received.add(call);
    }

    public static synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    public static synchronized void reset() {
        received.clear();
        ShadowPISDLIB.reset();
    }
}
