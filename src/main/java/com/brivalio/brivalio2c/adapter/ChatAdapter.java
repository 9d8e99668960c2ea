/*
 * Renders a chat conversation as a ListView. Each message gets its own row layout, chosen by
 * whether the user sent it and by its type. getView binds text with emoticons, voice playback
 * through SpeexPlayer, pictures, drug cards, map cards, videos (received ones are downloaded on
 * demand) and revoke notices. It then sets the shared parts of each row: the time label, the send
 * state and the avatar. The adapter shares several pieces of state with its callbacks:
 * speexPlayerList records the players that have started, voiceTxtMap and imaTxtMap map message ids
 * to unread markers and progress labels, and index and mdialogItem tell the single long-press
 * dialog which row and which menu it belongs to. Revokes and retries of failed sends are handed to
 * WebSocketService as intents that carry the message.
 */
package com.brivalio.brivalio2c.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexPlayerListener;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.ImagePagerActivity;
import com.brivalio.brivalio2c.activity.MemberDetail;
import com.brivalio.brivalio2c.activity.PersonalInfo;
import com.brivalio.brivalio2c.activity.PlayVideoActivity;
import com.brivalio.brivalio2c.activity.WebViewActivity;
import com.brivalio.brivalio2c.baidumap.ShowBaiDuMap;
import com.brivalio.brivalio2c.bean.AddressBase;
import com.brivalio.brivalio2c.chat.AudioMessage;
import com.brivalio.brivalio2c.chat.MapMessage;
import com.brivalio.brivalio2c.chat.MedicinalMessage;
import com.brivalio.brivalio2c.chat.MessageBase;
import com.brivalio.brivalio2c.chat.MessageState;
import com.brivalio.brivalio2c.chat.MessageType;
import com.brivalio.brivalio2c.chat.PictureMessage;
import com.brivalio.brivalio2c.chat.RevokeMessage;
import com.brivalio.brivalio2c.chat.VideoMessage;
import com.brivalio.brivalio2c.dao.CharTableDao;
import com.brivalio.brivalio2c.dao.UserTableDao;
import com.brivalio.brivalio2c.person.ChatObjBase;
import com.brivalio.brivalio2c.service.WebSocketService;
import com.brivalio.brivalio2c.util.DateUtils;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.FileUtils;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.keyboard.utils.EmoticonsRexgexUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.DownloadController;
import org.kymjs.kjframe.http.HttpCallBack;

public class ChatAdapter extends BaseAdapter {

	/**
	 * 语音播放 key:messageId value:SpeexPlayer
	 */
	private Map<String, SpeexPlayer> speexPlayerList = new HashMap<String, SpeexPlayer>();

	/**
	 * 语音是否已读 key:messageId value:该语音未读标识
	 */
	private Map<String, View> voiceTxtMap = new HashMap<String, View>();

	/**
	 * Used to scroll to the end after a picture loads or a retry, and to set transcript mode
	 * before opening the picture pager.
	 */
	private ListView listview;

	protected LayoutInflater mInflater;

	protected ChatActivity mContext;

	protected List<MessageBase> mDatas;

	/**
	 * Store behind the list. Rows are deleted by mid, content is rewritten when a picture height
	 * or an isRead flag is added, and state is set to FAIL after a timeout.
	 */
	CharTableDao mChatTable;

	UserTableDao mToUserTable;

	/**
	 * Labels of the menu last shown. dialogClick compares the chosen label text, not its position,
	 * so one listener serves menus of one, two or three entries.
	 */
	protected String[] mdialogItem;

	/**
	 * Position in mDatas of the message the open menu acts on. It is set by showDialog just before
	 * the dialog is shown.
	 */
	protected int index;

	/**
	 * One builder reused for every long-press. Each press replaces its items before show() is
	 * called.
	 */
	AlertDialog.Builder dialog;

	protected KJHttp kJHttp;

	/**
	 * Rebuilt on each picture tap, in list order, and passed to ImagePagerActivity together with
	 * urlPhotoPaths at matching indexes.
	 */
	private List<String> cachePhotoPaths = new ArrayList<String>();

	private List<String> urlPhotoPaths = new ArrayList<String>();

	private ClipboardManager cmb;


	/**
	 * Single animation shared by the buttons of received voice rows while they play; right_ad
	 * plays the same role for sent rows.
	 */
	private AnimationDrawable left_ad;

	private AnimationDrawable right_ad;

	/**
	 * 80 dp converted to pixels. Used as the square target size when decoding chat pictures and
	 * received video thumbnails.
	 */
	private int photopx;

	/**
	 * 10 dp converted to pixels, passed as the last argument of setImageByUrl for map snapshots.
	 */
	private int jiaopx;

	/**
	 * The same placeholder appears while loading, for an empty URI and on failure. RGB_565 uses 2
	 * bytes per pixel instead of the 4 of ARGB_8888, and resetViewBeforeLoading clears recycled
	 * views.
	 */
	private DisplayImageOptions options;

	/**
	 * Progress labels of picture and video rows that are still SENDING or FILED, keyed by mid.
	 * getImaTxtMap exposes them so upload progress can be written to the row that is on screen.
	 */
	Map<String, View> imaTxtMap = new HashMap<String, View>();

	/**
	 * Built once and shared by every menu. It reads index and mdialogItem, which showDialog sets
	 * just before the dialog opens.
	 */
	private DialogInterface.OnClickListener dialogClick;

	/**
	 * The context must be a ChatActivity, because the cast below throws ClassCastException for any
	 * other context.
	 */
	public ChatAdapter(Context context, List<MessageBase> chatDatas, CharTableDao chatTable, UserTableDao toUserTable,
					   ListView listview) {
		this.mInflater = LayoutInflater.from(context);
		// Kept as ChatActivity because getView reads its islistlastitem, userBean, mybitmap and
		// otherbitmap fields.
		this.mContext = (ChatActivity) context;
		this.mDatas = chatDatas;
		this.mChatTable = chatTable;
		mToUserTable = toUserTable;
		dialog = new AlertDialog.Builder(mContext);
		kJHttp = new KJHttp();
		this.listview = listview;

		photopx = DisplayUitl.dip2px(mContext, 80);

		jiaopx = DisplayUitl.dip2px(mContext, 10);

		cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		dialogClick = new DialogInterface.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picks the message by the index stored when the long-press happened, not by the
				// clicked item's position in the dialog.
				MessageBase mb = mDatas.get(index);
				// Copy puts text only for TEXT (the raw content) and MAP (the address) messages.
				// The success toast shows whatever the type.
				if (mdialogItem[which].equals("复制")) {
					if (mb.getMessageType() == MessageType.TEXT) {
						cmb.setText(mb.getContent());
					} else if (mb.getMessageType() == MessageType.MAP) {
						cmb.setText(mb.toMapMessage().getAddress());
					}
					Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
				} else if (mdialogItem[which].equals("删除")) {
					mChatTable.deleteByMid(mb.getMid());
					mDatas.remove(mb);
					notifyDataSetChanged();
				} else if(mdialogItem[which].equals("撤销")){
					RevokeMessage rm = mb.toRevokeMessage();
					rm.setRmid(mb.getMid());
					rm.buildContent();
					Intent intent = new Intent(mContext, WebSocketService.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("mb", rm);
					mContext.startService(intent);
				}
			}

		};

		// The casts require these drawables to be animation lists. Each getDrawable call gives one
		// instance that is reused for every row in its direction.
		right_ad = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.voice2_anim);

		left_ad = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.voice1_anim);

		// Display options for picture rows, applied through loadImage with a fixed ImageSize.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultp)
				.showImageForEmptyUri(R.drawable.defaultp).showImageOnFail(R.drawable.defaultp).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

	}

	/**
	 * Codes for sent rows count up from 1 and codes for received rows count down from 100, so the
	 * two ranges never overlap. A message of any type not listed falls through to 0.
	 */
	public int getItemViewType(int position) {
//		发送: 1为文本,2为语音,3为图片,4为药品,5为地图,6为视频
//		接收: 100为文本,99为语音,98为图片,97为药品,96为地图,95为视频; 50为撤回
		MessageBase md = mDatas.get(position);
		mDatas.size();
		if (md.isMy()) {
			if (md.getMessageType() == MessageType.TEXT) {
				return 1;
			} else if (md.getMessageType() == MessageType.AUDIO) {
				return 2;
			} else if (md.getMessageType() == MessageType.PICTURE) {
				return 3;
			} else if (md.getMessageType() == MessageType.MEDICINAL) {
				return 4;
			} else if (md.getMessageType() == MessageType.MAP) {
				return 5;
			} else if (md.getMessageType() == MessageType.VIDEO) {
				return 6;
			}else if (md.getMessageType() == MessageType.REVOKE) {
				// Revoke uses the same code for both directions, so a revoked message gets one
				// layout whoever sent it.
				return REVOKE;
			}
		} else {
			if (md.getMessageType() == MessageType.REVOKE) {
				return REVOKE;
			}else if (md.getMessageType() == MessageType.TEXT) {
				return 100;
			} else if (md.getMessageType() == MessageType.AUDIO) {
				return 99;
			} else if (md.getMessageType() == MessageType.PICTURE) {
				return 98;
			} else if (md.getMessageType() == MessageType.MEDICINAL) {
				return 97;
			} else if (md.getMessageType() == MessageType.MAP) {
				return 96;
			} else if (md.getMessageType() == MessageType.VIDEO) {
				return 95;
			}
		}
		return 0;
	}

	/**
	 * Static, so it is already set before any instance calls getItemViewType, even though it is
	 * declared below that method.
	 */
	private static int REVOKE = 50;

	/**
	 * BaseAdapter needs every type code to lie between 0 and this count minus 1. The largest code
	 * is 100, so 101 slots are declared, though only 13 codes are ever returned.
	 */
	public int getViewTypeCount() {
		return 101;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageBase mb = mDatas.get(position);

		final int itemnum = getItemViewType(position);
		ViewHolder viewHolder = null;
		if (itemnum == 1) {

			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chats_item_text, convertView, position);
			TextView txt = viewHolder.getView(R.id.chats_text_text);
			setContent(txt, mb.getContent());
			// Also records this row's position as the menu target. showDialog overwrites it on
			// each long-press.
			index = position;
			// Sent text is the only row offering all three actions. Received rows never offer
			// revoke.
			String[] dialogItem = { "复制", "删除", "撤销" };
			showDialog(txt,position,dialogItem);

		} else if (itemnum == 2) {
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chats_item_voice, convertView, position);
			// Stores the current row's button on the message, so player callbacks animate
			// whichever view is showing this message now.
			mb.setTag1(viewHolder.getView(R.id.chats_voice_but));
			final AudioMessage am = mb.toAudioMessage();

			viewHolder.setText(R.id.chats_voice_txt, am.getRecordTime() + " s");

			mb.setTag1(viewHolder.getView(R.id.chats_voice_but));

			// A player is made once per message and kept in its tag across rebinds. It is made
			// only when a local cache path exists, so a voice row without a file does nothing on
			// tap.
			if (mb.getTag() == null && TextUtils.notEmpty(am.getFileCachePath())) {
				final SpeexPlayer play = new SpeexPlayer(am.getFileCachePath());
				mb.setTag(play);
				play.setPlayerListener(new SpeexPlayerListener() {

					@Override
					public void playStart() {
						// Registers the player under its mid. The tap handler uses this entry to
						// tell that this message is the one playing.
						speexPlayerList.put(mb.getMid(), (SpeexPlayer) mb.getTag());
						// View changes are posted with runOnUiThread, so they run on the UI thread
						// whatever thread calls the listener.
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mb.getTag1() != null) {
									((ImageButton) mb.getTag1()).setImageDrawable(right_ad);
									right_ad.start();
								}
							}
						});

					}

					@Override
					public void playFinish() {
						// Clears the whole map, not only this mid. A finish therefore also forgets
						// any other player that was registered.
						speexPlayerList.clear();
						if (right_ad != null) {
							right_ad.stop();
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((ImageButton) mb.getTag1()).setImageResource(R.drawable.yuyin_lv);
								}
							});
						}
					}
				});
			}

			// Tapping toggles playback. Any registered players are stopped first, and this one
			// starts only if it was not among them. Example: A playing, tap B, A stops and B
			// starts. Tap A while it plays, A stops and nothing starts.
			viewHolder.getView(R.id.chats_voice_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mb.getTag() != null) {
						if (!speexPlayerList.isEmpty()) {
							boolean ishas = speexPlayerList.containsKey(mb.getMid());
							for (String mid : speexPlayerList.keySet()) {
								speexPlayerList.get(mid).stopePlay();
							}
							speexPlayerList.clear();
							if (!ishas) {
								((SpeexPlayer) mb.getTag()).startPlay();
							}
						} else {
							((SpeexPlayer) mb.getTag()).startPlay();
						}
					}
				}
			});
			// Sent non-text rows offer delete and revoke; copy applies only to text and map
			// content.
			String[] dialogItem = { "删除", "撤销" };
			showDialog(viewHolder.getView(R.id.chats_voice_layout),position,dialogItem);
		} else if (itemnum == 3) {
			final PictureMessage pm = mb.toPictureMessage();
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chats_item_ima, convertView, position);
			final ImageView imav = viewHolder.getView(R.id.chats_ima_ima);

			// A stored height fixes the row's size before the bitmap arrives. A height of 0 means
			// none was recorded yet, so the row wraps its content.
			if (pm.getHeight() != 0) {
				ViewGroup.LayoutParams lp = imav.getLayoutParams();
				lp.height = pm.getHeight();
				imav.setLayoutParams(lp);
			} else {
				ViewGroup.LayoutParams lp = imav.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				imav.setLayoutParams(lp);
			}
			// The placeholder is reset first because a recycled view may still show another
			// message's picture.
			imav.setImageResource(R.drawable.defaultp);
			PhotoUtils.getImageLoad(mContext).loadImage("file://" + pm.getFileCachePath(),
					new ImageSize(photopx, photopx), options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
							// After the first load, the bitmap's height is written into the JSON
							// content as pictrueHeight and persisted. The substring check for
							// Height limits this to messages that do not yet hold it.
							if (!mb.getContent().contains("Height")) {
								try {
									JSONObject jo = new JSONObject(mb.getContent());
									jo.put("pictrueHeight", loadedImage.getHeight());
									mb.setContent(jo.toString());
									mChatTable.upDateContent(mb.getMid(), jo.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(loadedImage != null) {
								imav.setImageBitmap(loadedImage);
								// islistlastitem comes from the activity. The scroll happens only
								// when it is set, so a user reading older messages is not moved.
								if (mContext.islistlastitem) {
									listview.setSelection(listview.getBottom());
								}
							}else{
								imav.setImageResource(R.drawable.defaultp);
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});

			// The percentage label is shown only while the upload is in progress or in the FILED
			// state. Registering it in imaTxtMap lets outside code update it. The map entry lasts
			// until the next notifyDataSetChanged.
			if (mb.getState() == MessageState.SENDING || mb.getState() == MessageState.FILED) {
				TextView pragress_text = viewHolder.getView(R.id.chats_ima_pragress_text);
				pragress_text.setVisibility(View.VISIBLE);
				pragress_text.setText(mb.getPragress() + "%");
				pragress_text.setTag(mb);
				imaTxtMap.put(mb.getMid(), pragress_text);
			} else {
				viewHolder.setVisibility(R.id.chats_ima_pragress_text, false);
			}
			viewHolder.getView(R.id.chats_ima_ima).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Collects every picture in the conversation in list order. photoIndex counts
					// pictures only. Example: for [text, pic1, text, pic2], tapping pic2 gives
					// photoIndex 1.
					cachePhotoPaths.clear();
					urlPhotoPaths.clear();
					// With TRANSCRIPT_MODE_NORMAL, the list scrolls to the end on data changes
					// only when its last item is already visible.
					listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					int i = 0;
					for (MessageBase mbb : mDatas) {
						if (mbb.getMessageType() == MessageType.PICTURE) {
							PictureMessage pb = mbb.toPictureMessage();
							cachePhotoPaths.add(pb.getFileCachePath());
							urlPhotoPaths.add(pb.getFileUrl());
							if (mbb.getMid() == mb.getMid()) {
								intent.putExtra("photoIndex", i);
							}
							i++;
						}
					}
					// These casts succeed because both fields are created as ArrayList.
					intent.putStringArrayListExtra("cachePhotoPaths", (ArrayList<String>) cachePhotoPaths);
					intent.putStringArrayListExtra("urlPhotoPaths", (ArrayList<String>) urlPhotoPaths);
					mContext.startActivity(intent);
				}
			});

			String[] dialogItem = { "删除", "撤销" };
			showDialog(imav,position,dialogItem);
		} else if (itemnum == 4) {
			// Sent drug card. Tapping it opens WebViewActivity with the card's id followed by the
			// user's token, and only when the id is non-empty.
			final MedicinalMessage mmb = mb.toMedicinalMessage();
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chats_item_drug, convertView, position);
			viewHolder.getView(R.id.chats_drug_layout).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (TextUtils.notEmpty(mmb.getId())) {
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("path", mmb.getId() + "&token=" + mContext.userBean.getToken());
						mContext.startActivity(intent);
					}
				}
			});
			viewHolder.setText(R.id.chats_drug_title, mmb.getName());
			viewHolder.setText(R.id.chats_drug_content, mmb.getFunctional());
			viewHolder.setImageByUrl(R.id.chats_drug_ima, mmb.getPicUrl(), R.drawable.defaultp);
			String[] dialogItem = { "删除", "撤销" };
			showDialog(viewHolder.getView(R.id.chats_drug_layout),position,dialogItem);
		} else if (itemnum == 5) {

			final MapMessage mmb = mb.toMapMessage();
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chats_item_map, convertView, position);
			// Keeps the parsed MapMessage on the message, so the click handler reads coordinates
			// without parsing the content again.
			mb.setTag(mmb);
			viewHolder.getView(R.id.chats_map_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AddressBase ab = new AddressBase();
					MapMessage mmb = (MapMessage) mb.getTag();
					ab.setAddress(mmb.getAddress());
					ab.setLatitude(mmb.getLatitude());
					ab.setLongitude(mmb.getLongitude());

					Intent intent = new Intent(mContext, ShowBaiDuMap.class);

					intent.putExtra("AddressBase", ab);
					mContext.startActivity(intent);
				}
			});

			viewHolder.setText(R.id.chats_map_txt, mmb.getAddress());
			// The map snapshot is read from its cache path at 400 by 400, with the default map
			// image as the fallback.
			viewHolder.setImageByUrl(R.id.chats_map_ima, mmb.getFileCachePath(), R.drawable.ic_ydvip_def_map, 400, 400,
					jiaopx);

			String[] dialogItem = { "删除", "撤销" };
			showDialog(viewHolder.getView(R.id.chats_map_layout), position, dialogItem);
		} else if (itemnum == 6) {
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chats_item_video, convertView, position);

			// Sent video row. Its file is already local, so a tap opens the cached path directly.
			final VideoMessage vmb = mb.toVideoMessage();
			final ImageView imav = viewHolder.getView(R.id.chats_ima_ima);
			final TextView pragress_text = viewHolder.getView(R.id.chats_video_pragress_text);
			final ImageView play_ima = viewHolder.getView(R.id.chats_video_play_ima);

			imav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("path", vmb.getFileCachePath());
					intent.setClass(mContext, PlayVideoActivity.class);
					mContext.startActivity(intent);
				}
			});

			// The first frame is extracted only once. It is then kept on the VideoMessage and
			// reused on later binds.
			if (vmb.getThumbnailphoto() != null) {
				imav.setImageBitmap(vmb.getThumbnailphoto());
			} else {
				if (vmb.getFileCachePath() != null) {

					vmb.setThumbnailphoto(PhotoUtils.getVideoFirstframe(vmb.getFileCachePath()));
					imav.setImageBitmap(vmb.getThumbnailphoto());
				}else{
					imav.setImageResource(R.drawable.defaultp);
				}
			}

			// Finished videos show the play icon. SENDING or FILED videos hide it and show the
			// upload percentage in a label registered in imaTxtMap.
			if (mb.getState() != MessageState.SENDING && !(mb.getState() == MessageState.FILED)) {
				pragress_text.setText("");
				play_ima.setVisibility(View.VISIBLE);
			} else {
				play_ima.setVisibility(View.GONE);
				pragress_text.setText(mb.getPragress() + "%");
				pragress_text.setTag(mb);
				imaTxtMap.put(mb.getMid(), pragress_text);
			}
			String[] dialogItem = { "删除", "撤销" };
			showDialog(imav, position, dialogItem);
		} else if (itemnum == 50) {
			// Revoke notice. The user's own revokes read as a fixed sentence, and others' revokes
			// quote the sender's name.
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chat_item_revoce, convertView, position);
			if (mb.isMy) {
				viewHolder.setText(R.id.chat_revoce_txt, "我撤回了一条消息");
			} else {
				viewHolder.setText(R.id.chat_revoce_txt, "“" + mb.getFromUserName() + "”" + "撤回了一条消息");
			}
		}else if (itemnum == 100) {
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chatr_item_text, convertView, position);
			TextView txt = viewHolder.getView(R.id.chatr_txt_txt);
			setContent(txt, mb.getContent());

			// Received text can be copied or deleted only.
			String[] dialogItem = { "复制", "删除"};
			showDialog(viewHolder.getView(R.id.chatr_txt_txt),position,dialogItem);

		} else if (itemnum == 99) {
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chatr_item_voice, convertView, position);
			mb.setTag1(viewHolder.getView(R.id.chatr_voice_but));
			final AudioMessage am = mb.toAudioMessage();

			System.out.println("-------语音路径--------"+ mb.getContent());
			System.out.println("-------语音路径--------"+ am.getFileCachePath());
			View view = viewHolder.getView(R.id.chatr_voice_isread_txt);

			// Unread is read from the message. The marker view is tracked by mid so the tap
			// handler can hide it.
			if (!am.isRead()) {
				voiceTxtMap.put(mb.getMid(), view);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			viewHolder.setText(R.id.chatr_voice_txt, am.getRecordTime() + " s");

			// Same once-per-message player setup as sent voice, but with the left-hand animation
			// and the grey idle icon.
			if (mb.getTag() == null && TextUtils.notEmpty(am.getFileCachePath())) {
				final SpeexPlayer play = new SpeexPlayer(am.getFileCachePath());
				mb.setTag(play);
				play.setPlayerListener(new SpeexPlayerListener() {

					@Override
					public void playStart() {
						speexPlayerList.put(mb.getMid(), (SpeexPlayer) mb.getTag());

						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mb.getTag1() != null) {
									((ImageButton) mb.getTag1()).setImageDrawable(left_ad);
									left_ad.start();
								}
							}
						});

					}

					@Override
					public void playFinish() {
						speexPlayerList.clear();
						if (left_ad != null) {
							left_ad.stop();
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((ImageButton) mb.getTag1()).setImageResource(R.drawable.yuyin_hui);
								}
							});

						}
					}
				});
			}

			// The first tap marks the message read. An isRead of true is added to the JSON,
			// persisted and set on the message, and the marker is hidden and dropped from
			// voiceTxtMap.
			viewHolder.getView(R.id.chatr_voice_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mb.getTag() != null) {
						try {
							System.out.println();
							JSONObject jo = new JSONObject(mb.getContent());
							if (jo.isNull("isRead")) {
								jo.put("isRead", true);
								mChatTable.upDateContent(mb.getMid(), jo.toString());
								mb.setContent(jo.toString());
								voiceTxtMap.get(mb.getMid()).setVisibility(View.GONE);
								voiceTxtMap.remove(mb.getMid());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Both branches stop every registered player. A new start happens only
						// when this message was not already registered, which gives the same
						// toggle as sent voice.
						if (speexPlayerList.containsKey(mb.getMid())) {
							clearVoicePlayer();
						} else {
							clearVoicePlayer();
							((SpeexPlayer) mb.getTag()).startPlay();
						}
					}
				}
			});
			// Received voice, picture and drug rows offer only delete.
			String[] dialogItem = { "删除" };
			showDialog(viewHolder.getView(R.id.chatr_voice_layout), position, dialogItem);

		} else if (itemnum == 98) {
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chatr_item_ima, convertView, position);
			final PictureMessage pm = mb.toPictureMessage();
			final ImageView imav = viewHolder.getView(R.id.chatr_ima_ima);

			imav.setImageResource(R.drawable.defaultp);

			if (pm.getHeight() != 0) {
				ViewGroup.LayoutParams lp = imav.getLayoutParams();
				lp.height = pm.getHeight();
				imav.setLayoutParams(lp);
			} else {
				ViewGroup.LayoutParams lp = imav.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				imav.setLayoutParams(lp);
			}
			imav.setImageResource(R.drawable.defaultp);
			// Same load path as sent pictures: first load records the bitmap height, and the view
			// jumps to the end only when islistlastitem is set.
			PhotoUtils.getImageLoad(mContext).loadImage("file://" + pm.getFileCachePath(),
					new ImageSize(photopx, photopx), options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
							if (!mb.getContent().contains("Height")) {
								try {
									JSONObject jo = new JSONObject(mb.getContent());
									jo.put("pictrueHeight", loadedImage.getHeight());
									mb.setContent(jo.toString());
									mChatTable.upDateContent(mb.getMid(), jo.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							if (loadedImage != null) {
								imav.setImageBitmap(loadedImage);
								if (mContext.islistlastitem) {
									listview.setSelection(listview.getBottom());
								}
							}else{
								imav.setImageResource(R.drawable.defaultp);
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});

			// Builds the same list of all pictures as the sent handler, so the pager opens on this
			// picture's index among all pictures.
			viewHolder.getView(R.id.chatr_ima_ima).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cachePhotoPaths.clear();
					urlPhotoPaths.clear();
					listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					int i = 0;
					for (MessageBase mbb : mDatas) {
						if (mbb.getMessageType() == MessageType.PICTURE) {
							PictureMessage pb = mbb.toPictureMessage();
							cachePhotoPaths.add(pb.getFileCachePath());
							urlPhotoPaths.add(pb.getFileUrl());
							if (mbb.getMid() == mb.getMid()) {
								intent.putExtra("photoIndex", i);
							}
							i++;
						}
					}
					intent.putStringArrayListExtra("cachePhotoPaths", (ArrayList<String>) cachePhotoPaths);
					intent.putStringArrayListExtra("urlPhotoPaths", (ArrayList<String>) urlPhotoPaths);
					mContext.startActivity(intent);

				}
			});

			String[] dialogItem = { "删除" };
			showDialog(viewHolder.getView(R.id.chatr_ima_ima),position,dialogItem);

		} else if (itemnum == 97) {
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chatr_item_drug, convertView, position);
			final MedicinalMessage mmb = mb.toMedicinalMessage();
			viewHolder.getView(R.id.chatr_drug_layout).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (TextUtils.notEmpty(mmb.getId())) {
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("path", mmb.getId() + "&token=" + mContext.userBean.getToken());
						mContext.startActivity(intent);
					}
				}
			});
			viewHolder.setText(R.id.chatr_drug_title, mmb.getName());
			viewHolder.setText(R.id.chatr_drug_content, mmb.getFunctional());
			viewHolder.setImageByUrl(R.id.chatr_drug_ima, mmb.getPicUrl(), R.drawable.defaultp);
			String[] dialogItem = { "删除" };
			showDialog(viewHolder.getView(R.id.chatr_drug_layout),position,dialogItem);
		} else if (itemnum == 96) {
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chatr_item_map, convertView, position);

			final MapMessage mmb = mb.toMapMessage();
			// As for sent maps, the parsed message is kept on the tag for the click handler.
			mb.setTag(mmb);
			viewHolder.getView(R.id.chatr_map_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AddressBase ab = new AddressBase();
					MapMessage mmb = (MapMessage) mb.getTag();
					ab.setAddress(mmb.getAddress());
					ab.setLatitude(mmb.getLatitude());
					ab.setLongitude(mmb.getLongitude());

					Intent intent = new Intent(mContext, ShowBaiDuMap.class);

					intent.putExtra("AddressBase", ab);
					mContext.startActivity(intent);
				}
			});

			viewHolder.setText(R.id.chatr_map_txt, mmb.getAddress());
			viewHolder.setImageByUrl(R.id.chatr_map_ima, mmb.getFileCachePath(), R.drawable.ic_ydvip_def_map, 400, 400,
					jiaopx);

			// Received maps can be copied, which puts the address on the clipboard.
			String[] dialogItem = { "复制", "删除"};
			showDialog(viewHolder.getView(R.id.chatr_map_layout),position,dialogItem);

		} else if (itemnum == 95) {
			viewHolder = ViewHolder.getInstance(mContext, parent, R.layout.chatr_item_video, convertView, position);

			final VideoMessage vmb = mb.toVideoMessage();
			final ImageView imav = viewHolder.getView(R.id.chatr_ima_ima);
			final ImageView play_ima = viewHolder.getView(R.id.chatr_video_play_ima);
			final TextView pragress_text = viewHolder.getView(R.id.chatr_video_pragress_text);
			// Uses the stored thumbnail if present. Otherwise the image loader reads the cache
			// path only when that file exists, and anything else gets the placeholder.
			if (vmb.getThumbnailphoto() != null) {
				imav.setImageBitmap(vmb.getThumbnailphoto());
			} else {
				if (TextUtils.notEmpty(vmb.getFileCachePath())) {
					File file = new File(vmb.getFileCachePath());
					if (file.exists()) {
						viewHolder.setImageByUrl(R.id.chatr_ima_ima, vmb.getFileCachePath(), R.drawable.defaultp,
								photopx, photopx, 0);
					} else {
						imav.setImageResource(R.drawable.defaultp);
					}
				}else{
					imav.setImageResource(R.drawable.defaultp);
				}
			}
			// A tap plays the video if the downloaded file (cache path plus .mp4) exists.
			// Otherwise it starts a download to that file, but not while one for the same path and
			// URL is already running.
			imav.setOnClickListener(new OnClickListener() {
				// Last percentage written to the label. It belongs to this listener, so each bind
				// of the row starts again from 0.
				long presse = 0;

				@Override
				public void onClick(View v) {
					System.out.println(vmb.getFileUrl());
					// 缓存有数据
					if (new File(vmb.getFileCachePath() + ".mp4").exists()) {

						Intent intent = new Intent();
						intent.putExtra("path", vmb.getFileCachePath() + ".mp4");
						intent.setClass(mContext, PlayVideoActivity.class);
						mContext.startActivity(intent);
					} else {
						// A null controller or one that is not downloading means no transfer is
						// active, so a new one is started.
						DownloadController downloadController = kJHttp.getDownloadController(vmb.getFileCachePath() + ".mp4", vmb.getFileUrl());
						if (downloadController == null || !downloadController.isDownloading()) {
							HttpCallBack hcb = new HttpCallBack() {

								@Override
								public void onPreStart() {
									super.onPreStart();
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											play_ima.setVisibility(View.INVISIBLE);
											pragress_text.setText("0%");
										}
									});
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											play_ima.setVisibility(View.VISIBLE);
											pragress_text.setText("");
										}
									});
								}

								@Override
								public void onFailure(int errorNo, String strMsg) {
									super.onFailure(errorNo, strMsg);
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											play_ima.setVisibility(View.VISIBLE);
											pragress_text.setText("");
											ToastUtil.showToast(mContext, "下载失败");
										}
									});
								}

								@Override
								public void onLoading(final long count, final long current) {
									super.onLoading(count, current);
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Percent is current times 100 divided by count.
											// Example: 3,500,000 of 10,000,000 bytes gives 35. The
											// label changes only when the percent is more than 10
											// above the last shown value, so from 0 it first shows
											// at 11 or more.
											long currentp = (current * 100) / count;
											if (currentp - presse > 10) {
												presse = currentp;
												pragress_text.setText(currentp + "%");
											}
										}
									});
								}

								@Override
								public void onFinish() {
									// Restores the play icon and clears the label after success or
									// failure, same as those callbacks.
									super.onFinish();
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											play_ima.setVisibility(View.VISIBLE);
											pragress_text.setText("");
										}
									});
								}
							};
							kJHttp.download(vmb.getFileCachePath() + ".mp4", vmb.getFileUrl(), hcb);
						}
					}
				}
			});

		}

		// Every row layout must contain message_time_text, because the text view is used without a
		// null check.
		final TextView timetxt = viewHolder.getView(R.id.message_time_text);
		if (mb.isDisplayDate()) {
			timetxt.setVisibility(View.VISIBLE);
			timetxt.setText(DateUtils.getStrTimemm(mb.getDisplayDate()));
		} else {
			timetxt.setVisibility(View.GONE);
		}

		// Sent rows show a spinner, a failure button or neither, depending on the state. The
		// avatar is set except on revoke rows.
		if (mb.isMy()) {

			if (mb.getMessageType() != MessageType.REVOKE) {
				if (mb.getState() == MessageState.SENDING || mb.getState() == MessageState.FILED) {
					// 发送超过5分钟仍未完成则视为失败
					if (System.currentTimeMillis() - mb.getRankingDate() > 1000 * 60 * 5) {
						viewHolder.setVisibility(R.id.chats_failbut, true);
						viewHolder.setVisibility(R.id.chats_pb, false);
						if (mb.getMessageType() == MessageType.PICTURE) {
							viewHolder.setVisibility(R.id.chats_ima_pragress_text, false);
						} else if (mb.getMessageType() == MessageType.VIDEO) {
							viewHolder.setText(R.id.chats_video_pragress_text, "");
						}
						mb.setState(MessageState.FAIL);
						mChatTable.upDateState(mb.getMid(), MessageState.FAIL);
					} else {
						viewHolder.setVisibility(R.id.chats_failbut, false);
						viewHolder.setVisibility(R.id.chats_pb, true);
					}

				} else if (mb.getState() == MessageState.SENDED) {
					// A delivered message hides both the spinner and the failure button.
					viewHolder.setVisibility(R.id.chats_failbut, false);
					viewHolder.setVisibility(R.id.chats_pb, false);
				} else if (mb.getState() == MessageState.FAIL) {
					viewHolder.setVisibility(R.id.chats_failbut, true);
					viewHolder.setVisibility(R.id.chats_pb, false);
					if (mb.getMessageType() == MessageType.PICTURE) {
						viewHolder.setVisibility(R.id.chats_ima_pragress_text, false);
					} else if (mb.getMessageType() == MessageType.VIDEO) {
						viewHolder.setText(R.id.chats_video_pragress_text, "");
					}
					// Retry marks the message SENDING, stamps the current time as both ranking and
					// display date, and attaches the bytes each type needs. It then starts the
					// service with the message in "mb".
					viewHolder.getView(R.id.chats_failbut).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebSocketService.class);
							mb.setRetry(true);
							mb.setState(MessageState.SENDING);
							mb.setRankingDate(System.currentTimeMillis());
							mb.setDisplayDate(mb.getRankingDate());
							if (mb.getMessageType() == MessageType.AUDIO) {
								AudioMessage am = mb.toAudioMessage();
								// Audio is re-sent as the raw bytes of its cached file.
								am.setBinaryContent(FileUtils.getBytes(am.getFileCachePath()));
								intent.putExtra("mb", am);
							} else if (mb.getMessageType() == MessageType.PICTURE) {
								PictureMessage pm = mb.toPictureMessage();
								// A picture whose file URL is already set is marked FILED. Its
								// binary payload is a 200-by-200 bitmap made from the cached file.
								if (pm.getFileUrl() != null && !pm.getFileUrl().equals("")) {
									mb.setState(MessageState.FILED);
								}
								pm.setBinaryContent(PhotoUtils
										.Bitmap2Bytes(PhotoUtils.createBitmap(pm.getFileCachePath(), 200, 200)));
								intent.putExtra("mb", pm);
							} else if (mb.getMessageType() == MessageType.VIDEO) {
								VideoMessage vm = mb.toVideoMessage();
								// A video with a file URL is marked FILED. Its payload is the
								// first frame of the cached video.
								if (TextUtils.notEmpty(vm.getFileUrl())) {
									vm.setState(MessageState.FILED);
								}
								vm.setBinaryContent(
										PhotoUtils.Bitmap2Bytes(PhotoUtils.getVideoFirstframe(vm.getFileCachePath())));

								intent.putExtra("mb", vm);
							} else if (mb.getMessageType() == MessageType.MEDICINAL) {
								MedicinalMessage mm = mb.toMedicinalMessage();
								intent.putExtra("mb", mm);
							} else if (mb.getMessageType() == MessageType.MAP) {
								MapMessage mm = mb.toMapMessage();
								// The map snapshot file's bytes go with the map message.
								mm.setBinaryContent(FileUtils.getBytes(mm.getFileCachePath()));
								intent.putExtra("mb", mm);
							} else {
								intent.putExtra("mb", mb);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startService(intent);
							// Remove then add moves the retried message to the end of the list,
							// and the view jumps to its new last index.
							mDatas.remove(mb);
							mDatas.add(mb);
							listview.setSelection(mDatas.size() - 1);
							notifyDataSetChanged();
						}
					});
				}

				// Own avatar comes from the activity's bitmap, falling back to the user's default
				// photo resource.
				if (mContext.mybitmap != null) {
					viewHolder.setImageBitmap(R.id.myhead_ima, mContext.mybitmap);
				} else {
					viewHolder.setImageResource(R.id.myhead_ima, mContext.userBean.getDefaultPhoto());
				}
			}

			// The null check lets layouts without a head image skip the listener. Tapping one's
			// own avatar opens PersonalInfo.
			if (viewHolder.getView(R.id.myhead_ima) != null) {
				viewHolder.getView(R.id.myhead_ima).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, PersonalInfo.class);
						mContext.startActivity(intent);
					}
				});
			}

		} else {
			if (mb.getMessageType() != MessageType.REVOKE) {
				if (mContext.otherbitmap != null) {
					viewHolder.setImageBitmap(R.id.myhead_ima, mContext.otherbitmap);
				} else {
					// Other party's avatar and details come from the static
					// ChatActivity.personBase.
					viewHolder.setImageResource(R.id.myhead_ima, ChatActivity.personBase.getDefaultPhoto());
				}
			}
			if (viewHolder.getView(R.id.myhead_ima) != null) {
				viewHolder.getView(R.id.myhead_ima).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatObjBase pb = ChatActivity.personBase;
						Intent intent = new Intent();
						// MemberDetail receives the other party's id and name under these extra
						// keys.
						intent.putExtra("pahrmacistid", pb.getId());
						intent.putExtra("pahrmacistname", pb.getName());
						intent.setClass(mContext, MemberDetail.class);
						mContext.startActivity(intent);
					}
				});
			}
		}

		return viewHolder.getConvertView();
	}


	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are deleted or moved by a retry.
		return position;
	}

	/**
	 * 设置文本内容并解析其中的表情
	 * 
	 * @param tv_content
	 * @param content
	 */
	public void setContent(TextView tv_content, String content) {
		// 1.text为默认的表情文本内容
		tv_content.setText(content);
		// 2.获取TextView的文本信息
		CharSequence text = tv_content.getText();
		// 获得样式，clearsSpans 清除已有样式
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// After this, EmoticonsRexgexUtils adds image spans for emoticon codes found in content,
		// and the styled text replaces the plain text.
		style.clearSpans();// should clear old spans
		// 3.正则匹配
		EmoticonsRexgexUtils.setTextFace(mContext, tv_content, content, style, -2, -2);
		// 4.设置给TextView
		tv_content.setText(style);
	}

	/**
	 * Clears the id-to-view maps before the rebind, because getView registers the views currently
	 * on screen again and the old entries may point at recycled rows.
	 */
	@Override
	public void notifyDataSetChanged() {
		voiceTxtMap.clear();
		imaTxtMap.clear();
		super.notifyDataSetChanged();
	}


	/**
	 * Returns the live map, so its entries change whenever rows are rebound or
	 * notifyDataSetChanged runs.
	 */
	public Map<String, View> getImaTxtMap() {
		return imaTxtMap;
	}

	public Map<String, SpeexPlayer> getSpeexPlayerList() {
		return speexPlayerList;
	}

	/**
	 * The position and menu are captured per view, but copied into index and mdialogItem only when
	 * the press happens, so dialogClick acts on the row pressed last.
	 */
	public void showDialog(View view,final int position,final String[] dialogItem){
		view.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						index = position;
						mdialogItem = dialogItem;
						dialog.setItems(dialogItem, dialogClick);
						dialog.show();
					}
				});
				// Returning true consumes the long-press, so the view's click listener does not
				// also fire.
				return true;
			}
		});
	}

	/**
	 * Stops every registered player and empties the map. With nothing registered it does nothing.
	 */
	public void clearVoicePlayer(){
		if (!speexPlayerList.isEmpty()) {
			for (String mid : speexPlayerList.keySet()) {
				speexPlayerList.get(mid).stopePlay();
			}
			speexPlayerList.clear();
		}
	}

}
