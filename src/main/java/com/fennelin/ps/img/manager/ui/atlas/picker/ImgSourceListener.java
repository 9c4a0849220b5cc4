/*
 * Receives the intents the add-image dialog builds; the implementer launches them.
 */
package com.fennelin.ps.img.manager.ui.atlas.picker;

import android.content.Intent;
import android.net.Uri;

public interface ImgSourceListener {
    void launchAlbum(Intent intent);
    void launchFootAlbum(Intent intent);
    void launchCamera(Intent intent, Uri uri);
}
