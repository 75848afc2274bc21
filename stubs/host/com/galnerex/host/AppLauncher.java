/*
 * The app's start in the Robolectric host, which stands in for the phone: starts the stand-in server, opens the
 * launcher activity (or the activity named by -Dactivity, with String extras from -Dextras=key=value,key=value),
 * follows the screens it opens at once, and saves a picture of the screen shown to target/screen.png.
 * Run: mvn test -Dtest=AppLauncher [-Dactivity=com.galnerex.caidou.ui.LoginActivity] [-Dextras=...]
 * [-Dtoken=token-1001] (a seed user's token: logged in as after the web login)
 */
package com.galnerex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galnerex.core.config.AppConfig;
import com.galnerex.core.data.UserInfoStore;
import com.galnerex.core.data.VipPrefs;
import com.galnerex.wise.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("stand-in server on " + TestServer.get().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        String token = System.getProperty("token");
        for (JsonElement user : token == null ? new JsonArray() : TestServer.get().store.getAsJsonArray("users")) {
            if (!token.equals(user.getAsJsonObject().get("token").getAsString())) continue;
            AppConfig.getInstance().setAccessToken(token);
            VipPrefs.getInstance(app).setLoggedIn(true);
            UserInfoStore.getInstance().setUserId(user.getAsJsonObject().get("id").getAsString());
            UserInfoStore.getInstance().setTrueName(user.getAsJsonObject().get("truename").getAsString());
        }
        String name = System.getProperty("activity");
        Intent intent = name == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Activity shown = open(intent);
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            System.out.println(shown.getClass().getName() + " opened " + next.getComponent());
            if (next.getComponent() == null) break;
            shown = open(next);
        }
        System.out.println("screen shown: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture saved to " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
