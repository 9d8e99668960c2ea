// Stand-in for the emoticon keyboard library's XhsEmoticonsKeyBoardBar: a chat input bar. A row
// holds the voice/text switch, the text field (or, in voice mode, the hold-to-talk button), the
// emoticon button and the "+" button, which turns into the send button while there is text.
// Below it, the emoticon panel (tapping an emoticon puts its tag into the text) or the "+" panel:
// the children given to the bar in the layout file. The state tells what is open:
// KEYBOARD_STATE_NONE, KEYBOARD_STATE_FUNC (a panel) or KEYBOARD_STATE_BOTH (the soft keyboard).
package com.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;

import java.util.ArrayList;
import java.util.List;

public class XhsEmoticonsKeyBoardBar extends LinearLayout {

	public static final int KEYBOARD_STATE_NONE = 100;
	public static final int KEYBOARD_STATE_FUNC = 102;
	public static final int KEYBOARD_STATE_BOTH = 103;

	private static final int EMOTICON_COLUMNS = 7;

	public interface KeyBoardBarViewListener {
		void OnKeyBoardStateChange(int state, int height);

		void OnSendBtnClick(String msg);

		void OnVideoBtnClick();

		void OnMultimediaBtnClick();
	}

	private final Button btn_voice_or_text;
	private final EditText et_chat;
	private final Button btn_voice;
	private final Button btn_face;
	private final Button btn_multimedia;
	private final Button btn_send;
	private final GridLayout emoticonPanel;
	private final LinearLayout multimediaPanel;
	private boolean built;
	/**
	 * Only the bar's own taps and hideAutoView change this. The stub does not notice the soft
	 * keyboard closing by itself, unlike the library, which follows the layout's size changes.
	 */
	private int mKeyboardState = KEYBOARD_STATE_NONE;
	private KeyBoardBarViewListener listener;

	public XhsEmoticonsKeyBoardBar(Context context) {
		this(context, null);
	}

	public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		btn_voice_or_text = smallButton(context, "语音");
		et_chat = new EditText(context);
		et_chat.setMaxLines(4);
		btn_voice = new Button(context);
		btn_voice.setText("点击录音");
		btn_voice.setVisibility(GONE);
		btn_face = smallButton(context, "表情");
		btn_multimedia = smallButton(context, "+");
		btn_send = smallButton(context, "发送");
		btn_send.setVisibility(GONE);
		row.addView(btn_voice_or_text, wrap());
		row.addView(et_chat, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(btn_voice, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(btn_face, wrap());
		row.addView(btn_multimedia, wrap());
		row.addView(btn_send, wrap());
		addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		emoticonPanel = new GridLayout(context);
		emoticonPanel.setColumnCount(EMOTICON_COLUMNS);
		emoticonPanel.setVisibility(GONE);
		addView(emoticonPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		multimediaPanel = new LinearLayout(context);
		multimediaPanel.setOrientation(HORIZONTAL);
		multimediaPanel.setVisibility(GONE);
		addView(multimediaPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		built = true;

		btn_voice_or_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean toVoice = et_chat.getVisibility() == VISIBLE;
				et_chat.setVisibility(toVoice ? GONE : VISIBLE);
				btn_voice.setVisibility(toVoice ? VISIBLE : GONE);
				btn_voice_or_text.setText(toVoice ? "键盘" : "语音");
				hideAutoView();
				hideSoftKeyboard();
				updateSendButton();
				if (listener != null) {
					listener.OnVideoBtnClick();
				}
			}
		});
		btn_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_chat.getVisibility() != VISIBLE) {
					btn_voice_or_text.performClick();
				}
				togglePanel(emoticonPanel);
			}
		});
		btn_multimedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel(multimediaPanel);
				if (listener != null) {
					listener.OnMultimediaBtnClick();
				}
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnSendBtnClick(et_chat.getText().toString());
				}
				et_chat.setText("");
			}
		});
		et_chat.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					emoticonPanel.setVisibility(GONE);
					multimediaPanel.setVisibility(GONE);
					// Reports height 0 for the soft keyboard. The library reports the keyboard
					// height it measured.
					setState(KEYBOARD_STATE_BOTH, 0);
				}
				return false;
			}
		});
		et_chat.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSendButton();
			}
		});
	}

	private static Button smallButton(Context context, String text) {
		Button b = new Button(context);
		b.setText(text);
		b.setMinWidth(0);
		b.setMinimumWidth(0);
		return b;
	}

	private static LinearLayout.LayoutParams wrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Children given in the layout file go to the "+" panel. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (built) {
			multimediaPanel.addView(child, params instanceof LinearLayout.LayoutParams ? params
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			super.addView(child, index, params);
		}
	}

	private void updateSendButton() {
		boolean hasText = et_chat.getVisibility() == VISIBLE && et_chat.getText().length() > 0;
		btn_send.setVisibility(hasText ? VISIBLE : GONE);
		btn_multimedia.setVisibility(hasText ? GONE : VISIBLE);
	}

	private void togglePanel(View panel) {
		if (panel.getVisibility() == VISIBLE) {
			hideAutoView();
			return;
		}
		hideSoftKeyboard();
		emoticonPanel.setVisibility(panel == emoticonPanel ? VISIBLE : GONE);
		multimediaPanel.setVisibility(panel == multimediaPanel ? VISIBLE : GONE);
		setState(KEYBOARD_STATE_FUNC, panel.getHeight());
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
		}
	}

	private void setState(int state, int height) {
		mKeyboardState = state;
		if (listener != null) {
			listener.OnKeyBoardStateChange(state, height);
		}
	}

	/** Fills the emoticon panel from the builder. */
	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		emoticonPanel.removeAllViews();
		List<EmoticonBean> list = builder == null ? new ArrayList<EmoticonBean>() : builder.getEmoticons();
		for (final EmoticonBean e : list) {
			TextView tv = new TextView(getContext());
			tv.setText(e.getEmoji());
			tv.setTextSize(24);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(8, 8, 8, 8);
			tv.setContentDescription(e.getTag());
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int start = Math.max(0, et_chat.getSelectionStart());
					et_chat.getText().insert(start, e.getTag());
				}
			});
			emoticonPanel.addView(tv);
		}
	}

	public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
		this.listener = listener;
	}

	public EditText getEt_chat() {
		return et_chat;
	}

	public Button getBtn_voice() {
		return btn_voice;
	}

	public int getmKeyboardState() {
		return mKeyboardState;
	}

	/** Closes the emoticon and "+" panels. */
	public void hideAutoView() {
		emoticonPanel.setVisibility(GONE);
		multimediaPanel.setVisibility(GONE);
		if (mKeyboardState != KEYBOARD_STATE_NONE) {
			setState(KEYBOARD_STATE_NONE, 0);
		}
	}
}
