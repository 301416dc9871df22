/*
 * Message editor that can hold one nickname placeholder, the hint string, which getReplacedMSG
 * later swaps for each recipient's name. A LengthFilter caps the text at maxWordsLength, raised by
 * the hint's length while the placeholder is present so it does not use up the limit. The filter
 * posts 0x0 to mHandler when typing reaches a full field. nickPosition is -1 with no placeholder,
 * and getNickPosition moves it to wherever the hint now sits.
 */
package android.sms;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class MyEditText extends EditText implements View.OnKeyListener{
	private String hint = "[称谓]";
	/**
	 * len holds the last value getLength computed.
	 */
	private int nickPosition,len=0;
	private int nDeleteChars = 0;
	private int maxWordsLength = 0;
	private Handler mHandler;
	private Runner runner;
	
	public MyEditText(Context context,Runner owner,Handler aHandler,int maxMsgLen) {
		super(context);
		len = 0;
		mHandler = aHandler;
		clear();
		maxWordsLength = maxMsgLen;
		setCountLimit(maxWordsLength);
		runner = owner;
	}
	/**
	 * These constructors apply a limit from maxWordsLength, still 0 here, so setMax, setCountLimit
	 * and setHandler have to follow before the field takes input.
	 */
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear();
		setCountLimit(maxWordsLength);
	}
	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clear();
		setCountLimit(maxWordsLength);
	}
	public void setHandler(Handler aHandler){
		mHandler = aHandler;
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	// A delete key press inside the nickname placeholder removes the whole placeholder
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean res = true;
		if(keyCode == KeyEvent.KEYCODE_DEL && getNickPosition()!=-1 && 
   			getSelectionStart() - getNickPosition() > 0 &&
   			getSelectionStart() - getNickPosition() <= hint.length()){
			// Dropping the placeholder takes the limit back to the plain maximum, undoing the
			// raise insertNickName applied.
			setCountLimit(maxWordsLength);
			nDeleteChars = hint.length();
			int tmp = nickPosition;
   			nickPosition = -1;
   			setText(getText().delete(tmp, tmp+hint.length()));
   			setSelection(tmp);
		}
		else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	/**
	 * Inserts the hint at the cursor when none exists; otherwise it moves the hint to the cursor
	 * when the cursor is outside it, and does nothing when the cursor is inside the hint or at
	 * either edge.
	 */
	public void insertNickName(){
		if(getNickPosition()==-1){
			// The limit grows by the hint's length so the placeholder does not count against the
			// message maximum.
			setCountLimit(maxWordsLength+getHintLen());
			nickPosition = getSelectionStart();
			setText(getText().insert(getSelectionStart(), hint));
			setSelection(nickPosition+hint.length());
		}else if(getSelectionStart() - nickPosition < 0){
			int tmp = getSelectionStart();
			setText(getText().delete(nickPosition, nickPosition+hint.length()).insert(getSelectionStart(), hint));
			nickPosition = tmp;
			setSelection(tmp+hint.length());
		}else if(getSelectionStart() - nickPosition > hint.length()){
			int tmp = getSelectionStart();
			setText(getText().delete(nickPosition, nickPosition+hint.length()).insert(tmp-hint.length(), hint));
			nickPosition = tmp-hint.length();
			setSelection(nickPosition+hint.length());
		}
	}
	
	public void clear(){
		nickPosition = -1;
		setText("");
	}
	
	public int getNickPosition(){
		// The placeholder moves with the text typed or deleted before it
		if(nickPosition!=-1)
			nickPosition = getText().toString().indexOf(hint);
		return nickPosition;
	}
	/**
	 * String.replace swaps every copy of the hint, including any the user typed by hand.
	 */
	public String getReplacedMSG(String replaceWord){
		String content=null;
		if(nickPosition==-1)
			content=getText().toString();
		else
			content=getText().toString().replace(hint, replaceWord);
		return content;
	}
	
	public String getContent(){
		return getText().toString();
	}
	/**
	 * The test is strictly inside the hint, so unlike onKeyDown's test, a cursor just after the
	 * hint's last character gives false.
	 */
	public boolean isSelectionStartBetweenNickName(){
		return (nickPosition!=-1 && 
				getSelectionStart() - getNickPosition() > 0 &&
				getSelectionStart() - getNickPosition() < hint.length());
	}
	
	/**
	 * The second argument is used as Editable.delete's end index, not as a count.
	 */
	public void deleteStr(int start,int len){
		setText(getText().delete(start,len));
	}
	
	/**
	 * Gives the length without the placeholder: 20 characters with the 4-character hint present
	 * give 16.
	 */
	public int getLength(){
		len=length();
		if(nickPosition!=-1)
			len-=hint.length();
		nDeleteChars = 0;
		return len;
	}
	
	public int getHintLen(){
		return hint.length();
	}
	
	public void setCountLimit(final int len){
		InputFilter[] fArray=new InputFilter[1];       
		fArray[0]=new InputFilter.LengthFilter(len){
			public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend){
				// Posts 0x0 when non-empty input arrives while the text already holds len
				// characters, then lets LengthFilter drop what goes past the limit; setFilters
				// replaces any earlier filters.
				if(source.length()>0 && dest.length()==len)
					mHandler.sendMessage(Message.obtain(mHandler,0x0));
				return super.filter(source, start, end, dest, dstart, dend);
			}
		};
		setFilters(fArray);            
	}
	/**
	 * Only stores the value; the active filter keeps its old limit until setCountLimit runs again.
	 */
	public void setMax(int max){
		maxWordsLength = max;
	}
}
