/*
 * Decides whether TakeMeterReadingNewActivity may capture an image right away, first asking for
 * camera and external-storage write permission when needed. captureImageWithCheck does one of
 * three things: it runs captureImage directly, hands a retryable request to the activity's
 * rationale UI, or starts the system request. The activity must forward its permission callback to
 * onRequestPermissionsResult with the same request code. That method then ends in captureImage or
 * in one of the denied or never-ask callbacks.
 */
package sipl.meterreading.base.activity;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TakeMeterReadingNewActivityPermissionsDispatcher {

    private static final String[] PERMISSION_CAPTUREIMAGE = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code used by both request paths (direct and after the rationale);
     * onRequestPermissionsResult ignores any other code.
     */
    private static final int REQUEST_CAPTUREIMAGE = 2;

    private TakeMeterReadingNewActivityPermissionsDispatcher() {
    }

    static void captureImageWithCheck(TakeMeterReadingNewActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.captureImage();
        } else {
            // True after an earlier denial; the activity then explains why it needs the camera and
            // later calls proceed or cancel on the request it receives.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                target.showRationaleForCamera(new CaptureImagePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
            }
        }
    }

    static void onRequestPermissionsResult(TakeMeterReadingNewActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                // With a target below API 23 the live permission state decides the outcome instead
                // of grantResults.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
                    target.showDeniedForCamera();
                } else {
                    // Passes only when every entry in grantResults is granted, so denying either
                    // camera or storage counts as a denial.
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.captureImage();
                    } else {
                        // A denial where the system no longer offers a rationale means further
                        // requests will not show a dialog, so the never-ask callback runs.
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                            target.showNeverAskForCamera();
                        } else {
                            target.showDeniedForCamera();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class CaptureImagePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a destroyed activity alive; proceed and
         * cancel do nothing once it has been collected.
         */
        private final WeakReference<TakeMeterReadingNewActivity> weakTarget;

        private CaptureImagePermissionRequest(TakeMeterReadingNewActivity target) {
            this.weakTarget = new WeakReference<TakeMeterReadingNewActivity>(target);
        }

        @Override
        public void proceed() {
            TakeMeterReadingNewActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }

        @Override
        public void cancel() {
            TakeMeterReadingNewActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
