/*
 * Drives the vault's PIN screens end to end under Robolectric: set-up, unlock, relock, forgotten
 * PIN and change. Each test seeds AppPreferences, plus a PIN file in app storage when a PIN should
 * already exist, and then clicks through MainActivity's Private tab. It follows each started
 * intent by building the next activity from that intent, so extras pass along as on a device.
 * Digits go in through real keypad clicks. Results are read back from the prefs keys, the PIN
 * file, toasts, view visibility and posted notifications. givenPin must run before the app starts,
 * and follow only after a click that starts an activity.
 */
package com.torreto.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.torreto.gallerylocker.activity.ChangePassword;
import com.torreto.gallerylocker.activity.ForgetPassword;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.activity.PinLock;
import com.torreto.gallerylocker.activity.SecurityQuetion;
import com.torreto.gallerylocker.fragment.PrivateFragment;
import com.torreto.gallerylocker.helper.AppPreferences;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** The vault's PIN: set up, unlock, forgot and change. */
public class PinTest extends AppTestBase {

    /**
     * The tests write setup state through this and read results back from it, both against the
     * Robolectric application the activities run in.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    /**
     * Starts the app and taps the Private item, then idles so the tab switch settles before the
     * caller looks at the lock pad or set-up hint.
     */
    private MainActivity openPrivateTab() {
        MainActivity main = startApp();
        main.findViewById(R.id.action_private).performClick();
        idle();
        return main;
    }

    /**
     * Pops the next intent the source started and asserts it targets cls, failing with a null
     * pointer if nothing was started. It then creates, starts and resumes that activity with the
     * intent. Each call consumes one started intent, so a second call on the same source reads the
     * following start.
     */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return activity;
    }

    /**
     * Picks a keypad button by the character's offset from '0'; for example '4' - '0' = 4 selects
     * btnNumber4. Any character outside '0'..'9' gives an index outside the array and throws.
     */
    private void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(new int[]{R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3,
                    R.id.btnNumber4, R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7, R.id.btnNumber8,
                    R.id.btnNumber9}[digit - '0']).performClick();
        }
    }

    /**
     * Fills the answer and email fields and taps Submit. The spinner choice is left as the caller
     * set it beforehand.
     */
    private void submitQuestion(SecurityQuetion screen, String answer, String email) {
        ((EditText) screen.findViewById(R.id.editAnswer)).setText(answer);
        ((EditText) screen.findViewById(R.id.editEmail)).setText(email);
        screen.findViewById(R.id.btnSubmit).performClick();
        idle();
    }

    /**
     * Seeds the state of a device that already has a PIN, 1234, before startApp runs. The PIN is
     * stored both as a list of single-digit strings in prefs and as the PIN file in app storage.
     */
    private void givenPin() throws Exception {
        prefs.putString("question", "What's your pets name?");
        prefs.putString("questionanswer", "rex12");
        prefs.putString("email", "me@example.com");
        prefs.putStringList("currentPassword", new ArrayList<>(Arrays.asList("1", "2", "3", "4")));
        prefs.putInt("isLockStatus", 2); // MainActivity.onCreate re-locks it to 1
        FileUtils.writeStringToFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".password.txt"), "1234", StandardCharsets.UTF_8);
    }

    /**
     * Makes the shadow ConnectivityManager report a connected Wi-Fi network, or no active network
     * at all when connected is false.
     */
    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Returns the PIN file's text from app storage, after asserting that no copy of the file
     * exists under ext.
     */
    private String pinFile() throws Exception {
        assertFalse("no PIN on shared storage", new File(ext, ".password.txt").exists());
        return FileUtils.readFileToString(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".password.txt"), StandardCharsets.UTF_8);
    }

    /**
     * Reaches ForgetPassword the way a user does: with a PIN set, the Private tab shows the lock
     * pad and the forgot button. The height check fails if the button was laid out with no room.
     */
    private ForgetPassword openForgetPassword() throws Exception {
        givenPin();
        MainActivity main = openPrivateTab();
        assertTrue("the way to ForgetPassword shows above the bottom bar", main.findViewById(R.id.btnForgetPassword).getHeight() > 0);
        main.findViewById(R.id.btnForgetPassword).performClick();
        return follow(main, ForgetPassword.class);
    }

    /**
     * Sets one recovery field, answer or email, and submits. The other field keeps whatever it
     * already held, so callers clear it when that matters.
     */
    private void submitRecovery(ForgetPassword screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.btnSubmitForgetPassword).performClick();
        idle();
    }

    @Test
    public void setUpPin() throws Exception {
        // With no PIN set, Private shows the set-up hint. The flow runs from the question screen
        // to PinLock, which takes the PIN twice.
        MainActivity main = openPrivateTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutHintLockView).getVisibility());
        main.findViewById(R.id.btnSetSecurity).performClick();
        SecurityQuetion question = follow(main, SecurityQuetion.class);
        ((Spinner) question.findViewById(R.id.spinnerCustom)).setSelection(4);
        idle();
        submitQuestion(question, "rex12", "me@example.com");

        assertEquals("What's your pets name?", prefs.getString("question"));
        assertEquals("rex12", prefs.getString("questionanswer"));
        assertEquals("me@example.com", prefs.getString("email"));
        // Submitting finishes the question screen and starts PinLock.
        assertTrue(question.isFinishing());
        PinLock pinLock = follow(question, PinLock.class);
        // The first entry is the new PIN and the second is the confirmation. A match stores the
        // digit list, sets isLockStatus to 2 and useMasterPassword to 0, and writes the file.
        type(pinLock, "4071");
        type(pinLock, "4071");

        assertEquals(Arrays.asList("4", "0", "7", "1"), prefs.getStringList("currentPassword"));
        assertEquals(2, prefs.getInt("isLockStatus", 0));
        assertEquals(0, prefs.getInt("useMasterPassword", -1));
        assertEquals("4071", pinFile());
        assertTrue(pinLock.isFinishing());
    }

    @Test
    public void setUpRejectsWrongEntries() throws Exception {
        MainActivity main = openPrivateTab();
        main.findViewById(R.id.btnSetSecurity).performClick();
        SecurityQuetion question = follow(main, SecurityQuetion.class);
        // No question is chosen yet in the spinner, so this submission is refused even though the
        // answer and email are fine.
        submitQuestion(question, "rex12", "me@example.com");
        assertEquals("Please select question.", ShadowToast.getTextOfLatestToast());
        ((Spinner) question.findViewById(R.id.spinnerCustom)).setSelection(1);
        idle();
        // A four-character answer is too short, while the five-character rex12 is accepted.
        submitQuestion(question, "rex1", "me@example.com");
        assertEquals("more character", ShadowToast.getTextOfLatestToast());
        // An email without '@' is refused.
        submitQuestion(question, "rex12", "me.example.com");
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
        // None of the three refused submissions stored anything.
        assertEquals("", prefs.getString("question"));

        submitQuestion(question, "rex12", "me@example.com");
        PinLock pinLock = follow(question, PinLock.class);
        // A confirmation that differs from the first entry is refused and the lock state stays 0.
        // The pad then starts over with a fresh first entry, so two more entries of 2222 complete
        // the set-up.
        type(pinLock, "1111");
        type(pinLock, "2222");
        assertEquals("Invalid Confirm Password.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("isLockStatus", 0));
        type(pinLock, "2222");
        type(pinLock, "2222");
        assertEquals(Arrays.asList("2", "2", "2", "2"), prefs.getStringList("currentPassword"));
        assertEquals("2222", pinFile());
    }

    @Test
    public void unlockWithPin() throws Exception {
        givenPin();
        // While locked, the pad replaces the tab bar. The fourth correct digit unlocks with no
        // submit step.
        MainActivity main = openPrivateTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pinLockViewLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabLayout).getVisibility());
        type(main, "1234");

        assertEquals(2, prefs.getInt("isLockStatus", 0));
        assertEquals(View.GONE, main.findViewById(R.id.pinLockViewLayout).getVisibility());
        assertTrue(visibleTexts(main.findViewById(R.id.tabLayout)).containsAll(Arrays.asList("Photos", "Videos")));
    }

    @Test
    public void relockedPadTakesThePinAgain() throws Exception {
        givenPin();
        MainActivity main = openPrivateTab();
        type(main, "1234");
        assertEquals(2, prefs.getInt("isLockStatus", 0));

        // Simulates a later relock by setting isLockStatus back to 1 and calling onResume on
        // PrivateFragment directly. The pad must then show again and accept the same PIN.
        prefs.putInt("isLockStatus", 1);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PrivateFragment) {
                fragment.onResume();
            }
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.pinLockViewLayout).getVisibility());
        type(main, "1234");
        assertEquals(2, prefs.getInt("isLockStatus", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void wrongPinShakesAndClearsAndClearKeyRemovesADigit() throws Exception {
        givenPin();
        MainActivity main = openPrivateTab();
        // A wrong fourth digit shows a toast, starts the shake animation and keeps the lock at 1.
        type(main, "1235");
        assertEquals("Invalid Password.", ShadowToast.getTextOfLatestToast());
        assertNotNull(main.findViewById(R.id.layoutShakeAnimation).getAnimation());
        assertEquals(1, prefs.getInt("isLockStatus", 0));

        // the pad was cleared: four more digits make a whole PIN; a cleared digit does not count
        type(main, "129");
        // Removes the 9 and leaves 1 and 2, so the following 3 and 4 complete 1234 and unlock.
        main.findViewById(R.id.btnClearNumber).performClick();
        type(main, "34");
        assertEquals(2, prefs.getInt("isLockStatus", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void forgotPinPostsItByNotification() throws Exception {
        // A correct answer with the network up posts a notification whose text is the PIN.
        setNetwork(true);
        ForgetPassword screen = openForgetPassword();
        assertEquals("What's your pets name?", ((EditText) screen.findViewById(R.id.edit_security_question)).getText().toString());
        submitRecovery(screen, R.id.edit_security_answer, "rex12");

        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) expects at least one notification to have been posted.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Gallery Password", shadowOf(notification).getContentTitle().toString());
        assertEquals("1234", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void forgotPinShowsThePinFromPrefsNotTheFile() throws Exception {
        setNetwork(true);
        ForgetPassword screen = openForgetPassword();
        // A different PIN written to the shared-storage file must not reach the notification,
        // whose text still matches the 1234 kept in prefs.
        FileUtils.writeStringToFile(new File(ext, ".password.txt"), "9999", StandardCharsets.UTF_8);
        submitRecovery(screen, R.id.edit_security_answer, "rex12");

        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("1234", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void forgotPinRefusesWrongAnswersAndNoNetwork() throws Exception {
        setNetwork(true);
        ForgetPassword screen = openForgetPassword();
        // A wrong answer shows a toast and posts nothing.
        submitRecovery(screen, R.id.edit_security_answer, "rex13");
        assertEquals("Invalid Answer.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_security_answer)).setText("");
        submitRecovery(screen, R.id.editEmail, "you@example.com");
        assertEquals("Invalid Email.", ShadowToast.getTextOfLatestToast());
        // The right email with no network is refused before anything is posted.
        setNetwork(false);
        submitRecovery(screen, R.id.editEmail, "me@example.com");
        assertEquals("No Internet Connected.", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // A size of 0 proves that none of the three refused attempts posted a notification.
        assertEquals(0, shadowOf(nm).size());

        // the right email posts the PIN once the network is back
        setNetwork(true);
        submitRecovery(screen, R.id.editEmail, "me@example.com");
        assertEquals("1234", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void drawerChangesPin() throws Exception {
        givenPin();
        MainActivity main = startApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Calls the drawer's listener directly instead of opening the drawer and tapping the item.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_changepassword));
        ChangePassword change = follow(main, ChangePassword.class);
        // ChangePassword takes the current PIN first and then the new PIN twice. A wrong current
        // PIN shows a toast and the pad takes another try.
        type(change, "4321");
        assertEquals("Invalid Password.", ShadowToast.getTextOfLatestToast());
        type(change, "1234");
        type(change, "5678");
        type(change, "5678");

        assertEquals(Arrays.asList("5", "6", "7", "8"), prefs.getStringList("currentPassword"));
        assertEquals(2, prefs.getInt("isLockStatus", 0));
        assertEquals("5678", pinFile());
        assertTrue(change.isFinishing());
    }

    @Test
    public void drawerChangePasswordWithoutPinOpensSecurityQuestion() {
        // With no PIN stored, the change-password item leads to set-up on the question screen
        // instead.
        MainActivity main = startApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_changepassword));
        assertEquals(SecurityQuetion.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
