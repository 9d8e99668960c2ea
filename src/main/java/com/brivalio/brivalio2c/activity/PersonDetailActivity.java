/*
 * Sets the person detail layout as the root view and keeps the launching intent's id extra in
 * personId.
 */
package com.brivalio.brivalio2c.activity;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;

public class PersonDetailActivity extends LXActivity {
	
	private String personId;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_person_detail);
		
		personId = getIntent().getStringExtra("id");
	}
}
