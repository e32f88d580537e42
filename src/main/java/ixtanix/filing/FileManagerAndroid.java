/*
 * Resolves storage locations for the app: a root path kept in a static field that callers set, a
 * type-specific data folder chosen by whether external write permission is granted, and the free
 * space of internal storage. The two methods that query the system read the context from the
 * ApplicationContext singleton, so that context must be set before they are called.
 */
package ixtanix.filing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

import ixtanix.java_util.ApplicationContext;

public class FileManagerAndroid {

    // Storage root path
    private static String files_path;

    public static String getRootDataFolder(){
        // Null until setRootDataFolder has been called.
        return files_path;
    }

    // Public external directory if storage may be written, otherwise the app's external files directory
    public static String getDataFolder(String type)
    {
        Context ctx = ApplicationContext.getInstance().getApplicationContext();

        File data_folder;

        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            data_folder = Environment.getExternalStoragePublicDirectory(type);
        } else
        {
            data_folder = ctx.getApplicationContext().getExternalFilesDir(type);
        }

        return data_folder.getAbsolutePath();
    }


    public static void setRootDataFolder(String path){
        FileManagerAndroid.files_path = path;
    }

    public static long getFreeSpace(){
        // Counts free bytes on the partition holding the app's internal files directory, not on
        // external storage.
        return ApplicationContext.getInstance().getApplicationContext().getFilesDir().getFreeSpace();
    }
}
