package com.td.unitylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does Unity's part and no more. Under Robolectric it puts an Activity in
 * UnityPlayer.currentActivity, then calls ActivityTool's public static methods by name, as Unity's
 * CallStatic does, one a line of the file named by -Dcalls (name and arguments, tab separated), and
 * prints each call, its return value and what the screen shows that is new.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Toast lastToast = null;
        AlertDialog lastDialog = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] words = line.split("\t", -1);
            System.out.println("> " + String.join(" ", words));
            Method method = find(words[0], words.length - 1);
            List<Object> args = new ArrayList<>();
            int next = 1;
            for (Class<?> type : method.getParameterTypes()) {
                args.add(type == Activity.class ? activity : type == boolean.class ? Boolean.parseBoolean(words[next++]) : words[next++]);
            }
            Object result = method.invoke(null, args.toArray());
            shadowOf(Looper.getMainLooper()).idle();
            if (method.getReturnType() != void.class) {
                System.out.println("returned: " + result);
            }
            if (ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage()
                        + buttonText(dialog.getButton(AlertDialog.BUTTON_POSITIVE)) + buttonText(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));
            }
        }
    }

    private static String buttonText(Button button) {
        return button.getVisibility() == View.VISIBLE ? " [" + button.getText() + "]" : "";
    }

    /** The public static method of that name whose parameters, an Activity aside, take that many words. */
    private static Method find(String name, int words) {
        for (Method method : ActivityTool.class.getMethods()) {
            int strings = 0;
            for (Class<?> type : method.getParameterTypes()) {
                strings += type == Activity.class ? 0 : 1;
            }
            if (method.getName().equals(name) && strings == words) {
                return method;
            }
        }
        throw new IllegalArgumentException("ActivityTool has no " + name + " taking " + words + " arguments");
    }
}
