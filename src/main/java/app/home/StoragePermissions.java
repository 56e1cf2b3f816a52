/*
 * Keeps two shared pending permission requests, seven arrays that each list the read and write
 * external-storage permissions, and two request classes for the permission library. Each request
 * class resumes one action on the home activity when it is granted. One opens the editor with a
 * stored file and link. The other opens the camera with a stored request code.
 */
package app.home;

import android.Manifest;

import com.zaldavex.maker.ui.home.HomeActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;

public final class StoragePermissions {

    /**
     * Static slots shared by the whole process, each holding at most one request, so storing a new
     * request replaces the earlier one; nothing in this class assigns them.
     */
    public static GrantableRequest pendingGrant, pendingCamera;

    /**
     * Each of these arrays holds the same pair, read then write external storage, and all are
     * final, so the references cannot be reassigned.
     */
    public static final String[] storagePermissions1 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static final String[] storagePermissions2 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    public static final String[] storagePermissions3 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    public static final String[] storagePermissions4 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static final String[] storagePermissions5 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    public static final String[] storagePermissions6 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    public static final String[] storagePermissions7 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };

    /**
     * Holds the activity weakly so a queued action does not keep a finished HomeActivity alive;
     * once it is collected, grant() does nothing.
     */
    public static final class WeakActivityStringAction implements GrantableRequest {

        public final WeakReference<HomeActivity> activityRef;
        public final String file;
        public final String link;

        public WeakActivityStringAction(HomeActivity actv, String file, String link) {
            this.activityRef = new WeakReference<HomeActivity>(actv);
            this.file = file;
            this.link = link;
        }

        /**
         * Opens the editor only while the activity is still reachable, using the file and link
         * captured when the request was built.
         */
        @Override public void grant() {
            final HomeActivity actv = activityRef.get();
            if (actv == null) return;
            actv.openEditor(file, link);
        }

        /**
         * Proceeding takes the same path as a grant.
         */
        @Override public void proceed() {
            grant();
        }

        /**
         * A cancelled request does nothing, so the editor stays closed.
         */
        @Override public void cancel() {
        }
    }

    /**
     * Uses the same weak-activity pattern as the string action, but resumes by opening the camera
     * with a stored request code.
     */
    public static final class WeakActivityIntAction implements GrantableRequest {

        public final WeakReference<HomeActivity> activityRef;
        public final int requestCode;

        public WeakActivityIntAction(HomeActivity actv, int requestCode) {
            this.activityRef = new WeakReference<HomeActivity>(actv);
            this.requestCode = requestCode;
        }

        @Override public void grant() {
            final HomeActivity actv = activityRef.get();
            if (actv == null) return;
            // The request code passed to the camera is exactly the one given to the constructor.
            actv.openCamera(requestCode);
        }

        @Override public void proceed() {
            grant();
        }

        @Override public void cancel() {
        }
    }
}
