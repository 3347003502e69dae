package com.dallerel.ballclub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.IActivityHandler;
import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzgd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Test helpers: the app as launched, its log (the native stand-in logs what reached the game under
 * "game"), the SDK's types played by a test, and what Adjust and Firebase queued.
 */
final class Game {
    /** Grants the manifest's normal permissions, as Android's install does and Robolectric doesn't. */
    static void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    static GameActivity launch() {
        install();
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What reached the game, in order. */
    static List<String> game() {
        return log("game");
    }

    static long count(String tag, String message) {
        return log(tag).stream().filter(message::equals).count();
    }

    /** Waits, running the main looper, until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static MopubAndroid ads(GameActivity activity) {
        return field(activity, "m_adSDK");
    }

    /** An SDK interface as the SDK would hand it in, answering the given methods by name. */
    @SuppressWarnings("unchecked")
    static <T> T sdk(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answers.get(method.getName()));
    }

    /** The packages that Adjust has queued for its server, read from its own queue file. */
    @SuppressWarnings("unchecked")
    static List<ActivityPackage> adjustPackages() {
        IActivityHandler handler = field(Adjust.getDefaultInstance(), "activityHandler");
        File queue = new File(handler.getContext().getFilesDir(), "AdjustIoPackageQueue");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(queue))) {
            return (List<ActivityPackage>) in.readObject();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Whether Firebase Analytics keeps the game's event (origin app) with the given "value" (null: any)
     * in its local store, where its events wait for a measurement service: the messages of type 0,
     * each a marshalled Parcel of the SDK's event parcel (zzau: name zza, params zzb, origin zzc).
     */
    static boolean firebaseKept(String name, Object value) {
        // The SDK is a process-wide singleton: its store lies with the context it first started with.
        Context sdk = zzgd.zzp(RuntimeEnvironment.getApplication(), null, null).zzaw();
        File store = sdk.getDatabasePath("google_app_measurement_local.db");
        if (!store.exists()) {
            return false;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT entry FROM messages WHERE type = ?", new String[]{"0"})) {
            while (rows.moveToNext()) {
                byte[] entry = rows.getBlob(0);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(entry, 0, entry.length);
                parcel.setDataPosition(0);
                zzau event = zzau.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                if ("app".equals(event.zzc) && name.equals(event.zza)
                        && (value == null || value.equals(event.zzb.zzc().get("value")))) {
                    return true;
                }
            }
        }
        return false;
    }
}
