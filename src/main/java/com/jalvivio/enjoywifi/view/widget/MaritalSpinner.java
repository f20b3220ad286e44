package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A two-item drop-down. The chosen item's text is copied into tv.
 */
public class MaritalSpinner {
	private String[] add = new String[2];
	private Context context;
	private String[] strDegree = { "男", "女" };
	private TextView tv;

	public MaritalSpinner(Context context, TextView tv) {
		this.context = context;
		this.tv = tv;
	}

	public View getView() {
		Spinner spDegree = null;

		spDegree = new Spinner(context, Spinner.MODE_DROPDOWN);
		spDegree.setAdapter(new StringAdapter(strDegree, context));
		spDegree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// position indexes strDegree directly, because the adapter is built from the same
				// array.
				tv.setText(strDegree[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return spDegree;
	}

	public String[] getAdd() {

		return add;
	}
}
