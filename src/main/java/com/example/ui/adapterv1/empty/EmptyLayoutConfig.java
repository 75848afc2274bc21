package com.example.ui.adapterv1.empty;

/**
 * What the empty view shows: the string resource of its title (0 keeps the default text).
 */
public class EmptyLayoutConfig {
    public int titleResId;
}
