/*
 * Wraps a context so that getAssets() returns the AssetManager of its Resources object instead of
 * the base context's.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager

class CustomContextWrapper(base: Context): ContextWrapper(base)
{

    override fun getAssets(): AssetManager {
        return resources.assets
    }
}
