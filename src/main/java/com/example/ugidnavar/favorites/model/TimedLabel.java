/*
 * A mutable pair of a long timestamp and a text label.
 */
package com.example.ugidnavar.favorites.model;

public class TimedLabel {
    public long timestamp;
    public String label;
}
