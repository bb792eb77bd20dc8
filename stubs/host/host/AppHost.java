/*
 * The host's part of a run, with Robolectric standing in for the device: it builds the manifest's
 * launcher activity, types the number given on the command line (-Dnumber=...) into its field,
 * presses Reverse Lookup, follows the activity started, and prints what each screen shows. It is
 * no test: the normal test run leaves it out, and the README's start command runs it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        Activity main = start(launch);
        settle(main, 1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            dialog.dismiss();
        }
        List<View> views = views(main.findViewById(android.R.id.content));
        for (View v : views) {
            if (v instanceof EditText) {
                ((EditText) v).setText(System.getProperty("number", ""));
                break;
            }
        }
        for (View v : views) {
            if (v instanceof Button && "Reverse Lookup".contentEquals(((Button) v).getText())) {
                System.out.println("[press] Reverse Lookup");
                v.performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity screen = start(next);
        settle(screen, 15000);
        print(screen);
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        print(activity);
        return activity;
    }

    /** Lets the screen's own threads run until one of its lists has rows, or the time is up. */
    private static void settle(Activity activity, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View v : views(activity.findViewById(android.R.id.content))) {
                if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0) {
                    return;
                }
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        for (View v : views(activity.findViewById(android.R.id.content))) {
            if (!v.isShown()) {
                continue;
            }
            if (v instanceof ListView) {
                ListView list = (ListView) v;
                for (int i = 0; i < list.getCount(); i++) {
                    List<String> texts = new ArrayList<>();
                    for (View part : views(list.getAdapter().getView(i, null, list))) {
                        if (part instanceof TextView && part.getVisibility() == View.VISIBLE
                                && ((TextView) part).length() > 0) {
                            texts.add(((TextView) part).getText().toString().replace('\n', ' '));
                        }
                    }
                    System.out.println("  - " + String.join(" | ", texts));
                }
            } else if (v instanceof TextView && ((TextView) v).length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
        }
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }
}
