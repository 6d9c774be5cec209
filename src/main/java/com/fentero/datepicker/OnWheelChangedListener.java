package com.fentero.datepicker;

/**
 * Notified when a WheelView's current item changes, with the old and new values.
 */
public interface OnWheelChangedListener
{
    /**
     * Callback method to be invoked when current item changed
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
