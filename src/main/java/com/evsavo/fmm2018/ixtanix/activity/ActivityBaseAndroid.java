package com.evsavo.fmm2018.ixtanix.activity;

import android.app.Activity;
import android.content.Intent;

import com.evsavo.fmm2018.ixtanix.java_util.JavaClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Routes activity results to handlers. A handler bound to the request code takes precedence.
 * Otherwise the general handlers are offered the result in the order they were added.
 */
public class ActivityBaseAndroid extends Activity {
    protected JavaClassLoader classLoader;

    private List<ActivityResultHandler> result_handlers;

    /**
     * Maps the request code of each pending startActivityForResult() call
     * to the handler bound to it.
     */
    private HashMap<Integer, ActivityResultHandler> result_handler_for_code;

    public ActivityBaseAndroid(ClassLoader parent_class_loader) {
        this.classLoader = new JavaClassLoader(parent_class_loader);
        this.result_handler_for_code = new HashMap<Integer, ActivityResultHandler>();
        this.result_handlers = new ArrayList<>();
    }

    /**
     * Registers a handler that is offered every activity result without a bound handler.
     * @param result_handler 	handler to add
     */
    public void addResultHandler(ActivityResultHandler result_handler) {
        this.result_handlers.add(result_handler);
    }

    public JavaClassLoader getJavaClassLoader() {
        return classLoader;
    }

    public boolean hasActivityResultHandler(int request_code) {
        return result_handler_for_code.containsKey(request_code);
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        // The first general handler that returns true ends the search. If none claims the result,
        // the platform default runs.
        if (!hasActivityResultHandler(request_code)) {
            for (int i = 0; i < result_handlers.size(); ++i) {
                if (result_handlers.get(i).handleResult(request_code, result_code, data)) return;
            }

            super.onActivityResult(request_code, result_code, data);
            return;
        }

        // The bound handler's return value is ignored. The binding is removed before it runs, so a
        // later result with the same code falls through to the general handlers, unless the
        // handler binds the code again.
        result_handler_for_code.remove(request_code).handleResult(request_code, result_code, data);
    }

    /**
     * Use this method when you want to call startActivityForResult() and also automatically bind the result
     * to a handler.
     * @param intent 	intent with the standard startActivity parameters
     * @param request_code 	unique request code to identify result
     * @param android_result_handler 	handle upon arrival of the result
     */
    public void startActivityForResult(Intent intent, int request_code, ActivityResultHandler android_result_handler) {
        // The binding is stored before the activity starts. Reusing a code that is still pending
        // replaces its earlier handler.
        this.result_handler_for_code.put(request_code, android_result_handler);
        this.startActivityForResult(intent, request_code);
    }
}
