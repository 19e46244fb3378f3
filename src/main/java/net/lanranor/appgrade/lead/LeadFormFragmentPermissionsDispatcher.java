/*
 * Gates two LeadFormFragment actions behind runtime permissions: writing external storage and
 * using the camera. Each action has its own request code, 0 and 1, so a result is routed back to
 * the action that asked for it. A denied or cancelled request runs nothing.
 */
package net.lanranor.appgrade.lead;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Written by hand in the shape PermissionsDispatcher 2.x generates for the @NeedsPermission
 * methods of LeadFormFragment: each …WithCheck runs its method when the permission is held and
 * asks for it otherwise; the answer comes back through onRequestPermissionsResult.
 */
final class LeadFormFragmentPermissionsDispatcher {
  private static final int REQUEST_ALLOWWRITEPERMISSION = 0;

  private static final String[] PERMISSION_ALLOWWRITEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_STARTCAMERA = 1;

  private static final String[] PERMISSION_STARTCAMERA = new String[] {"android.permission.CAMERA"};

  private LeadFormFragmentPermissionsDispatcher() {
  }

  static void allowWritePermissionWithCheck(LeadFormFragment target) {
    if (hasSelfPermissions(target, PERMISSION_ALLOWWRITEPERMISSION)) {
      target.allowWritePermission();
    } else {
      // This is Fragment.requestPermissions, so the result arrives at the fragment, which must
      // pass it on to onRequestPermissionsResult here.
      target.requestPermissions(PERMISSION_ALLOWWRITEPERMISSION, REQUEST_ALLOWWRITEPERMISSION);
    }
  }

  static void startCameraWithCheck(LeadFormFragment target) {
    if (hasSelfPermissions(target, PERMISSION_STARTCAMERA)) {
      target.startCamera();
    } else {
      target.requestPermissions(PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }
  }

  /**
   * Unknown request codes, such as those of other requests made by the fragment, fall through and
   * are ignored.
   */
  static void onRequestPermissionsResult(LeadFormFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ALLOWWRITEPERMISSION:
        if (verifyPermissions(grantResults)) {
          target.allowWritePermission();
        }
        break;
      case REQUEST_STARTCAMERA:
        if (verifyPermissions(grantResults)) {
          target.startCamera();
        }
        break;
      default:
        break;
    }
  }

  /**
   * True only when every given permission is granted. It checks against the fragment's activity,
   * so the fragment must be attached.
   */
  private static boolean hasSelfPermissions(LeadFormFragment target, String[] permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(target.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  private static boolean verifyPermissions(int[] grantResults) {
    // An empty result array comes back when the request was interrupted, and it counts as not
    // granted.
    if (grantResults.length == 0) {
      return false;
    }
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
