/*
 * MultiTypeAdapter unchanged; status rows stay off because initialize() is never called.
 */
package com.example.ui.adapterv1;

public class MultiItemAdapter extends MultiTypeAdapter {
}
