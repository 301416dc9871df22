/*
 * Offers the same contact and group operations as the high-version manager, but against the older
 * Contacts.People provider, where one person row holds the name, the number and a notes column
 * used as the nickname. queryContactsByGroupID reads those four columns, either for every person
 * or for each person listed in a group's membership table. It filters them with the same rules on
 * name, number, nickname and the all flag, then sorts with the inherited selectSort.
 * queryGroupNames maps the group named Contacts to -1, and the two update methods write the notes
 * column of a person row addressed by ID.
 */
package android.sms;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.util.ArrayList;

public class ContactManagerForLowVersion extends VersionedContactManager { // 联系人管理器的低版本适应版，需要传入Runner对象
	/**
	 * Supplies the content resolver and startManagingCursor; only the constructor sets it, before
	 * any call.
	 */
	Runner parent = null; // 运行主界面

	public ContactManagerForLowVersion(Runner runner) {
		parent = runner; // 构造函数绑定主界面
	}

	// 根据组ID，查询想要的联系人。组ID为-1时，查询所有有姓名和电话号码的联系人，all为假时联系人必须含有（非空）呢称；
	// 组ID为-2时，查询所有有姓名和电话号码的联系人，呢称如果不存在，则赋空字符串。其他组ID按组成员查询，all的作用同-1
	@Override
	public ArrayList<Contactor> queryContactsByGroupID(int groupID, boolean all) {
		ArrayList<Contactor> contacts = new ArrayList<Contactor>(); // 用于返回的联系人列表

		if (groupID == -1) { // 查询所有联系人特殊组ID
			String[] columns = { "_id",
					"name",
					"number",
					"notes" }; // ID、姓名、号码、呢称
	
			Cursor cursor = null;
			try {
				cursor = parent.getContentResolver().query(
						Contacts.People.CONTENT_URI, // 查询所有联系人
						columns, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			parent.startManagingCursor(cursor); // 让parent来管理这条Cursor
			while (cursor.moveToNext()) { // 通过Cursor查询所有的联系人（包括没号码的）
				Contactor bean = new Contactor(); // 联系人对象，用来保存查询到的联系人
				bean.setID(cursor.getString(0));

				boolean isNameExist = true; // 姓名是否存在
				// A null name makes setName throw inside new String, so the catch turns a null
				// column into the missing flag; the number and notes reads below work the same
				// way.
				try {
					bean.setName(cursor.getString(1)); // 读取姓名
				} catch (Exception e) {
					isNameExist = false;
				}

				boolean isPhoneNumExist = true; // 号码存在
				try {
					bean.setPhone(cursor.getString(2)); // 读取号码
				} catch (Exception e) {
					isPhoneNumExist = false;
				}

				boolean isNickNameExist = true; // 呢称存在
				try {
					bean.setNickName(cursor.getString(3)); // 读取呢称
				} catch (Exception e) {
					isNickNameExist = false;
				}

				if (isPhoneNumExist && isNameExist) { // 保证必须存在姓名和电话号码
					if (all) { // 查询所有时，呢称可以不存在
						if (!isNickNameExist) {
							bean.setNickName("");
						}

						contacts.add(bean); // 加入列表
					} else { // 否则，加入列表的时候保证呢称存在
						// isNickNameExist is tested first because a failed setNickName leaves the
						// bean's nickname null, and equals on it would throw. Example: notes null
						// or notes empty both skip the person.
						if (isNickNameExist && !bean.getNickName().equals(""))
							contacts.add(bean);
					}
				}
			}

			cursor.close(); // 关闭cursor
		}
		else if(groupID == -2)					// 查询所有特殊组，需要电话号码
		{
			String[] columns = { "_id",
					"name",
					"number",
					"notes" }; 
	
			Cursor cursor = null;
			try {
				cursor = parent.getContentResolver().query(
						Contacts.People.CONTENT_URI, 
						columns, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			parent.startManagingCursor(cursor); 
			while (cursor.moveToNext()) { 
				Contactor bean = new Contactor(); 
				bean.setID(cursor.getString(0)); 

				boolean isNameExist = true; 
				try {
					bean.setName(cursor.getString(1)); 
				} catch (Exception e) {
					isNameExist = false;
				}

				boolean isPhoneNumExist = true; 
				try {
					bean.setPhone(cursor.getString(2)); 
				} catch (Exception e) {
					isPhoneNumExist = false;
				}

				boolean isNickNameExist = true; 
				try {
					bean.setNickName(cursor.getString(3)); 
				} catch (Exception e) {
					isNickNameExist = false;
				}

				// The all flag is not read in this branch; every person with a name and number is
				// added, with missing notes becoming the empty string.
				if (isPhoneNumExist && isNameExist) { 

						if (!isNickNameExist) {
							bean.setNickName("");
						}

						contacts.add(bean); 
				}
			}

			cursor.close(); 
		}
		else { // 特殊组ID以外，均需要关联查询
			Cursor cursor = null; // groupid-联系人id关联库
			// person holds the People _id of a group member; each one is looked up below with its
			// own query.
			String[] columns = { "person" }; // 查询联系人id
			try {
				cursor = parent.getContentResolver()
						.query(Contacts.GroupMembership.CONTENT_URI, // GroupMembership即groupid-联系人id，联系人的基本信息类则是People
								columns,
								"group_id = " + groupID,// 联系人组的id选择
								null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			while (cursor.moveToNext()) {							// 联系人判断过程同上
				String personID = cursor.getString(0);
				String[] personColumns = { "_id",
						"name",
						"number",
						"notes" }; // 查询联系人基本信息的ID、姓名、号码、呢称

				Cursor personCursor = null; // 查询该联系人
				try {
					// The ID is concatenated into the selection; the inner loop applies the same
					// name, number and nickname filter as the -1 branch.
					personCursor = parent.getContentResolver().query(
							Contacts.People.CONTENT_URI, personColumns,
							"people._id = " + personID, null, null); // 查询该联系人
				} catch (Exception e) {
					e.printStackTrace();
				}

				while (personCursor.moveToNext()) {
					Contactor bean = new Contactor();
					bean.setID(personCursor.getString(0));

					boolean isNameExist = true;
					try {
						bean.setName(personCursor.getString(1));
					} catch (Exception e) {
						isNameExist = false;
					}

					boolean isPhoneNumExist = true;
					try {
						bean.setPhone(personCursor.getString(2));
					} catch (Exception e) {
						isPhoneNumExist = false;
					}

					boolean isNickNameExist = true;
					try {
						bean.setNickName(personCursor.getString(3));
					} catch (Exception e) {
						isNickNameExist = false;
					}

					if (isPhoneNumExist && isNameExist) {
						if (all) {
							if (!isNickNameExist) {
								bean.setNickName("");
							}

							contacts.add(bean);
						} else {
							if (isNickNameExist && !bean.getNickName().equals(""))
								contacts.add(bean);
						}
					}
				}

				personCursor.close();
			}

			cursor.close();
		}

		return selectSort(contacts); // 排序后返回
	}

	// 获取所有组名列表
	@Override
	public void queryGroupNames(ArrayList<String> groupNames, ArrayList<Integer> groupIDs){
		groupNames.clear();					// 清空传入的数组
		groupIDs.clear();
		
		String[] columns = {"_id", "name"}; 
		Cursor cursor = null;
		
		try {
			cursor = parent.getContentResolver().query(
					Contacts.Groups.CONTENT_URI,			// 查询所有组
					columns,
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		parent.startManagingCursor(cursor);
		while(cursor.moveToNext())					// 列举所有组名
		{
			int gid = cursor.getInt(0);				// 0列是组ID
			String gname = cursor.getString(1);		// 1列是组名
			
			// Same -1 mapping as the high-version manager, so the all-contacts entry behaves alike
			// on both providers.
			if(gname.equals("Contacts"))
			{
				groupNames.add("所有联系人");			// 特殊组
				groupIDs.add(-1);
			}
			else
			{
				// The prefix is removed rather than translated, and only the text up to the colon
				// is matched, so System Group: Friends becomes " Friends" with a leading space.
				gname = gname.replace("System Group:", "");
				if(gname.length() > 40)					// 组名过长时截断
				{
					gname = gname.substring(0, 40);
				}
				groupNames.add(gname);
				groupIDs.add(gid);
			}
		}
		
		cursor.close();
	}
	
	// 更新一组联系人的呢称设置
	@Override
	public void updateNicknameForAllContactors(ArrayList<Contactor> contactors)
	{
		ContentValues cv = new ContentValues();
		
		for(int i=0; i<contactors.size(); i++)
		{
			// The person row is addressed by appending its ID to People.CONTENT_URI, so no where
			// clause is needed; a failure is printed and the loop goes on to the next contact.
			Uri uri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, contactors.get(i).getID());
			try {
				cv.put("notes", contactors.get(i).getNickName());		// 低版本的呢称就是个NOTE字段
				parent.getContentResolver().update(uri, cv, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			cv.clear();
		}
	}
	
	// 更新一个联系人的呢称设置
	@Override
	public void updateNicknameForContactor(Contactor contactor)
	{
		ContentValues cv = new ContentValues();
		// Unlike the batch version, a failure here is dropped without being printed.
		Uri uri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, contactor.getID());		// 进入这个联系人（根据ID）
		try {
			cv.put("notes", contactor.getNickName());		// 更新呢称
			parent.getContentResolver().update(uri, cv, null, null);
		} catch (Exception e) {
		}
		
		cv.clear();
	}
}
