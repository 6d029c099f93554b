/*
 * Runs a background thread that fetches a status XML document from the router about once per
 * second, checks it for a set of required tags, extracts its fields and hands them to the
 * Style2Act activity through the activity's handler. The loop can be paused and resumed through a
 * shared lock. A pause takes effect before the next poll, not during one. The last seen dial mode
 * is kept in the static RouterSettings.lastDialMode so that changes can be detected across polls.
 * A 200 response or any exception posts a success or failure callback, a 404 posts a failure, and
 * any other status code posts nothing.
 */
package style2;

import android.os.SystemClock;

import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.zennora.set.RouterSettings;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HomeStatusPoller extends Thread
{
    Style2Act activity;
    /**
     * Monitor that guards paused and that the run loop waits on while paused.
     */
    public Object lock = new Object();
    /**
     * Read and written only while holding lock.
     */
    private boolean paused;
    int pollCount = 0;

    public HomeStatusPoller(Style2Act main)
    {
        this.activity = main;
    }

    /**
     * Only sets the flag, so a poll or sleep already in progress still finishes before the loop
     * blocks.
     */
    public void pause()
    {
        synchronized (lock)
        {
            paused = true;
        }
    }

    /**
     * Wakes the run loop if it is blocked in lock.wait().
     */
    public void resumePolling()
    {
        synchronized (lock)
        {
            paused = false;
            lock.notify();
        }
    }

    public void run()
    {
        // Catching InterruptedException clears the interrupt flag, so both catch blocks set it
        // again to end this loop.
        while (!Thread.currentThread().isInterrupted())
        {
            synchronized (lock)
            {
                // The wait sits in a while loop so that a spurious wakeup rechecks paused, and an
                // interrupt ends the wait.
                while (paused && !Thread.currentThread().isInterrupted())
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // uptimeMillis is monotonic, so wall-clock changes do not distort the pacing.
            final long start = SystemClock.uptimeMillis();

            poll();

            long duration = SystemClock.uptimeMillis() - start;

            // Paces polls to one per second: a 300 ms poll sleeps 700 ms, and a 1200 ms poll
            // (possible with the 8000 ms client setting) starts the next poll at once.
            if (duration >= 1000)
            {
                continue;
            }

            try
            {
                Thread.sleep(1000 - duration);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
    }

    private void poll()
    {
        pollCount++;

        fetchHomeStatus();
    }

    private void fetchHomeStatus()
    {
        // Taken before the request and passed to every callback, so the activity receives the time
        // the request started.
        final long startTime = SystemClock.uptimeMillis();
        // A fresh client is made for each fetch, and the finally block shuts its connection
        // manager down whatever the outcome.
        final DefaultHttpClient client = UiUtils.createHttpClient(8000);
        try
        {
            final HttpGet getRequest = UiUtils.createGet(MainActivity.getBaseUrl() + "mts_home.xml");
            final HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();

            boolean isValid = false;

            if (statusCode == 200)
            {
                final String responseText = EntityUtils.toString(response.getEntity());

                // The response is only used when all expected tags are present
                if (responseText.indexOf("<timeout>") != -1)
                    if (responseText.indexOf("<sms_sig>") != -1)
                        if (responseText.indexOf("<active>") != -1)
                            if (responseText.indexOf("<login>") != -1)
                                if (responseText.indexOf("<onex>") != -1)
                                    if (responseText.indexOf("<evdo>") != -1)
                                        if (responseText.indexOf("<dial_mode>") != -1)
                                            if (responseText.indexOf("<mode>") != -1)
                                                isValid = true;

                boolean dialModeChanged = false;

                if (isValid)
                {

                    final String login_sig = XmlTextUtils.extractBetween(responseText, "<login>", "</login>");
                    final String onex = XmlTextUtils.extractBetween(responseText, "<onex>", "</onex>");
                    final String evdo = XmlTextUtils.extractBetween(responseText, "<evdo>", "</evdo>");
                    final String mode = XmlTextUtils.extractBetween(responseText, "<mode>", "</mode>");
                    final String sms_sig = XmlTextUtils.extractBetween(responseText, "<sms_sig>", "</sms_sig>");
                    // sms_num is not among the required tags, so it is read even if absent.
                    final String sms_num = XmlTextUtils.extractBetween(responseText, "<sms_num>", "</sms_num>");

                    String st = XmlTextUtils.extractTag(responseText, "st");
                    // When sd is "0", the displayed st value is forced to "0". Otherwise the raw
                    // st is shown.
                    final String stValue = XmlTextUtils.extractTag(responseText, "sd").equals("0") ? "0" : st;

                    final String netstatus = XmlTextUtils.extractBetween(responseText, "<netstatus>", "</netstatus>");
                    final String dialMode = XmlTextUtils.extractTag(responseText, "dial_mode");

                    final String tx = XmlTextUtils.extractTag(responseText, "tx");
                    final String rx = XmlTextUtils.extractTag(responseText, "rx");
                    final String activeTime = XmlTextUtils.extractTag(responseText, "active_time");
                    final String userCount = XmlTextUtils.extractTag(responseText, "user_cnt");
                    final String rev = XmlTextUtils.extractTag(responseText, "rev");
                    final String fwd = XmlTextUtils.extractTag(responseText, "fwd");


                    // A null lastDialMode counts as a change, so the first valid response after it
                    // is cleared or unset always triggers onDialModeChanged.
                    if (RouterSettings.lastDialMode == null)
                    {
                        RouterSettings.lastDialMode = dialMode;
                        dialModeChanged = true;
                    }
                    else
                    {
                        if (!RouterSettings.lastDialMode.equals(dialMode))
                        {
                            RouterSettings.lastDialMode = dialMode;
                            dialModeChanged = true;
                        }
                    }


                    // Unlike the updates below, this call is made directly on the polling thread.
                    if (sms_sig.equals("3"))
                    {
                        NotifactionLayout.show(activity, null);
                    }
                    // The four display calls are posted in one runnable so they are applied
                    // together. The final locals are captured by the anonymous class.
                    activity.getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.showStatus(login_sig, netstatus, rx, tx, activeTime, userCount, rev, fwd);
                            activity.showNetwork(onex, evdo, mode);
                            activity.showSmsCount(sms_num);
                            activity.showSt(stValue);
                        }
                    });

                    // Posted after the status update, so the handler runs it after the new status
                    // is shown.
                    if (dialModeChanged)
                    {
                        activity.getHandler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.onDialModeChanged(dialMode, startTime);
                            }
                        });
                    }

                }

                // The success or failure callback is posted last, after any display and dial-mode
                // runnables.
                if (isValid)
                {
                    activity.getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.onPollSucceeded(startTime);
                        }
                    });
                }
                else
                {
                    activity.getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.onPollFailed(startTime);
                        }
                    });
                }
            }
            else if (statusCode == 404)
            {
                activity.getHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.onPollFailed(startTime);
                    }
                });
            }

        }
        catch (Exception e)
        {
            // Any exception posts a failure, including timeouts, network errors, and errors from
            // reading the entity.
            activity.getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    activity.onPollFailed(startTime);
                }
            });
            e.printStackTrace();
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
    }
}
