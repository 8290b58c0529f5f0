/*
 * A single run drives two screens in turn. It resolves and builds the launcher activity, moves the
 * main looper's clock past the splash delay, then builds whatever activity the splash asked for
 * from that same intent. After each build, show draws the decor view into a bitmap saved as a PNG
 * and prints the texts that collect gathers from visible text views. Nothing is asserted: the
 * pictures and the console lines are the output.
 */
package com.dorvenex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.dorvenex.mobile.data.DataTestSupport;

import stubs.calendar.CalendarStubProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone's launcher does: the manifest's MAIN/LAUNCHER activity found through the
 * package manager, the splash's 3 s let pass, then the main screen. Saves a picture of each under the
 * build folder (screenshots/) and prints what each shows. Not a test: run it with -Dtest=Start.
 * DataTestSupport brings the stand-in server up with clean stores.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends DataTestSupport {

    @Test
    public void start() throws Exception {
        // Registered before any activity is built, so screens that query calendar data find a
        // provider under that authority.
        Robolectric.setupContentProvider(CalendarStubProvider.class, "com.android.calendar");
        String pkg = ctx.getPackageName();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.get(0).activityInfo.name;
        launch.setClassName(pkg, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // decor view has a size when show draws it.
        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        drainTasks();
        show("splash", splash);

        // Runs the delayed work that falls due within 3 s. The splash requests the next activity
        // only then, so the start request is read after this step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finishing: " + splash.isFinishing() + ", started " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        drainTasks();
        // Null unless the main screen asked to start another activity during its setup, as it does
        // on first launch.
        Intent onTop = shadowOf(main).getNextStartedActivity();
        show("main", main);
        System.out.println("main screen started on top: " + (onTop == null ? "nothing" : onTop.getComponent().getClassName()));
    }

    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // screenshots is created in the parent of the folder that holds robolectric.properties on
        // the test classpath.
        File dir = new File(new File(Start.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(),
                "screenshots");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<String>();
        collect(decor, texts);
        System.out.println(name + " (" + activity.getClass().getSimpleName() + ") -> " + png + "\n  shows: " + texts);
    }

    private static void collect(View v, List<String> texts) {
        // Hidden views and their whole subtree are skipped, and empty texts are dropped.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
