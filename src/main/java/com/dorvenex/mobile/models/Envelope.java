/*
 * Plain data holder pairing a string id with a string name, both public and mutable.
 */
package com.dorvenex.mobile.models;

public class Envelope {

    public String id;
    public String name;
}
