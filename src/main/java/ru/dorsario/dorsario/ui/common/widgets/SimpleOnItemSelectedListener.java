/*
 * Base selection listener that ignores cleared selections, so subclasses only implement
 * onItemSelected.
 */
package ru.dorsario.dorsario.ui.common.widgets;

import android.widget.AdapterView;

public abstract class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
