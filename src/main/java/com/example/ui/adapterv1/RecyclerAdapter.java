/*
 * A plain MultiTypeAdapter; without initialize(), no status row ever shows.
 */
package com.example.ui.adapterv1;

public class RecyclerAdapter extends MultiTypeAdapter {
}
