/*
 * Lists the user's chat conversations, read from the local user table, each with photo, name, last
 * message with emoticons, time and unread count; a tap opens that chat. refershData runs on each
 * resume and after deletions: it reloads messagelist, sums the unread counts into totalnum,
 * reports the sum to MainActivity and shows either the list or an empty-state layout. A long press
 * or clearMessage asks through a shared dialog builder before deleting one conversation or all of
 * them. Rows without a stored photo send a photo request, and onSuccess writes the result back to
 * the table and the list.
 */
package com.brivalio.brivalio2c.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.dao.CharTableDao;
import com.brivalio.brivalio2c.dao.UserTableDao;
import com.brivalio.brivalio2c.person.ChatObjBase;
import com.brivalio.brivalio2c.person.ChatObjType;
import com.brivalio.brivalio2c.person.PersonBase;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DateUtils;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.keyboard.utils.EmoticonsRexgexUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 主界面 消息目录
 * 
 */
public class MainFragment3 extends BaseFragment implements AdapterView.OnItemLongClickListener
{
    private View view;
    private LinearLayout no_layout;
    private ListView listview;
    private myAdapter listada;
    /**
     * Read by the adapter, both click handlers and onSuccess; list positions index straight into
     * it.
     */
    public List<ChatObjBase> messagelist = new ArrayList<ChatObjBase>();
    private UserTableDao tousertab;
    private CharTableDao chatTable;
    /**
     * One builder serves every dialog; each use sets the message and positive button again before
     * show().
     */
    private AlertDialog.Builder adb;
    /**
     * Added to during one refershData pass and set back to 0 once it has been reported.
     */
    private int totalnum;
    private UserTableDao fd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	super.onCreateView(inflater, container, savedInstanceState);
	// Inflated with a null parent, so layout params on the root element of the XML are not
	// applied.
	view = inflater.inflate(R.layout.main_fragment3, null);
	initView();
	// initView must run first, since initEvent puts listeners on the listview it finds.
	initEvent();
	return view;
    }

    @Override
    public void onResume() {
	super.onResume();
	refershData();
    }

    public void refershData()
    {
	if(listview!=null){

	    // context is taken again from the host activity on each pass and must be a MainActivity,
	    // as userBean and updataMsgNum are read from it.
	    context = (MainActivity) getActivity();
	    tousertab = new UserTableDao(context);
	    chatTable = new CharTableDao(context);
	    // removeAll with the list itself as argument empties it, just as clear() would.
	    messagelist.removeAll(messagelist);
	    List<ChatObjBase> messlist = tousertab.queryAll(context.userBean.getId());
	    if (messlist != null && !messlist.isEmpty())
	    {
		for (int i = 0; i < messlist.size(); i++)
		{
		    messagelist.add(messlist.get(i));
		    // For three conversations with 2, 0 and 5 unread messages, totalnum ends at 7.
		    totalnum += messlist.get(i).getNoReadMsgNum();
		}
	    }

	    // The adapter is attached on the first pass; later passes only notify it, since it reads
	    // messagelist directly.
	    if (listview.getAdapter() != null)
		listada.notifyDataSetChanged();
	    else
		listview.setAdapter(listada);
	    if (messagelist.isEmpty())
	    {
		no_layout.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	    } else
	    {
		no_layout.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	    }
	    ((MainActivity)context).updataMsgNum(totalnum);
	    // Reset so the next pass counts from zero and does not add on to this total.
	    totalnum = 0;
	}
    }

    private void initView()
    {
        listview = (ListView) view.findViewById(R.id.mainf3_listview);
	no_layout = (LinearLayout) view.findViewById(R.id.mainf3_no_layout);
	adb = new AlertDialog.Builder(getActivity());
	adb.setTitle("删除提示");
	listada = new myAdapter();
    }

    public void clearMessage()
    {
	if (adb != null)
	{
	    adb.setMessage("是否清空所有聊天记录");
	    adb.setPositiveButton("删除", new DialogInterface.OnClickListener()
	    {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		    // Deletion runs only when something is listed and the adapter has been attached.
		    if (!messagelist.isEmpty() && listview.getAdapter() != null)
		    {
			// Both the chat records and the conversation rows of the logged-in user are removed
			// before the list is reloaded.
			chatTable.clearByNativeUserId(context.userBean.getId());
			tousertab.delete(context.userBean.getId(), null, 0);
			messagelist.clear();
			listada.notifyDataSetChanged();
			refershData();
		    }
		}
	    });
	    adb.setNegativeButton("取消", null);
	    adb.show();
	}
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id)
    {
	// position is final so the dialog button can look up the row later; messagelist changes only
	// when refershData reloads it.
	adb.setMessage("是否删除该聊天");
	adb.setPositiveButton("删除", new DialogInterface.OnClickListener()
	{
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
		tousertab.delete(context.userBean.getId(), messagelist.get(position).getId(), messagelist.get(position).getType().getValue());
		refershData();
	    }
	});
	adb.setNegativeButton("取消", null);
	adb.show();
	// Returning true consumes the long press, so the item click that opens a chat does not also
	// fire.
	return true;
    }

    private void initEvent()
    {
	// fd is kept for onSuccess, which stores fetched photos through it.
	fd = new UserTableDao(context);
	/** 长按 */
	listview.setOnItemLongClickListener(this);
	/** 点击事件 */
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
	    @Override
	    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
	    {
		Intent intent = new Intent();
		ChatObjBase userChatBean = messagelist.get(position);
		// The conversation travels as the PersonBase extra, so ChatObjBase must be Serializable or
		// Parcelable for putExtra to accept it.
		intent.putExtra("PersonBase", userChatBean);
		intent.setClass(context, ChatActivity.class);
		startActivity(intent);
	    }
	});
    }

    /**
     * Adapter that reads messagelist directly, so any change to that list needs
     * notifyDataSetChanged to show.
     */
    private class myAdapter extends BaseAdapter
    {

	@Override
	public int getCount()
	{
	    return messagelist.size();
	}

	@Override
	public Object getItem(int position)
	{
	    return messagelist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
	    return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
	    // A recycled row is reused as it is, and its child views are looked up again and refilled
	    // below.
	    if (view == null)
	    {
		view = inflater.inflate(R.layout.mainf3_list_item, null);
	    }
	    ChatObjBase userChatBean = messagelist.get(position);
	    ImageView photoima = (ImageView) view.findViewById(R.id.mainf3_list_item_ima);
	    if (userChatBean.getType() == ChatObjType.USER)
	    {
		// A user with no photo sends a request tagged "id,type", for example "42,1" for id 42 and
		// type value 1; onSuccess splits this tag to find the row.
		if (userChatBean.getPhoto() == null || userChatBean.getPhoto().equals(""))
		{
		    HttpParams httpParams = new HttpParams();
		    httpParams.put("emptouserid", userChatBean.getId());
		    httpParams.put("token", context.userBean.getToken());
		    HttpUtils_2.HttpRequest(kJHttp, HttpInterface.USERPHOTO, httpParams, MainFragment3.this, true, userChatBean.getId() + "," + userChatBean.getType().getValue());
		} else
		    PhotoUtils.displayImage(context, userChatBean.getPhoto(), photoima, ((PersonBase) userChatBean).getDefaultPhoto());
	    } else
		PhotoUtils.displayImage(context, userChatBean.getPhoto(), photoima, userChatBean.getDefaultPhoto());
	    TextView lastmesstxt = (TextView) view.findViewById(R.id.mainf3_list_item_lastmess);
	    TextView nametxt = (TextView) view.findViewById(R.id.mainf3_list_item_name);
	    TextView noreadtxt = (TextView) view.findViewById(R.id.mainf3_list_item_noread_txt);
	    TextView timetxt = (TextView) view.findViewById(R.id.mainf3_item_time);
	    timetxt.setText(DateUtils.getStrTime(userChatBean.getTime()));
	    lastmesstxt.setText(userChatBean.getMessage());
	    // setContent sets the text again with emoticon spans, replacing the plain text set just
	    // above.
	    setContent(lastmesstxt, userChatBean.getMessage());
	    nametxt.setText(userChatBean.getName());
	    // A count below 1 hides the unread badge.
	    if (userChatBean.getNoReadMsgNum() < 1)
	    {
		noreadtxt.setVisibility(View.GONE);
	    } else
	    {
		noreadtxt.setText(userChatBean.getNoReadMsgNum() + "");
		noreadtxt.setVisibility(View.VISIBLE);
	    }
	    noreadtxt.setText(userChatBean.getNoReadMsgNum() + "");
	    return view;
	}
    }

    /**
     * 设置表情
     * 
     * @param content
     */
    @SuppressWarnings("deprecation")
    public void setContent(TextView tv_content, String content)
    {
	// The text is read back from the view and copied into a builder with its spans removed;
	// setTextFace then works on that builder, and the builder is what is finally shown.
	tv_content.setText(content);
	// 获取TextView的中的字符
	CharSequence ch_content = tv_content.getText();
	// 创建String_Builder对象
	SpannableStringBuilder style = new SpannableStringBuilder(ch_content);
	// 去除Span
	style.clearSpans();
	// 使用正则表达式比配字符串中是否含有表情如果有则设置表情
	EmoticonsRexgexUtils.setTextFace(context, tv_content, content, style, -2, -2);
	// 重新设置字符串
	tv_content.setText(style);
    }

    @Override
    public void onSuccess(String url, String t, String sign)
    {
	super.onSuccess(url, t, sign);
	try
	{
	    // Only a successful response whose obj holds a non-null headpicture changes anything.
	    HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
	    if (hrb.isSuccess())
	    {
		JSONObject obj = new JSONObject(hrb.getObj());
		String s = sign.split(",")[0];
		if (!obj.isNull("headpicture"))
		{
		    String headpicture = obj.getString("headpicture");
		    if (TextUtils.notEmpty(headpicture))
		    {
			// The tag from getView gives the key; for "42,1" the row with id "42" and type 1 gets
			// the picture.
			fd.updataHeadIma(context.userBean.getId(), sign.split(",")[0], Integer.valueOf(sign.split(",")[1]), headpicture);
			String id = sign.split(",")[0];
			// Only the first conversation with that id takes the photo; the redraw then shows it
			// through displayImage in getView.
			for (int i = 0; i < messagelist.size(); i++)
			{
			    if (messagelist.get(i).getId().equals(id))
			    {
				messagelist.get(i).setPhoto(headpicture);
				break;
			    }
			}
			listada.notifyDataSetChanged();
			return;
		    }
		    // An empty picture is stored as a single space, so once the list is reloaded from the
		    // table the photo is neither null nor empty and getView stops requesting it for that
		    // conversation.
		    fd.updataHeadIma(context.userBean.getId(), sign.split(",")[0], Integer.valueOf(sign.split(",")[1]), " ");
		}
	    }

	} catch (JSONException e)
	{
	    e.printStackTrace();
	}
    }
}
