/*
 * Edits one reply text and an optional keyword for a category, either updating an existing entry
 * or adding a new one. The intent extras choose the mode: a positive contentId means update, and
 * anything else means add. The done button runs saveWord, which checks the input locally, calls
 * the reply service, copies a successful result into DatabaseHolder and finishes with RESULT_OK. A
 * TextWatcher on the reply field records unsaved edits so both back paths can ask before leaving.
 */
package com.jalnelix.sword.host.business.usefulword;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.request.CommonReplyRequest;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;
import com.jalnelix.sword.host.view.dialog.WDIMEConfirmDialog;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsefulWordEditorActivity extends IMEBaseActivity implements TextWatcher, WDIMEConfirmDialog.ConfirmListener {
	private EditText wordEdit;
	private EditText keywordsEdit;
	private TextView wordLengthView;
	private SwordVapApi replyService;
	private long categoryId;
	private String categoryName;
	private long contentId;
	private String word;
	private String keywords;
	/**
	 * Set by onTextChanged. It stays false while onCreate fills the field, because the listener is
	 * added only after setText, so an untouched screen closes without asking.
	 */
	private boolean wordChanged;
	private int contentOrder;

	public UsefulWordEditorActivity() {
		replyService = VapCore.getInstance().createService(SwordVapApi.class);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before the views are set up so the prefill and the title below can use
		// them.
		readArguments();
		setContentView(R.layout.activity_useful_word_editor);
		wordEdit = (EditText) findViewById(R.id.word_edit);
		keywordsEdit = (EditText) findViewById(R.id.keywords_edit);
		wordLengthView = (TextView) findViewById(R.id.word_length);

		// A non-empty word means an existing entry. The cursor moves to the end and the counter is
		// filled here, because the watcher that normally updates it is not attached yet.
		if (!TextUtils.isEmpty(word)) {
			wordEdit.setText(word);
			wordEdit.setSelection(wordEdit.length());
			updateWordLength(wordEdit.length());
			setTitleText("编辑常用语");
		} else {
			setTitleText("添加常用语");
		}
		keywordsEdit.setText(keywords);
		wordEdit.addTextChangedListener(this);
		initDoneButton();
	}

	private void readArguments() {
		Intent mIntentArgs = getIntent();
		if (mIntentArgs != null) {
			Bundle bundle = mIntentArgs.getExtras();
			if (bundle != null) {
				// The default is a marker that is compared below: a bundle without categoryId
				// keeps it and the screen finishes. contentId has no default, so a missing id
				// reads 0 and saveWord takes the add path.
				categoryId = bundle.getLong("categoryId", -9223372036854775807L);
				categoryName = bundle.getString("categoryName");
				contentId = bundle.getLong("contentId");
				word = bundle.getString("word");
				contentOrder = bundle.getInt("contentOrder");
				keywords = bundle.getString("keywords");
			}
		}
		if (categoryId == -9223372036854775807L) {
			//资料错误
			finish();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		if (wordEdit != null) {
			wordEdit.removeTextChangedListener(this);
		}
		// Closes the Realm held by DatabaseHolder when this screen is torn down.
		DatabaseHolder.getInstance().closeRealm();
	}

	@Override protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = null;
		if (id == 100001) {
			result = new WDIMEConfirmDialog(this);
			final WDIMEConfirmDialog tmp = (WDIMEConfirmDialog) result;
			tmp.setConfirmText(getString(R.string.confirm));
			tmp.setCancelText(getString(R.string.cancel));
			tmp.setTitle("是否退出本次编辑？");
			tmp.setData(args);
			tmp.setListener(this);
		} else {
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		wordChanged = true;
	}

	@Override public void afterTextChanged(Editable editable) {
		updateWordLength(editable.length());
	}

	/**
	 * Shows the count and turns it red above 200, the same limit saveWord enforces: 200 keeps the
	 * hint color, while 201 is red and would be rejected on save.
	 */
	private void updateWordLength(int count) {
		wordLengthView.setText(String.format("%s", count));
		if (count > 200) {
			wordLengthView.setTextColor(Color.parseColor("#FF3F4F"));
		} else {
			wordLengthView.setTextColor(getResources().getColor(R.color.ime_base_txt_hint));
		}
	}

	@Override protected String getTitleText() {
		return "";
	}

	@Override
	protected int getContentLayoutRes() {
		return R.layout.ime_base_layout;
	}

	@Override
	protected boolean isStatusBarEnabled() {
		return true;
	}

	@Override
	protected boolean isStatusBarDark() {
		return true;
	}

	@Override
	protected View createTitleView() {
		return super.createTitleView();
	}

	private void initDoneButton() {
		setMoreText("完成");
		setMoreClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				saveWord();
			}
		});
	}

	private void saveWord() {
		Editable wordEditable = wordEdit.getText();
		Editable keywordsEditable = keywordsEdit.getText();
		if (wordEditable != null) {
			final String content = wordEditable.toString();
			// The keyword is trimmed, so "  abc " is checked and sent as "abc", and a blank field
			// becomes empty and skips the keyword checks.
			final String keyword = keywordsEditable == null ? "" : keywordsEditable.toString().trim();
			// Checks run in order and the first failure shows a toast and returns: empty text,
			// then more than 200 characters, then a non-empty keyword that must be 3 to 20
			// characters of lowercase a to z. For example "ab" fails the length check, "Abc" fails
			// the pattern and "abc" passes.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "新回复不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!TextUtils.isEmpty(content) && content.length() > 200) {
				Toast.makeText(this, "字数不能大于200字", Toast.LENGTH_SHORT).show();
				return;
			} else if (!TextUtils.isEmpty(keyword)) {
				if (keyword.length() < 3 || keyword.length() > 20) {
					Toast.makeText(this, "关键词长度为3-20个字母", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Matcher matcher = Pattern.compile("^[a-z]+$").matcher(keyword);
					if (!matcher.matches()) {
						Toast.makeText(this, "关键词仅支持小写字母", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			// A positive contentId updates that entry, and 0 or below adds a new one under
			// categoryId. Both paths send the keyword as a one-element list, even when it is
			// empty.
			if (contentId > 0) {
				showFragmentByTag("loading");
				final CommonReplyRequest request = new CommonReplyRequest();
				request.categoryId = categoryId;
				request.contentId = contentId;
				request.content = content;
				List<String> keywordsList = new ArrayList<>();
				keywordsList.add(keyword);
				request.keywords = keywordsList;
				replyService.updateReplyContent(request, new VapCallback<Void>() {
					@Override
					public void onSuccess(Void result) {
						// The local copy changes only after the server accepts; RESULT_OK then
						// tells the caller to refresh.
						DatabaseHolder.getInstance().updateContent(contentId, content, keyword);
						dismissFragment("loading");
						Toast.makeText(UsefulWordEditorActivity.this, "修改回复成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(Status status, VapError error) {
						// On failure only the loading view is removed; the screen stays open with
						// the input intact, so the user can tap done again.
						Toast.makeText(UsefulWordEditorActivity.this.getApplicationContext(), status.getDescription(),
								Toast.LENGTH_SHORT).show();
						dismissFragment("loading");
					}
				});
			} else {
				showFragmentByTag("loading");
				final CommonReplyRequest request = new CommonReplyRequest();
				request.categoryId = categoryId;
				request.content = content;
				List<String> keywordsList = new ArrayList<>();
				keywordsList.add(keyword);
				request.keywords = keywordsList;
				replyService.addReplyContent(request, new VapCallback<CommonReplyResponse.ContentResponse>() {
					@Override
					public void onSuccess(CommonReplyResponse.ContentResponse result) {
						// The server's response is stored rather than the typed text, so the new
						// local row carries the server's data for the entry.
						DatabaseHolder.getInstance().addContentResponse(categoryId, result);
						dismissFragment("loading");
						Toast.makeText(UsefulWordEditorActivity.this, "新增回复成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(Status status, VapError error) {
						Toast.makeText(UsefulWordEditorActivity.this.getApplicationContext(), status.getDescription(),
								Toast.LENGTH_SHORT).show();
						dismissFragment("loading");
					}
				});
			}
		}
	}

	/**
	 * Returns true after showing the discard dialog instead of passing the click on. Only changes
	 * to the reply field set wordChanged, so editing just the keyword never prompts.
	 */
	@Override protected boolean onBackClick(View view) {
		boolean r = false;
		if (wordChanged) {
			showDialog(100001);
			r = true;
		} else {
			r = super.onBackClick(view);
		}
		return r;
	}

	/**
	 * The hardware back key gets the same check as the title back button.
	 */
	@Override public void onBackPressed() {
		if (wordChanged) {
			showDialog(100001);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onConfirm(WDIMEConfirmDialog dialog) {
		// Confirming closes the screen without saving anything.
		finish();
		return false;
	}

	@Override
	public boolean onCancel(WDIMEConfirmDialog dialog) {
		return false;
	}
}
