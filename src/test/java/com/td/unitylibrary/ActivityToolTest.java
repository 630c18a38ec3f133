/*
 * Tests ActivityTool's calls from Unity one at a time under Robolectric: messages sent to the game
 * object, toasts, alert dialogs and the activity they are built on, TikTok setup, the
 * network-change receiver, the settings intent, the unique ID and the installed-app check. Each
 * test starts from UnityHostTest's fresh activity and init("GameManager"), so every expected
 * message begins with that name. Results are read from the captured UnitySendMessage lines or from
 * Robolectric's shadows of Toast, AlertDialog and the activity.
 */
package com.td.unitylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.tiktok.TikTokBusinessSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ActivityToolTest extends UnityHostTest {

    @Test
    public void messagesReachUnityGameObject() {
        ActivityTool.sendUnityMessage("OnReady", "hello");
        // messages() joins gameObject, method and message with tabs, so this checks that the name
        // given to init becomes the target of every message.
        assertEquals(Collections.singletonList("GameManager\tOnReady\thello"), messages());
    }

    @Test
    public void dialogIsBuiltOnChosenActivity() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // With an explicit activity chosen, the dialog is expected on that one. After
        // startWitUnityActivity the next dialog is expected on UnityPlayer.currentActivity again.
        ActivityTool.startWitCurrentActivity(other);
        ActivityTool.showAlertDialogOnUnity("Title", "Message", "OnYes", "OnNo");
        assertSame(other, dialogActivity());

        ActivityTool.startWitUnityActivity();
        ActivityTool.showAlertDialogOnUnity("Title", "Message", "OnYes", "OnNo");
        assertSame(activity, dialogActivity());
    }

    @Test
    public void dialogFollowsRecreatedUnityActivity() {
        // The first host activity shows a dialog and is then destroyed, and currentActivity is
        // replaced. The test expects the next dialog on the replacement, so the Unity mode has to
        // read currentActivity at each call.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = first.get();
        ActivityTool.startWitUnityActivity();
        ActivityTool.showAlertDialogOnUnity("Title", "Message", "OnYes", "OnNo");
        first.destroy();
        UnityPlayer.currentActivity = activity;
        ActivityTool.showAlertDialogOnUnity("Title", "Message", "OnYes", "OnNo");
        assertSame(activity, dialogActivity());
    }

    private static Context dialogActivity() {
        // An AlertDialog's context wraps the activity it was built with, so the base context is
        // unwrapped before the identity check with assertSame.
        return ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext();
    }

    @Test
    public void purchaseWithoutBillingServiceAnswersUnavailable() throws Exception {
        // No BillingClient shadow is configured in this class, so the real client runs with no
        // billing service behind it. The single answer is expected to carry code 1.
        ActivityTool.requestPurchaseGoodsInterface("{\"productIds\":[\"coins_100\"]}", "{\"productId\":\"coins_100\",\"isConsumable\":true}");
        assertEquals(Collections.singletonList(1), codes());
    }

    @Test
    public void toastShowsMessageAndSkipsEmptyOne() {
        // An empty text shows no toast at all. With both flags true, the toast is expected to show
        // the text centred.
        ActivityTool.showToastOnUnity("", false, false);
        assertEquals(0, ShadowToast.shownToastCount());
        ActivityTool.showToastOnUnity("Saved", true, true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void dialogButtonsSendTheirEvents() {
        ActivityTool.showAlertDialogOnUnity("", "Message", "OnYes", "OnNo");
        // An empty title means no dialog is built, so the latest dialog stays null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ActivityTool.showAlertDialogOnUnity("Quit?", "Leave the game", "OnYes", "OnNo");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave the game", shadowOf(dialog).getMessage().toString());
        // Each click sends that button's method name with an empty message, in click order:
        // positive first, then negative.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList("GameManager\tOnYes\t", "GameManager\tOnNo\t"), messages());

        // An empty negative method leaves the positive button visible and hides the negative one
        // with View.GONE.
        ActivityTool.showAlertDialogOnUnity("Quit?", "Leave the game", "OnYes", "");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void tikTokStartsOnceWithFirstIds() {
        // The second call, with other IDs and false, is expected to change nothing. The config
        // keeps app-1 and tt-1, the DEBUG level stays, and tracking has started.
        ActivityTool.initTikTok("app-1", "tt-1", true);
        ActivityTool.initTikTok("app-2", "tt-2", false);
        assertTrue(TikTokBusinessSdk.isInitialized() && TikTokBusinessSdk.trackStarted);
        assertEquals("app-1", TikTokBusinessSdk.config.appId);
        assertEquals("tt-1", TikTokBusinessSdk.config.ttAppId);
        assertEquals(TikTokBusinessSdk.LogLevel.DEBUG, TikTokBusinessSdk.config.logLevel);
    }

    @Test
    public void networkChangesReachUnityUntilUnregistered() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ActivityTool.registerNetworkChange();
        // A null active network reads as not connected, so the receiver sends "false".
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Collections.singletonList("GameManager\tReceiveNetworkChange\tfalse"), messages());
        // A connected Wi-Fi NetworkInfo makes the next broadcast send "true".
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList("GameManager\tReceiveNetworkChange\tfalse", "GameManager\tReceiveNetworkChange\ttrue"), messages());

        // After unregistering, a third broadcast adds no message, so the count stays at 2.
        ActivityTool.unregisterNetworkChange();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, messages().size());
    }

    @Test
    public void networkSettingsOpen() {
        ActivityTool.showNetworkSetting();
        // Only the action of the intent started from the host activity is checked.
        assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void uniqueIdFollowsBuildFields() {
        String id = ActivityTool.getUniqueID();
        // Round-tripping the ID through UUID.fromString shows it is in canonical UUID form. The
        // second call shows it is stable.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, ActivityTool.getUniqueID());
        // Changing Build.BOARD changes the ID, so the ID is computed from Build fields rather than
        // stored or random.
        ReflectionHelpers.setStaticField(Build.class, "BOARD", Build.BOARD + "x");
        assertNotEquals(id, ActivityTool.getUniqueID());
    }

    @Test
    public void installedAppsAreFound() {
        // Under Robolectric the test's own package counts as installed. An unknown package name
        // and an empty one both give false.
        assertTrue(ActivityTool.checkAppInstalled(activity.getPackageName()));
        assertFalse(ActivityTool.checkAppInstalled("com.example.absent"));
        assertFalse(ActivityTool.checkAppInstalled(""));
    }
}
