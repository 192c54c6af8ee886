/*
 * Runs the recovery-code flow end to end: stored lock settings, the app's own lock from
 * LockService, its recovery card, then RecoveryActivity mailing a code to an in-process GreenMail
 * SMTPS server. Setup points the app at that server through the recovery.mail.host and
 * recovery.mail.port system properties and replaces the default SSLContext. Teardown restores all
 * three, so later tests see the earlier values. The test sends first to a closed port, then to the
 * server, and checks that a wrong code changes nothing while the mailed code clears the pattern
 * and locking.
 */
package jp.gartenia.android.applockpro;

import static jp.gartenia.android.applockpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.security.cert.X509Certificate;
import java.time.Duration;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The recovery code by mail, sent to GreenMail as a local SMTPS server on 127.0.0.1:3465. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RecoveryTest {
    /**
     * The server accepts any login, so no account has to be created for the sender.
     */
    private final GreenMail mail = new GreenMail(ServerSetupTest.SMTPS)
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
    /**
     * Saved by setup so that teardown can put back exactly what was there; a null host or port
     * means the property was not set.
     */
    private SSLContext oldSsl;
    private String oldHost;
    private String oldPort;

    @Before
    public void startMailServer() throws Exception {
        // GreenMail's certificate is self-signed: trust it, as a device set up for it would.
        oldSsl = SSLContext.getDefault();
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLContext.setDefault(trustAll);
        mail.start();
        // setProperty returns the previous value, which is kept for restore.
        oldHost = System.setProperty("recovery.mail.host", "127.0.0.1");
        oldPort = System.setProperty("recovery.mail.port", String.valueOf(ServerSetupTest.SMTPS.getPort()));
    }

    @After
    public void stopMailServer() {
        mail.stop();
        restore("recovery.mail.host", oldHost);
        restore("recovery.mail.port", oldPort);
        SSLContext.setDefault(oldSsl);
    }

    /**
     * A previous value of null means the property was absent, so it is cleared instead of being
     * set to null.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void recoveryCodeByMail() throws Exception {
        // Overlay permission lets LockService draw its lock view.
        ShadowSettings.setCanDrawOverlays(true);
        // commit writes synchronously, so the service sees these values as soon as it starts.
        prefs().edit().putBoolean("pattern_set_ok", true).putString("pattern", "12369")
                .putBoolean("dousatyuu", true).putString("recovery_mail", "owner@example.org").commit();
        // The own-app lock, as NotifiPhantomService2 asks for it; its recovery card opens the screen.
        Robolectric.buildService(LockService.class, new Intent(context(), LockService.class)
                .putExtra("lock_hyouji", true).putExtra("packagename", context().getPackageName()))
                .create().startCommand(0, 1);
        View lock = LaunchWidgetTest.lockRoot();
        lock.findViewById(R.id.recovery_layout).performClick();
        // Advances the main looper 400 ms so the recovery card is ready before it is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        lock.findViewById(R.id.recovery_card).performClick();
        Intent intent = LaunchWidgetTest.nextActivity();
        assertEquals(RecoveryActivity.class.getName(), intent.getComponent().getClassName());
        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class, intent).setup().get();
        // RecoveryActivity pre-fills the stored recovery address.
        assertEquals("owner@example.org", ((EditText) recovery.findViewById(R.id.edit_mail)).getText().toString());

        // Nothing takes the mail (port 1 is closed): the user is told it was not sent.
        System.setProperty("recovery.mail.port", "1");
        recovery.findViewById(R.id.button1).performClick();
        // Waits up to 500 times 20 ms, about ten seconds, for a second toast, and the latest one
        // must be the failure message.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(recovery.getString(R.string.recovery_failed), ShadowToast.getTextOfLatestToast());
        // The server's port is restored, so the next send reaches GreenMail.
        System.setProperty("recovery.mail.port", String.valueOf(ServerSetupTest.SMTPS.getPort()));

        recovery.findViewById(R.id.button1).performClick();
        // The code is stored when sending starts and is read before the mail arrives; it has four
        // characters.
        String code = prefs().getString("recovery_code", "");
        assertEquals(4, code.length());
        // Waits up to ten seconds for one message, which must go to the stored address and contain
        // the code.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        idle();
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("owner@example.org", received[0].getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(received[0]).contains(code));
        assertEquals(recovery.getString(R.string.te62), ShadowToast.getTextOfLatestToast());

        EditText codeText = recovery.findViewById(R.id.edit_mail2);
        // A wrong code leaves pattern_set_ok and dousatyuu as they were and starts no activity.
        codeText.setText(code + "x");
        recovery.findViewById(R.id.button2).performClick();
        assertTrue(prefs().getBoolean("pattern_set_ok", false));
        assertTrue(prefs().getBoolean("dousatyuu", false));
        assertNull(LaunchWidgetTest.nextActivity());

        // The right code clears both flags and opens MainActivity.
        codeText.setText(code);
        recovery.findViewById(R.id.button2).performClick();
        assertFalse(prefs().getBoolean("pattern_set_ok", true));
        assertFalse(prefs().getBoolean("dousatyuu", true));
        assertEquals(MainActivity.class.getName(), LaunchWidgetTest.nextActivity().getComponent().getClassName());
    }
}
