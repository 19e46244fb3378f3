package net.lanranor.util;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Written by hand in the shape PermissionsDispatcher 2.x generates, for barcodeResume, which needs
 * the camera: it runs when the permission is held, else the permission is asked for. The activity
 * does not forward the answer, so there is no onRequestPermissionsResult; the scanner view starts
 * the camera itself once it may.
 */
final class BarcodeReaderActivityPermissionsDispatcher {
  private static final int REQUEST_BARCODERESUME = 0;

  private static final String[] PERMISSION_BARCODERESUME = new String[] {"android.permission.CAMERA"};

  private BarcodeReaderActivityPermissionsDispatcher() {
  }

  static void barcodeResumeWithCheck(BarcodeReaderActivity target) {
    if (ContextCompat.checkSelfPermission(target, PERMISSION_BARCODERESUME[0]) == PackageManager.PERMISSION_GRANTED) {
      target.barcodeResume();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_BARCODERESUME, REQUEST_BARCODERESUME);
    }
  }
}
