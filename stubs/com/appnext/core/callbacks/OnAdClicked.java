// Stand-in for the Appnext SDK (not rebuilt): an ad callback.
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
