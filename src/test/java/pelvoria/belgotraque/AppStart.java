/*
 * Boots the app under Robolectric the way a launcher tap would, or boots a chosen screen, and
 * prints each screen's text views to standard output. System properties steer one run: a screen
 * name, a comma list of id=text fills, and one view id to tap. After the tap it waits briefly for
 * a toast and prints the screen again. It then builds and prints any activity that the screen
 * started.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import clubstubs.StubHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the club's stand-ins and then the app under Robolectric as Android would from its launcher entry and prints what the
 * screen shows. -Dscreen=NAME starts that activity instead; -Dfill=id=text,... types into views,
 * -Dclick=id taps a view; the screen that this starts is printed in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubHarness.start();
        // An empty value means the launcher activity from the manifest; any other value is taken
        // as a simple class name inside this package.
        String screen = System.getProperty("screen", "");
        Class<? extends Activity> first;
        if (screen.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity matches the MAIN/LAUNCHER intent, limited to the app's own package,
            // against the manifest entries.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            first = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } else {
            first = Class.forName("pelvoria.belgotraque." + screen).asSubclass(Activity.class);
        }
        // setup drives the activity through create, start and resume, so its views exist before
        // they are printed or filled.
        Activity activity = Robolectric.buildActivity(first).setup().get();
        print(activity);
        for (String pair : System.getProperty("fill", "").split(",")) {
            if (pair.contains("=")) {
                // The limit of 2 splits only on the first '=', so "a=b=c" puts "b=c" into view a;
                // pairs without '=' are skipped.
                String[] kv = pair.split("=", 2);
                ((TextView) view(activity, kv[0])).setText(kv[1]);
            }
        }
        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            System.out.println("-- tap " + click);
            view(activity, click).performClick();
            ShadowLooper.idleMainLooper();
            // a tap's work off the main thread shows its result a little later
            for (int i = 0; i < 40 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            print(activity);
        }
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // An explicit intent names a class, which is built with that same intent and printed; an
        // implicit one is only echoed.
        if (next != null && next.getComponent() != null) {
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        } else if (next != null) {
            System.out.println("started: " + next);
        }
    }

    private static View view(Activity activity, String idName) {
        // getIdentifier returns 0 for a name with no such id, so no view is found for it.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " : " + activity.getTitle()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View v) {
        // Walks the tree depth first; only TextView and its subclasses such as buttons and edit
        // fields are printed, and other leaves such as images are skipped.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Views without a positive id print "-" instead of a resource entry name.
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
            String hint = t instanceof EditText && t.getHint() != null ? "  (" + t.getHint() + ")" : "";
            System.out.println(v.getClass().getSimpleName() + " " + name + ": " + t.getText() + hint);
        }
    }
}
