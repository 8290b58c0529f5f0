package com.dorvenex.mobile.data.utils;

import com.dorvenex.mobile.utils.Constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by every data task.
 */
public final class Configuration {

    /**
     * Headers added to every request: the API key and the API version.
     */
    public static final Map<String, String> CUSTOM_HEADERS;

    static {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(Constants.CEVA_API_KEY_LABEL, Constants.CEVA_API_KEY_VALUE);
        headers.put(Constants.CEVA_API_VERSION_LABEL, Constants.CEVA_API_VERSION_VALUE);
        CUSTOM_HEADERS = Collections.unmodifiableMap(headers);
    }

    private Configuration() {
    }
}
