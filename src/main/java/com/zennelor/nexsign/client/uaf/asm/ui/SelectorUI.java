/*
 * Shows user names passed in the "USER_NAME" intent extra and returns the chosen one to the caller
 * as an activity result. A tap handled by ItemClickListener sets selectedIndex and enables OK. OK
 * returns RESULT_OK with the index and the name. Cancel and Back return RESULT_CANCELED with
 * IsUserSelected false and a null index and name. The inner adapter draws each row with a radio
 * button that is checked only for the selected position.
 */
package com.zennelor.nexsign.client.uaf.asm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennelor.nexsign.client.uaf.R;

import java.util.ArrayList;

public class SelectorUI extends Activity {

	public final ArrayList<String> userList = new ArrayList<String>();

	/**
	 * Null until a row is tapped, and reset to null on cancel or back; getView compares row
	 * positions against it only when it is non-null.
	 */
	public Integer selectedIndex; //Need to check null
	public String selectedUser;  

	public static final int DEFAULT_INDEX = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abd_asm_user_selector);

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		Button okButton = (Button) findViewById(R.id.okButton);

		ArrayList<String> temp = getIntent().getStringArrayListExtra("USER_NAME");

		for (String user : temp) {
			try {
				userList.add(user);
			} catch (IllegalArgumentException | IllegalStateException e) {
				// skip this user
			}
		}

		ArrayList<String> showList = new ArrayList<String>();
		// showList keeps userList's order, so a list position indexes userList directly, which is
		// what getView and the OK handler read.
		for (String user : userList) {
			showList.add(user);
		}

		SelectorAdapter selectorAdapter = new SelectorAdapter(this, showList);
		ListView listView = (ListView) findViewById(R.id.listUserSelector);
		listView.setAdapter(selectorAdapter);
		listView.setOnItemClickListener(new ItemClickListener(this));

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Unboxes selectedIndex; OK is enabled only by the item click that sets it, so it
				// is non-null here.
				selectedUser = userList.get(selectedIndex);

				Intent intent = new Intent();
				intent.putExtra("IsUserSelected", true);
				intent.putExtra("UserSelectedIndex", selectedIndex);
				intent.putExtra("UserSelectedUser", selectedUser);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Stays disabled until a row is tapped, so the OK handler cannot run before a selection
		// exists.
		okButton.setEnabled(false);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				selectedIndex = null;
				selectedUser = null;

				Intent intent = new Intent();
				intent.putExtra("IsUserSelected", false);
				intent.putExtra("UserSelectedIndex", selectedIndex);
				intent.putExtra("UserSelectedUser", selectedUser);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		cancelButton.setEnabled(true);
	}

	@Override
	public final void onBackPressed() {
		selectedIndex = null;
		selectedUser = null;

		Intent intent = new Intent();
		intent.putExtra("IsUserSelected", false);
		intent.putExtra("UserSelectedIndex", selectedIndex);
		intent.putExtra("UserSelectedUser", selectedUser);
		setResult(RESULT_CANCELED, intent);

		// The cancelled result is set first, because super finishes the activity with whatever
		// result is set.
		super.onBackPressed();
	}

	public final class SelectorAdapter extends ArrayAdapter<String> {

		public SelectorAdapter(Activity activity, ArrayList<String> objects) {
			super(activity, R.layout.abd_asm_list_user_selector, objects);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;

			// A row is inflated only when no recycled view is given; recycled rows carry their
			// ViewHolder in the tag, which saves repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.abd_asm_list_user_selector, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioSelection);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String user = userList.get(position);
			holder.titleView.setText(user);

			// Both branches set the check state, because a recycled row may still show the check
			// from an earlier position.
			if (selectedIndex != null && position == selectedIndex) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}

			// For a user "user1" the content description is "[user1]", then a newline, then
			// "user1".
			String friendlyName = "[" + user + "]\n" + user;
			convertView.setContentDescription(friendlyName);
			return convertView;
		}

		public final class ViewHolder {
			public TextView titleView;
			public RadioButton radioButton;
		}
	}
}
