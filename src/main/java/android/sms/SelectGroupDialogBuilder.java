/*
 * Shows an alert dialog that lists group names, one row per entry in the names list, under the
 * given title. Tapping a row sends a message to the caller's handler with what 0 and arg1 set to
 * the row position, then dismisses the dialog. Rows are built in list order, so a position indexes
 * straight back into the names list. showDialog must create the dialog before a row can be tapped,
 * because the click listener dismisses it through the dialog field.
 */
package android.sms;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/* 选择将要加入的组 */
public class SelectGroupDialogBuilder extends AlertDialog.Builder{
	/**
	 * Set only in showDialog; the click listener dismisses through it, so a dialog shown any other
	 * way has this field still null.
	 */
	public android.app.AlertDialog dialog = null;
	ArrayList<String> groupNames;
	
	private Context context;
	private ArrayList<HashMap<String, Object>> groupListItem = new ArrayList<HashMap<String, Object>>();
	private ListView groupList;
	private SimpleAdapter groupListItemAdapter;
	
	Handler selectHandler;
	
	public SelectGroupDialogBuilder(Context con, ArrayList<String> names, Handler mHandler, String msg) {
		super(con);
		context = con;
		groupNames = names;
		selectHandler = mHandler;
		
		LayoutInflater  mInflater = LayoutInflater.from(context);
    	View v = mInflater.inflate(R.layout.selectgroupdialog, null);
    	setView(v);
    	
    	groupList = (ListView)v.findViewById(R.id.list_group);
    	
    	setTitle(msg);
    	
    	groupList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> aView, View view, int position, long row) {
				// The position travels in arg1 and obj stays null; tapping the third row sends
				// what 0, arg1 2.
				selectHandler.sendMessage(Message.obtain(selectHandler, 0, position, 0, null));
				dialog.dismiss();
			}
    	});
    	
        groupListItem.clear();
        // Each map holds one name under the key "groupName", which the adapter binds to
        // R.id.groupName.
        for(int i=0; i<groupNames.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("groupName", groupNames.get(i));
            groupListItem.add(map);
        }
        
        groupListItemAdapter = new SimpleAdapter(context, groupListItem, R.layout.group_lists, 
        		new String[]{"groupName"}, new int[]{R.id.groupName,});
        groupList.setAdapter(groupListItemAdapter);
	}

	public void showDialog() {
		dialog = create();
		dialog.show();
	}
}
