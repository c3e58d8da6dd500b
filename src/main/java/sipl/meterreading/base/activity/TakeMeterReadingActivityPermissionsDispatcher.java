/*
 * Runs TakeMeterReadingActivity.captureImage only once both the camera and external-storage
 * permissions are held. captureImageWithCheck calls it at once when both are granted; otherwise it
 * either hands the activity a PermissionRequest for its rationale or asks the system directly. The
 * activity must pass its permission results to onRequestPermissionsResult, which then calls
 * captureImage, showDeniedForCamera or showNeverAskForCamera.
 */
package sipl.meterreading.base.activity;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TakeMeterReadingActivityPermissionsDispatcher {
    /**
     * Tags the system permission request, and onRequestPermissionsResult ignores every other code.
     */
    private static final int REQUEST_CAPTUREIMAGE = 1;

    private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The private constructor blocks instances, since every entry point is static.
     */
    private TakeMeterReadingActivityPermissionsDispatcher() {
    }

    static void captureImageWithCheck(TakeMeterReadingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.captureImage();
        } else {
            // A rationale is shown instead of asking directly when the library reports that one
            // should be.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                target.showRationaleForCamera(new CaptureImagePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
            }
        }
    }

    static void onRequestPermissionsResult(TakeMeterReadingActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                // When the target SDK is below 23, the current permission state is checked instead
                // of trusting grantResults.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
                    target.showDeniedForCamera();
                } else {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.captureImage();
                    } else {
                        // A denial with no rationale flag left is treated as a never-ask-again
                        // choice.
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                            target.showNeverAskForCamera();
                        } else {
                            target.showDeniedForCamera();
                        }
                    }
                }
        }
    }

    private static final class CaptureImagePermissionRequest implements PermissionRequest {
        /**
         * The weak reference keeps a pending rationale from holding the activity alive. proceed
         * and cancel do nothing once it has been collected.
         */
        private final WeakReference<TakeMeterReadingActivity> weakTarget;

        private CaptureImagePermissionRequest(TakeMeterReadingActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            TakeMeterReadingActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }

        @Override
        public void cancel() {
            TakeMeterReadingActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForCamera();
        }
    }
}
