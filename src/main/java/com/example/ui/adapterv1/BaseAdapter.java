/*
 * MultiTypeAdapter under another name; it never calls initialize(), so status rows stay off.
 */
package com.example.ui.adapterv1;

public class BaseAdapter extends MultiTypeAdapter {
}
