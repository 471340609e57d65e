package com.quaravex.nitro.interfaces;

import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Bundle builder for an analytics event: adds the given payload (view enrichment data) to the
 * event's bundle. A null payload adds nothing.
 */
public final class PayloadBundleAppender implements Function1<Bundle, Unit> {

    private final Bundle payload;

    public PayloadBundleAppender(Bundle payload) {
        this.payload = payload;
    }

    @Override
    public Unit invoke(Bundle bundle) {
        if (payload != null) {
            bundle.putAll(payload);
        }
        return Unit.INSTANCE;
    }
}
