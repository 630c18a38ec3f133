/*
 * Gives each test a fresh Robolectric activity set as UnityPlayer.currentActivity, clears
 * UnityTool's instance, and calls ActivityTool.init with the game object name. It also captures
 * standard output. UnityPlayer.UnitySendMessage prints tab-separated lines, so messages() drains
 * the main looper and then filters the captured text. answers() and codes() narrow that to
 * purchase replies and their codes.
 */
package com.td.unitylibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Does Unity's part for the tests: an activity in UnityPlayer.currentActivity, init("GameManager"),
 * and the UnitySendMessage lines the stand-in prints.
 */
public abstract class UnityHostTest {
    protected Activity activity;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startUnity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // UnityTool is reached through a static getter, so anything it holds would otherwise carry
        // over from an earlier test.
        UnityTool.getInstance().clear();
        ActivityTool.init("GameManager");
        // Redirecting after init keeps setup output out of the buffer, and autoflush makes each
        // println land at once.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        // Restores the real stream so the runner and later tests print normally.
        System.setOut(stdout);
    }

    /** Each UnitySendMessage since the start, as "gameObject\tmethod\tmessage", after the looper ran. */
    protected List<String> messages() {
        // Runs work posted to the main thread first, so messages sent from posted code are in the
        // buffer before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage\t")) {
                messages.add(line.substring("UnitySendMessage\t".length()));
            }
        }
        return messages;
    }

    /** The ReceiveProductPurchaseInfo answers, each of them checked to be one. */
    protected List<JSONObject> answers() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        for (String message : messages()) {
            String[] parts = message.split("\t");
            assertEquals("GameManager\tReceiveProductPurchaseInfo", parts[0] + "\t" + parts[1]);
            answers.add(new JSONObject(parts[2]));
        }
        return answers;
    }

    /**
     * Codes come in arrival order. For example, a buy with no store reply gives [0, 6, 10].
     */
    protected List<Integer> codes() throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject answer : answers()) {
            codes.add(answer.getInt("purchaseCode"));
        }
        return codes;
    }
}
