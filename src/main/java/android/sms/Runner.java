/*
 * Runs a five-tab group-SMS screen: it loads contact groups and contacts on a worker thread, lets
 * the user tick recipients and write one message with a nickname placeholder, hands the ticked
 * contacts to a send progress dialog, and stores what was sent in a history list. Worker threads
 * never touch views; they post to the Handler fields, whose handleMessage runs on the main thread
 * and redraws the lists. contactors, isSelected and contactListItem are kept parallel by index,
 * and most methods that change one rebuild the others. Setup order matters: onCreate calls
 * initApp, which draws the tabs, then loads data on a thread, and only then does initialUI find
 * the views and attach listeners. Whether a stored serial matches one derived from the device ID
 * decides the word and recipient limits.
 */
package android.sms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.waps.AdView;
import com.waps.AppConnect;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Runner extends TabActivity implements TabHost.OnTabChangeListener
{
	/**
	 * Action string of the broadcast that onCreate registers SendResultReceiver for; onDestroy
	 * unregisters it.
	 */
	public static final String   SMS_RECEIVER_SEND_RESULT  =  "sms";
	/**
	 * Base for every limit: the registered version uses 10000 directly, and the free version
	 * derives 10000/200 = 50 characters and 10000/2000 = 5 recipients in initialUI.
	 */
	private final int UN_LIMITED = 10000;
	/**
	 * Zero until initialUI sets it from the registration state; it is passed to msg as both max
	 * and count limit.
	 */
	private int maxWordsLength = 0;
	/**
	 * Zero until initialUI runs, so isListFull reports true for any count before then.
	 */
	private int MAX_SELECTED = 0;
	/**
	 * Number of rows in the send list, shown as the "/ n" denominator next to the selected count.
	 */
	private int listLength = 0;
	private TabHost myTabhost;
	private static final int myMenuResources = R.menu.menu_resource;
	private int numWords = 0;
	private int numSelecteds = 0;
	private Menu myMenu;
	/**
	 * Index into groupNames and groupIDs, not a group ID; readContact looks up the real ID with
	 * groupIDs.get(curGroupID).
	 */
	private int curGroupID = 0;
	/**
	 * Same index scheme as curGroupID, but for the nickname-editing list in the settings tab.
	 */
	private int curEditGroupID = 0;
	/**
	 * Taken from the send result's arg1; finishSend treats the last nCanceled entries as not
	 * attempted rather than failed.
	 */
	private int nCanceled = 0;
	private String  mechineCode = null;
	private int  success;
	private int  failed;
	/**
	 * Seconds between single messages; always one of the values in intervals, chosen through
	 * selectIntervalHandler.
	 */
	private int  interval = 0;
	/**
	 * Build.VERSION.SDK is the API level as a string, so it is parsed once when the activity
	 * object is created.
	 */
	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);//获取当前手机系统的版本号
	private SelectGroupDialogBuilder selectGroupDialogBuilder;
	private boolean isPaused = false;
	private boolean  isStartedToSend = false;
	private boolean  isRecordDetailLoaded = false;
	/**
	 * Interval choices in seconds; initAllTabData builds intervalStrs from them in the same order,
	 * so one index selects both label and value.
	 */
	private int[]  intervals = {1, 2, 4, 6};
	private ArrayList<String> intervalStrs = new ArrayList<String>();
	private SimpleAdapter   intervalListItemAdapter;
	/**
	 * Only changed through setContactItemClickable; when false, taps on the send list do not
	 * toggle selection.
	 */
	private boolean contactListItemClickAble = true;
	/**
	 * Aliases of this, used by anonymous listeners and handlers where this would mean the inner
	 * object.
	 */
	private Runner  runner = this;
	private VersionedContactManager  myContactorManager;
	private SendResultReceiver  resultReceiver;
	private Context context = this;
	/**
	 * groupNames and groupIDs are parallel; an ID of -1 stands for the "all contacts" entry that
	 * initAllTabData adds.
	 */
	private ArrayList<String> groupNames = new ArrayList<String>();
	private ArrayList<Integer> groupIDs  = new ArrayList<Integer>();
	/**
	 * Contacts of the current group in send-list order; isSelected holds one flag per entry at the
	 * same index.
	 */
	private ArrayList<Contactor> contactors = new ArrayList<Contactor>();
	private boolean[] isSelected;
	/**
	 * Contacts of the group chosen for nickname editing, parallel to allContactListItem rows.
	 */
	private ArrayList<Contactor> allContactors = new ArrayList<Contactor>();
	/**
	 * Kept in fields so the nickname dialog's OK callback knows which contact and row to update
	 * after the click handler has returned.
	 */
	private Contactor modifyNicknameContactor;
	private int modifyNicknamePosition;
	private boolean[] isChanged;
	public AlertDialog nicknameEditDlg;
	public AlertDialog.Builder nicknameEditDialogBuilder;
	public EditText editbuff;
	private SendProgressDialogBuilder sendDialogController;
	private MyEditText msg;
	private Button groupBtn;
	private Button editNickGroupBtn;
	private Button intervalBtn;
	private Button send;
	private Button insert;
	private Button clearmsg;
	private Button saveChangedNickname;
	private Button selectAll;
	private Button reverseSelected;
	private TextView maxSelected;
	private TextView curWordsLen;
	private TextView  curSelectedLen;
	private ListView  contactList, allContactList;
	private ListView  recordList;
	private Button   returnBack;
	private TextView registerIntro;
	private TextView systemInfo;
	private EditText mechineCodeInput;
	private Button   submitMechineCode;
	private Button   clearMechineCode;
	private TextView codeInputHint;
	private ImageView loginImgView;
	/**
	 * Parallel to recordListItem while the history tab shows summaries; a row tap uses its
	 * position to get the group ID of the record.
	 */
	ArrayList<HistoryItem> groupViewItems = new ArrayList<HistoryItem>();
	public long p_edit_id;
	private ProgressDialog waitingDialog = null;
	/**
	 * Receives the send result: what is the number sent, arg1 the number not attempted, arg2 the
	 * number failed, and obj the per-contact flags where true marks an entry still unsent;
	 * finishSend reads these fields.
	 */
	private Handler sendHandler = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			success = msg.what;
			nCanceled = msg.arg1;
			failed = msg.arg2;
			isSelected = (boolean[])msg.obj;
			finishSend();
		}	
	};
	/**
	 * Given to HistoryManager below; what 0 reports a failed database insert and what 1 carries
	 * the stored HistoryItem in obj, which is shown at the top of the history list.
	 */
	private Handler insertRecordItemHandler = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					alertDialogHint("发送记录插入数据库失败！");
					break;
				case 1:
					addRecordToTheHeadOfHistoryQueueView((HistoryItem)msg.obj);
					break;
				default:
					break;
			}
		}	
	};
	/**
	 * Handed to msg through setHandler; when a message arrives it tells the user the free-version
	 * length limit is reached and OK switches to tab index 4, the registration page.
	 */
	private Handler editHandle = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			new AlertDialog.Builder(runner).setMessage("字数已达免费版上限，请进入注册页面注册！").setNeutralButton("确定", 
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					myTabhost.setCurrentTab(4);
				}
			}).show();
		}	
	};
	
	/**
	 * arg1 is the index picked in the group dialog; the send list is then cleared and reloaded for
	 * that group on a worker thread.
	 */
	private Handler selectGroupHandler = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			groupBtn.setText(groupNames.get(msg.arg1));
			curGroupID = msg.arg1;
			resetAllDataInTabOne(true);
		}	
	};
	
	/**
	 * Same index-based selection as selectGroupHandler, but reloads the nickname-editing list with
	 * a waiting dialog.
	 */
	private Handler selectEditNickGroupHandler = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			editNickGroupBtn.setText(groupNames.get(msg.arg1));
			curEditGroupID = msg.arg1;
			updateAllContactList(true);
		}
	};
	
	/**
	 * arg1 indexes both intervalStrs and intervals, so index 2 shows "4 秒" and sets interval to 4.
	 */
	private Handler selectIntervalHandler = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			intervalBtn.setText(intervalStrs.get(msg.arg1));
			interval = intervals[msg.arg1];
		}
	};
	
	/**
	 * Field initializers run in textual order, so insertRecordItemHandler above is already
	 * assigned when this manager is built.
	 */
	private HistoryManager  myHistoryManager = new HistoryManager(insertRecordItemHandler, this);
	private ArrayList<HashMap<String, Object>> contactListItem = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter   contactListItemAdapter;
	private ArrayList<HashMap<String, Object>> allContactListItem = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter   allContactListItemAdapter;
	private ArrayList<HashMap<String, Object>> recordListItem = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter   recordListItemAdapter;
	private ArrayList<HashMap<String, Object>> groupListItem = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter   groupListItemAdapter;
	private ArrayList<HashMap<String, Object>> intervalsItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Posted by initApp's worker thread once data is loaded, so the views are built on the main
	 * thread.
	 */
	private Handler   initialUIHandler = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			initialUI();
		}	
	};
	/**
	 * Posted after the background query in updateAllContactList to redraw the nickname list on the
	 * main thread.
	 */
	private Handler   showAllContactorsHandler = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			showAllContactors();
		}	
	};
	/**
	 * Posted after the background query in readContact; showContacts resizes isSelected and
	 * redraws the send list.
	 */
	private Handler   showContactsHandler = new Handler()
	{
		@Override
		public void  handleMessage(Message msg)
		{
			showContacts();
		}	
	};
	@Override
	protected void    onCreate(Bundle savedInstanceState)
	{
		// initApp must run before findViewById here, because drawTabs inflates the layout that
		// holds AdLinearLayout.
		super.onCreate(savedInstanceState);		 
		initApp();                             //初始化软件
		resultReceiver = new SendResultReceiver();
		IntentFilter intentFilter = new IntentFilter(SMS_RECEIVER_SEND_RESULT);
		runner.registerReceiver(resultReceiver, intentFilter);	
		// Connects the ad SDK and shows a banner inside AdLinearLayout; onDestroy releases the
		// same instance.
		AppConnect.getInstance(this);//初始化并连接广告平台
	    LinearLayout container = (LinearLayout)findViewById(R.id.AdLinearLayout);//定义LinearLayout对象，用于显示插播广告条幅	                     
	    new AdView(this, container).DisplayAd(30);//创建条幅广告  		 	 
	};
	
	@Override
	protected void    onDestroy()
	{
		AppConnect.getInstance(this).finalize();//清理关闭广告平台
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; a receiver registered there must be
		// unregistered before the activity goes away.
		runner.unregisterReceiver(resultReceiver);
	};
	
	public  void    initApp()
	{
		try
		{
			// If creation throws, the trace is printed and myContactorManager stays null, so later
			// contact queries depend on this succeeding.
			myContactorManager =  VersionedContactManager.newInstance(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		TelephonyManager  deviceManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID serves as the machine code, shown on the registration tab and fed to
        // hashEstimateSerialNumber.
        mechineCode = deviceManager.getDeviceId();
		// drawTabs calls requestWindowFeature, which Android only accepts before any content is
		// added to the window, so it must come before other view work.
		drawTabs();
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setMessage("正在初始化..."); 
		waitingDialog.setIndeterminate(true);
		waitingDialog.setCancelable(true);
		waitingDialog.show();
		// Group and contact queries run off the main thread while the indeterminate dialog shows;
		// the final message hands control back to initialUI on the main thread.
		new Thread()
		{
		    public void run()
		    {
				initAllTabData();
				//dismiss the dialog.
				if(waitingDialog != null)
				{
					waitingDialog.dismiss();
					waitingDialog = null;
				}
				initialUIHandler.sendMessage(Message.obtain(initialUIHandler, 0, 0, 0,null));
		    }				   
		}.start();
	};

	public  void  initialUI()
	{					
		// The tab builders look up the views that addListenersForElements then uses, so listeners
		// are attached only after all of them have run.
		updateTabOneElemView();        //初始化选项卡一
		updateTabTwoElemView();        //初始化选项卡二
		updateTabThreeElemView();      //初始化选项卡三
		updateTabFourElemView();       //初始化选项卡四
		addListenersForElements();     //为控制元素添加监听器	
		myHistoryManager.checkDatasetTable();
		// The stored serial is compared with one derived from the machine code; a mismatch keeps
		// the free limits of 50 characters and 5 recipients.
		if (isRegistered() == false)
		{
			systemInfo.setText("版本：Ver 1.5.2\n注册状态：未注册\n功能限制：每次最多选定5人，每条短信最长50字符\n机器码：" + mechineCode 
					+ "\n客服QQ：10000001，10000002\n客服热线：4000-000-000\n产品主页：http://www.sms-sender.example/");
			maxWordsLength = UN_LIMITED/200;     //免费版字数限制
			MAX_SELECTED = UN_LIMITED/2000;	     //免费版人数限制
			msg.setMax(maxWordsLength);
			msg.setCountLimit(maxWordsLength);
		}
		else
		{
			// Registered users get the 10000 limit for both values, and the code entry widgets are
			// hidden because no further registration is needed.
			maxWordsLength = UN_LIMITED;
			MAX_SELECTED = UN_LIMITED;
			msg.setMax(maxWordsLength);
			msg.setCountLimit(maxWordsLength);
			systemInfo.setText("版本：Ver 1.5.2\n注册状态：已注册\n功能限制：无\n机器码：" + mechineCode 
					+ "\n客服QQ：10000001，10000002\n客服热线：4000-000-000\n产品主页：http://www.sms-sender.example/");
			registerIntro.setText("注册版功能介绍：\n1. 没有发送字数限制\n2. 没有一次发送的人数限制\n3. 一次注册，永久使用\n"
					+ "4. 软件重装无需再次注册\n5. 更多特权，详情请登录网站主页或者联系客服");
			codeInputHint.setVisibility(View.GONE);
			submitMechineCode.setVisibility(View.GONE);
			clearMechineCode.setVisibility(View.GONE);
			mechineCodeInput.setVisibility(View.GONE);
		}
		// Runs after the limits are set so the tip dialog appears over a fully built screen.
		firstHint();
	};
	
	public  void   firstHint()
	{
		// The tip is shown while isTipsShown returns true; the neutral button calls updateShowTips
		// so it can be turned off, while the negative button only closes the dialog.
		if (myHistoryManager.isTipsShown())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(runner);
			builder.setTitle("温馨提示");
			builder.setMessage("请在本机通讯录中为联系人添加“其他->备注”一栏信息，作为该联系人的称谓。"
					+ "或者在本软件“系统设置”选项卡中修改分组和称谓（称谓信息将自动保存到通讯录的“备注”栏）。");
			builder.setNeutralButton("不再提醒", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					myHistoryManager.updateShowTips();
				}
			});
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{				
				}
			});
			AlertDialog ad = builder.create();	
			ad.show();
		}
	}
	
	public  void  drawTabs()
	{
		// Title removal and full-screen flags are applied before the layout is inflated into the
		// tab host.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myTabhost = getTabHost();
		// The whole main layout goes into the tab content view, and each tab then picks one
		// container by ID as its content.
		LayoutInflater.from(this).inflate(R.layout.main, myTabhost.getTabContentView(), true);
		myTabhost.setBackgroundColor(Color.argb(150, 22, 70, 150));
		// Tabs are added in order, giving indices 0 to 4; index 4, the registration page, is the
		// target of the limit dialogs.
		myTabhost.addTab(myTabhost.newTabSpec("One").setIndicator("群发短信", getResources().getDrawable(R.drawable.gimp)).setContent(R.id.widget_layout_Blue));
		myTabhost.addTab(myTabhost.newTabSpec("Two").setIndicator("系统设置", getResources().getDrawable(R.drawable.setting)).setContent(R.id.settingpage));
		myTabhost.addTab(myTabhost.newTabSpec("Three").setIndicator("发送记录", getResources().getDrawable(R.drawable.record)).setContent(R.id.widget_layout_green));
		myTabhost.addTab(myTabhost.newTabSpec("Four").setIndicator("使用帮助", getResources().getDrawable(R.drawable.hint)).setContent(R.id.widget_layout_red));
		myTabhost.addTab(myTabhost.newTabSpec("Five").setIndicator("用户注册", getResources().getDrawable(R.drawable.notepad)).setContent(R.id.registerpage));
		myTabhost.setOnTabChangedListener(this);		
	};	
	
	public boolean  onCreateOptionsMenu(Menu menu)
    {
		myMenu = menu;
		// Clearing first keeps repeated calls from inflating the menu items twice.
		myMenu.clear();
		getMenuInflater().inflate(myMenuResources, menu);
    	return super.onCreateOptionsMenu(menu);    	
    };
    
    @Override
    public boolean  onOptionsItemSelected(MenuItem item)
    {
    	// Items a to e switch to tabs 0 to 4, g opens the ad offer list, and f asks to exit; any
    	// other item returns false so it is left to the framework.
    	switch(item.getItemId())
    	{
    		case R.id.item_a:
    			myTabhost.setCurrentTab(0);
    			break;
    		case R.id.item_b:
    			myTabhost.setCurrentTab(1);
    			break;
    		case R.id.item_c:
    			myTabhost.setCurrentTab(2);
    			break;
    		case R.id.item_d:
    			myTabhost.setCurrentTab(3);
    			break;
    		case R.id.item_e:
    			myTabhost.setCurrentTab(4);
    			break;
    		case  R.id.item_g:
    			AppConnect.getInstance(runner).showOffers(runner);//应用推荐列表
    			break;
    		case R.id.item_f:
    			showTips();
    			break;
    		default:
    			return  false;    		
    	}
    	return true;
    };  
    
    public boolean isListFull()
    {
    	// For the free version MAX_SELECTED is 5, so with 5 ticked this returns true and further
    	// ticks are refused.
    	return numSelecteds >=  MAX_SELECTED;
    };    
    
    public  void  onTabChanged(String tagString)
    {
    };    
    
    public  void  updateTabOneElemView()
    {        
    	// Also finds views used by other tabs, since they all live in one inflated layout.
    	contactList = (ListView)this.findViewById(R.id.list_view);
    	allContactList = (ListView)this.findViewById(R.id.modifyNickName);
		groupBtn = (Button)this.findViewById(R.id.button_group);
		editNickGroupBtn = (Button)this.findViewById(R.id.editNicknameGroup);
		intervalBtn = (Button)this.findViewById(R.id.sendIntervalViewID);
		send = (Button)this.findViewById(R.id.preview);		
		insert = (Button)this.findViewById(R.id.nickname);		
		clearmsg = (Button)this.findViewById(R.id.clearMSG);
		saveChangedNickname = (Button)this.findViewById(R.id.saveNickname);
		selectAll = (Button)this.findViewById(R.id.selectAll);
		reverseSelected = (Button)this.findViewById(R.id.reverseSelected);
		maxSelected = (TextView)this.findViewById(R.id.maxselectedview);
		curWordsLen = (TextView)this.findViewById(R.id.curwordslenview);
		curSelectedLen = (TextView)this.findViewById(R.id.curselectedlenview);
		msg = (MyEditText)this.findViewById(R.id.MSGContent);
    	maxSelected.setText("/ " + listLength);
    	curWordsLen.setText("" + numWords);
    	curSelectedLen.setText("" + numSelecteds);
    	msg.setHandler(editHandle);
    	msg.setMax(maxWordsLength);
    	msg.setCountLimit(maxWordsLength);
    	// Needs isSelected sized for contactors already, which readContact(false) in
    	// initAllTabData has done.
    	updateSelectedList();    	
    	// Index 0 exists because initAllTabData adds an "all contacts" entry whenever the group
    	// list would otherwise not start with ID -1.
    	groupBtn.setText(groupNames.get(0));    	
    	updateAllContactList(false);
    	groupBtn.setText(groupNames.get(0));
    	editNickGroupBtn.setText(groupNames.get(0));
    	// Default interval is index 1, which shows "2 秒" and sets interval to 2 seconds.
    	intervalBtn.setText(intervalStrs.get(1));
    	interval = intervals[1];
    };
    
    public  void  updateAllContactList(boolean showWaitingDialog)
    {    	
    	// With a dialog, the list is first emptied on screen and reloaded on a worker thread that
    	// posts to showAllContactorsHandler; without one, the query runs here on the calling
    	// thread.
    	if(showWaitingDialog == true)
    	{
    		allContactors.clear();
    		showAllContactors();
    		waitingDialog = new ProgressDialog(this);
    		waitingDialog.setMessage("正在读取联系人...");
    		waitingDialog.setIndeterminate(true);
    		waitingDialog.setCancelable(true);
    		waitingDialog.show();
    		new Thread()
    		{
			    public void run()
			    {
			    	allContactors = myContactorManager.queryContactsByGroupID(groupIDs.get(curEditGroupID), true);
			    	//dismiss the dialog.
					if(waitingDialog != null)
					{
						waitingDialog.dismiss();
						waitingDialog = null;
					}
					showAllContactorsHandler.sendMessage(Message.obtain(showAllContactorsHandler, 0, 0, 0,null));
			    }
			}.start(); 		
    	}
    	else
    	{
    		allContactors.clear();
	    	allContactors = myContactorManager.queryContactsByGroupID(groupIDs.get(curEditGroupID), true);
	    	showAllContactors();
    	}
    };
    
    public  void  showAllContactors()
    {
    	allContactListItem.clear();
    	// isChanged is re-created at the new size with every flag false, one per contact in
    	// allContactors.
    	isChanged = new boolean[allContactors.size()];
    	for (int i = 0; i < allContactors.size(); i++)
    	{
    		isChanged[i] = false;
    		HashMap<String, Object>  map = new HashMap<String, Object>();
    		// Keys in each map match the from/to arrays below, which bind them to the row's image
    		// and two text views.
    		map.put("NicknameImage", R.drawable.modify);
    		map.put("NameLabel", allContactors.get(i).getName());
    		map.put("EditableNickname", allContactors.get(i).getNickName());
    		allContactListItem.add(map);
    	}
    	allContactListItemAdapter = new SimpleAdapter(this, allContactListItem, R.layout.modifynickname_items,
    			new String[]{"NicknameImage", "NameLabel", "EditableNickname"}, 
    			new int[]{R.id.NicknameImage, R.id.NameLabel, R.id.EditableNickname});
    	allContactList.setAdapter(allContactListItemAdapter);
    };
    
    public  void  updateTabTwoElemView()
    {
    	// Loads the saved send summaries from the database at startup.
    	recordList = (ListView)this.findViewById(R.id.history_list);
    	returnBack = (Button)this.findViewById(R.id.returnBack);
    	updateHistoryList(true);
    };
    
    public void  updateTabThreeElemView()
    {
    	
    };
    
    public void   updateTabFourElemView()
    {
    	systemInfo = (TextView)this.findViewById(R.id.sysinfo);
    	registerIntro = (TextView)this.findViewById(R.id.registerintroduction);
    	submitMechineCode = (Button)this.findViewById(R.id.submitcode);
    	clearMechineCode = (Button)this.findViewById(R.id.clearcode);
    	mechineCodeInput = (EditText)this.findViewById(R.id.registercode);
    	codeInputHint = (TextView)this.findViewById(R.id.codeInput);
    };
    
    /**
     * Called from sendHandler with success, nCanceled, failed and isSelected already set from the
     * message.
     */
    public  void  finishSend()
    {
    	// Nothing is recorded when no message went out.
    	if (success != 0)
    	{
    		saveRecordIntoHistory();
    	}
    	// If every entry was sent, the branch below reloads the group; otherwise only unsent
    	// entries stay in the list.
    	if (success != isSelected.length)
    	{    		
    		contactListItem.clear();
    		// Rebuilds rows only for entries still flagged true; with 5 entries and nCanceled 2,
    		// flagged rows at indices 0 to 2 get the failed icon and those at 3 and 4 the pause
    		// icon.
    		for (int i = 0; i < isSelected.length; i++)
    		{
    			if (isSelected[i] == true)
    			{
    				HashMap<String, Object>  map = new HashMap<String, Object>();
    				map.put("ItemTitle", contactors.get(i).getName() + " (" + contactors.get(i).getNickName() + ")");
    				map.put("ItemText", "内容：" + msg.getReplacedMSG(contactors.get(i).getNickName()));
    				if (i < isSelected.length - nCanceled)
    				{
    					map.put("ItemImage", R.drawable.failed);
    				}
    				else
    				{
    					map.put("ItemImage", R.drawable.pause);
    				}
    				contactListItem.add(map);
    			}
    		}
    		contactListItemAdapter = new SimpleAdapter(this, contactListItem, R.layout.list_items,
    				new String[]{"ItemImage", "ItemTitle", "ItemText"}, 
    				new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText});
    		contactList.setAdapter(contactListItemAdapter);
    		int  inc = 0;
    		// Removes sent entries so contactors matches the rows just built; inc counts removals
    		// to shift indices, e.g. flags [false, true, false] remove index 0 and then index 2-1
    		// = 1.
    		for (int i = 0; i < isSelected.length; i++)
    		{
    			if (isSelected[i] == false)
    			{
    				contactors.remove(i - inc);
    				inc++;
    			}    			
    		}
    		// The remaining entries all start unticked, and the counters and labels are reset to
    		// match.
    		isSelected = new boolean[contactors.size()];
    		for (int i = 0; i < isSelected.length; i++)
    		{
    			isSelected[i] = false;
    		}
    		listLength = contactors.size();
    		numSelecteds = 0;
    		curSelectedLen.setText("" + numSelecteds);
    		maxSelected.setText("/ " + listLength);   		    		
    	}
    	else
    	{
    		resetAllDataInTabOne(true);
    	}
    };
    
    public  void  addListenersForElements()
    {
    	submitMechineCode.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void  onClick(View v)
    		{
    			String serial = mechineCodeInput.getText().toString();
    			// A matching code is saved through insertSerialNumber, so isRegistered() finds it
    			// on the next start, and OK on the success dialog lifts the limits at once.
    			if (isRegistered(serial) == true)
    			{
    				try 
    				{
						// Pauses the main thread for one second before the success dialog is
						// shown.
						Thread.sleep(1000);
					} 
    				catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
    				
    				new AlertDialog.Builder(runner).setMessage("注册成功，感谢您的购买！")
    												.setNeutralButton("确定", new DialogInterface.OnClickListener()
    				{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							updateToRegisteredVersion();
						}
					
					}).show();
    				myHistoryManager.insertSerialNumber(serial);
    			}
    			else
    			{
    				alertDialogHint("注册失败，请输入正确的注册码！");
    			}
    		}
    	});
    	clearMechineCode.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void  onClick(View v)
    		{
    			mechineCodeInput.setText("");
    		}
    	});
    	send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void  onClick(View v)
			{
				// Sending needs at least one ticked contact and non-empty text; each failure shows
				// a hint and stops.
				if (numSelecteds == 0)
				{
					alertDialogHint("未选中任何联系人！");
					return;
				}
				if (msg.getText().length() == 0)
				{
					alertDialogHint("发送内容为空！");
					return;
				}
				// After compacting, contactors holds only recipients, each with its
				// nickname-substituted message, before the list goes to the send dialog.
				compactSelectedList();
				// The dialog builder gets the recipient list, the interval and sendHandler,
				// through which the result reaches finishSend.
				sendDialogController = new SendProgressDialogBuilder(runner, runner, contactors, interval, sendHandler);
			}
		});
    	groupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void  onClick(View v)
			{
				selectGroupDialogBuilder = 
						new SelectGroupDialogBuilder(runner, groupNames, selectGroupHandler, "选择联系人分组");
				selectGroupDialogBuilder.showDialog();
			}
		});
    	insert.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void  onClick(View v)
			{
				msg.insertNickName();
			}
		});
    	clearmsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void  onClick(View v)
			{
				 msg.clear();
				 msg.setCountLimit(maxWordsLength);
			}
		});
    	returnBack.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void  onClick(View v)
			{
				// One button, two modes: in detail mode it returns to the summary list without
				// reloading, otherwise it offers to clear all history.
				if (isRecordDetailLoaded == true)
				{
					returnBack.setText("清空发送记录");
					updateHistoryList(false);
					isRecordDetailLoaded = false;
				}
				else
				{
					new AlertDialog.Builder(runner).setMessage("如果清空，所有的记录将彻底丢失，确定要清空发送记录吗？").setNeutralButton("确定", 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// Clears the in-memory list, the view and the database tables in that
							// order, so the history list is empty even before the tables are
							// cleared.
							groupViewItems.clear();
							updateHistoryList(false);
							myHistoryManager.createOrClearTables();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{							
						}
					}).show();
				}
			}
		});
    	saveChangedNickname.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void  onClick(View v)
			{
				 // Reloads the send list from contacts so nicknames edited in the settings tab
				 // appear in it.
				 refreshSendTab(true);
				 new AlertDialog.Builder(runner).setTitle("发送列表更新完成！").setPositiveButton("确定", 
							new DialogInterface.OnClickListener() 
				 {
					public void onClick(DialogInterface dialog, int whichButton) 
					{							
					}
				 }).show();
			}
		});
    	msg.addTextChangedListener(new TextWatcher()
    	{
    	    @Override
    	    public void afterTextChanged(Editable s)
    	    {
    	    	// Each row's preview is rebuilt with that row's nickname put into the message;
    	    	// rows and contactors share indices.
    	    	SimpleAdapter adapter = contactListItemAdapter;
    			for (int i = 0; i < contactList.getCount(); i++)
    			{
    				HashMap<String, Object>  map = (HashMap<String, Object>)adapter.getItem(i);
    				map.put("ItemText", "内容：" + msg.getReplacedMSG(contactors.get(i).getNickName()));
    			}
    			adapter.notifyDataSetChanged();
    			numWords = msg.getLength();
    			curWordsLen.setText("" + numWords);
    	    }
    	    @Override
    	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    	    {    	        
    	    }
    	    @Override
    	    public void onTextChanged(CharSequence s, int start, int before, int count)
    	    {  	    	
    	    }
    	});  
    	selectAll.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void  onClick(View v)
    		{
    			SimpleAdapter adapter = contactListItemAdapter;
    			// Ticks rows from the top until the limit is hit and unticks the rest; with limit
    			// 5 and 8 rows, rows 0 to 4 end ticked and 5 to 7 unticked.
    			numSelecteds = 0;
    			for (int i = 0; i < contactList.getCount(); i++)
        		{
        			if (!isListFull())
        			{
        				HashMap<String, Object>  map = (HashMap<String, Object>)adapter.getItem(i);
        				isSelected[i] = true;
        				map.put("ItemImage", R.drawable.img2);
        				numSelecteds++;
        			}
        			else
        			{
        				HashMap<String, Object>  map = (HashMap<String, Object>)adapter.getItem(i);
        				isSelected[i] = false;
        				map.put("ItemImage", R.drawable.img4);
        			}       			
        		}
    			curSelectedLen.setText("" + numSelecteds);
    			adapter.notifyDataSetChanged();
    		}
    	});
    	reverseSelected.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void  onClick(View v)
    		{
    			SimpleAdapter adapter = contactListItemAdapter;
    			// Flips rows in order, ticking only while under the limit; with limit 5, rows 0 to
    			// 4 ticked and 5 to 7 not, the first five are unticked first, so rows 5 to 7 end
    			// ticked and the count is 3.
    			for (int i = 0; i < contactList.getCount(); i++)
        		{
    				if (isSelected[i] == false && !isListFull())
        			{
        				HashMap<String, Object>  map = (HashMap<String, Object>)adapter.getItem(i);
        				isSelected[i] = true;
        				map.put("ItemImage", R.drawable.img2);
        				numSelecteds++;
        			}
        			else if (isSelected[i] == true)
        			{
        				HashMap<String, Object>  map = (HashMap<String, Object>)adapter.getItem(i);
        				isSelected[i] = false;
        				map.put("ItemImage", R.drawable.img4);
        				numSelecteds--;
        			}       			
        		}
    			curSelectedLen.setText("" + numSelecteds);
    			adapter.notifyDataSetChanged();
    		}
    	});
    	contactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{		
    			// Taps are ignored while contactListItemClickAble is false.
    			if (contactListItemClickAble == true)
    			{
    				ChangeRadioImg(position);	
    			}				
    		}
    	});
    	allContactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
    		{
    			// Position and contact are saved in fields so the dialog callback updates the
    			// right entry.
    			modifyNicknamePosition = position;
    			View  DialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
    			modifyNicknameContactor = allContactors.get(position);
    			editbuff = (EditText)DialogView.findViewById(R.id.editText1);
    			editbuff.setText(modifyNicknameContactor.getNickName());
    			nicknameEditDialogBuilder = new AlertDialog.Builder(context);
				nicknameEditDialogBuilder.setTitle(modifyNicknameContactor.getName())
					 .setView(DialogView);
				nicknameEditDialogBuilder.setPositiveButton("确定",  
				        new DialogInterface.OnClickListener()  
				{
				   @Override
				   public void onClick(DialogInterface dialog, int which)
				   {				   
				   	    // Changes the contact object, its row and the stored contact, so the new
				   	    // nickname is shown and persisted together.
				   	    modifyNicknameContactor.setNickName(editbuff.getText().toString());
						SimpleAdapter adapter = allContactListItemAdapter;
						HashMap<String, Object>  map = (HashMap<String, Object>)adapter.getItem(modifyNicknamePosition);
						map.put("EditableNickname", editbuff.getText().toString());
						adapter.notifyDataSetChanged();
						updateNickname(modifyNicknameContactor);
				   }  
				 });
				nicknameEditDlg = nicknameEditDialogBuilder.create();					
				nicknameEditDlg.show();	
    		}
    	});
    	editNickGroupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void  onClick(View v)
			{
				selectGroupDialogBuilder = 
						new SelectGroupDialogBuilder(runner, groupNames, selectEditNickGroupHandler, "选择联系人分组");
				selectGroupDialogBuilder.showDialog(); 
			}
		});
    	intervalBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void  onClick(View v)
			{
				// Reuses the group picker with interval labels; selectIntervalHandler turns the
				// chosen index into seconds.
				selectGroupDialogBuilder = 
						new SelectGroupDialogBuilder(runner, intervalStrs, selectIntervalHandler, "选择单条发送时间间隔");
				selectGroupDialogBuilder.showDialog(); 
			}
		});
    	recordList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{
    			// Only summary rows open details; taps in detail mode do nothing until returnBack
    			// switches back.
    			if (isRecordDetailLoaded == false)
    			{
    				loadRecordDetail(groupViewItems.get(position).getGroupID());
    				returnBack.setText("返回预览");
    			}    			
    		}
    	});
    };
    
    public  void  ChangeRadioImg(int selectedItem)
    {
    	SimpleAdapter adapter = contactListItemAdapter;
    	HashMap<String, Object>  map = (HashMap<String, Object>)adapter.getItem(selectedItem);
    	// Ticking is refused at the limit and the user is sent toward tab index 4; unticking is
    	// always allowed.
    	if (!isSelected[selectedItem])
    	{
    		if (!isListFull())
    		{
    			map.put("ItemImage", R.drawable.img2);
    			isSelected[selectedItem] = true;
    			numSelecteds++;
    		}
    		else
    		{
    			new AlertDialog.Builder(runner).setMessage("所选人数已达免费版上限，请进入注册页面注册！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							myTabhost.setCurrentTab(4);
						}
				}).show();
    		}    		
    	}
    	else
    	{
    		map.put("ItemImage", R.drawable.img4);
    		isSelected[selectedItem] = false;
    		numSelecteds--;
    	}
    	adapter.notifyDataSetChanged();
    	curSelectedLen.setText("" + numSelecteds);
    };
    
    public  void  updateNickname(Contactor modifyContact)
    {
    	myContactorManager.updateNicknameForContactor(modifyContact);
    };

    public  void  readGroupInfo()
    {
    	// Both lists are cleared first, so the manager's query refills them as parallel lists from
    	// index 0.
    	groupNames.clear();
    	groupIDs.clear();
    	myContactorManager.queryGroupNames(groupNames, groupIDs);
    };
    
    public  void  readContact(boolean showWaiting)
    {
    	// The waiting path loads on a worker thread and lets showContacts, on the main thread,
    	// resize isSelected; the other path does it all here and draws nothing.
    	if (showWaiting == true)
    	{
    		waitingDialog = new ProgressDialog(this);
    		waitingDialog.setMessage("正在读取联系人...");
    		waitingDialog.setIndeterminate(true);
    		waitingDialog.setCancelable(true);
    		waitingDialog.show();
    		new Thread()
    		{
			    public void run()
			    {
			    	contactors.clear();
    				contactors = myContactorManager.queryContactsByGroupID(groupIDs.get(curGroupID), false);
    				//dismiss the dialog.
					if(waitingDialog != null)
					{
						waitingDialog.dismiss();
						waitingDialog = null;
					}
					showContactsHandler.sendMessage(Message.obtain(showContactsHandler,0, 0, 0,null));
			    }
			   
			}.start();    		
    	}
    	else
    	{
    		contactors.clear();
    		contactors = myContactorManager.queryContactsByGroupID(groupIDs.get(curGroupID), false);
	    	isSelected = new boolean[contactors.size()];
			listLength = contactors.size();
	    	for (int i = 0; i < contactors.size(); i++)
	    	{
	    		isSelected[i] = false;
	    	}
    	}			
    };
    
    public void   showContacts()
    {
    	// One flag per loaded contact, all unticked, before updateSelectedList writes rows that
    	// use these indices.
    	isSelected = new boolean[contactors.size()];
		listLength = contactors.size();
    	for (int i = 0; i < contactors.size(); i++)
    	{
    		isSelected[i] = false;
    	}
    	updateSelectedList();
    };
    
    /**
     * Runs on the worker thread from initApp, so it only fills data lists and does not touch
     * views.
     */
    public  void  initAllTabData()
    {
    	// Builds labels such as "1 秒" in the same order as intervals.
    	for (int i = 0; i < intervals.length; i++)
    	{
    		intervalStrs.add(intervals[i] + " 秒");
    	}
    	readGroupInfo();	
		// If the first group already has ID -1, nothing is added; otherwise "all contacts" with ID
		// -1 is appended, so the list is never empty afterwards.
		if (groupNames.size() != 0 && groupIDs.get(0) == -1)
		{
			
		}
		else
		{
			groupNames.add("所有联系人");
	    	groupIDs.add(-1);
		}
		// curGroupID is still 0 here, so the first group's contacts are loaded.
		readContact(false);											
    };
    
    public  void compactSelectedList()
    {
    	int  inc = 0;
    	// Unticked entries are removed from contactors and contactListItem in step, with inc
    	// shifting indices; kept entries get their personalized message. Flags [true, false, true]
    	// keep indices 0 and 2, which become 0 and 1.
    	for (int i = 0; i < isSelected.length; i++)
    	{
    		if (isSelected[i] == false)
    		{
    			contactors.remove(i - inc);
    			contactListItem.remove(i - inc);
    			inc++;
    		}
    		else
    		{
    			contactors.get(i - inc).setMessage(msg.getReplacedMSG(contactors.get(i - inc).getNickName()));
    		}
    	}
    	contactListItemAdapter = new SimpleAdapter(this, contactListItem, R.layout.list_items,
				new String[]{"ItemImage", "ItemTitle", "ItemText"}, 
				new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText});
    	contactList.setAdapter(contactListItemAdapter);
    	
    	// Every remaining entry is a recipient, so all flags become true.
    	isSelected = new boolean[contactors.size()];
    	for (int i = 0; i < isSelected.length; i++)
    	{
    		isSelected[i] = true;
    	}
    };

    public void  updateSelectedList()
    {
		contactListItem.clear();			
    	// Writes one unticked row per contact; isSelected must have at least contactors.size()
    	// slots.
    	for (int i = 0; i < contactors.size(); i++)
		{
			HashMap<String, Object>  map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.img4);
			map.put("ItemTitle", contactors.get(i).getName() + " (" + contactors.get(i).getNickName() + ")");
			map.put("ItemText", "内容：" + msg.getReplacedMSG(contactors.get(i).getNickName()));
			contactListItem.add(map);
			isSelected[i] = false;
		}
		contactListItemAdapter = new SimpleAdapter(this, contactListItem, R.layout.list_items,
				new String[]{"ItemImage", "ItemTitle", "ItemText"}, 
				new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText});
		try
		{
			contactList.setAdapter(contactListItemAdapter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}        
		listLength = contactors.size();	
    	maxSelected.setText("/ " + listLength);
    };
    
    public  void  updateHistoryList(boolean loadFromDataBaseAgain)
    {
    	recordListItem.clear();
    	// Passing false redraws from groupViewItems already in memory, which is how detail mode
    	// returns to the summary list.
    	if (loadFromDataBaseAgain == true)
    	{
    		groupViewItems = myHistoryManager.querySendGroupViewItems();
    	}    	
    	for (int i = 0; i < groupViewItems.size(); i++)
    	{
    		HashMap<String, Object>  map = new HashMap<String, Object>();
    		map.put("HistItemImage", R.drawable.view);
			map.put("sendGroupName", "发送组别： " + groupViewItems.get(i).getGroupName() 
					+ " (" + groupViewItems.get(i).getNReceiver() + "人接收)");
			map.put("sendDateTime", "发送时间： " + groupViewItems.get(i).getSendTime());
			map.put("MSGContent", "信息内容：\n" + groupViewItems.get(i).getGroupSendMsg());
			recordListItem.add(map);
    	}   	
    	recordListItemAdapter = new SimpleAdapter(this, recordListItem, R.layout.history_items,
				new String[]{"HistItemImage", "sendGroupName", "sendDateTime", "MSGContent"}, 
				new int[]{R.id.HistItemImage, R.id.sendGroupName, R.id.sendDateTime, R.id.MSGContent});
    	recordList.setAdapter(recordListItemAdapter);		
    };
    
    public  void  loadRecordDetail(int groupID)
    {
    	// Puts the history tab into detail mode; recordListItem then holds one row per recipient
    	// of the chosen send, no longer parallel to groupViewItems.
    	isRecordDetailLoaded = true;
    	recordListItem.clear();
    	ArrayList<SendRecord> sendDetails = myHistoryManager.queryRecordsByGroupID(groupID);    	
    	for (int i = 0; i < sendDetails.size(); i++)
    	{
    		HashMap<String, Object>  map = new HashMap<String, Object>();
    		map.put("HistItemImage", R.drawable.detail);
			map.put("sendGroupName", "接收人： " + sendDetails.get(i).getName());
			map.put("sendDateTime", "手机号： " + sendDetails.get(i).getPhone());
			map.put("MSGContent", "详细内容：\n" + sendDetails.get(i).getMsg());
			recordListItem.add(map);
    	}   	
    	recordListItemAdapter = new SimpleAdapter(this, recordListItem, R.layout.history_items,
				new String[]{"HistItemImage", "sendGroupName", "sendDateTime", "MSGContent"}, 
				new int[]{R.id.HistItemImage, R.id.sendGroupName, R.id.sendDateTime, R.id.MSGContent});
    	recordList.setAdapter(recordListItemAdapter);		
    };
    
    public  void  alertDialogHint(String title)
    {
        // The hint text is used as the title; a null listener means the button only closes the
        // dialog.
        new AlertDialog.Builder(this).setTitle(title).setPositiveButton("确定", null).show();    	
    };
    
    public  void  updateUI()
    {
    	// Compacts to the ticked contacts, then shows all of them ticked and re-enables editing.
    	compactSelectedList();
    	refreshSendTab(false);
    };
    
    public  void  setEditedUIEnable(boolean enabled)
    {
    	setMsgEditable(enabled);
    	msg.setEnabled(enabled);
    	insert.setEnabled(enabled);
    	clearmsg.setEnabled(enabled);
    	selectAll.setEnabled(enabled);
    	reverseSelected.setEnabled(enabled);
    	setContactItemClickable(enabled);
    };
    
    public  void  refreshSendTab(boolean readContactorAgain)
    {
    	resetAllDataInTabOne(readContactorAgain);
    	setEditedUIEnable(true);
    };
    
    public void  resetAllDataInTabOne(boolean readContactorAgain)
    {
    	// false keeps the current contacts and marks them all ticked; true empties the list and
    	// reloads the current group on a worker thread.
    	if (readContactorAgain == false)
    	{
    		numSelecteds = contactors.size(); 
			curSelectedLen.setText("" + numSelecteds);
    		for (int i = 0; i < contactList.getCount(); i++)
    		{
    			HashMap<String, Object>  map = (HashMap<String, Object>)contactListItemAdapter.getItem(i);
    			map.put("ItemImage", R.drawable.img2);
    		}
    		contactListItemAdapter.notifyDataSetChanged();
    	}
    	else
    	{
    		contactors.clear();
    		updateSelectedList();
    		numSelecteds = 0;
    		curSelectedLen.setText("" + numSelecteds);
    		readContact(true);
    	}
    };
    
    public  void  setContactItemClickable(boolean clickable)
    {
    	// Locks on the activity while the flag read by the send-list click listener is changed.
    	synchronized(this) 
    	{
    		contactListItemClickAble = clickable;
    	}
    };
    
    public  void  setMsgEditable(boolean editable)
    {
		// When editing is off, the filter turns any insertion into "" and turns a deletion (empty
		// source) back into the replaced text, so the content cannot change.
		if (editable == false)
		{
			msg.setFilters(new InputFilter[]{new InputFilter()
	    	{
	    		@Override
	    		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	    		{
	    			return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";
	    		}	
	    	}});
		}
		else
		{
			// When editing is on, the count limit grows by the placeholder's length if a nickname
			// placeholder is present (getNickPosition not -1).
			msg.setCountLimit(msg.getNickPosition() == -1 ? maxWordsLength : maxWordsLength + msg.getHintLen());
		}
    };
    
    public  void   setListItemStatusIcon(int imgID, int index)
    {
    	// index is a row of the send list; the icon key is the same "ItemImage" used by the other
    	// row builders.
    	HashMap<String, Object>  map = (HashMap<String, Object>)contactListItemAdapter.getItem(index);
    	map.put("ItemImage", imgID);
		contactListItemAdapter.notifyDataSetChanged();
    };
    
    public  void   saveRecordIntoHistory()
    {
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss"); 
		// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it as a normal
		// timestamp.
		Date curDate = new Date(System.currentTimeMillis());
		String sendTime = formatter.format(curDate);
    	String groupName = groupNames.get(curGroupID);
    	String groupSendMsg = msg.getContent();
    	ArrayList<Contactor> successfulSending = new ArrayList<Contactor>();
    	// After a send, false flags mark the entries that went out, so only those count as
    	// successful receivers.
    	for (int i = 0; i < isSelected.length; i++)
    	{
    		if (isSelected[i] == false)
    		{
    			successfulSending.add(contactors.get(i));
    		}	
    	}
    	// The result of the insert arrives later in insertRecordItemHandler, which adds the new
    	// record to the top of the view.
    	myHistoryManager.insertSendRecord(new HistoryItem(groupName, sendTime, groupSendMsg, successfulSending));
    };
    
    public  void   addRecordToTheHeadOfHistoryQueueView(HistoryItem item)
    {
    	HashMap<String, Object>  map = new HashMap<String, Object>();
		map.put("HistItemImage", R.drawable.view);
		map.put("sendGroupName", "发送组别： " + item.getGroupName() + " (" + item.getNReceiver() + "人接收)");
		map.put("sendDateTime", "发送时间： " + item.getSendTime());
		map.put("MSGContent", "信息内容：\n" + item.getGroupSendMsg());
		// Adds at index 0 of both recordListItem and groupViewItems so row positions still match
		// the items behind them.
		recordListItem.add(0, map);
    	recordListItemAdapter = new SimpleAdapter(this, recordListItem, R.layout.history_items,
				new String[]{"HistItemImage", "sendGroupName", "sendDateTime", "MSGContent"}, 
				new int[]{R.id.HistItemImage, R.id.sendGroupName, R.id.sendDateTime, R.id.MSGContent});
    	recordList.setAdapter(recordListItemAdapter);
    	groupViewItems.add(0, item);
    };   
    
    protected  void   showTips()
    {
    	// Only the confirm button finishes the activity; cancel closes the dialog.
    	new AlertDialog.Builder(runner).setMessage("确定要退出程序吗？").setNeutralButton("确定", 
				new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			finish();
    		}
    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{							
    		}
    	}).show();
    };
    
    @Override
	public boolean  onKeyDown(int keyCode, KeyEvent event)
    {
		/*
		 *  如果点击的Back按键则实现退出软件的功能
		 */
    	if(keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0)
        {    
    		showTips();		
        }
    	return false;
    };
    
    /**
     * Registered in onCreate for the SMS_RECEIVER_SEND_RESULT action and unregistered in
     * onDestroy.
     */
    private class SendResultReceiver extends BroadcastReceiver
    {
    	private int receiverCount = 0;
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		
    	}
    };
    
    private boolean  isRegistered()
    {
    	// Reads the serial saved by the submit button and checks it against the machine code.
    	String serial = myHistoryManager.querySerialNumber();
    	return hashEstimateSerialNumber(mechineCode, serial);
    };
    
    private boolean  isRegistered(String serial)
    {
    	return hashEstimateSerialNumber(mechineCode, serial);
    };
    
    public void  updateToRegisteredVersion()
    {
    	maxWordsLength = UN_LIMITED;
		MAX_SELECTED = UN_LIMITED;
    	maxSelected.setText("/ " + listLength);
    	msg.setMax(maxWordsLength);
    	msg.setCountLimit(maxWordsLength);
    	systemInfo.setText("系统信息：\n版本：Ver 1.5.2\n注册状态：已注册\n机器码：" + mechineCode 
    			+ "\n客服QQ：10000001，10000002\n客服热线：4000-000-000\n产品主页：http://www.sms-sender.example");
    	registerIntro.setText("注册版功能介绍：\n1. 短信内容没有字数限制\n2. 单次发送没有人数限制\n3. 一次注册，永久使用\n"
    			+ "4. 软件重装无需再次注册\n5. 更多特权，详情请登录产品主页或者联系客服");
    	codeInputHint.setVisibility(View.GONE);
		submitMechineCode.setVisibility(View.GONE);
		clearMechineCode.setVisibility(View.GONE);
		mechineCodeInput.setVisibility(View.GONE); 
    };
    
    public   boolean  hashEstimateSerialNumber(String mechineNumber, String serialNumber)
	{
		boolean  result;
		// An empty serial is rejected before any hashing.
		if (serialNumber.equals(""))
		{
			result = false; 
		}
		else
		{
			// Derives the expected serial from the machine code alone by nesting hash1, hash2 and
			// hash3, with offsets based on the code's length divided by 3 and by 5; the input must
			// then equal it exactly.
			String serial = hash3(hash1(hash2(hash3(hash3(mechineNumber)), hash2(mechineNumber, hash1(mechineNumber, mechineNumber.length() / 3), 6), 4), mechineNumber.length() / 5));
			String realSerialNumber = new String(serial.substring(0, serial.length()));
			result = serialNumber.equals(realSerialNumber);
		}		
		return result;
	};
	
	private   String   hash1(String text, int len)
	{
		byte[]  res;
		String  tag = null;
		int     start;
		// start is a third of the text length when len is smaller than the text, otherwise len
		// itself; start - 1 must not be negative, or substring throws.
		if (len < text.length())
		{
			start = text.length() / 3;
		}
		else
		{
			start = len;
		}
		// Appends the text's tail from start - 1 to the full text before turning it into bytes.
		tag = text + text.substring(start - 1);
		res = tag.getBytes();
		int length = res.length;
		StringBuffer  hexString = new StringBuffer(length * 2);
		for (int i = 0; i < length; i++) 
		{
			int   curByte;
			curByte = res[i];
			// Negative bytes are raised by a position-dependent step until non-negative: with 10
			// bytes, -1 at index 0 becomes -1 + 5 + 0 + 256 = 260, written as "104", so output
			// digits per byte can exceed two.
			while (curByte < 0)
			{
				curByte += (length / 2) + ((length - i) * i) + 256;
			}
			if (curByte < 16)
				hexString.append("0");
			hexString.append(Integer.toString(curByte, 16));
		}
		return hexString .toString();
	};
	
	private   String   hash2(String text1, String text2, int len)
	{
		String  s1 = new String(text1);
		String  s2 = new String(text2);
		byte[]  newEncryState;
		// Each string is rotated when the offset fits: text1 from len + 1 onward plus its first
		// len characters, text2 from len + 2 onward plus its first len + 1.
		if (len < text1.length() && len >= 0)
		{
			s1 = text1.substring(len + 1) + text1.substring(0, len);
		}
		if((len + 2) < text2.length() && (len + 2) >= 0)
		{
			s2 = text2.substring(len + 2) + text2.substring(0, len + 1);
		}
		int  length = 0;
		// The output buffer comes from the longer input's rotated bytes, while length is the
		// shorter input's length.
		if (text1.length() < text2.length())
		{
			length = text1.length();
			newEncryState = s2.getBytes();
		}
		else
		{
			length = text2.length();
			newEncryState = s1.getBytes();
		}
		try
		{
			// Mixes the first length - 1 characters as 30% of s1 plus 70% of s2 with integer
			// division: 'a' (97) and 'b' (98) give 29 + 68 = 97; exceptions are printed and the
			// buffer is returned as far as it got.
			for (int i = 0; i < (length - 1); i++)
			{
				int  weighted1 = (s1.charAt(i) * 30 / 100);
				int  weighted2 = (s2.charAt(i) * 70 / 100);
				newEncryState[i] = (byte)(weighted1 + weighted2);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return new String(newEncryState);		
	};
	
	private   String   hash3(String text)
	{
		// Passes the text to MD5.getMD5 and returns its string result as is.
		return MD5.getMD5(text);
	};
}
