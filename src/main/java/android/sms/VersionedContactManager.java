/*
 * Abstract contract for reading contact groups and the contacts in a group, and for updating
 * nicknames. newInstance picks the implementation by SDK level: below 5 gets the low-version
 * manager, anything else the high-version one. The base class also supplies selectSort, which
 * returns a new list of the same Contactor objects ordered by name, ignoring case. Subclasses can
 * reuse it or change cmp to alter the order.
 */
package android.sms;

import android.os.Build;

import java.util.ArrayList;

public abstract class VersionedContactManager {
	private final static String TAG = "VersionedContactManager";
	
	public abstract void queryGroupNames(ArrayList<String> groupNames, ArrayList<Integer> groupIDs);
	public abstract ArrayList<Contactor> queryContactsByGroupID(int groupID, boolean isFilter);
	public abstract void updateNicknameForAllContactors(ArrayList<Contactor> contactors);
	public abstract void updateNicknameForContactor(Contactor contactor);
	
	public static VersionedContactManager newInstance(Runner runner) {
		VersionedContactManager versionedContactManager;
		// Build.VERSION.SDK is a string, so it is parsed before comparing.
		Integer androidSDKVersion = Integer.parseInt(Build.VERSION.SDK);
		if (androidSDKVersion < 5) 
			versionedContactManager = new ContactManagerForLowVersion(runner);
		else
			versionedContactManager = new ContactManagerForHighVersion(runner);
		return versionedContactManager;
	}
	
	/* 使用简单的选择排序法 对联系人进行排序 */
	protected ArrayList<Contactor> selectSort(ArrayList<Contactor> originalContactors) {
		// Sorting permutes indexes, not the input list, which is left in its original order.
		int[] headIndex = new int[originalContactors.size()];       /* sorted index into originalContactors */
		ArrayList<Contactor> returnContactors;					   /* sorted contactors to return */
		
		/* 初始化索引数组, 每个索引指向自己 */
		returnContactors = new ArrayList<Contactor>();
		for (int i = 0; i < originalContactors.size(); i ++)
			headIndex[i] = i;
		
		/* 使用选择排序法，按照升序对链表进行排序 
		 * 简单选择排序是交换排序的一种，基本思想是， 每一趟从待排序的数据中选出最小的
		 * 元素，顺序放在已排好的序列末尾，直到全部排完 */
		/* 只需执行 n-1趟 */
		for (int i = 0; i < originalContactors.size() - 1; i ++) {
			
			/* 首先假设第一个元素为最小的元素 */
			int minIndex = i;
			
			/* 寻找该链表中的最小的元素，记录其位置 */
			for (int j = i + 1; j < originalContactors.size(); j ++) {
				// Strict > keeps the earlier candidate on equal names. Example: bob, Al, carl
				// gives indexes 1,0,2 after pass 0, and pass 1 leaves them, yielding Al, bob,
				// carl. An empty list skips both loops and returns an empty list.
				if (cmp(originalContactors.get(headIndex[minIndex]), originalContactors.get(headIndex[j])) > 0) {
					minIndex = j;
				}
			}
			
			/* 交换索引 */
			int tmp = headIndex[minIndex];
			headIndex[minIndex] = headIndex[i];
			headIndex[i] = tmp;
		}
		
		/* 依次将联系人放入新的链表 */
		for (int i = 0; i < originalContactors.size(); i ++) {
			returnContactors.add(originalContactors.get(headIndex[i]));
		}
		
		/* 返回排序后的链表 */
		return returnContactors;
	}
	
	/**
	 * Case-insensitive name order; a null name throws here.
	 */
	protected int cmp(Contactor A, Contactor B) { return A.getName().compareToIgnoreCase(B.getName());}
}
