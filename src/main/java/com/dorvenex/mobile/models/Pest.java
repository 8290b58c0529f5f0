/*
 * Serializable data holder for one pest: text fields for its key, names, description, advice and
 * picture, plus integer picture and icon resource ids.
 */
package com.dorvenex.mobile.models;

import java.io.Serializable;

public class Pest implements Serializable {
    public String fusionTableKey;
    public String scientificName;
    public String commonName;
    public String description;
    public String advice;
    public String picture;
    public int pictureResourceId;
    public int iconResourceId;
}
