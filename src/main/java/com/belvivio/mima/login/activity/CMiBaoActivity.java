/*
 * Lets the user pick three security questions from drop-down lists and type an answer to each.
 * Once the answers pass validation, it hands all six strings to CMiBaoCheckActivity. onCreate
 * reads the intent extras, sizes every row from the screen width and wires the answer fields and
 * buttons; the question views and their popups are set up later in onStart, once only. Validation
 * runs from the OK button or from an editor action on the third answer field. The window is marked
 * secure, and the activity stays registered in ActivityStack until it is destroyed.
 */
package com.belvivio.mima.login.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.util.config.AppFlags;
import com.belvivio.util.CClearEditText;
import com.belvivio.util.CTextViewWithPopList;
import com.belvivio.util.DialogHelper;
import com.belvivio.util.ActivityStack;
import com.belvivio.util.FirstRunPrefs;
import com.belvivio.util.LayoutUtil;
import com.belvivio.util.ParamStore;
import com.belvivio.util.ScreenUtil;
import com.belvivio.util.TouchHelper;
import com.belvivio.util.ToastUtil;

import java.util.ArrayList;

public class CMiBaoActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private String password;
    private String pwdValue;
    /**
     * Question texts, set when the question views are first filled and read again from the views
     * just before navigating.
     */
    private String question1;
    private String question2;
    private String question3;
    private String answer1;
    private String answer2;
    private String answer3;
    private String fromPage;
    private CClearEditText answer1Edit;
    private CClearEditText answer2Edit;
    private CClearEditText answer3Edit;
    private Button okButton;
    private CTextViewWithPopList question1View;
    private CTextViewWithPopList question2View;
    private CTextViewWithPopList question3View;
    /**
     * Anchors for the per-answer error tips shown through ToastUtil; the third one uses the id
     * without a numeric suffix.
     */
    private TextView answer3ErrorView;
    private TextView answer1ErrorView;
    private TextView answer2ErrorView;
    /**
     * Row containers whose heights adjustLayoutSizes sets as fractions of the screen width.
     */
    private RelativeLayout mainTopLayout;
    private RelativeLayout space0Layout;
    private LinearLayout question1Layout;
    private RelativeLayout space1Layout;
    private LinearLayout answer1Layout;
    private RelativeLayout space2Layout;
    private LinearLayout question2Layout;
    private RelativeLayout space3Layout;
    private LinearLayout answer2Layout;
    private RelativeLayout space4Layout;
    private LinearLayout question3Layout;
    private RelativeLayout space5Layout;
    private LinearLayout answer3Layout;
    private RelativeLayout wrongInfoLayout;
    private RelativeLayout space6Layout;
    private RelativeLayout buttonLayout;
    private RelativeLayout bottomLayout;

    private int getScreenWidth() {
        return ScreenUtil.getScreenWidth(this);
    }

    /**
     * Looks up the list view inside a popup's content view and fills it with one line per question
     * string, in list order.
     */
    private ListView createPopupList(View contentView, ArrayList<String> list) {
        ListView listView = contentView.findViewById(R.id.pop_window_content_lv);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_content, list));
        return listView;
    }

    /**
     * The password extra is required, and a missing one throws, which aborts onCreate; the
     * saved-password and origin extras may be null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.password = intent.getStringExtra(CNormalPwdActivity.passwordKey);                  //获取页面传递数据
        this.pwdValue = intent.getStringExtra(CNormalPwdActivity.savedPassword);
        this.fromPage = intent.getStringExtra("goToMiBaoFrom");
        if (password == null) {
            throw new RuntimeException("传递数值异常");
        }
    }

    private View createPopupContentView() {
        return LayoutInflater.from(this).inflate(R.layout.pop_window_content, null);
    }

    /**
     * Popup width is 3.1/4.6 of the screen width, about 67%; on a 1080-pixel-wide screen that is
     * (int)(1080 / 4.6 * 3.1) = 727 pixels, with the height wrapping the list.
     */
    private PopupWindow createPopupWindow(View popupContentView) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int popupWidth = (int) (metric.widthPixels / 4.6 * 3.1);
        final PopupWindow popupWindow = new PopupWindow(popupContentView,
                popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches plus a background drawable let a tap outside close the popup, and
        // focusable lets it take key input such as Back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * Each question gets its own list from ParamStore, its own content view, popup and list view,
     * so the three drop-downs never share state.
     */
    private void initQuestionViews() {
        question1View = findViewById(R.id.mibao_question1);
        question2View = findViewById(R.id.mibao_question2);
        question3View = findViewById(R.id.mibao_question3);

        final ArrayList<String> list1 = ParamStore.getQuestions1();
        final ArrayList<String> list2 = ParamStore.getQuestions2();
        final ArrayList<String> list3 = ParamStore.getQuestions3();

        // Shows the first entry of each list as the default, which needs every list to hold at
        // least one item.
        question1View.setText(list1.get(0));
        question2View.setText(list2.get(0));
        question3View.setText(list3.get(0));

        this.question1 = question1View.getText().toString().trim();
        this.question2 = question2View.getText().toString().trim();
        this.question3 = question3View.getText().toString().trim();

        final View popupContentView1 = createPopupContentView();
        final View popupContentView2 = createPopupContentView();
        final View popupContentView3 = createPopupContentView();

        final PopupWindow popupWindow1 = createPopupWindow(popupContentView1);
        final PopupWindow popupWindow2 = createPopupWindow(popupContentView2);
        final PopupWindow popupWindow3 = createPopupWindow(popupContentView3);

        final ListView listView1 = createPopupList(popupContentView1, list1);
        final ListView listView2 = createPopupList(popupContentView2, list2);
        final ListView listView3 = createPopupList(popupContentView3, list3);

        question1View.setOnClickListener(new PopupOpenClickListener(popupWindow1));
        question2View.setOnClickListener(new PopupOpenClickListener(popupWindow2));
        question3View.setOnClickListener(new PopupOpenClickListener(popupWindow3));

        // Each item listener gets a copy of the current question string; a pick updates the view
        // text and that copy only, not the activity's fields.
        listView1.setOnItemClickListener(new PopupItemClickListener(popupWindow1, question1View, list1, question1));
        listView2.setOnItemClickListener(new PopupItemClickListener(popupWindow2, question2View, list2, question2));
        listView3.setOnItemClickListener(new PopupItemClickListener(popupWindow3, question3View, list3, question3));
    }

    private void initViews() {
        // Runs first so a missing password throws before any view is looked up.
        readIntentExtras();

        this.mainTopLayout = findViewById(R.id.mibao_main_top_layout);
        this.space0Layout = findViewById(R.id.mibao_space_0);
        this.space1Layout = findViewById(R.id.mibao_space_1);
        this.space2Layout = findViewById(R.id.mibao_space_2);
        this.space3Layout = findViewById(R.id.mibao_space_3);
        this.space4Layout = findViewById(R.id.mibao_space_4);
        this.space5Layout = findViewById(R.id.mibao_space_5);
        this.space6Layout = findViewById(R.id.mibao_space_6);
        this.wrongInfoLayout = findViewById(R.id.mibao_wrong_info_layout);
        this.buttonLayout = findViewById(R.id.mibao_btn_layout);
        this.bottomLayout = findViewById(R.id.mibao_bottom_layout);

        this.question1Layout = findViewById(R.id.question1_layout);
        this.question2Layout = findViewById(R.id.question2_layout);
        this.question3Layout = findViewById(R.id.question3_layout);
        this.answer1Layout = findViewById(R.id.answer1_layout);
        this.answer2Layout = findViewById(R.id.answer2_layout);
        this.answer3Layout = findViewById(R.id.answer3_layout);

        // Needs all the layout fields above to be assigned first, since it reads them directly.
        adjustLayoutSizes();

        answer3ErrorView = findViewById(R.id.mibao_show_wrong_toast);
        answer1ErrorView = findViewById(R.id.mibao_show_wrong_toast1);
        answer2ErrorView = findViewById(R.id.mibao_show_wrong_toast2);

        answer1Edit = findViewById(R.id.mibao_answer1);
        answer2Edit = findViewById(R.id.mibao_answer2);
        answer3Edit = findViewById(R.id.mibao_answer3);
        // Only the third answer field triggers validation from the keyboard; the first two do not.
        answer3Edit.setOnEditorActionListener(this);

        okButton = findViewById(R.id.mibao_ok_btn);                     //确认
        ImageView backImg = findViewById(R.id.mibao_back_img);           //返回

        okButton.setOnClickListener(this);
        backImg.setOnClickListener(this);
    }

    /**
     * Sets each row's height as a percentage of screen width, with the width either matching or
     * wrapping its parent. On a 1080-pixel-wide screen the top bar gets (int)(1080 * 9.3 / 100) =
     * 100 pixels, and each question or answer row gets (int)(1080 * 6.0 / 100) = 64 pixels.
     */
    private void adjustLayoutSizes() {
        int screeWidth = getScreenWidth();

        LayoutUtil.setRelativeLayoutSize(mainTopLayout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 9.3 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(space0Layout, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screeWidth * 8.6 / 100));

        LayoutUtil.setLinearLayoutSizeWithMargins(question1Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 6.0 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(space1Layout, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screeWidth * 3.1 / 100));

        LayoutUtil.setLinearLayoutSizeWithMargins(answer1Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 6.0 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(space2Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 5.1 / 100));

        LayoutUtil.setLinearLayoutSizeWithMargins(question2Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 6.0 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(space3Layout, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screeWidth * 3.1 / 100));

        LayoutUtil.setLinearLayoutSizeWithMargins(answer2Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 6.0 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(space4Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 5.1 / 100));

        LayoutUtil.setLinearLayoutSizeWithMargins(question3Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 6.0 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(space5Layout, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screeWidth * 3.1 / 100));

        LayoutUtil.setLinearLayoutSizeWithMargins(answer3Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 6.0 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(wrongInfoLayout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 5.1 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(space6Layout, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screeWidth * 4.2 / 100));

        LayoutUtil.setRelativeLayoutSizeWithMargins(buttonLayout, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screeWidth * 7.3 / 100));
        LayoutUtil.setRelativeLayoutSizeWithMargins(bottomLayout, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screeWidth * 12.5 / 100));
    }

    /**
     * Shows the security-question tip only while AppFlags.tipShownCount is zero; raising the count
     * after showing makes later calls skip the dialog.
     */
    private void showTipDialog() {
        if (AppFlags.tipShownCount == 0) {
            AlertDialog.Builder builder = DialogHelper.createBuilder(this);
            builder.setTitle(getString(R.string.tip_title));
            builder.setIcon(android.R.drawable.ic_menu_info_details);
            builder.setMessage(getString(R.string.security_question_tip_message2));
            builder.setPositiveButton(getString(R.string.sure), (dlg, which) -> dlg.dismiss());
            AlertDialog dialog = builder.create();
            // Touching outside the dialog does not close it; the positive button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            DialogHelper.applyStyle(dialog, this);
            AppFlags.tipShownCount++;
        }
    }

    /**
     * Shows the message against the given error view and passes okButton along to ToastUtil.
     */
    private void showError(TextView errorTv, String errorMsg) {
        ToastUtil.showTip(errorTv, okButton, errorMsg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event obtains a new VelocityTracker and hands it, with the event, to
        // TouchHelper before normal dispatch continues.
        VelocityTracker velocityTracker = VelocityTracker.obtain();
        TouchHelper.getInstance().handleTouch(event, velocityTracker, this);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Trims all three answers, first reports every empty one at once, then stops at the first
     * answer over 32 characters. For example, with answers "", "dog" and "" two empty-answer tips
     * appear and nothing else happens. Only when all checks pass does it start CMiBaoCheckActivity
     * with the questions and answers as extras, leaving this activity open underneath.
     */
    public void checkAnswers() {
        this.answer1 = answer1Edit.getText().toString().trim();
        this.answer2 = answer2Edit.getText().toString().trim();
        this.answer3 = answer3Edit.getText().toString().trim();

        if (TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2) || TextUtils.isEmpty(answer3)) {
            if (TextUtils.isEmpty(answer1)) {
                showError(answer1ErrorView, getString(R.string.security_answer_is_empty));
            }
            if (TextUtils.isEmpty(answer2)) {
                showError(answer2ErrorView, getString(R.string.security_answer_is_empty));
            }
            if (TextUtils.isEmpty(answer3)) {
                showError(answer3ErrorView, getString(R.string.security_answer_is_empty));
            }
            return;
        }

        // The limit is 32 characters after trimming; a 33-character answer shows the too-long tip
        // and stops here.
        if (answer1.length() > 32) {
            showError(answer1ErrorView, getString(R.string.answer_too_long));
            return;
        }
        if (answer2.length() > 32) {
            showError(answer2ErrorView, getString(R.string.answer_too_long));
            return;
        }
        if (answer3.length() > 32) {
            showError(answer3ErrorView, getString(R.string.answer_too_long));
            return;
        }

        // Re-read from the views because choosing a question in a popup changes only the view
        // text, not these fields.
        this.question1 = question1View.getText().toString().trim();
        this.question2 = question2View.getText().toString().trim();
        this.question3 = question3View.getText().toString().trim();

        Intent intent = new Intent(this, CMiBaoCheckActivity.class);
        intent.putExtra("fromWhere", "from_mibao_check");
        intent.putExtra("ques1_from_mibao", question1);
        intent.putExtra("ques2_from_mibao", question2);
        intent.putExtra("ques3_from_mibao", question3);
        intent.putExtra("ans1_from_mibao", answer1);
        intent.putExtra("ans2_from_mibao", answer2);
        intent.putExtra("ans3_from_mibao", answer3);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the back image closes the screen and the OK button runs
        // validation; other ids are ignored.
        switch (view.getId()) {
            case R.id.mibao_back_img:
                finish();
                break;
            case R.id.mibao_ok_btn:
                checkAnswers();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, as Android rejects the
        // request afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mibao);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while answers
        // are typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        ActivityStack.getInstance().addActivity(this);
        initViews();
        // The tip appears only when FirstRunPrefs reports a first run, and even then only while
        // the AppFlags counter is still zero.
        if (FirstRunPrefs.isFirstIn(this)) {
            showTipDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Any editor action from the third answer field runs validation; returning false lets the
     * default handling of the action go on.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        checkAnswers();
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after returning from CMiBaoCheckActivity. The null check keeps setup
        // to the first start, so chosen questions are not reset to each list's first entry.
        if (question1View == null) {
            initQuestionViews();
        }
    }

    /**
     * Opens its popup as a drop-down under the tapped question view.
     */
    private static class PopupOpenClickListener implements View.OnClickListener {
        private final PopupWindow popupWindow;

        public PopupOpenClickListener(PopupWindow popupWindow) {
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            popupWindow.showAsDropDown(v);
        }
    }

    /**
     * On a pick, copies the chosen string into the question view and closes the popup.
     */
    private static class PopupItemClickListener implements AdapterView.OnItemClickListener {
        private final PopupWindow popupWindow;
        private final CTextViewWithPopList questionView;
        private final ArrayList<String> questionItems;
        /**
         * Starts as the question text passed in and is replaced by each pick; the activity's own
         * question fields are not touched.
         */
        private String selectedItem;

        public PopupItemClickListener(PopupWindow popupWindow, CTextViewWithPopList questionView, ArrayList<String> questionItems, String selectedItem) {
            this.popupWindow = popupWindow;
            this.questionView = questionView;
            this.questionItems = questionItems;
            this.selectedItem = selectedItem;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedItem = questionItems.get(position);
            questionView.setText(questionItems.get(position));
            popupWindow.dismiss();
        }
    }
}
