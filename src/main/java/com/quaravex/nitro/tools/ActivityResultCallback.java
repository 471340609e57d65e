package com.quaravex.nitro.tools;

import android.content.Intent;

/**
 * Receives an activity result delivered through ActivityResultHelper.
 */
public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
