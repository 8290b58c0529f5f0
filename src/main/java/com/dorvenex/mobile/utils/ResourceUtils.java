/*
 * Looks up a resource id by name, first through reflection on the given class and, if that fails,
 * through Resources.getIdentifier.
 */
package com.dorvenex.mobile.utils;

import android.content.Context;

import com.dorvenex.mobile.CevaApplication;

import java.lang.reflect.Field;

public class ResourceUtils {

    public static int getResourceId(String resourceName, Class<?> type) {
        int resId = 0;
        try {
            Field field = type.getDeclaredField(resourceName);
            // Reading a static field ignores the object argument. Any exception, such as a missing
            // field, goes to the fallback.
            resId = field.getInt(field);
        } catch (Exception e) {
            Context ctx = CevaApplication.getInstance().getApplicationContext();
            // The class's simple name is used as the resource type, for example "drawable".
            // getIdentifier returns 0 when nothing matches.
            resId = ctx.getResources().getIdentifier(resourceName, type.getSimpleName(), ctx.getPackageName());
        }
        return resId;
    }
}
