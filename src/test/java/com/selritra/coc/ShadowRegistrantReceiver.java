package com.selritra.coc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
    @RealObject private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        Context owner = AppHost.ownerOf(real);
        // When AppHost knows no owner, the context Robolectric passed is kept.
        super.onReceive(owner != null ? owner : context, intent, abort);
    }
}
