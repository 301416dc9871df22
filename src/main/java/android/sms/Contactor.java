package android.sms;

public class Contactor {				// 联系人类，注意，同名联系人可以有多个，主要是再加上手机号码构成三元组，能够唯一标识一个联系人的！
	private String name = null, nickName = null, phone = null, message = null, _ID = null;			// 联系人姓名、呢称、电话号码、短信、ID
	
	// 构造函数
	public Contactor()
	{
		;
	}
	
	/**
	 * Every field is copied through new String(...), so the source must have all five fields
	 * non-null, including message and _ID, or a NullPointerException is thrown.
	 */
	public Contactor(Contactor con)
	{
		name = new String(con.getName());
		nickName = new String(con.getNickName());
		phone = new String(con.getPhone());
		message = new String(con.getMessage());
		_ID = new String(con.getID());
	}
	
	/**
	 * message and _ID stay null, so an object built here cannot be copied until both are set.
	 */
	public Contactor(String nm, String nknm, String ph)
	{
		name = new String(nm);
		nickName = new String(nknm);
		phone = new String(ph);
		message = null;
	}
	
	public Contactor(String nm, String nknm, String ph, String msg)
	{
		name = new String(nm);
		nickName = new String(nknm);
		phone = new String(ph);
		message = new String(msg);
	}
	
	public void setName(String nm)
	{
		name = new String(nm);
	}

	public void setNickName(String nknm)
	{
		nickName = new String(nknm);
	}
	
	public void setPhone(String ph)
	{
		phone = new String(ph);
	}
	
	public void setMessage(String msg)
	{
		message = new String(msg);
	}
	
	public void setID(String _id)
	{
		_ID = new String(_id);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getNickName()
	{
		return nickName;
	}
	
	public String getPhone()
	{
		return phone;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public String getID()
	{
		return _ID;
	}
}
