package com.selritra.coc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Hands a receiver the activity or service that registered it, as Android does (HOST.md point 3);
 * AppHost finds that component.
 */
@Implements(BroadcastReceiver.class)
public class ShadowRegistrantReceiver extends ShadowBroadcastReceiver {
    public static final Map<BroadcastReceiver, Context> OWNER = new WeakHashMap<>();
    @RealObject private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        Context owner = OWNER.get(real);
        if (owner == null) {
            owner = AppHost.ownerOf(real);
        }
        super.onReceive(owner != null ? owner : context, intent, abort);
    }
}
