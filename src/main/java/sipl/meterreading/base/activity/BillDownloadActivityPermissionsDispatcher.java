/*
 * Gates BillDownloadActivity.downloadPaySlip behind WRITE_EXTERNAL_STORAGE.
 * downloadPaySlipWithCheck runs the download at once if the permission is held, and otherwise
 * shows the rationale or asks the system directly. The answer comes back through
 * onRequestPermissionsResult and is sent on to the download, the denied handler or the never-ask
 * handler.
 */
package sipl.meterreading.base.activity;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BillDownloadActivityPermissionsDispatcher {
  private static final String[] PERMISSION_DOWNLOADPAYSLIP = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * The only code this class handles; results with any other code fall to the default branch and
   * are ignored.
   */
  private static final int REQUEST_DOWNLOADPAYSLIP = 0;

  private BillDownloadActivityPermissionsDispatcher() {
  }

  static void downloadPaySlipWithCheck(BillDownloadActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADPAYSLIP)) {
      target.downloadPaySlip();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADPAYSLIP)) {
        target.showRationaleForStorage(new DownloadPaySlipPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADPAYSLIP, REQUEST_DOWNLOADPAYSLIP);
      }
    }
  }

  static void onRequestPermissionsResult(BillDownloadActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOWNLOADPAYSLIP:
        // Below target M the permission is settled at install, so grantResults are not consulted;
        // a missing permission is reported as denied.
        if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADPAYSLIP)) {
          target.showDeniedForStorage();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.downloadPaySlip();
        } else {
          // After a refusal, a false rationale flag means the user chose never to be asked again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADPAYSLIP)) {
            target.showNeverAskForStorage();
          } else {
            target.showDeniedForStorage();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class DownloadPaySlipPermissionRequest implements PermissionRequest {
    /**
     * Weak, so a pending rationale dialog does not keep a destroyed activity alive; proceed and
     * cancel do nothing once it has been collected.
     */
    private final WeakReference<BillDownloadActivity> weakTarget;

    private DownloadPaySlipPermissionRequest(BillDownloadActivity target) {
      this.weakTarget = new WeakReference<BillDownloadActivity>(target);
    }

    @Override
    public void proceed() {
      BillDownloadActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADPAYSLIP, REQUEST_DOWNLOADPAYSLIP);
    }

    @Override
    public void cancel() {
      BillDownloadActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForStorage();
    }
  }
}
