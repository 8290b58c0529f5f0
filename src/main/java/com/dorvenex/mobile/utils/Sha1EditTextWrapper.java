/*
 * Wraps an EditText to give its trimmed text as a SHA-1 hex digest, or null when the field is
 * blank.
 */
package com.dorvenex.mobile.utils;

import android.widget.EditText;

public class Sha1EditTextWrapper {
    private EditText et;
    
    public Sha1EditTextWrapper(EditText et) {
        this.et = et;
    }
    
    private String getCleanValue() {
        return et.getText().toString().trim();
    }
    
    public boolean isEmpty() {
        String value = getCleanValue();
        // Text made only of whitespace counts as empty because getCleanValue trims it.
        return (value == null || value.isEmpty());
    }
    
    public String getSha1Value() {
        // The hash covers the trimmed text, so leading and trailing spaces do not change the
        // digest.
        return isEmpty() ? null : StringUtils.computeSHA1(getCleanValue());
    }
    
    public void clear() {
        et.setText("");
    }
    
    public EditText getEditText() {
        return et;
    }
}
