package android.support.v13.view;

import android.app.Activity;
import android.support.v4.os.BuildCompat;
import android.view.DragEvent;

/**
 * Helper for accessing features in {@link android.view.DragEvent} introduced after API
 * level 13 in an API-agnostic way.
 */
public final class DropPermissionsCompat {
    /**
     * The platform drop-permissions object. It is never null, because request only wraps a
     * non-null result.
     */
    private Object mDropPermissions;

    private DropPermissionsCompat(Object dropPermissions) {
        mDropPermissions = dropPermissions;
    }

    static class Api24DropPermissionsCompatImpl extends BaseDropPermissionsCompatImpl{
        @Override
        public Object request(Activity activity, DragEvent event) {
            return DropPermissionsCompatApi24.request(activity, event);
        }

        @Override
        public void release(Object dropPermissions) {
            DropPermissionsCompatApi24.release(dropPermissions);
        }
    }

    /**
     * Fallback for releases before N. Its request always returns null, so the public request
     * returns null there, and release does nothing.
     */
    static class BaseDropPermissionsCompatImpl implements DropPermissionsCompatImpl{
        public Object request(Activity activity, DragEvent event) {
            return null;
        }

        @Override
        public void release(Object dropPermissions) {

        }
    }

    interface DropPermissionsCompatImpl {
        Object request(Activity activity, DragEvent event);
        void release(Object dropPermissions);
    }

    /**
     * Chosen once when the class loads: the API 24 implementation when BuildCompat reports N or
     * later, otherwise the base one that grants nothing.
     */
    private static DropPermissionsCompatImpl IMPL;
    static {
        if (BuildCompat.isAtLeastN()) {
            IMPL = new Api24DropPermissionsCompatImpl();
        } else {
            IMPL = new BaseDropPermissionsCompatImpl();
        }
    }

    /**
     * Requests the permissions needed to access the content of a drop.
     *
     * @param activity the activity the application is currently displaying
     * @param event    the DragEvent which will trigger the permission requests.
     * @return an instance of the DropPermissionsCompat wrapper class, or null if no
     * permissions could be obtained.
     */
    public static DropPermissionsCompat request(Activity activity, DragEvent event) {
        // A null result means no permissions were obtained, so no wrapper is built.
        Object dropPermissions = IMPL.request(activity, event);
        if (dropPermissions != null) {
            return new DropPermissionsCompat(dropPermissions);
        }
        return null;
    }

    /**
     * Release permissions granted by request.
     */
    public void release() {
        IMPL.release(mDropPermissions);
    }
}
