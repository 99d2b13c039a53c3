/*
 * Shows a menu of eleven category buttons. A click on any of them opens LearnMoreListActivity with
 * that button's category number, 1 to 11, as the int extra type1. init must run after
 * setContentView, because it looks up the buttons in that layout and registers one shared listener
 * on each.
 */
package com.ixtebex.alat.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;

public class LearnMoreClassActivity extends Activity {
	private TextView name;
	Button learn_btn_pip;
	Button learn_btn_drupe;
	Button learn_btn_berry;
	Button learn_btn_dried_fruit;
	Button learn_btn_bana;
	Button learn_btn_melon;
	Button learn_btn_potato;
	Button learn_btn_herb;
	Button learn_btn_ornamental_plant;
	Button learn_btn_else;
	Button learn_btn_safety;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_prefecture_activity);
		init();
		// The title view is found only in init, so this line must come after it.
		name.setText("分类专区");
	}
	private void init() {
		name = (TextView) findViewById(R.id.more_title);
		learn_btn_pip = (Button) findViewById(R.id.btn_pip);
		learn_btn_drupe = (Button) findViewById(R.id.btn_drupe);
		learn_btn_berry = (Button) findViewById(R.id.btn_berry);
		learn_btn_dried_fruit = (Button) findViewById(R.id.btn_dried_fruit);
		learn_btn_bana = (Button) findViewById(R.id.btn_bana);
		learn_btn_melon = (Button) findViewById(R.id.btn_melon);
		learn_btn_potato = (Button) findViewById(R.id.btn_potato);
		learn_btn_herb = (Button) findViewById(R.id.btn_herb);
		learn_btn_ornamental_plant = (Button) findViewById(R.id.btn_ornamental_plant);
		learn_btn_else = (Button) findViewById(R.id.btn_else);
		learn_btn_safety = (Button) findViewById(R.id.btn_safety);
		
		learn_btn_pip.setOnClickListener(listener);
		learn_btn_drupe.setOnClickListener(listener);
		learn_btn_berry.setOnClickListener(listener);
		learn_btn_dried_fruit.setOnClickListener(listener);
		learn_btn_bana.setOnClickListener(listener);
		learn_btn_melon.setOnClickListener(listener);
		learn_btn_potato.setOnClickListener(listener);
		learn_btn_herb.setOnClickListener(listener);
		learn_btn_ornamental_plant.setOnClickListener(listener);
		learn_btn_else.setOnClickListener(listener);
		learn_btn_safety.setOnClickListener(listener);
		
	}
	/**
	 * One listener serves all the buttons and tells them apart by view id. The numbers follow the
	 * order the buttons are declared in, from btn_pip as 1 to btn_safety as 11.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LearnMoreClassActivity.this,LearnMoreListActivity.class);
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.btn_pip:
				bundle.putInt("type1", 1);
				break;
			case R.id.btn_drupe:
				bundle.putInt("type1", 2);
				break;
			case R.id.btn_berry:
				bundle.putInt("type1", 3);
				break;
			case R.id.btn_dried_fruit:
				bundle.putInt("type1", 4);
				break;
			case R.id.btn_bana:
				bundle.putInt("type1", 5);
				break;
			case R.id.btn_melon:
				bundle.putInt("type1", 6);
				break;
			case R.id.btn_potato:
				bundle.putInt("type1", 7);
				break;
			case R.id.btn_herb:
				bundle.putInt("type1", 8);
				break;
			case R.id.btn_ornamental_plant:
				bundle.putInt("type1", 9);
				break;
			case R.id.btn_else:
				bundle.putInt("type1", 10);
				break;
			case R.id.btn_safety:
				bundle.putInt("type1", 11);
				break;
				
			// An unknown id would leave type1 out of the bundle and still start the list screen.
			default:
				break;
			}
			// The bundle is always attached, so the list screen can read its extras without a
			// missing-extras case.
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	/**
	 * Closes this screen; it takes a View so that it has the signature of a click handler.
	 */
	public void btnClick(View v) {
		finish();
	}
	
	/**
	 * Pause and resume are reported to the StatService statistics library, pause before the super
	 * call and resume after it.
	 */
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
