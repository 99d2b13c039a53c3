/*
 * Lists every stored search keyword from the local database and lets the user rerun or delete each
 * one. onCreate opens the database, loads all history rows into list once and binds
 * HistoryAdapter. The adapter and the click listener both index into that same list, so a row's
 * position is the key for rerunning and for deleting. The database stays open for the activity's
 * lifetime and is closed in onDestroy.
 */
package com.ixtebex.alat.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.info.Info;

import java.util.List;

/**
 * 全部搜索历史。点一条按这个关键词搜索，点"删除"删掉这一条。
 */
public class MySearchActivity extends Activity {
	private ListView listView;
	/**
	 * Loaded once in onCreate and afterwards only shrunk by deletions; it is not reloaded when the
	 * activity resumes.
	 */
	private List<Info> list;
	private HistoryAdapter adapter;
	private DBHelper helper;
	private SQLiteDatabase db;
	private DBOperator operator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_search_more_layout);
		helper = new DBHelper(this);
		db = helper.getReadableDatabase();
		operator = new DBOperator(this, db);
		listView = (ListView) findViewById(R.id.mysearch);
		list = operator.getAllSearchHistory();
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		// The listener field is assigned when the activity object is constructed, before onCreate
		// runs, so it is already non-null here.
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 与搜索页的历史记录一样，用默认分类 "0" 打开搜索结果。
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(MySearchActivity.this, SearchListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "0");
			// arg2 is the clicked position, which is also the index into list, because getItem and
			// getItemId use the same position.
			bundle.putString("text", list.get(arg2).getText());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed here because onCreate keeps db open for the adapter's delete clicks.
		db.close();
	}

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MySearchActivity.this).inflate(
						R.layout.my_search_more_item, parent, false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.my_search_text);
			text.setText(list.get(position).getText());
			// A new listener is set on every bind, so a recycled row deletes the entry at its
			// current position and not the one it was first inflated for.
			convertView.findViewById(R.id.my_search_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The database row is deleted by id before the entry leaves the list,
							// so the id is read while the index still points at the right Info.
							// notifyDataSetChanged then rebinds the rows, and the later entries
							// move up one place.
							operator.deleteSearchHistory(list.get(position).getId());
							list.remove(position);
							notifyDataSetChanged();
						}
					});
			return convertView;
		}
	}
}
