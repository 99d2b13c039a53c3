/*
 * Lists the chat partners saved in the local database and opens a conversation screen for the one
 * tapped. onCreate fills list through DBOperator.getUser, gives that same list object to
 * HomeAdapter, and registers a connection listener on the shared EMChatManager, which onDestroy
 * removes again. The click handler indexes the list the adapter shows, so rows and data line up
 * only while both share it. Disconnect callbacks are moved onto the UI thread before a toast is
 * shown.
 */
package com.ixtebex.alat.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.util.NetUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.HomeAdapter;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.info.Info;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends Activity {
	private ListView chatlist;

    private HomeAdapter adapter;

    private List<Info> list;

    private SQLiteDatabase  db;     // 访问数据库的抽象接口

    private DBHelper helper;        // 数据库管理帮助类

    private DBOperator operator;

    private MyConnectionListener connectionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_activity);
		// If getUser throws, this empty ArrayList is what the adapter receives, so the screen
		// shows no rows instead of working on a null list.
		list = new ArrayList<>();
		init();
		connectionListener = new MyConnectionListener();
		// The chat manager is a singleton that keeps this listener until onDestroy removes it;
		// without that removal it would keep a reference to a destroyed screen.
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		EMChat.getInstance().setAppInited();// 标志应用程序是否已完成初始化

		chatlist=(ListView) this.findViewById(R.id.chat_list);
		helper = new DBHelper(ChatListActivity.this);
        db = helper.getReadableDatabase();
        operator = new DBOperator(ChatListActivity.this, db);
        // Any exception from the query leads to the same empty-list toast, not only an empty
        // table; list then keeps its earlier empty value.
        try {
			list = operator.getUser(); // 从数据库获取本地所有聊天的好友信息
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "聊天列表为空", Toast.LENGTH_SHORT).show();
		}
        adapter = new HomeAdapter(ChatListActivity.this, list);
        chatlist.setAdapter(adapter);	
        
        //监听事件
        chatlist.setOnItemClickListener(itemClickListener);
		
	}
	private void init() {
		
	}
	/**
     * 每一项的事件监听
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            Intent intent = new Intent(ChatListActivity.this, ChatceActivity.class);
            Log.i("position", position + "");
            
            // position indexes list directly, which matches the tapped row because the adapter was
            // built on this same list object.
            Info in = list.get(position);
            String msgid = in.getId();
            // getText is treated as the partner's user id; it is passed on to ChatceActivity and
            // also keys the conversation lookup below.
            String userid = in.getText();
            Log.i("msgid", msgid);
            Log.i("userid", userid);
            intent.putExtra("msgid", msgid);
            intent.putExtra("userid", userid);
            EMConversation conversation = EMChatManager.getInstance().getConversation(userid);
    		conversation.getUnreadMsgCount();
    		Toast.makeText(ChatListActivity.this, "未读消息"+ conversation.getUnreadMsgCount(), Toast.LENGTH_SHORT).show();
            startActivity(intent);
        }
    };

	/**
	 * 连接监听listener 监听操作的错误代码
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(final int error) {
			// Posting through runOnUiThread keeps the toast on the main thread whichever thread
			// delivers the callback.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Two codes get their own message; every other code falls to the network
					// check, which picks a server toast when a network exists and a
					// network-settings toast otherwise.
					if (error == -1023) {
						// 显示帐号已经被移除
						Toast.makeText(getApplicationContext(), 
								" 显示帐号已经被移除", Toast.LENGTH_SHORT).show();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆
						Toast.makeText(getApplicationContext(), 
								"显示帐号在其他设备登陆", Toast.LENGTH_SHORT).show();
					} else {
						if (NetUtils.hasNetwork(ChatListActivity.this))
							Toast.makeText(getApplicationContext(), "连接不到聊天服务器", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getApplicationContext(), "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		// the chat manager outlives this screen, so its listener goes with the screen
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume runs after super.onResume and StatService.onPause before
		// super.onPause, so each pair of calls wraps the time this screen is in the foreground.
		StatService.onResume(this);
	}
}
