/*
 * Callback that receives a single integer value when something changes.
 */
package com.th.listener;

public interface ThOnChangeListener {

	public void onChange(int value);
}
