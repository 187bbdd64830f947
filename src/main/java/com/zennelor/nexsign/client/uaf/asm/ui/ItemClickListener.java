/*
 * Handles a tap on a row of the user selector list: it stores the tapped position as the
 * activity's selection, refreshes the list so the radio buttons redraw, and enables the OK button.
 */
package com.zennelor.nexsign.client.uaf.asm.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zennelor.nexsign.client.uaf.R;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

	public final SelectorUI selectorUI;

	public ItemClickListener(SelectorUI selectorUI) {
		this.selectorUI = selectorUI;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SelectorUI.SelectorAdapter adapter = (SelectorUI.SelectorAdapter) parent.getAdapter();
		adapter.notifyDataSetChanged();

		selectorUI.selectedIndex = position;

		Button okButton = (Button) selectorUI.findViewById(R.id.okButton);
		okButton.setEnabled(true);
	}
}
