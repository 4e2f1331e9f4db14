// Stand-in for the unserved library com.previewlibrary (GPreview): the item type the previewer shows.
package com.previewlibrary;

import android.graphics.Rect;

/**
 * One picture for the previewer: its path or URL, and the on-screen bounds of its thumbnail.
 * Declared in Java so Kotlin callers may use both setBounds(r) and the bounds property.
 */
public interface IThumbViewInfo {
    String getUrl();

    Rect getBounds();

    void setBounds(Rect bounds);
}
