package android.support.v13.view;

import android.app.Activity;
import android.view.DragEvent;
import android.view.DragAndDropPermissions;

/**
 * Helper for accessing features in {@link android.view.DragEvent} introduced after API
 * level 13 in an API-agnostic way.
 */

class DropPermissionsCompatApi24 {
    /**
     * Reached only through the API 24 implementation, where the DragAndDropPermissions class exists.
     */
    public static Object request(Activity activity, DragEvent event) {
        return activity.requestDragAndDropPermissions(event);
    }

    /**
     * Expects the object returned by request; any other type fails the cast.
     */
    public static void release(Object dropPermissions) {
        ((DragAndDropPermissions) dropPermissions).release();
    }
}
