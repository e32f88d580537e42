/*
 * Builds an Android alert dialog step by step on the main activity registered in
 * ApplicationContext, and reports button presses to native code through sendButtonEvent with the
 * action code given to each button. Callers set the title, message and buttons, then call
 * showAlertDialog last. If no main activity was set when the object was created, the builder stays
 * null, so every setter and the show call do nothing, though the title and message are still
 * logged.
 */
package soldetec.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ixtanix.java_util.ApplicationContext;
import ixtanix.logging.Log;

public class DialogAndroid {
    private AlertDialog.Builder m_builder;

    /**
     * The activity is read only here, so a main activity registered later is never used and the
     * builder stays null.
     */
    public DialogAndroid() {
        Activity ctx = ApplicationContext.getInstance().getMainActivity();
        if (ctx != null) {
            m_builder = new AlertDialog.Builder(ctx);
        }
    }

    public void setMessage(String message) {
        // The message and title are also written to the error log, whether or not a dialog can be
        // shown.
        Log log = new Log(DialogAndroid.class);
        log.e("\n\t "+message+"\n");

        log.e("\n\n\n\n");

        if (m_builder != null) {
            m_builder.setMessage(message);
        }
    }

    public void setTitle(String title) {

        Log log = new Log(DialogAndroid.class);
        log.e("\n\n\n\n !!!!! << ALERT >> !!!!! \n\n");

        log.e("\n\t "+title+"\n");

        if (m_builder != null) {
            m_builder.setTitle(title);
        }
    }

    public void setNeutralButton(String text, final int action) {
        if (m_builder != null) {
            // Each listener captures its own action code, so a click passes that code, not
            // Android's button index in which, to native code.
            m_builder.setNeutralButton(text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendButtonEvent(action);
                }
            });
        }
    }

    public void setNegativeButton(String text, final int action) {
        if (m_builder != null) {
            m_builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendButtonEvent(action);
                }
            });
        }
    }

    public void setPositiveButton(String text, final int action) {
        if (m_builder != null) {
            m_builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendButtonEvent(action);
                }
            });
        }
    }

    /**
     * Final call on the builder, building and showing the dialog
     */
    public void showAlertDialog() {
        Activity ctx = ApplicationContext.getInstance().getMainActivity();
        if (ctx != null) {
            final AlertDialog.Builder alertBuilder = m_builder;
            if (alertBuilder != null) {
                // Cancelling is turned off so the dialog can close only through a button, and
                // show() is posted with runOnUiThread, which runs it at once when already on the
                // UI thread.
                m_builder.setCancelable(false);
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertBuilder.show();
                    }
                });
            }
        }
    }

    // Native Method for event receival response
    private native void sendButtonEvent(int action);

}
