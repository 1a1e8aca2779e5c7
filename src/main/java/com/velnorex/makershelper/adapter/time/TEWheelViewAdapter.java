package com.velnorex.makershelper.adapter.time;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 *
 */
public interface TEWheelViewAdapter {
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a view for an item
     * @param contentView the content view
     * @param index the item index
     * @param parent the parent of the view
     * @return an wheel item view
     */
    public View getItem(int index, View contentView, ViewGroup parent);
    
    /**
     * Gets a view for an empty item
     * @param contentView the content view
     * @param parent the parent of the view
     * @return an empty item view
     */
    public View getEmptyItem(View contentView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer.
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer.
     * @param observer the observer.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
