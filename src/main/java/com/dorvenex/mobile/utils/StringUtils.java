/*
 * String helpers: email checks, SHA-1 hashing to lowercase hex, and parsers that turn string-array
 * resources of "key|value" entries into maps. Each parser splits an entry at its first pipe only,
 * so a value may contain further pipes, and an entry with no pipe fails with an index error. When
 * keys repeat, the later entry overwrites the earlier one.
 */
package com.dorvenex.mobile.utils;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Hashes the UTF-8 bytes of the input and returns 40 lowercase hex characters, or null if the
     * digest or encoding is unavailable.
     */
    public static String computeSHA1(String dataInput) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(dataInput.getBytes("UTF-8"));
            byte[] data = md.digest();
            return convertToHex(data);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error initializing SHA1 message digest: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The byte becomes an int before the shift, so negative bytes are sign-extended. The
            // 0x0F mask keeps only the high nibble: (byte)0xA3 gives 0xA here, then 0x3 on the
            // second pass, producing "a3".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char)('0' + halfbyte) : (char)('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Maps an integer key to a drawable id found by name. An unknown drawable name stores 0, and a
     * key that is not a number throws NumberFormatException.
     */
    public static SparseArray<Integer> parseStringArray(Context ctx, int stringArrayResourceId) {
        String[] stringArray = ctx.getResources().getStringArray(stringArrayResourceId);
        SparseArray<Integer> outputArray = new SparseArray<Integer>(stringArray.length);
        for (String entry : stringArray) {
            String[] splitResult = entry.split("\\|", 2);
            int resID = ctx.getResources().getIdentifier(splitResult[1], "drawable", ctx.getPackageName());
            outputArray.put(Integer.valueOf(splitResult[0]), resID);
        }
        return outputArray;
    }

    /**
     * Maps an integer key to the raw text after the pipe.
     */
    public static SparseArray<String> parseIntegerArray(Context ctx, int stringArrayResourceId) {
        String[] stringArray = ctx.getResources().getStringArray(stringArrayResourceId);
        SparseArray<String> outputArray = new SparseArray<String>(stringArray.length);
        for (String entry : stringArray) {
            String[] splitResult = entry.split("\\|", 2);
            outputArray.put(Integer.valueOf(splitResult[0]), splitResult[1]);
        }
        return outputArray;
    }

    /**
     * Maps a string key to a drawable id found by name, with 0 for an unknown name.
     */
    public static HashMap<String, Integer> parseStringArrayDrawablesToHashMap(Context ctx, int stringArrayResourceId) {
        String[] stringArray = ctx.getResources().getStringArray(stringArrayResourceId);
        HashMap<String, Integer> outputArray = new HashMap<String, Integer>();
        for (String entry : stringArray) {
            String[] splitResult = entry.split("\\|", 2);
            int resID = ctx.getResources().getIdentifier(splitResult[1], "drawable", ctx.getPackageName());
            outputArray.put(splitResult[0], resID);
        }
        return outputArray;
    }

    /**
     * The value names a string resource, and the map stores its localized text. A LinkedHashMap
     * keeps the resource's entry order, which a UI list can rely on.
     */
    public static LinkedHashMap<String, String> parseStringArrayToHashMap(Context ctx, int stringArrayResourceId) {
        String[] stringArray = ctx.getResources().getStringArray(stringArrayResourceId);
        LinkedHashMap<String, String> outputArray = new LinkedHashMap<String, String>();
        for (String entry : stringArray) {
            String[] splitResult = entry.split("\\|", 2);
            int stringId = ctx.getResources().getIdentifier(splitResult[1], "string", ctx.getPackageName());
            String value = ctx.getString(stringId);
            outputArray.put(splitResult[0], value);
        }
        return outputArray;
    }

    /**
     * The value must parse as an integer, or NumberFormatException is thrown.
     */
    public static HashMap<String, Integer> parseStringArrayToStringIntegerMap(Context ctx, int stringArrayResourceId) {
        String[] stringArray = ctx.getResources().getStringArray(stringArrayResourceId);
        HashMap<String, Integer> outputArray = new HashMap<String, Integer>();
        for (String entry : stringArray) {
            String[] splitResult = entry.split("\\|", 2);
            outputArray.put(splitResult[0], Integer.valueOf(splitResult[1]));
        }
        return outputArray;
    }

    /**
     * Builds a two-level map. For an entry "a|b", key "a" maps to the entries of the array
     * resource named "b", parsed by parseUnlocalizedStringArrayToHashMap.
     */
    public static HashMap<String, HashMap<String, String>> parseHashMapArrayToHashMap(Context ctx,
            int stringArrayResourceId) {
        String[] stringArray = ctx.getResources().getStringArray(stringArrayResourceId);
        HashMap<String, HashMap<String, String>> outputArray = new HashMap<String, HashMap<String, String>>();
        for (String entry : stringArray) {
            String[] splitResult = entry.split("\\|", 2);
            int arrayId = ctx.getResources().getIdentifier(splitResult[1], "array", ctx.getPackageName());
            HashMap<String, String> innerMap = parseUnlocalizedStringArrayToHashMap(ctx, arrayId);
            outputArray.put(splitResult[0], innerMap);
        }
        return outputArray;
    }

    /**
     * Stores the text after the pipe as it is, without a resource lookup.
     */
    public static HashMap<String, String> parseUnlocalizedStringArrayToHashMap(Context ctx, int stringArrayResourceId) {
        String[] stringArray = ctx.getResources().getStringArray(stringArrayResourceId);
        HashMap<String, String> outputArray = new HashMap<String, String>();
        for (String entry : stringArray) {
            String[] splitResult = entry.split("\\|", 2);
            outputArray.put(splitResult[0], splitResult[1]);
        }
        return outputArray;
    }
}
