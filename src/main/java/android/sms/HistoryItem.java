/*
 * Holds one record of a group message: group name, send time, message text, an ID and the
 * recipients. Constructors taking a recipient list copy each Contactor and set the receiver count
 * to the list size. The others start with an empty list and either a given count or -1.
 */
package android.sms;

import java.util.ArrayList;

public class HistoryItem {
	private String groupName = null, sendTime = null, groupSendMsg = null;						// 群组名称、发送时间、发送的消息				
	/**
	 * Package-visible, and getContactors returns this same list, so callers can change it
	 * directly; nReceiver is not updated when they do.
	 */
	ArrayList<Contactor> contactors = null;														// 联系人
	/**
	 * -1 marks an ID or receiver count that was never given.
	 */
	private int nReceiver = -1, ID = -1;														// 接收者数目、ID
	
	// 构造函数
	public HistoryItem()
	{
		groupName = null; sendTime = null; groupSendMsg = null;
		contactors = new ArrayList<Contactor>();
		nReceiver = -1;
		ID = -1;
	}
	
	public HistoryItem(int id, String group, String time, String msg, int nR)				// 直接指定接收者数目
	{
		ID = id;
		nReceiver = nR;
		groupName = new String(group);
		sendTime = new String(time);
		groupSendMsg = new String(msg);
		
		contactors = new ArrayList<Contactor>();
	}
	
	public HistoryItem(int id, String group, String time, String msg, ArrayList<Contactor> con)
	{
		ID = id;
		groupName = new String(group);
		sendTime = new String(time);
		groupSendMsg = new String(msg);
		
		contactors = new ArrayList<Contactor>();
		for(int i=0; i<con.size(); i++)
		{
			// Each recipient goes through the Contactor copy constructor, so later edits to the
			// caller's objects do not reach this record.
			contactors.add(new Contactor(con.get(i)));
		}
		nReceiver = con.size();
	}
	
	public HistoryItem(String group, String time, String msg)
	{
		groupName = new String(group);
		sendTime = new String(time);
		groupSendMsg = new String(msg);
		
		contactors = new ArrayList<Contactor>();
		nReceiver = -1;
		ID = -1;
	}
	
	public HistoryItem(String group, String time, String msg, ArrayList<Contactor> con)
	{
		groupName = new String(group);
		sendTime = new String(time);
		groupSendMsg = new String(msg);
		
		contactors = new ArrayList<Contactor>();
		for(int i=0; i<con.size(); i++)
		{
			contactors.add(new Contactor(con.get(i)));
		}
		nReceiver = con.size();
		ID = -1;
	}
	
	public void setGroupName(String group)
	{
		groupName = new String(group);
	}
	
	public void setSendTime(String time)
	{
		sendTime = new String(time);
	}
	
	public void setGroupSendMsg(String msg)
	{
		groupSendMsg = new String(msg);
	}
	
	public void setGroupID(int id)
	{
		ID = id;
	}
	
	public String getGroupName()
	{
		return groupName;
	}
	
	public String getSendTime()
	{
		return sendTime;
	}
	
	public String getGroupSendMsg()
	{
		return groupSendMsg;
	}
	
	public ArrayList<Contactor> getContactors()
	{
		return contactors;
	}
	
	public int getGroupID()
	{
		return ID;
	}
	
	public int getNReceiver()
	{
		return nReceiver;
	}
}
