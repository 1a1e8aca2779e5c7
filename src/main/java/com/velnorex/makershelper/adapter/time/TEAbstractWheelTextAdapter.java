/*
 * Base for wheel adapters that show text. getItem turns an index into a view: it reuses or builds
 * the item view, finds the TextView inside it, fills it from getItemText and styles it. getView
 * chooses how a view is made. It returns a bare TextView for TEXT_VIEW_ITEM_RESOURCE, an inflated
 * layout for any other id, and null for NO_RESOURCE. getEmptyItem does the same from
 * emptyItemResourceId. Observers registered by the wheels sit in a lazily created list, and the
 * two notify methods tell them when the data changes or is invalidated.
 */
package com.velnorex.makershelper.adapter.time;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter whose items are text. Each item view is inflated from itemResource (or is a
 * plain TextView when itemResource is TEXT_VIEW_ITEM_RESOURCE) and the TextView with id
 * itemTextResource (or the item view itself when that is NO_RESOURCE) gets getItemText(index).
 */
public abstract class TEAbstractWheelTextAdapter implements TEWheelViewAdapter {

    /** Item view is a TextView created in code. */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource given. */
    protected static final int NO_RESOURCE = 0;

    /**
     * An ARGB color int. configureTextView applies it only to items built as code-made TextViews,
     * so inflated layouts keep their own color.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /**
     * Read as sp, because configureTextView sets every size with COMPLEX_UNIT_SP.
     */
    public static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    protected int emptyItemResourceId;

    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    /**
     * Set by setTextSize and never cleared. It is the only thing that lets textSize reach
     * TextViews in inflated layouts.
     */
    private boolean textSizeSet;
    /**
     * Created on the first registration, so it stays null until a wheel observes this adapter; the
     * unregister and notify methods check for that.
     */
    private List<DataSetObserver> datasetObservers;

    /**
     * Defaults to a code-made TextView per item, with the text written into that view itself.
     */
    protected TEAbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    protected TEAbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    protected TEAbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    /** Text size in sp, applied to every item's text view. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        this.textSizeSet = true;
    }

    public int getItemResource() {
        return itemResourceId;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public int getItemTextResource() {
        return itemTextResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public int getEmptyItemResource() {
        return emptyItemResourceId;
    }

    public void setEmptyItemResource(int emptyItemResourceId) {
        this.emptyItemResourceId = emptyItemResourceId;
    }

    /** Text of item index. */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index gives null instead of a view, so getItemText is only called for
        // indexes from 0 to the count minus one.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled view is filled again as it is; a new one is built from itemResourceId only
        // when none is passed.
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        // Null when the text id is NO_RESOURCE and the item view is not itself a TextView, or when
        // the id finds no TextView; the view then comes back with no text or styling.
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null item text is shown as an empty string.
            textView.setText(text == null ? "" : text);
            configureTextView(textView);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // emptyItemResourceId starts as NO_RESOURCE, so until setEmptyItemResource is called this
        // returns null when no view is recycled.
        if (convertView == null) {
            convertView = getView(emptyItemResourceId, parent);
        }
        // Empty items get the styling but no text.
        if (convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }
        return convertView;
    }

    protected void configureTextView(TextView view) {
        // Example: with the one-argument constructor, each item gets textColor, centered gravity,
        // one line and 18sp. With an inflated layout and no setTextSize call, none of these is
        // touched. After setTextSize(20), only the size of 20sp is applied.
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            view.setTextColor(textColor);
            view.setGravity(Gravity.CENTER);
            view.setLines(1);
        }
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE || textSizeSet) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    private TextView getTextView(View view, int textResource) {
        // With no text id, the item view must itself be a TextView; with an id, the TextView is
        // looked up inside the item view.
        if (textResource == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        } else if (textResource != NO_RESOURCE) {
            View found = view.findViewById(textResource);
            return found instanceof TextView ? (TextView) found : null;
        }
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        switch (resource) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                // parent is used only for layout params; the inflated view is not attached to it.
                return inflater.inflate(resource, parent, false);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<>();
        }
        // There is no duplicate check: an observer registered twice is called twice per event, and
        // one unregister removes only its first entry.
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /** Tells the wheels showing this adapter that the items changed. */
    protected void notifyDataChangedEvent() {
        // Observers are called in registration order.
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onChanged();
            }
        }
    }

    protected void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onInvalidated();
            }
        }
    }
}
