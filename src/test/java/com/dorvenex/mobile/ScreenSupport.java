package com.dorvenex.mobile;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenex.mobile.data.DataTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests do as the user: type, tap, read and close popups; and what they read back from the server. */
public abstract class ScreenSupport extends DataTestSupport {

    /** Waits for the provider calls and the calls their results start in turn. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 4; i++) drainTasks();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of these views, joined with "|". */
    protected static String texts(View root, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(all.length() == 0 ? "" : "|").append(text(root, id));
        return all.toString();
    }

    /** The popup shown (tag "dialog") in the activity or any of its fragments, or null. */
    protected static DialogFragment dialog(FragmentActivity activity) {
        shadowOf(getMainLooper()).idle();
        return find(activity.getSupportFragmentManager());
    }

    private static DialogFragment find(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag("dialog");
        if (f instanceof DialogFragment && f.isAdded()) return (DialogFragment) f;
        if (fm.getFragments() != null)
            for (Fragment child : fm.getFragments()) {
                DialogFragment d = child == null || !child.isAdded() ? null : find(child.getChildFragmentManager());
                if (d != null) return d;
            }
        return null;
    }

    /** Reads the text of the generic popup shown, taps its first button and returns the text. */
    protected static String closePopup(FragmentActivity activity) {
        DialogFragment popup = dialog(activity);
        assertNotNull("no popup shown", popup);
        String shown = text(popup.getView(), R.id.generic_popup_text);
        tap(popup.getView(), R.id.btn_popup_1);
        return shown;
    }

    /** GETs a path of the stand-in server with Basic credentials; null unless it answers 200. */
    protected static JsonElement server(String path, String email, String sha1) throws Exception {
        return server(path, null, email, sha1);
    }

    /** Sends a request to the stand-in server, a POST when a form is given; null unless it answers 200. */
    protected static JsonElement server(String path, String form, String email, String sha1) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.petcare.example/bloodhound/" + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((email + ":" + sha1).getBytes(StandardCharsets.UTF_8)));
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) return null;
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** Robolectric's Geocoder answers nothing to the blocking name lookup the app makes: this one knows one town. */
    @Implements(Geocoder.class)
    public static class LyonGeocoder {
        /** Whether the last lookup ran on the main thread, where its wait would freeze the screen. */
        public static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            onMainThread = Looper.myLooper() == getMainLooper();
            Address lyon = new Address(Locale.FRANCE);
            lyon.setLatitude(45.75);
            lyon.setLongitude(4.85);
            return name.equals("Lyon") ? Collections.singletonList(lyon) : Collections.<Address>emptyList();
        }
    }
}
