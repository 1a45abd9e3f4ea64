package picker;

import android.net.Uri;

/**
 * Receives the picture that the gallery or the camera gave back, or null when there is none.
 */
public interface PickerCallback {
    void onImageUri(Uri uri);
}
