package sipl.meterreading;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

import apistub.ApiServer;
import sipl.meterreading.base.activity.SplashActivity;
import sipl.meterreading.base.utils.CustomVolley;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start (README): brings up the API stand-in, launches SplashActivity under
 * Robolectric as the launcher does, follows the screens the app opens until it settles, and
 * prints the screen it lands on. Run by JUnitCore; the tests reuse its settle().
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ApiServer.start();
        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        while (true) {
            settle();
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper until no web API call is left unanswered and nothing is due on it. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (requestsInFlight() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("The app did not settle in 30 s");
    }

    /** Volley drops a request from its queue's current set once its answer was delivered on the main thread. */
    private static int requestsInFlight() {
        try {
            Field queueField = CustomVolley.class.getDeclaredField("requestQueue");
            queueField.setAccessible(true);
            RequestQueue queue = (RequestQueue) queueField.get(CustomVolley.getInstance());
            if (queue == null) {
                return 0;
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
