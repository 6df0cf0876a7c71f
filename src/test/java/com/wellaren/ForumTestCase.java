package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.news.pokemon.app.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import forumserver.ForumServer;

/** Starts the forum server stand-in on a free port and points the app's forum module at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
    protected ApplicationContext app;
    protected ForumServer server;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        server = new ForumServer(ForumServer.load());
        app.metadataManager.metadata.ForumUrl = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the app at a port where no server listens. */
    protected void goOffline() {
        app.metadataManager.metadata.ForumUrl = "http://127.0.0.1:1/";
    }

    /** Runs the main looper until the tasks started so far, and what they start in turn, have ended. */
    protected static void settle() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            queueTask(done, new CountDownLatch(0));
            for (int wait = 0; done.getCount() > 0 && wait < 2000; wait++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Starts a task that holds the task queue until released, then counts done down. */
    protected static void queueTask(final CountDownLatch done, final CountDownLatch release) {
        new BackgroundTask() {
            protected void onPreExecute() {
            }

            protected Object doInBackground() {
                try {
                    release.await();
                } catch (InterruptedException ex) {
                    throw new IllegalStateException(ex);
                }
                return null;
            }

            protected void onPostExecute(Object result) {
                done.countDown();
            }

            protected void onCancelled() {
            }
        }.execute();
    }

    /** Clicks Refresh twice while the task queue is held, so the first load has not ended at the second click. */
    protected static void refreshTwiceWhileALoadRuns(Activity activity) throws InterruptedException {
        CountDownLatch release = new CountDownLatch(1);
        queueTask(new CountDownLatch(1), release);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        release.countDown();
        settle();
    }

    /** The labels of a card view's rows, after its header. */
    protected static List<String> rows(ViewGroup cardView) {
        return column(cardView, R.id.row_label);
    }

    protected static List<String> values(ViewGroup cardView) {
        return column(cardView, R.id.row_value);
    }

    private static List<String> column(ViewGroup cardView, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 1; i < cardView.getChildCount(); i++) {
            texts.add(((TextView) cardView.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Clicks the row with the label. */
    protected static void click(ViewGroup cardView, String label) {
        cardView.getChildAt(rows(cardView).indexOf(label) + 1).performClick();
    }

    protected static String title(ViewGroup cardView) {
        return ((TextView) cardView.findViewById(R.id.card_header_title)).getText().toString();
    }

    protected static long errorsLogged() {
        return ShadowLog.getLogsForTag("ExceptionLogger").size();
    }
}
