package net.lanranor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

import net.lanranor.AppgradeApplication;

/**
 * Takes a photo with the device's camera app.
 */
public class Camera {

    /**
     * The photo of an id is written to sPrefix + id + ".jpg", in the app's pictures folder.
     */
    public static String sPrefix = prefix();

    /**
     * Asks the camera app for a photo into the file of that id; the answer comes to the
     * fragment's onActivityResult with request code 100. The file is handed over through the
     * app's FileProvider, as a file:// address may not leave the app.
     */
    public static void start(Fragment fragment, String id) {
        sPrefix = prefix();
        Context context = AppgradeApplication.getContext();
        File photo = new File(sPrefix + id + ".jpg");
        photo.getParentFile().mkdirs();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, 100);
    }

    private static String prefix() {
        return AppgradeApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/lead_";
    }
}
