/*
 * Runs a chat screen with one person or group. It loads stored history from the local chat table
 * into an in-memory message list behind a list adapter. It builds outgoing text, voice, picture,
 * video, location and drug-card messages and hands each one to the WebSocket service through
 * startService. It then updates that same list from broadcasts that carry received messages,
 * delivery responses, revokes and upload progress. sendMessage and the broadcast receiver both
 * append to the list, and the two sides are matched by message id (mid). initViews must run before
 * initEvents, because the listeners attach to views that initViews looks up.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexRecorder;
import com.gauss.recorder.SpeexRecorderListener;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.ChatAdapter;
import com.brivalio.brivalio2c.baidumap.ChooseChatActivity;
import com.brivalio.brivalio2c.bean.ChatAddress;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.chat.AudioMessage;
import com.brivalio.brivalio2c.chat.BinaryMessage;
import com.brivalio.brivalio2c.chat.MapMessage;
import com.brivalio.brivalio2c.chat.MedicinalMessage;
import com.brivalio.brivalio2c.chat.MessageBase;
import com.brivalio.brivalio2c.chat.MessageState;
import com.brivalio.brivalio2c.chat.MessageType;
import com.brivalio.brivalio2c.chat.PictureMessage;
import com.brivalio.brivalio2c.chat.ResponseMessage;
import com.brivalio.brivalio2c.chat.RevokeMessage;
import com.brivalio.brivalio2c.chat.VideoMessage;
import com.brivalio.brivalio2c.dao.CharTableDao;
import com.brivalio.brivalio2c.dao.UserTableDao;
import com.brivalio.brivalio2c.dialog.VoiceDialog;
import com.brivalio.brivalio2c.person.ChatObjBase;
import com.brivalio.brivalio2c.person.ChatObjType;
import com.brivalio.brivalio2c.service.WebSocketService;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.FileUtils;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.brivalio.socket.client.SocketUtil;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.utils.EmoticonsUtils;
import com.keyboard.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.TopLoadMoreListView;

/**
 * Besides handling clicks, the activity listens for avatar image loads, for send and state events
 * from the emoticon keyboard bar, and for the list reaching its top, which pages in older history.
 */
@SuppressWarnings({"deprecation"})
public class ChatActivity extends BaseActivity implements View.OnClickListener, ImageLoadingListener, XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener, TopLoadMoreListView.OnScrollPositionListener {
    private TopLoadMoreListView charlist;
    private InputMethodManager mInputMethodManager;
    private EditText textedit;
    private UserTableDao userTableDao;
    private CharTableDao charTableDao;
    private SpeexRecorder recorderInstance;
    private LayoutInflater inflater;
    // Set in initViews from the launching intent's PersonBase extra and read by almost every
    // method here. Being static, it belongs to the class, so opening another chat screen replaces
    // it.
    public static ChatObjBase personBase;
    private ImageView xcbuttext;
    private ImageView psbuttext;
    private ImageView wzbuttext;
    private ImageView pjbuttext;
    private ImageView ypbuttext;
    private ImageView spbuttext;
    // Directory prefix for voice recordings; startRecorder names each file voice followed by the
    // current millisecond time and .spx.
    private String filePath = PhotoUtils.MESSAGEIMA_PATH;
    // Time of the press that started a recording; recorderFinish subtracts it from the finish time
    // to get the duration.
    protected long startTime;
    protected String currentRecorderFileName;
    protected boolean loadingmes;
    // Set when a recording is abandoned (finger slid up, or the gesture was cancelled).
    // recorderFinish checks it and skips sending, so it must be set before stopRecorder is called.
    private boolean isCancelVoice;

    private String otherNickName;
    private String otherUserId;
    private String nickName;
    private String myUserId;
    public UserBean myUserBean;
    public String datad;
    private Button voice;
    // Own avatar, filled by onLoadingComplete when the loaded URL equals the user's photo URL.
    public Bitmap mybitmap;
    // Partner avatar, filled by onLoadingComplete. onSuccess resets it to null when the server
    // reports an empty head picture.
    public Bitmap otherbitmap;
    private VoiceDialog voiceDialog;
    // Backs the adapter. dbGetMessage inserts older pages at index 0, while sent and received
    // messages are appended at the end, so the list runs oldest first.
    private ArrayList<MessageBase> mblist = new ArrayList<MessageBase>();
    private ChatAdapter chatAdapter;
    @SuppressLint("HandlerLeak")
    Handler adapternotifity = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    };
    // Incremented before each query, so the first call to dbGetMessage asks for page 1.
    int messageindexpage = 0;// 记录你拉到第几页
    private messageBroadcastReceiver msgReceiver;
    private NotificationManager notificationManager;
    public boolean islistlastitem = true;
    // Size of the last history page loaded. A page with fewer than 20 messages turns off
    // load-more, and an empty result sets it to 0.
    protected int lastPageNum = 100;
    private LinearLayout charmesshead;// 历史消息头部
    private XhsEmoticonsKeyBoardBar kv_bar;
    private View headProgressBar;
    private boolean ishashead;
    // The adapter's progress-label views keyed by message mid. It is taken from the adapter when
    // dbGetMessage creates it, and the upload-progress broadcast edits these views.
    private Map<String, View> imaTxtMap;
    private boolean isFirstLoad = true;
    private String mercode = "";
    /**
     * 系统声音服务
     */
    private AudioManager mAudioManager;
    /**
     * 照相机图片现在的路径
     */
    private String mCameraImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat);
        // Restores the camera target path when the activity is recreated while the camera app was
        // open.
        if (savedInstanceState != null) {
            mCameraImagePath = savedInstanceState.getString("mCameraImagePath");
        }
        Log.i("AAA","savedInstanceState="+savedInstanceState);
        Log.i("AAA","mCameraImagePath="+mCameraImagePath);
        this.isActionBarBack(true);
        mInputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // initViews must come first: initEvents attaches listeners to the buttons it finds and
        // reads the mercode it stores.
        initViews();
        initEvents();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        // The launching intent must carry PersonBase; the partner's name, id and type all come
        // from it.
        personBase = (ChatObjBase) getIntent().getSerializableExtra("PersonBase");
        otherNickName = personBase.getName();
        this.setActionTitle(otherNickName);
        myUserBean = userBean;
        otherUserId = personBase.getId();
        nickName = userBean.getNickName();
        myUserId = userBean.getId();
        mercode = getIntent().getStringExtra("mercode");

        // Loads the partner's avatar; onLoadingComplete tells it apart from the user's own avatar
        // by comparing URLs.
        if (TextUtils.notEmpty(personBase.getPhoto())) {
            PhotoUtils.getBitmapByUrl(context, personBase.getPhoto(), this);
        }

        // Asks the server for the partner's current head picture. onSuccess compares the answer
        // with the stored photo and updates the database and avatar if it changed.
        HttpParams httpParams = new HttpParams();
        httpParams.put("emptouserid", otherUserId);
        httpParams.put("token", context.userBean.getToken());
        HttpUtils_2.HttpRequest(kJHttp, HttpInterface.USERPHOTO, httpParams,
                this, true);
        PhotoUtils.getBitmapByUrl(context, userBean.getPhoto(), this);
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        charlist = (TopLoadMoreListView) this.findViewById(R.id.char_listView);
        charlist.setOnScrollPositionListener(this);
        charlist.setItemsCanFocus(false);

        kv_bar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        kv_bar.setBuilder(EmoticonsUtils.getBuilder(this));
        kv_bar.setOnKeyBoardBarViewListener(this);
        textedit = kv_bar.getEt_chat();
        voice = kv_bar.getBtn_voice();
        xcbuttext = (ImageView) kv_bar.findViewById(R.id.char_add_xc);
        psbuttext = (ImageView) kv_bar.findViewById(R.id.char_add_ps);
        wzbuttext = (ImageView) kv_bar.findViewById(R.id.char_add_wz);
        pjbuttext = (ImageView) kv_bar.findViewById(R.id.char_add_pj);
        ypbuttext = (ImageView) kv_bar.findViewById(R.id.char_add_yp);
        spbuttext = (ImageView) kv_bar.findViewById(R.id.char_add_sp);

        // The same receiver handles all three actions in onReceive and is unregistered in
        // onDestroy.
        msgReceiver = new messageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivalio.brivalio2c.IM.ConnectStateChange");
        intentFilter.addAction("com.brivalio.brivalio2c.IM.PhotoUploadPragress");
        intentFilter.addAction("com.brivalio.brivalio2c.IM.ReceiveMessage");

        registerReceiver(msgReceiver, intentFilter);
        voiceDialog = new VoiceDialog(this);
        userTableDao = new UserTableDao(this);
        charTableDao = new CharTableDao(this);

        // Opening the chat counts as reading it, so the unread counter for this partner is reset.
        // dbGetMessage then loads the first page and creates the adapter.
        userTableDao.clearNoReadCount(otherUserId, myUserId, personBase.getType()
                .getValue());
        dbGetMessage();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the pending camera path across process death; onCreate and onRestoreInstanceState
        // read it back.
        outState.putString("mCameraImagePath", mCameraImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mCameraImagePath = savedInstanceState.getString("mCameraImagePath");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void initEvents() {
        xcbuttext.setOnClickListener(this);
        psbuttext.setOnClickListener(this);
        wzbuttext.setOnClickListener(this);
        pjbuttext.setOnClickListener(this);
        ypbuttext.setOnClickListener(this);
        spbuttext.setOnClickListener(this);
        /**
         * 按下触摸屏或点击屏幕回调录音
         */

        voice.setOnTouchListener(new View.OnTouchListener() {
            private long starty;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开始录音前清除所有播放器
                        if (chatAdapter != null) {
                            // Stops any voice message that is playing, so playback does not
                            // overlap the new recording.
                            chatAdapter.clearVoicePlayer();
                        }
                        startTime = System.currentTimeMillis();
                        isCancelVoice = false;
                        currentRecorderFileName = startRecorder();
                        // Baseline for the slide-up distance checked in ACTION_MOVE.
                        starty = (long) event.getY();
                        voice.setText("松开发送");
                        if (voiceDialog != null) {
                            // Dismissing first resets the dialog if it is still showing from an
                            // earlier press.
                            voiceDialog.dismiss();
                            voiceDialog.show();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 手势被系统取消：停止录音，不发送
                        if (!isCancelVoice) {
                            isCancelVoice = true;
                            stopRecorder();
                            voiceDialog.dismiss();
                        }
                        voice.setText("点击录音");
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a slide-up cancel the recorder is already stopped, so this only
                        // stops a recording that is still live; recorderFinish then sends it.
                        if (!isCancelVoice) {
                            stopRecorder();
                            voiceDialog.dismiss();
                        }
                        voice.setText("点击录音");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 上滑超过200像素取消发送
                        if (starty - (long) event.getY() > 200 && !isCancelVoice) {
                            isCancelVoice = true;
                            stopRecorder();
                            System.out.println(currentRecorderFileName);
                            // The partial recording file is removed, and the name is cleared,
                            // because it will not be sent.
                            if (new File(currentRecorderFileName).exists()) {
                                new File(currentRecorderFileName).delete();

                            }
                            currentRecorderFileName = null;
                            voice.setText("松开取消发送");
                            voiceDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
                return true;

            }
        });
        // When the screen is opened with product extras (name, selling point and product id all
        // present), a drug card is sent straight away.
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String goodsName = getIntent().getStringExtra("goodsName");
        String functional = getIntent().getStringExtra("functional");
        getIntent().getStringExtra("goodsId");
        String productId = getIntent().getStringExtra("productId");
        if (goodsName != null && functional != null && productId != null) {
            MedicinalMessage mm = new MedicinalMessage();
            mm.setMessageType(MessageType.MEDICINAL);
            // The merchant code is added to the link only when it is non-empty.
            if (mercode != null && !"".equals(mercode)) {
                mm.setId("http://shop.example/wx/wgoods/cdetail?productid=" + productId + "&mercode="+mercode);
            } else {
                mm.setId("http://shop.example/wx/wgoods/cdetail?productid=" + productId);
            }
            mm.setName(goodsName);
            mm.setPicUrl(imageUrl);
            mm.setFunctional(functional);
            // The content is built from the fields set above, so buildContent must come after them
            // and before sending.
            mm.buildContent();
            sendMessage(mm);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button opens a screen with its own request code (0 gallery, 1 camera, 13 location,
        // 6 comment, 5 drug picker, 7 video). onActivityResult turns each result into a message
        // using the same codes.
        switch (v.getId()) {
            case R.id.char_add_xc:
                // 从相册选取图片
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                this.startActivityForResult(intent, 0);
                break;
            case R.id.char_add_ps:
                PhotoUtils.takePicture1(this, 1);
                break;
            case R.id.char_add_wz:
                Intent intent13 = new Intent();
                intent13.setClass(ChatActivity.this, ChooseChatActivity.class);
                startActivityForResult(intent13, 13);
                break;
            case R.id.char_add_pj:
                Intent intent2 = new Intent();
                intent2.putExtra("employeeId", otherUserId);
                intent2.setClass(ChatActivity.this, PharmacistComment.class);
                startActivityForResult(intent2, 6);
                break;
            case R.id.char_add_yp:
                Intent intent1 = new Intent();
                intent1.putExtra("employeeId", otherUserId);
                intent1.setClass(ChatActivity.this, SendDrug.class);
                startActivityForResult(intent1, 5);
                break;
            case R.id.char_add_sp:
                Intent intent4 = new Intent();
                intent4.putExtra("employeeId", otherUserId);
                intent4.setClass(ChatActivity.this, RecordVideoActivity.class);
                startActivityForResult(intent4, 7);
                break;
            default:
                break;

        }
    }

    // Records into a new file on its own thread. When the recorder finishes, the listener sends an
    // AudioMessage unless the recording was cancelled or lasted 500 ms or less. Returns the file
    // name, which the touch handler keeps in currentRecorderFileName.
    public String startRecorder() {
        String recorderFileName = filePath + "voice" + System.currentTimeMillis()
                + ".spx";
        recorderInstance = new SpeexRecorder(recorderFileName);
        recorderInstance
                .setRecorderListener(new SpeexRecorderListener() {

                    @Override
                    public void recorderStart() {

                    }

                    @Override
                    public void recorderFinish() {
                        if (!isCancelVoice) {
                            // Measured from the press (startTime) to the finish callback, in
                            // milliseconds.
                            double time = System.currentTimeMillis()
                                    - startTime;
                            // Recordings of 500 ms or less are not sent, and their file is left in
                            // place.
                            if (time > 500) {
                                AudioMessage mb = new AudioMessage();
                                mb.setMessageType(MessageType.AUDIO);

                                mb.setFileCachePath(currentRecorderFileName);
                                mb.setFileTypeName("spx");
                                // Rounded up to whole seconds; for example, 1200 ms gives
                                // ceil(1.2) = 2.
                                mb.setRecordTime((int) Math.ceil(time / 1000));
                                // The whole recording file is read into the message's binary
                                // content.
                                mb.setBinaryContent(FileUtils
                                        .getBytes(currentRecorderFileName));
                                mb.buildContent();
                                sendMessage(mb);
                            }
                        }
                    }
                });

        Thread th = new Thread(recorderInstance);
        th.start();
        // Recording is switched on only after the thread has started; stopRecorder later switches
        // it off.
        recorderInstance.setRecording(true);
        return recorderFileName;

    }

    /**
     * 功能说明 停止录音
     */
    public void stopRecorder() {
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request codes used in onClick. Only the camera, drug, comment and
        // video cases check that resultCode is -1 (RESULT_OK).
        switch (requestCode) {
            // Gallery pick: the returned content URI is resolved to a file path through the DATA
            // column. A cancelled pick returns null data and sends nothing.
            case 0:
                if (data != null) {
                    Uri uri = data.getData();
                    Cursor cursor = managedQuery(uri,
                            new String[]{MediaStore.MediaColumns.DATA}, null, null,
                            null);
                    if (cursor != null) {
                        int in = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (cursor.getColumnCount() > 0 && cursor.moveToFirst()) {

                            String path = cursor.getString(in);
                            if (TextUtils.notEmpty(path)) {
                                System.out.println(path);
                                PictureMessage mb = new PictureMessage();
                                mb.setMessageType(MessageType.PICTURE);
                                mb.setFileCachePath(path);
                                mb.setFileTypeName("png");
                                // The message carries a 200 by 200 bitmap built from the file as
                                // its binary content, while the full file path is kept as the
                                // cache path.
                                mb.setBinaryContent(PhotoUtils
                                        .Bitmap2Bytes(PhotoUtils.createBitmap(path,
                                                200, 200)));
                                mb.buildContent();
                                sendMessage(mb);
                            }
                        }

                    }

                }
                break;
            // Camera result. It returns early if there is no data, or if the data has neither a
            // URI nor extras; in that case mCameraImagePath is not reset below.
            case 1:
                //现场拍照和相册选取存入--sd卡
                if (data == null || ((data.getData()==null)&&(data.getExtras()==null))){
                    break;
                }
                Log.i("mCameraImagePath","-----case-----"+mCameraImagePath);
                if (-1 == resultCode) {
                        // Three fallbacks in order: first the saved target path if that file
                        // exists and is non-empty; otherwise the path of the returned URI;
                        // otherwise the thumbnail bitmap under the extras key "data", written to a
                        // new file with a random UUID name.
                        if (TextUtils.notEmpty(mCameraImagePath)&&(new File(mCameraImagePath).exists())&&(new File(mCameraImagePath).length()>0)){
                            Log.i("mCameraImagePath", "-----TextUtils.notEmpty(mCameraImagePath) && new File(mCameraImagePath).exists() && new File(mCameraImagePath).length() > 0-----" + mCameraImagePath);
                            sendCreatPicture(mCameraImagePath);
                        }else{
                            Log.i("mCameraImagePath","-----data.getData()-----"+mCameraImagePath);
                            Uri uri = data.getData();
                            if (uri != null) {
                                Log.i("mCameraImagePath","-----uri != null-----"+mCameraImagePath);
                                mCameraImagePath=uri.getPath();
                                sendCreatPicture(mCameraImagePath);
                            }else{
                                //未选择图片返回有bundle
                                Log.i("mCameraImagePath","-----uri == null-----"+mCameraImagePath);
                                Bundle bundle=data.getExtras();
                                if(bundle!=null){
                                    Log.i("mCameraImagePath","-----bundle != null-----"+mCameraImagePath);
                                    mCameraImagePath=PhotoUtils.CAMERA_PATH+UUID.randomUUID().toString()+".jpg";
                                    Bitmap photo = (Bitmap) bundle.get("data");
                                    PhotoUtils.savePhotoToSDCard(photo,mCameraImagePath);
                                    sendCreatPicture(mCameraImagePath);
                                }
                            }
                        }
                }
                // Cleared so that a later camera result cannot reuse this path.
                mCameraImagePath = null;
                break;
            // The drug picker leaves its choices in the static SendDrug.druglist. One card is sent
            // for each non-null entry.
            case 5:
                if (-1 == resultCode) {
                    if (!SendDrug.druglist.isEmpty()) {
                        for (DrugBean drugBean : SendDrug.druglist) {
                            if (drugBean != null) {
                                MedicinalMessage mm = new MedicinalMessage();
                                mm.setMessageType(MessageType.MEDICINAL);
                                mm.setId("http://shop.example/wx/wgoods/cdetail?productid=" + drugBean.getProductId() + "&mercode="+drugBean.getMercode());
                                mm.setName(drugBean.getGoods_name());
                                mm.setPicUrl(drugBean.getPicture());
                                mm.setFunctional(drugBean.getSellPoint());
                                mm.buildContent();
                                sendMessage(mm);
                            }
                        }
                    }
                }
                // Cleared whatever the result code, so a cancelled selection does not carry into
                // the next pick.
                SendDrug.druglist.clear();
                break;
            case 6:
                if (-1 == resultCode) {
                    showShortToast("评价成功");
                }
                break;
            // Video result: the file path comes back in the path extra, and the video's first
            // frame becomes the message's binary content.
            case 7:
                if (-1 == resultCode) {
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        if (TextUtils.notEmpty(path)) {
                            VideoMessage vm = new VideoMessage();
                            vm.setMessageType(MessageType.VIDEO);
                            vm.setFileCachePath(path);
                            vm.setFileTypeName("mp4");
                            vm.setBinaryContent(PhotoUtils.Bitmap2Bytes(PhotoUtils.getVideoFirstframe(vm.getFileCachePath())));
                            vm.buildContent();
                            sendMessage(vm);
                        }
                    }
                }
                break;
            // Location result: the ChatAddress supplies the address, coordinates and a snapshot
            // image path, which is scaled to 200 by 200 for the binary content.
            case 13:
                if (data != null) {
                    ChatAddress addressbean = (ChatAddress) data
                            .getSerializableExtra("AddressBase");
                    if (addressbean != null) {
                        MapMessage mbmap = new MapMessage();
                        mbmap.setMessageType(MessageType.MAP);
                        mbmap.setAddress(addressbean.getAddress());
                        mbmap.setLatitude(addressbean.getLatitude());
                        mbmap.setLongitude(addressbean.getLongitude());
                        mbmap.setFileCachePath(addressbean.getPhoto());
                        mbmap.setBinaryContent(PhotoUtils
                                .Bitmap2Bytes(PhotoUtils.createBitmap(
                                        addressbean.getPhoto(), 200, 200)));
                        mbmap.setFileTypeName("png");
                        mbmap.buildContent();
                        sendMessage(mbmap);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Sends the file as a picture only when the path is non-empty and names an existing, non-empty
    // file; otherwise it does nothing.
    public void sendCreatPicture(String uri) {

        if (TextUtils.notEmpty(uri)&&new File(uri).exists()&&new File(uri).length()>0){

            PictureMessage mb = new PictureMessage();
            mb.setMessageType(MessageType.PICTURE);
            mb.setFileCachePath(uri);
            mb.setFileTypeName("png");
            mb.setBinaryContent(PhotoUtils
                    .Bitmap2Bytes(PhotoUtils.createBitmap(
                            uri, 200, 200)));
            mb.buildContent();
            sendMessage(mb);
        }



    }

    @SuppressLint("SimpleDateFormat")
    private void sendMessage(MessageBase mb) {

        mb.setChatObjType(personBase.getType());

        mb.setNativeUserId(myUserId);
        // A fresh mid is the key that later response, revoke and progress broadcasts use to find
        // this message.
        mb.setMid(SocketUtil.createMid());
        mb.isMy = true;
        mb.setFromUserId(myUserId);
        mb.setFromUserName(nickName);
        // Group chats address the partner id as a group; one-to-one chats address it as a user.
        if (mb.getChatObjType() == ChatObjType.GROUP) {
            mb.setGroupId(otherUserId);
            mb.setGroupName(otherNickName);
        } else if (mb.getChatObjType() == ChatObjType.USER) {
            mb.setToUserId(otherUserId);
            mb.setToUserName(otherNickName);
        }
        mb.setState(MessageState.SENDING);
        // The same timestamp serves for ordering and for display. userTableDao decides whether
        // this message should show a date header.
        mb.setRankingDate(System.currentTimeMillis());
        mb.setDisplayDate(mb.getRankingDate());
        if (userTableDao.isDisplayDate(myUserId, otherUserId, personBase.getType().getValue(), mb.getRankingDate())) {
            mb.setIsDisplayDate(true);

        }
        // Revoke requests are not shown as bubbles of their own. The RESPONSE broadcast later
        // changes the original message's type to REVOKE.
        if (mb.getMessageType() != MessageType.REVOKE) {
            mblist.add(mb);
        }

        Intent intent = new Intent(this, WebSocketService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mb", mb);
        this.startService(intent);
        // Refreshes through the handler instead of calling the adapter directly.
        adapternotifity.sendEmptyMessage(101);

    }

    @Override
    protected void onStop() {
        // Stops every voice player and clears the map, so audio does not keep playing after the
        // screen is hidden.
        Map<String, SpeexPlayer> speexPlayerList = chatAdapter.getSpeexPlayerList();
        if (!speexPlayerList.isEmpty()) {
            for (String mid : speexPlayerList.keySet()) {
                speexPlayerList.get(mid).stopePlay();
            }
            speexPlayerList.clear();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        voiceDialog.dismiss();
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Clears all of the app's notifications, not only those for this chat, each time the
        // screen comes to the front.
        notificationManager.cancelAll();
        super.onResume();
    }

    // Handles three actions: upload progress of the user's own files, received messages (including
    // responses and revokes), and connection state changes.
    private class messageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            String action = receivedIntent.getAction();
            if (action.equals("com.brivalio.brivalio2c.IM.PhotoUploadPragress")) {
                BinaryMessage mb = (BinaryMessage) receivedIntent
                        .getSerializableExtra("mb");
                // Only the user's own messages whose mid has a progress label in the adapter are
                // handled.
                if (mb != null && mb.getFromUserId().equals(myUserId)) {
                    if (imaTxtMap.containsKey(mb.getMid())) {
                        // SENDING updates both the label and the progress of the message held in
                        // the label's tag.
                        if (mb.getState() == MessageState.SENDING) {
                            TextView txt = (TextView) imaTxtMap.get(mb.getMid());
                            ((MessageBase) txt.getTag()).setPragress(mb
                                    .getPragress());
                            txt.setText(mb.getPragress() + "%");
                        } else if (mb.getState() == MessageState.FAIL) {
                            imaTxtMap.get(mb.getMid()).setVisibility(View.GONE);
                            imaTxtMap.remove(mb.getMid());
                            for (int i = 0; i < mblist.size(); i++) {
                                if (mblist.get(i).getMid().equals(mb.getMid())) {
                                    MessageBase messb = mblist.get(i);
                                    messb.setState(mb.getState());
                                    chatAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                        } else if (mb.getState() == MessageState.FILED) {
                            mb.setPragress(99);
                            mb.setFileCachePath(mb.getFileCachePath());
                            mb.setFileUrl(mb.getFileUrl());
                            if (mb instanceof PictureMessage) {
                                ((PictureMessage) mb).buildContent();
                            } else if (mb instanceof VideoMessage) {
                                ((VideoMessage) mb).buildContent();
                            }
                            Intent intent = new Intent(ChatActivity.this, WebSocketService.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("mb", mb);
                            ChatActivity.this.startService(intent);
                        }
                    }
                }
            }
            if (action.equals("com.brivalio.brivalio2c.IM.ReceiveMessage")) {
                MessageBase mb = (MessageBase) receivedIntent.getSerializableExtra("mb");
                // RESPONSE confirms one of the user's sends, matched by its rpMid. A response to a
                // revoke turns the original into a REVOKE; any other response copies the state
                // (for example, sent or failed).
                if (mb.getMessageType() == MessageType.RESPONSE) {
                    ResponseMessage rem = (ResponseMessage) mb;
                    for (int i = 0; i < mblist.size(); i++) {
                        if (mblist.get(i).getMid().equals(rem.getRpMid())) {
                            MessageBase messb = mblist.get(i);
                            if (rem.getRpMessageType() == MessageType.REVOKE) {
                                messb.setMessageType(rem.getRpMessageType());
                            } else {
                                messb.setState(mb.getState());
                            }
                            chatAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else if (mb.getMessageType() == MessageType.REVOKE) {
                    RevokeMessage rem = (RevokeMessage) mb;
                    for (int i = 0; i < mblist.size(); i++) {
                        if (mblist.get(i).getMid().equals(rem.getRmid())) {
                            MessageBase messb = mblist.get(i);
                            messb.setMessageType(mb.getMessageType());
                            chatAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else if (mb.getFromUserId() != null && mb.getFromUserId().equals(otherUserId)) {
                    mblist.add(mb);
                    if (islistlastitem) {
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        chatAdapter.notifyDataSetChanged();
                    }
                    //清除未读消息数
                    userTableDao.clearNoReadCount(otherUserId, myUserId, personBase.getType().getValue());
                }
            }
            if (action.equals("com.brivalio.brivalio2c.IM.ConnectStateChange")) {
                getSharedPreferences("websocketconnect",
                        Context.MODE_PRIVATE).getBoolean(
                        "connect", false);

            }
        }
    }

    /**
     * 网络请求的结束
     */
    @Override
    public void onFinish(String url) {

    }

    /**
     * 网络请求的开始
     */
    @Override
    public void onPreStart(String url) {

    }

    /**
     * 网络请求成功
     */
    @Override
    public void onSuccess(String url, String t) {
        // Responses for TOKENPASS are skipped. For every other successful URL except WelcomeChat
        // (in practice the USERPHOTO request from initViews), obj.headpicture is compared with the
        // stored photo.
        super.onSuccess(url, t);
        if (!url.equals(HttpInterface.TOKENPASS)) {
            try {
                HttpResponseBean hrb = HttpResponseBean
                        .jsonResolve(new JSONObject(t));

                if (hrb.isSuccess() && !url.equals(HttpInterface.WelcomeChat)) {
                    JSONObject obj = new JSONObject(hrb.getObj());
                    if (!obj.isNull("headpicture")) {
                        String headpicture = obj
                                .getString("headpicture");
                        if (TextUtils.notEmpty(headpicture)) {
                            if (TextUtils.notEmpty(personBase.getPhoto())) {
                                // Reloads only when the URL has changed, which avoids a needless
                                // download.
                                if (!headpicture.equals(personBase.getPhoto())) {
                                    personBase.setPhoto(headpicture);
                                    userTableDao.updataHeadIma(userBean.getId(), otherUserId, personBase.getType().getValue(), headpicture);
                                    PhotoUtils.getBitmapByUrl(context, headpicture, this);
                                }
                            } else {
                                personBase.setPhoto(headpicture);
                                userTableDao.updataHeadIma(userBean.getId(), otherUserId, personBase.getType().getValue(), headpicture);
                                PhotoUtils.getBitmapByUrl(context, headpicture, this);
                            }
                        } else if (TextUtils.notEmpty(personBase.getPhoto())) {
                            userTableDao.updataHeadIma(userBean.getId(), otherUserId, personBase.getType().getValue(), headpicture);
                            otherbitmap = null;
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 网络请求失败
     */
    @Override
    public void onFailure(String url, int errorNo, String strMsg) {
        System.out.println(strMsg);

    }

    // Called only when no history exists for this chat. It posts to WelcomeChat with the user as
    // toUser and the partner as sendUser, and onSuccess ignores its body.
    private void intenet() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("toUser", myUserId);
        httpParams.put("sendUser", otherUserId);
        httpParams.put("sendUserName", otherNickName);
        HttpUtils_2.HttpRequest(kJHttp, HttpInterface.WelcomeChat, httpParams,
                this, false);

    }

    @Override
    public void OnKeyBoardStateChange(int state, int height) {
        // Runs on every keyboard bar state change; the state and height arguments are not used.
        charlist.setSelection(charlist.getHeight());
    }

    @Override
    public void OnSendBtnClick(String msg) {
        // Empty or whitespace-only input is ignored, and the untrimmed text is what gets sent.
        if (!msg.trim().equals("")) {
            MessageBase mb = new MessageBase();
            mb.setMessageType(MessageType.TEXT);
            mb.setContent(msg);
            sendMessage(mb);
        }
    }

    @Override
    public void OnVideoBtnClick() {
    }

    @Override
    public void OnMultimediaBtnClick() {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The user's own URL is checked first, so if both parties share one photo URL only
        // mybitmap is set.
        if (loadedImage != null) {
            if (TextUtils.notEmpty(imageUri) && TextUtils.notEmpty(userBean.getPhoto()) && userBean.getPhoto().equals(imageUri)) {
                mybitmap = loadedImage;
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            } else if (TextUtils.notEmpty(imageUri) && TextUtils.notEmpty(personBase.getPhoto()) && personBase.getPhoto().equals(imageUri) && loadedImage != null) {
                otherbitmap = loadedImage;
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onScrollTop() {
        // Reaching the top of the list loads the next older page.
        dbGetMessage();
    }

    @Override
    public void onStartMove() {
        // In keyboard state 102 only the emoticon panel is hidden; in state 103 the soft keyboard
        // is also closed.
        if (kv_bar.getmKeyboardState() == 102) {

            kv_bar.hideAutoView();
        } else if (kv_bar.getmKeyboardState() == 103) {

            kv_bar.hideAutoView();
            Utils.closeSoftKeyboard(this);

        }
    }

    /**
     * 功能说明 本地取历史信息
     */
    public void dbGetMessage() {
        // Reads the next page of stored messages, prepends it to mblist, and creates the adapter
        // on the first call. Example: the first call queries page 1; a full page of 20 keeps
        // load-more on, while 12 messages turn it off.
        messageindexpage = messageindexpage + 1;
        List<MessageBase> mbblist = charTableDao.query(otherUserId,
                messageindexpage, myUserId);
        if (mbblist != null && !mbblist.isEmpty()) {
            lastPageNum = mbblist.size();
            // Fewer than 20 messages means this was the last stored page.
            if (lastPageNum < 20) {
                charlist.setNextPage(false);
            } else {
                charlist.setNextPage(true);
            }
            for (MessageBase mb : mbblist) {
                // Each message is inserted at index 0 in turn, so the last message of the page
                // ends up first in the list.
                mblist.add(0, mb);
                if (charlist.getAdapter() != null) {
                    chatAdapter.notifyDataSetChanged();
                } else {
                    chatAdapter = new ChatAdapter(this, mblist,
                            charTableDao, userTableDao, charlist);
                    imaTxtMap = chatAdapter.getImaTxtMap();
                    charlist.setAdapter(chatAdapter);
                }
                // Runs only once rows are laid out. With 20 messages prepended, the selection
                // moves to position 21, offset by the first row's height.
                if (charlist.getChildCount() > 0) {
                        charlist.setSelectionFromTop(lastPageNum + 1, charlist
                                .getChildAt(0).getHeight());
                }
            }

        } else {
            // With an empty result there are no more pages, and the adapter is still created so
            // that new messages have somewhere to show.
            lastPageNum = 0;
            charlist.setNextPage(false);
            if (charlist.getAdapter() == null) {
                chatAdapter = new ChatAdapter(this, mblist,
                        charTableDao, userTableDao, charlist);
                imaTxtMap = chatAdapter.getImaTxtMap();
                charlist.setAdapter(chatAdapter);
            }
        }
        charlist.setLoadComplete(true);
        // Empty history after loading triggers the WelcomeChat request.
        if (mblist == null || mblist.isEmpty()) {
            intenet();
        }
    }

    /**
     * 监听音量键，调节媒体音量
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream and show the volume UI, and the key is still passed
        // on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
