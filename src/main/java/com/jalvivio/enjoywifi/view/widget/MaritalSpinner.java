/*
 * Builds a dropdown Spinner offering two fixed labels and copies the chosen label into the
 * TextView passed to the constructor.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

public class MaritalSpinner {
	private String[] add = new String[2];
	private Context context;
	private String[] strGender = { "男", "女" };
	private TextView tv;

	public MaritalSpinner(Context context, TextView tv) {
		this.context = context;
		this.tv = tv;
	}

	/**
	 * A new Spinner is created on every call, each time writing into the same target TextView.
	 */
	public View getView() {
		Spinner spGender = new Spinner(context, Spinner.MODE_DROPDOWN);
		spGender.setAdapter(new StringAdapter(strGender, context));
		spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// position indexes strGender directly, because the adapter is built from the same
				// array.
				tv.setText(strGender[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return spGender;
	}

	public String[] getAdd() {

		return add;
	}
}
