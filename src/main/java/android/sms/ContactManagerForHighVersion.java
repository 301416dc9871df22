/*
 * Reads and writes phone contacts through the ContactsContract provider, reached via the bound
 * Runner's content resolver. queryContactsByGroupID walks either every contact (IDs -1 and -2) or
 * the members of one group. For each contact it runs follow-up queries for the first phone number
 * and for a note-typed data row whose first data column serves as the nickname. A contact is kept
 * only when both checks pass, and the list is returned sorted by the inherited selectSort.
 * queryGroupNames supplies the IDs fed to that method, and the two update methods write the
 * nickname back into the same note row.
 */
package android.sms;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactManagerForHighVersion extends VersionedContactManager{		// 高版本的联系人管理器
	/**
	 * Every query and update goes through this reference's content resolver, and only the
	 * constructor sets it, so it must be non-null before any method is called.
	 */
	private Runner parent = null;											// 主界面引用
	private ArrayList<String> groupNames = new ArrayList<String>();			// 组名列表
	
	public ContactManagerForHighVersion(Runner runner) {
		parent = runner;													// 创建时必须绑定主界面
	}
	
	// 根据组ID，查询想要的联系人。组ID为-1时，查询所有有姓名和电话号码的联系人，all为假时联系人必须含有（非空）呢称；
	// 组ID为-2时，查询所有有姓名和电话号码的联系人，呢称如果不存在，则赋空字符串。其他组ID按组成员查询，all的作用同-1
	@Override
	public ArrayList<Contactor> queryContactsByGroupID(int GroupID, boolean all){	
		// The outer catch swallows any exception, so a failing query ends the walk early and
		// whatever was gathered so far is still sorted and returned.
		ArrayList<Contactor> contacts = new ArrayList<Contactor>();				// 用于返回的联系人列表
		try {
			if(GroupID == -1){		// 特殊组ID，要查询所有联系人
				Cursor people = parent.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI,									// 特殊Uri，查询无需一堆关联查找表
                        new String[] { 
								ContactsContract.Contacts._ID,									// 姓名ID
								ContactsContract.Contacts.DISPLAY_NAME,							// 姓名
								ContactsContract.Contacts.HAS_PHONE_NUMBER								// 电话号码的查看
						}, null, null, null);
				
				// Columns are read by position, so the projection order above (ID, name, has-phone
				// flag) must not change.
				while (people.moveToNext()) {
					String displayName = null;																// 姓名
					String contactId = people.getString(0);													// 姓名id
					boolean isNameExist = true;																// 姓名是否存在
					try {
						displayName = people.getString(1);														// 注意，有些人名就是不存在
					} catch (Exception e) {
						isNameExist = false;
					}
					int phoneCount = people.getInt(2);														// 电话号码数量
					String phoneNumber = null;																// 电话号码（只取第一个）
					String nickName = null;																	// 呢称
					// Counts two conditions, a phone found and a nickname accepted; only a count
					// of exactly 2 adds the contact. Example: all is false and the note row holds
					// an empty value, so the phone gives 1, the nickname adds nothing, and the
					// contact is dropped.
					int c = 0;																				// 为了保证呢称、电话号码都存在
					
					// 本联系人存在号码且姓名存在，才继续查找
					if (phoneCount > 0 && isNameExist) 
					{
						// The contact ID is concatenated into the selection; only the first
						// returned row is read, so a contact with several numbers contributes just
						// one.
						Cursor phones = parent.getContentResolver().query(									// 号码的查找
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								null, 
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

						if (phones.moveToFirst()) 
						{
							phoneNumber = phones.getString(phones.getColumnIndex(
									ContactsContract.CommonDataKinds.Phone.NUMBER));									// 第一个号码就是它～
							c++;
						}
						
						// Nickname is the column StructuredName.DISPLAY_NAME names, the generic
						// data1 column, taken from the contact's row with the note MIME type; the
						// update methods write that same row and column, so both sides must agree.
						Cursor nick = parent.getContentResolver().query(									// 呢称的查找
                                ContactsContract.Data.CONTENT_URI,
                                new String[] { ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME }, 
                                ContactsContract.Data.MIMETYPE +
                                   "='vnd.android.cursor.item/note' and " +
                                   ContactsContract.Data.CONTACT_ID +
                                   "=" + contactId,
                                   null, null);
						
						// With all true, a missing note row and a null value both become the empty
						// string and still count, so any named contact with a phone found
						// qualifies.
						if(all){																			// all为真时，呢称可以为空
							if (nick != null && nick.moveToFirst()) {
								nickName = nick.isNull(0) ? "" : nick.getString(0);
								c++;
							}
							else{
								nickName = "";
								c++;
							}
						}
						else{																				// 否则，呢称必须非空
							if (nick != null && nick.moveToFirst()) {
								nickName = nick.isNull(0) ? "" : nick.getString(0);
								
								// A note value that is empty, or null turned into empty above,
								// adds nothing to c, so the contact is filtered out.
								if(nickName.equals("") == false){		// 呢称存在
									c++;
								}
							}
						}

						phones.close();
						nick.close();
					}
			
					if(c == 2){					// 号码、呢称都存在才加入列表
						Contactor bean = new Contactor();
						bean.setName(displayName);
						bean.setPhone(phoneNumber);
						bean.setNickName(nickName);
						bean.setID(contactId);
					
						contacts.add(bean);
					}
				}
				
				people.close();				// 关闭这个联系人cursor
			}
			else if(GroupID == -2){			// 另外一个特殊组ID，除了呢称可以为空，呢称==""外，不支持任何过滤
				Cursor people = parent.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI,												// 上同
                        new String[] { 
								ContactsContract.Contacts._ID,
								ContactsContract.Contacts.DISPLAY_NAME,
								ContactsContract.Contacts.HAS_PHONE_NUMBER
						}, null, null, null);
				
				while (people.moveToNext()) {
					String displayName = null;
					String contactId = people.getString(0);
					boolean isNameExist = true;
					try {
						displayName = people.getString(1);
					} catch (Exception e) {
						isNameExist = false;
					}
					int phoneCount = people.getInt(2);
					String phoneNumber = null;
					String nickName = null;
					int c = 0;
										
					if (phoneCount > 0 && isNameExist) 
					{
						Cursor phones = parent.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								null, 
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

						if (phones.moveToFirst()) 
						{
							phoneNumber = phones.getString(phones.getColumnIndex(
									ContactsContract.CommonDataKinds.Phone.NUMBER));
							c++;
						}
						
						Cursor nick = parent.getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI,
                                new String[] { ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME }, 
                                ContactsContract.Data.MIMETYPE +
                                   "='vnd.android.cursor.item/note' and " +
                                   ContactsContract.Data.CONTACT_ID +
                                   "=" + contactId,
                                   null, null);
						
						if (nick != null && nick.moveToFirst()) {
							nickName = nick.isNull(0) ? "" : nick.getString(0);
							c++;
						}
						else{
							nickName = "";
							c++;
						}

						phones.close();
						nick.close();
					}
			
					if(c == 2){
						Contactor bean = new Contactor();
						bean.setName(displayName);
						bean.setPhone(phoneNumber);
						bean.setNickName(nickName);
						bean.setID(contactId);
					
						contacts.add(bean);
					}
				}
				
				people.close();
			}
			else{		// 正常组ID
				// data1 of a group-membership row holds the group's row ID, so this matches every
				// membership row of GroupID, and raw_contact_id links each row to one raw contact.
				final String[] RAW_PROJECTION = {"raw_contact_id"};
				Cursor members = parent.getContentResolver().query(											// 组内所有成员
						ContactsContract.Data.CONTENT_URI, RAW_PROJECTION, 
						"data1="+"?" + " and " + "mimetype='vnd.android.cursor.item/group_membership'",
						new String[] {String.valueOf(GroupID)}, 
						"data1 asc");
				
				while (members.moveToNext()) {
					String rawContactId = members.getString(0);											// 关联的rawContactID
					// Maps the raw contact to its aggregate contact ID, which the phone and note
					// queries below key on.
					Cursor rawContact = parent.getContentResolver().query(									// 获得联系人基本信息
							ContactsContract.RawContacts.CONTENT_URI, null,
							ContactsContract.RawContacts._ID + "= ?",
							new String[] {String.valueOf(rawContactId)}, null);
					rawContact.moveToFirst();
					String contactId = rawContact.getString(rawContact
							.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID));
					rawContact.close();
					
					Cursor people = parent.getContentResolver().query(									// 获得联系人姓名、号码是否存在等信息
							ContactsContract.Contacts.CONTENT_URI,
			                new String[] { 
									ContactsContract.Contacts.DISPLAY_NAME,
									ContactsContract.Contacts.HAS_PHONE_NUMBER 
							}, ContactsContract.Contacts._ID + "=" + contactId, null, null);
					
					if (people.moveToNext()) {
						String displayName = people.getString(0);
						
						int phoneCount = people.getInt(1);
						String phoneNumber = null;
						String nickName = null;
						int c = 0;
						
						// Same phone and nickname rules as the -1 branch, including the effect of
						// all; no separate name check is made here.
						if (phoneCount > 0)
						{
							Cursor phones = parent.getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
									null, 
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

							if (phones.moveToFirst()) 
							{
								phoneNumber = phones.getString(phones.getColumnIndex(
										ContactsContract.CommonDataKinds.Phone.NUMBER));
								c++;
							}
							
							Cursor nick = parent.getContentResolver().query(
	                                ContactsContract.Data.CONTENT_URI,
	                                new String[] { ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME }, 
	                                ContactsContract.Data.MIMETYPE +
	                                   "='vnd.android.cursor.item/note' and " +
	                                   ContactsContract.Data.CONTACT_ID +
	                                   "=" + contactId,
	                                   null, null);
	                        
							if(all){
								if (nick != null && nick.moveToFirst()) {
									nickName = nick.isNull(0) ? "" : nick.getString(0);
									c++;
								}
								else{
									nickName = "";
									c++;
								}
							}
							else{
								if (nick != null && nick.moveToFirst()) {
									nickName = nick.isNull(0) ? "" : nick.getString(0);
									
									if(nickName.equals("") == false){
										c++;
									}
								}
							}

							phones.close();
							nick.close();
						}
					
						if(c == 2){		// 号码、呢称都存在才加入列表
							Contactor bean = new Contactor();
							bean.setName(displayName);
							bean.setPhone(phoneNumber);
							bean.setNickName(nickName);
							bean.setID(contactId);								// 帮助查找呢称是否存在
						
							contacts.add(bean);
						}
					}
					
					people.close();
				}
				members.close();
			}
		} 
		catch (Exception e) {
		}
		
		// Every branch returns through this call, including one cut short by an exception.
		return selectSort(contacts);							// 排序后返回
	}
	
	// 获取所有组名
	@Override
	public void queryGroupNames(ArrayList<String> groupNames, ArrayList<Integer> groupIDs){
		// Both lists are filled in step, so index i of groupNames always labels index i of
		// groupIDs.
		groupNames.clear();																									// 认为传入的数组都应该是empty
		groupIDs.clear();
		Cursor cursor = null;
		
		try {
			cursor = parent.getContentResolver().query(																		// 一个简单的组ID、组名组合查询
					ContactsContract.Groups.CONTENT_URI, new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
					null, null, null);
			if(cursor.moveToFirst()){
				do{
					int gid = cursor.getInt(0);
					String gname = cursor.getString(1);
					
					// The group titled Contacts becomes the all-contacts entry with ID -1, so
					// choosing it runs the all-contacts path of queryContactsByGroupID instead of
					// a membership query.
					if(gname.equals("Contacts")){														// 获取所有联系人组
						groupNames.add("所有联系人");
						groupIDs.add(-1);
					}
					else{
						// The second replace catches the form without a trailing space; after the
						// first has matched, nothing is left for it. Example: System Group:
						// Friends becomes 系统分组：Friends.
						gname = gname.replace("System Group: ", "系统分组：");
						gname = gname.replace("System Group:", "系统分组：");
						// Only titles longer than 40 characters are cut to their first 40.
						if(gname.length() > 40)	{													// 组名过长时截断
							gname = gname.substring(0, 40);
						}
						groupNames.add(gname);
						groupIDs.add(gid);
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
		}
		
		// Closed outside the try so the cursor is released even when reading a row throws; a
		// failed query leaves it null.
		if(cursor != null)
			cursor.close();
	}
	
	// 逐个更新所有联系人的呢称
	@Override
	public void updateNicknameForAllContactors(ArrayList<Contactor> contactors){
		ContentValues cv = new ContentValues();
		
		for(int i=0; i<contactors.size(); i++)
		{
			cv.clear();
			String where =
					ContactsContract.Data.MIMETYPE +
					   "='vnd.android.cursor.item/note' and " +
					   ContactsContract.Data.CONTACT_ID +
					   "=" + contactors.get(i).getID();
			cv.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactors.get(i).getNickName());
			// Only existing note rows matched by contact ID are changed; a contact without one
			// stays unchanged, unlike updateNicknameForContactor, which inserts.
			parent.getContentResolver().update(ContactsContract.Data.CONTENT_URI, cv, where, null);
		}
		
		cv.clear();
	}
	
	// 更新某个联系人的呢称
	@Override
	public void updateNicknameForContactor(Contactor contactor)
	{
		ContentValues cv = new ContentValues();
		
		final String[] PROJECTION = {ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME};
		String where =
				ContactsContract.Data.MIMETYPE +
				   "='vnd.android.cursor.item/note' and " +
				   ContactsContract.Data.CONTACT_ID +
				   "=" + contactor.getID();
		Cursor nick = parent.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                PROJECTION,
                where,
                   null, null);
		// Only the row count is used, to choose between insert and update.
		int nNick = nick.getCount();
		nick.close();
		
		if (nNick <= 0)											// 不存在，需要使用insert命令
		{
            // A note row must belong to a raw contact, so the contact ID is mapped to its raw
            // contacts and the first one receives the new row.
            Cursor rawContact = parent.getContentResolver().query(
					ContactsContract.RawContacts.CONTENT_URI, null,
					ContactsContract.RawContacts.CONTACT_ID + "= ?",
					new String[] {String.valueOf(contactor.getID())}, null);
			rawContact.moveToFirst();
			// Contacts._ID and RawContacts._ID both name the _id column, so this reads the raw
			// contact's own ID.
			String rawId = rawContact.getString(rawContact
					.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			rawContact.close();
			
			cv.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawId);
			//内容类型
            cv.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, "vnd.android.cursor.item/note");   
            //呢称   
            cv.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactor.getNickName());   

            //添加呢称 
            try{
            	// An insert failure is printed and otherwise ignored, so the caller is not told
            	// that the nickname was not stored.
            	parent.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cv); 
            }catch (Exception e) {
				e.printStackTrace();
			}          
		}
		else													// 已存在，直接更新即可
		{
			cv.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactor.getNickName());
			parent.getContentResolver().update(ContactsContract.Data.CONTENT_URI, cv, where, null);
		}
		
		cv.clear();
	}
}
