/*
 * Runs the calculator's main screen: every keypad button shares one click listener that dispatches
 * on the button's label, checks the key against the previous entry in tokenBuffer, appends
 * accepted text to inputField, and on "=" rewrites the expression into one-letter operator codes
 * for the inner ExpressionEvaluator. The evaluator computes with operator-precedence stacks,
 * formats the number, then saves the screen state and a history row that loadHistory re-queries
 * into the list. Three preference stores hold first-run flags and counters, user settings, and the
 * last input and memory line. onCreate builds stores, views and listeners in a fixed order, and
 * each onResume posts startupTask, which rebinds views and recreates the activity when stored
 * layout, background or theme values no longer match their last-seen copies. Popups, dialogs and
 * the sliding menu add copying, a ChineseAmountFormatter view of the number, history actions and
 * links to other screens.
 */
package com.lanvora.calculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.myappmenu.slidingmenu.lib.SlidingMenu;
import com.myappmenu.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lanvora.calculator.b.ColorAdapter;
import com.lanvora.calculator.b.ColorItem;
import com.lanvora.calculator.a.HistoryRecord;
import com.lanvora.calculator.comfort.ComfortActivity;
import com.lanvora.calculator.data.SaveRestore;
import com.lanvora.calculator.c.HistoryDao;
import com.lanvora.calculator.guide.Guide;
import com.lanvora.calculator.secure.EncryptedPreferences;
import com.lanvora.calculator.util.ActivityStack;
import com.lanvora.calculator.util.ThemeHelper;
import com.lanvora.calculator.util.ThemePrefs;
import com.lanvora.calculator.view.AutoScaleTextView;
import com.lanvora.calculator.widget.CustomDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * 计算器主Activity，管理计算器的核心功能和UI界面。
 * 实现表达式输入、计算、历史记录管理等功能。
 */
public class MainActivity extends SlidingFragmentActivity implements TextToSpeech.OnInitListener, View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    // ==================== 数据库 ====================
    private HistoryDao historyDb = HistoryDao.getInstance(this);

    // ==================== UI 控件 ====================
    /** 输入框：编辑当前算式 */
    private EditText inputField;
    /** 结果显示：显示计算结果 */
    private TextView resultView;
    /** 震动开关图标 */
    private ImageView vibrateIcon;
    /** 语音开关图标 */
    private ImageView speechIcon;
    /** 角度/弧度模式指示标签 */
    private TextView degreeLabel;
    /** 记忆显示：自动缩放文字，显示上一行算式 */
    AutoScaleTextView memoryView;
    /** 提示信息文本框 */
    private TextView tipView;

    /** 复制按钮 */
    private Button copyButton;
    /** 结果转中文弹窗按钮 */
    private Button resultPopupButton;
    /** 跳转历史页面 */
    private Button historyActivityButton;
    /** 主题按钮 */
    Button themeButton;

    // ==================== 键盘按钮 ====================
    private Button divideButton;          // ÷
    private Button mulButton;             // ×
    private Button subButton;             // -
    private Button addButton;             // +
    private Button equalButton;           // =
    private Button sinButton;             // sin
    private Button cosButton;             // cos
    private Button tanButton;             // tan
    private Button logButton;             // log
    private Button lnButton;              // ln
    private Button sqrtButton;            // √
    private Button squareButton;          // ^
    private Button factorialButton;       // n!
    private Button backspaceButton;       // DEL
    /**
     * Only one of backspaceButton and backspaceSmallButton is visible at a time; startupTask picks
     * it from the "buju" layout mode, and both share the same click and long-click handling.
     */
    private Button backspaceSmallButton;  // DEL（另一布局）
    private Button leftButton;            // (
    private Button rightButton;           // )
    private Button dotButton;             // .
    private Button degreeButton;          // 角度/弧度切换
    private Button clearButton;           // C

    // ==================== 小键盘区按钮 ====================
    private Button smallDivideButton;
    private Button smallMulButton;
    private Button smallSubButton;
    private Button smallAddButton;
    private Button smallEqualButton;
    private Button smallDotButton;
    private Button smallDelButton;
    private Button smallChangeSignButton;
    private Button smallParenLeftButton;
    private Button eulerButton;           // e

    /**
     * Reassigned by buildShareDialog on each call; showShareDialog finds its confirm button in
     * this view right after building, so the two calls must stay paired in that order.
     */
    private View shareDialogView;
    private Button okButton;

    // ==================== 侧边菜单 ====================
    private LinearLayout menuBarLayout;
    private Button comfortButton;         // ComfortActivity 入口
    private Button ttsButton;             // Stts 入口
    private Button zhButton;              // Szh 入口

    // ==================== 辅助弹窗 ====================
    private ListView historyList;         // 历史记录列表
    /**
     * Shared by buildClearAllDialog and buildDeleteDialog, each of which overwrites it; callers
     * look up their confirm and cancel buttons immediately after building, before another dialog
     * can replace the view.
     */
    private View deleteDialogView;        // 删除/清空历史确认对话框

    // ==================== 设置 ====================
    int speechEnabled;
    /**
     * Speech flag, 1 for on; refreshIcons reloads it from the "speech" setting using the current
     * value as default, so a missing key keeps whatever was last read.
     */
    int vibrateEnabled;
    /**
     * Reloaded from "bn" on every formatNumber call; 0 to 20 select up to that many fraction
     * digits and -1 selects up to 29.
     */
    int decimalPlaces;
    /** 0=正常模式, 1=进阶模式 */
    int layoutMode;
    /** 0=不显示千位分隔符 */
    int thousandsSeparatorMode;
    /**
     * Value 1 means the system wallpaper is drawn behind the screen. The delayed task in
     * startupTask reloads it from "wabg"; the translucent-bar check earlier in startupTask runs
     * before that reload and sees the value from the previous pass, 0 on the first.
     */
    int wallpaperMode;
    /**
     * Pixel height from the framework "status_bar_height" dimension, 0 when that resource is
     * absent; startupTask uses it as top padding of the main background on KitKat and later.
     */
    int statusBarHeight;

    // ==================== 数据 ====================
    private Cursor historyCursor;
    /**
     * Replaced by a new record on every saveHistoryRecord call and then handed to the DAO.
     */
    private HistoryRecord historyRecord;
    /**
     * Rebuilt by loadHistory over the newest cursor on each call.
     */
    SimpleCursorAdapter historyAdapter;

    // ==================== 弹窗 ====================
    private PopupWindow resultPopup;   // 结果弹窗（显示结果转中文等）
    /**
     * Stays null until the input field is first tapped; onKeyDown checks for null before asking
     * whether it is showing, and treats resultPopup the same way.
     */
    private PopupWindow inputPopup;    // 输入框弹窗（显示当前算式）

    // ==================== 布局 ====================
    private RelativeLayout outLayout;     // 菜单按钮区
    private RelativeLayout settingsLayout;// 设置布局
    private RelativeLayout mainBgLayout;  // 主背景
    private LinearLayout calcBgLayout;    // 计算区背景
    private LinearLayout adLayout;
    private LinearLayout personalLayout;  // Gerensds 入口
    private LinearLayout bmiLayout;       // Bmi 入口
    private LinearLayout sysLayout;       // SysActivity 入口
    private LinearLayout tipLayout;       // 提示框布局

    // ==================== SharedPreferences ====================
    EncryptedPreferences configPrefs;
    /**
     * settingsPrefs and settingsEditor are created again in startupTask on every resume, over the
     * same "setting_infos" name.
     */
    EncryptedPreferences settingsPrefs;
    EncryptedPreferences memoryPrefs;
    /**
     * configEditor writes "first", "good", "click" and "cal"; settingsEditor writes "chth",
     * "night", "buju2" and "chbg"; memoryEditor writes "mem" and "input". Each put is followed by
     * its own commit.
     */
    EncryptedPreferences.EncryptedEditor configEditor;    // config存储
    EncryptedPreferences.EncryptedEditor settingsEditor;  // 用户设置存储
    EncryptedPreferences.EncryptedEditor memoryEditor;    // 记忆存储

    // ==================== 震动 ====================
    private Vibrator vibrator;

    // ==================== 音效 ====================
    public SoundService soundService;

    // ==================== 语音 ====================
    private TextToSpeech tts;

    // ==================== UI 缓存 ====================
    private Button[] numberButtons = new Button[10];     // 0-9
    /**
     * Indexed by digit value like numberButtons, so altNumberButtons[7] is the small-keypad 7;
     * both arrays get the shared key listener.
     */
    private Button[] altNumberButtons = new Button[10];  // 小键盘区0-9

    // ==================== 滑动菜单 ====================
    protected SlidingMenu slidingMenu;

    // ==================== 输入状态 ====================
    public String lastExpression;
    /**
     * Set from the restored input text in restoreState and to the rewritten expression when "=" is
     * pressed; the evaluator receives this string.
     */
    public String evaluatedExpression;
    /**
     * Time in milliseconds of the last Back press that showed the exit toast; a second Back within
     * 2000 ms of it goes to the home screen.
     */
    private long lastBackPressTime = 0L;
    private int pressCount = 0;
    /** 下一次输入是否替换当前内容 */
    public boolean replaceNext = true;
    /** true=角度制, false=弧度制 */
    public boolean degreeMode = true;
    /** π 值 */
    public double piValue = Math.atan(1.0) * 4.0;
    /** 当前按键是否通过合法性检查 */
    public boolean digitEntryAllowed = true;
    /** false 表示刚清空或计算后，下一次输入重新开始 */
    public boolean entryLocked = true;
    /** 错误状态标记 */
    public boolean errorState = false;
    /** 恢复状态后为 true，影响首个算符的检查 */
    public boolean inputReady = false;
    /** e 值 */
    public double eulerValue = 2.718281828459045;
    /**
     * Decimal text of e and π, fixed when the activity object is built from the two double fields
     * above; the "=" handler pastes these strings in place of the symbols before evaluation.
     */
    String eulerText = String.valueOf(eulerValue);
    String piText = String.valueOf(piValue);

    // ==================== 统计 ====================
    int clickCount = 0;
    /**
     * Number of completed evaluations, persisted as "cal" by saveHistoryRecord and reloaded in
     * onCreate.
     */
    int calcCount = 0;
    /**
     * Launch counter stored as "good"; bindViews increments it and shows the share dialog when the
     * stored value is a multiple of 18.
     */
    int goodCount = 0;

    /**
     * 音效服务连接回调。
     */
    private ServiceConnection soundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this callback runs, soundService is null; the keypad listener wraps playSound
            // in a try and shows a wait toast, while clearInput calls it directly.
            SoundService.SoundBinder binder = (SoundService.SoundBinder) service;
            soundService = binder.getService();
        }

        // Leaves soundService pointing at the last bound instance.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * One entry per accepted key, such as "7", "(" or "sin"; checkOperatorState and DEL read only
     * the first tokenCount entries of these fixed 500 slots.
     */
    String[] tokenBuffer = new String[500];
    /**
     * Number of live entries in tokenBuffer; a clear, a restore, "=" and several DEL paths reset
     * it to 0.
     */
    int tokenCount = 0;

    /**
     * Activity 创建时的初始化方法。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ThemeHelper.applyTheme runs before super.onCreate and setContentView, so whatever it
        // changes is in place when the layout is inflated.
        ThemeHelper.applyTheme(this, ThemeHelper.loadTheme(this));
        super.onCreate(savedInstanceState);
        // Paired with ActivityStack.removeActivity in onDestroy.
        ActivityStack.addActivity(this);
        setContentView(R.layout.main);

        // 初始化 SharedPreferences
        configPrefs = new EncryptedPreferences(this, "config", Context.MODE_PRIVATE);
        configEditor = configPrefs.createEditor();
        settingsPrefs = new EncryptedPreferences(this, "setting_infos", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.createEditor();
        memoryPrefs = new EncryptedPreferences(this, "memory", Context.MODE_PRIVATE);
        memoryEditor = memoryPrefs.createEditor();

        // 首次打开时展示引导页
        // The first-run flag is written before the guide starts, so the guide and the backup
        // prompt appear only once.
        if (configPrefs.getString("first", "0").equals("0")) {
            configEditor.putString("first", "1").commit();
            // Backup folder under external storage; only its last path segment is created below,
            // since File.mkdir does not create missing parent folders.
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/LanvoRaCalculator/backup/";
            startActivity(new Intent(this, Guide.class));
            File dir = new File(sdPath);
            // mkdir returns false without effect when a parent folder is missing, and the exists
            // check below then skips the restore prompt.
            if (!dir.exists()) {
                dir.mkdir();
            }
            // 如果有历史备份文件，给用户恢复选项
            if (dir.exists() && dir.isDirectory()) {
                // A folder just created here is empty, so the prompt appears only when it already
                // held files.
                if (dir.list().length > 0) {
                    final CustomDialog customDialog = new CustomDialog(this);
                    customDialog.setTitle("提示:");
                    customDialog.setMessage("发现以前备份的记录，是否查看/恢复？\n可有助于帮你恢复原有重要记录\n建议恢复!");
                    customDialog.setNegativeButton("不用管", new View.OnClickListener() {
                        public void onClick(View v) {
                            showToast("好的，你还可以去历史记录备份与恢复");
                            customDialog.dismiss();
                        }
                    });
                    customDialog.setPositiveButton("查看", new View.OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(MainActivity.this, SaveRestore.class));
                            customDialog.dismiss();
                        }
                    });
                    // Not cancelable, so the user must pick one of the two buttons to close it.
                    customDialog.setCancelable(false);
                    customDialog.show();
                }
            }
        }
        // Sets the slidingMenu field, which onGlobalLayout and onKeyDown use later.
        setupSlidingMenu();

        // 获取状态栏高度
        statusBarHeight = getStatusBarHeight();

        // 初始化震动
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // This activity is the init listener; onInit picks the speech language once the engine
        // reports its status.
        tts = new TextToSpeech(this, this);

        // 加载界面
        bindViews();
        bindClickListeners();
        restoreState();
        setupHistoryListeners();

        // 读取统计次数
        clickCount = configPrefs.getInt("click", 0);
        calcCount = configPrefs.getInt("cal", 0);
    }

    /**
     * 应用暂停时保存状态。
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Together with the save in onStop, this stores the memory line and input text whenever
        // the screen leaves the foreground.
        saveState();
        // Removes the layout listener that startupTask adds on each resume, keeping one
        // registration per visible period.
        mainBgLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * 初始化所有UI控件绑定。
     */
    private void bindViews() {
        // 分享按钮
        okButton = (Button) LayoutInflater.from(this).inflate(R.layout.say, null).findViewById(R.id.ok);

        // Runs on every bindViews call, which happens in onCreate and again from startupTask on
        // each resume; with a stored value of 16, a fresh launch writes 17 then 18, and the second
        // pass shows the share dialog.
        goodCount = configPrefs.getInt("good", 0);
        goodCount++;
        configEditor.putInt("good", goodCount).commit();
        if (configPrefs.getInt("good", 0) % 18 == 0) {
            showShareDialog();
        }

        // 输入/结果显示
        inputField = (EditText) findViewById(R.id.input);
        resultView = (TextView) findViewById(R.id.re);
        vibrateIcon = (ImageView) findViewById(R.id.vc);
        speechIcon = (ImageView) findViewById(R.id.sc);
        degreeLabel = (TextView) findViewById(R.id.deg);
        memoryView = (AutoScaleTextView) findViewById(R.id.mem);
        tipView = (TextView) findViewById(R.id.tipp);
        tipLayout = (LinearLayout) findViewById(R.id.tt);

        // 布局容器
        outLayout = (RelativeLayout) findViewById(R.id.out);
        settingsLayout = (RelativeLayout) findViewById(R.id.set);
        themeButton = (Button) findViewById(R.id.theme);
        mainBgLayout = (RelativeLayout) findViewById(R.id.mbg);
        calcBgLayout = (LinearLayout) findViewById(R.id.cbg);
        menuBarLayout = (LinearLayout) findViewById(R.id.menu_vg);
        adLayout = (LinearLayout) findViewById(R.id.abg);
        personalLayout = (LinearLayout) findViewById(R.id.mos);
        bmiLayout = (LinearLayout) findViewById(R.id.mob);
        sysLayout = (LinearLayout) findViewById(R.id.moj);
        comfortButton = (Button) findViewById(R.id.mcom);
        ttsButton = (Button) findViewById(R.id.mtts);
        zhButton = (Button) findViewById(R.id.mzh);

        // 数字按钮
        numberButtons[0] = (Button) findViewById(R.id.zero);
        numberButtons[1] = (Button) findViewById(R.id.one);
        numberButtons[2] = (Button) findViewById(R.id.two);
        numberButtons[3] = (Button) findViewById(R.id.three);
        numberButtons[4] = (Button) findViewById(R.id.four);
        numberButtons[5] = (Button) findViewById(R.id.five);
        numberButtons[6] = (Button) findViewById(R.id.six);
        numberButtons[7] = (Button) findViewById(R.id.seven);
        numberButtons[8] = (Button) findViewById(R.id.eight);
        numberButtons[9] = (Button) findViewById(R.id.nine);

        // 小键盘区数字按钮
        altNumberButtons[0] = (Button) findViewById(R.id.zeros);
        altNumberButtons[1] = (Button) findViewById(R.id.ones);
        altNumberButtons[2] = (Button) findViewById(R.id.twos);
        altNumberButtons[3] = (Button) findViewById(R.id.threes);
        altNumberButtons[4] = (Button) findViewById(R.id.fours);
        altNumberButtons[5] = (Button) findViewById(R.id.fives);
        altNumberButtons[6] = (Button) findViewById(R.id.sixs);
        altNumberButtons[7] = (Button) findViewById(R.id.sevens);
        altNumberButtons[8] = (Button) findViewById(R.id.eights);
        altNumberButtons[9] = (Button) findViewById(R.id.nines);

        // 小键盘区操作按钮
        smallDivideButton = (Button) findViewById(R.id.divides);
        smallMulButton = (Button) findViewById(R.id.muls);
        smallSubButton = (Button) findViewById(R.id.subs);
        smallAddButton = (Button) findViewById(R.id.adds);
        smallEqualButton = (Button) findViewById(R.id.equals);
        smallDelButton = (Button) findViewById(R.id.ds);
        smallDotButton = (Button) findViewById(R.id.dots);
        smallChangeSignButton = (Button) findViewById(R.id.cs);
        smallParenLeftButton = (Button) findViewById(R.id.pa);
        eulerButton = (Button) findViewById(R.id.e);

        // 运算符按钮
        divideButton = (Button) findViewById(R.id.divide);
        mulButton = (Button) findViewById(R.id.mul);
        subButton = (Button) findViewById(R.id.sub);
        addButton = (Button) findViewById(R.id.add);
        equalButton = (Button) findViewById(R.id.equal);

        // 函数按钮
        sinButton = (Button) findViewById(R.id.sin);
        cosButton = (Button) findViewById(R.id.cos);
        tanButton = (Button) findViewById(R.id.tan);
        logButton = (Button) findViewById(R.id.log);
        lnButton = (Button) findViewById(R.id.ln);
        sqrtButton = (Button) findViewById(R.id.sqrt);
        squareButton = (Button) findViewById(R.id.square);
        factorialButton = (Button) findViewById(R.id.factorial);
        backspaceButton = (Button) findViewById(R.id.bksp);
        backspaceSmallButton = (Button) findViewById(R.id.bksps);
        leftButton = (Button) findViewById(R.id.left);
        rightButton = (Button) findViewById(R.id.right);
        dotButton = (Button) findViewById(R.id.dot);
        clearButton = (Button) findViewById(R.id.c);
        degreeButton = (Button) findViewById(R.id.drg);
        copyButton = (Button) findViewById(R.id.copy);
        resultPopupButton = (Button) findViewById(R.id.hi);
        historyActivityButton = (Button) findViewById(R.id.his);

        // Attaches listeners to the views just looked up, so running bindViews again re-registers
        // them on the same views.
        bindExtraListeners();
    }

    /**
     * 绑定按钮点击监听器。
     */
    private void bindClickListeners() {
        // Every keypad button uses buttonClickListener, which decides what to do from the button's
        // label, not its id.
        for (int i = 0; i < 10; i++) {
            numberButtons[i].setOnClickListener(buttonClickListener);
        }

        // 小键盘区按钮
        for (int i = 0; i < 10; i++) {
            altNumberButtons[i].setOnClickListener(buttonClickListener);
        }

        smallDivideButton.setOnClickListener(buttonClickListener);
        smallMulButton.setOnClickListener(buttonClickListener);
        smallSubButton.setOnClickListener(buttonClickListener);
        smallAddButton.setOnClickListener(buttonClickListener);
        smallEqualButton.setOnClickListener(buttonClickListener);
        smallDelButton.setOnClickListener(buttonClickListener);
        smallChangeSignButton.setOnClickListener(buttonClickListener);
        smallDotButton.setOnClickListener(buttonClickListener);

        eulerButton.setOnClickListener(buttonClickListener);
        smallParenLeftButton.setOnClickListener(buttonClickListener);

        // 运算符
        divideButton.setOnClickListener(buttonClickListener);
        mulButton.setOnClickListener(buttonClickListener);
        subButton.setOnClickListener(buttonClickListener);
        addButton.setOnClickListener(buttonClickListener);
        equalButton.setOnClickListener(buttonClickListener);

        // 函数按钮
        sinButton.setOnClickListener(buttonClickListener);
        cosButton.setOnClickListener(buttonClickListener);
        tanButton.setOnClickListener(buttonClickListener);
        logButton.setOnClickListener(buttonClickListener);
        lnButton.setOnClickListener(buttonClickListener);
        sqrtButton.setOnClickListener(buttonClickListener);
        squareButton.setOnClickListener(buttonClickListener);
        factorialButton.setOnClickListener(buttonClickListener);
        backspaceButton.setOnClickListener(buttonClickListener);
        backspaceSmallButton.setOnClickListener(buttonClickListener);
        leftButton.setOnClickListener(buttonClickListener);
        rightButton.setOnClickListener(buttonClickListener);
        dotButton.setOnClickListener(buttonClickListener);
        degreeButton.setOnClickListener(buttonClickListener);
        clearButton.setOnClickListener(buttonClickListener);

        // 绑定音效服务
        bindService(new Intent(this, SoundService.class), soundConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 绑定额外的点击和长按监听器。
     */
    private void bindExtraListeners() {
        // These views go to onClick in this activity, which switches on the view id.
        copyButton.setOnClickListener(this);
        resultPopupButton.setOnClickListener(this);
        historyActivityButton.setOnClickListener(this);
        inputField.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        bmiLayout.setOnClickListener(this);
        sysLayout.setOnClickListener(this);
        comfortButton.setOnClickListener(this);
        ttsButton.setOnClickListener(this);
        zhButton.setOnClickListener(this);

        // 长按 = 清空
        smallDelButton.setOnLongClickListener(this);
        backspaceButton.setOnLongClickListener(this);
        backspaceSmallButton.setOnLongClickListener(this);
    }

    /**
     * 点击事件处理。
     */
    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String expr = inputField.getText().toString();
                // With "codq" at its default 0, thousands separators are stripped before copying,
                // so "1,234" is copied as "1234".
                if (settingsPrefs.getInt("codq", 0) == 0) {
                    expr = expr.replaceAll(",", "");
                }
                // The empty check runs after stripping, so a field holding only commas also counts
                // as empty.
                if (expr.equals("")) {
                    Toast.makeText(getApplicationContext(), "没有需要复制的", Toast.LENGTH_SHORT).show();
                    break;
                }
                clipboard.setText(expr);
                Toast.makeText(getApplicationContext(), "已复制结果" + expr + "到剪贴板", Toast.LENGTH_SHORT).show();
                break;

            case R.id.hi:
                // buildResultPopup builds a new PopupWindow each time, so the toggle that follows
                // always finds it hidden and shows it.
                buildResultPopup();
                toggleResultPopup();
                break;

            case R.id.his:
                Intent intent = new Intent();
                intent.setClass(this, History_List.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                break;

            // Builds a fresh popup with the current text on every tap; the soft keyboard the tap
            // may raise is hidden and the caret moved to the end.
            case R.id.input:
                buildInputPopup();
                toggleInputPopup();
                inputField.requestFocus();
                inputField.setSelection(inputField.length());
                hideKeyboard();
                break;

            case R.id.mcom:
                startActivity(new Intent(this, ComfortActivity.class));
                break;

            case R.id.mob:
                startActivity(new Intent(this, Bmi.class));
                break;

            case R.id.moj:
                startActivity(new Intent(this, SysActivity.class));
                break;

            case R.id.mos:
                startActivity(new Intent(this, Gerensds.class));
                break;

            case R.id.mtts:
                startActivity(new Intent(this, Stts.class));
                break;

            case R.id.mzh:
                startActivity(new Intent(this, Szh.class));
                break;

            // Animated toggle of the sliding menu set up in setupSlidingMenu.
            case R.id.out:
                slidingMenu.toggle(true);
                break;

            case R.id.set:
                startActivity(new Intent(this, Set.class));
                overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                break;

            case R.id.theme:
                showThemeDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 显示主题选择对话框。
     */
    public void showThemeDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("更换主题");
        // imageIds, names and colorIds are parallel arrays of twelve; the grid position a user
        // taps is stored as the theme index, so their order defines what each stored index means.
        Integer[] imageIds = {
            R.drawable.red_round, R.drawable.brown_round, R.drawable.blue_round,
            R.drawable.blue_grey_round, R.drawable.yellow_round, R.drawable.deep_purple_round,
            R.drawable.pink_round, R.drawable.green_round, R.drawable.qgreen_round,
            R.drawable.orange_round, R.drawable.ya_green_round, R.drawable.hblack_round
        };
        String[] names = {
            "姨妈红", "古铜棕", "知乎蓝", "低调灰", "伊藤橙", "基佬紫",
            "哔哩粉", "森林绿", "青果绿", "鲜果橙", "水鸭青", "商务黑"
        };
        Integer[] colorIds = {
            R.color.red, R.color.brown, R.color.blue, R.color.blue_grey,
            R.color.yellow, R.color.deep_purple, R.color.pink, R.color.green,
            R.color.qgreen, R.color.orange, R.color.ya_green, R.color.hblack
        };
        List<ColorItem> colorItems = new ArrayList<>();
        for (int i = 0; i < imageIds.length; i++) {
            ColorItem item = new ColorItem();
            item.setImageResId(imageIds[i]);
            item.setName(names[i]);
            item.setColor(colorIds[i]);
            colorItems.add(item);
        }
        ColorAdapter adapter = new ColorAdapter(this, colorItems);
        // Marks the current theme, defaulting to index 8 when none is stored; applyTheme and
        // startupTask read it with the same default.
        adapter.setSelectedPosition((Integer) ThemePrefs.getValue(this, getResources().getString(R.string.change_theme_key), 8));
        GridView gridView = (GridView) LayoutInflater.from(this).inflate(R.layout.colors_panel_layout, null);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setAdapter(adapter);
        dialog.setView(gridView);
        // The dialog is shown first so its handle can be passed into the item listener, which
        // needs it to dismiss.
        final AlertDialog dialogObj = dialog.show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyTheme(dialogObj, position);
            }
        });
    }

    /**
     * 应用主题。
     */
    private void applyTheme(AlertDialog dialog, int themeIndex) {
        // "chth" is written with the tapped index before any branch, even when the night-mode
        // prompt is then declined; startupTask's delayed check later finds "chth" different from
        // the stored theme, copies the stored theme back into "chth" and recreates the activity.
        settingsEditor.putInt("chth", themeIndex).commit();
        // Tapping the theme already in use only closes the dialog.
        if (themeIndex == (Integer) ThemePrefs.getValue(this, getResources().getString(R.string.change_theme_key), 8)) {
            dialog.dismiss();
        } else if (settingsPrefs.getInt("night", 0) == 1) {
            showNightDialog(themeIndex);
        } else {
            ThemePrefs.putValue(this, getResources().getString(R.string.change_theme_key), themeIndex);
            recreateActivity(false);
            dialog.dismiss();
        }
    }

    @SuppressLint("NewApi")
    /**
     * 重建Activity以应用新主题。
     */
    public void recreateActivity(boolean addAnim) {
        // Reuses the launching intent so the new instance gets the same extras, plus the "anim"
        // flag.
        Intent intent = getIntent();
        intent.putExtra("anim", addAnim);
        // Without animation, transitions are suppressed both before and after finish so the swap
        // to the new instance is not animated.
        if (!addAnim) {
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        finish();
        if (!addAnim) {
            overridePendingTransition(0, 0);
        }
        // The new instance runs onCreate again, reapplying the stored theme and layout.
        startActivity(intent);
    }

    /**
     * 夜间模式切换提示。
     */
    private void showNightDialog(final int theme) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.error);
        dialog.setTitle("夜间模式:");
        dialog.setMessage("当前为夜间模式，你要更换当前主题吗？");
        dialog.setPositiveButton("确定更换", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                // Night mode is switched off before the new theme is stored, and the activity is
                // then recreated to show it.
                settingsEditor.putInt("night", 0).commit();
                ThemePrefs.putValue(MainActivity.this, getResources().getString(R.string.change_theme_key), theme);
                recreateActivity(false);
                dlg.dismiss();
            }
        });
        dialog.setNegativeButton("保持夜间", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 长按事件处理。
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so the key's normal click does not also fire a
        // single DEL.
        switch (v.getId()) {
            case R.id.bksp:
            case R.id.bksps:
            case R.id.ds:
                clearInput();
                return true;
        }
        return false;
    }

    /**
     * 恢复时刷新界面。
     */
    @Override
    protected void onResume() {
        // Posting to the decor view defers the work until the window has been laid out; the second
        // post then queues startupTask on the main thread.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                uiHandler.post(startupTask);
            }
        });
        super.onResume();
    }

    private Handler uiHandler = new Handler();
    private Runnable startupTask = new Runnable() {
        public void run() {
            // Reloads the history list, which also replaces historyDb with a new HistoryDao.
            loadHistory();
            // Looks up views again and re-registers listeners; this also raises the "good" counter
            // a second time per launch.
            bindViews();
            // A new store and editor over "setting_infos" replace the ones from onCreate.
            settingsPrefs = new EncryptedPreferences(MainActivity.this, "setting_infos", Context.MODE_PRIVATE);
            settingsEditor = settingsPrefs.createEditor();
            mainBgLayout.getViewTreeObserver().addOnGlobalLayoutListener(MainActivity.this);
            // On KitKat and later, wallpaper or night mode also makes the status and navigation
            // bars translucent, and the main background is padded down by the status bar height in
            // every case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (wallpaperMode == 1 || settingsPrefs.getInt("night", 0) == 1) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                ((RelativeLayout) findViewById(R.id.mbg)).setPadding(0, statusBarHeight, 0, 0);
            }
            // "buju" is the layout mode and "buju2" its last-seen copy. With "buju" 1 and "buju2"
            // 0 the activity is recreated and "buju2" set to 1; on the next resume both match and
            // layout mode 1 shows backspaceSmallButton.
            layoutMode = settingsPrefs.getInt("buju", layoutMode);
            int lastSavedLayout = settingsPrefs.getInt("buju2", 0);
            if (lastSavedLayout != settingsPrefs.getInt("buju", 0)) {
                // recreateActivity returns after calling finish and startActivity, so the commit
                // on the next line still runs in this instance.
                recreateActivity(false);
                settingsEditor.putInt("buju2", layoutMode).commit();
            } else if (layoutMode == 1) {
                backspaceSmallButton.setVisibility(View.VISIBLE);
                backspaceButton.setVisibility(View.GONE);
            } else {
                backspaceSmallButton.setVisibility(View.GONE);
                backspaceButton.setVisibility(View.VISIBLE);
            }
            // After 188 ms the background is applied: the wallpaper drawable when "wabg" is 1,
            // otherwise a white calculator area and a fixed main color, both replaced by the night
            // color when "night" is 1.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    wallpaperMode = settingsPrefs.getInt("wabg", wallpaperMode);
                    if (wallpaperMode == 1) {
                        Drawable drawable = WallpaperManager.getInstance(MainActivity.this).getDrawable();
                        mainBgLayout.setBackgroundDrawable(drawable);
                    } else {
                        calcBgLayout.setBackgroundColor(Color.WHITE);
                        mainBgLayout.setBackgroundColor(-2039584);
                        if (settingsPrefs.getInt("night", 0) == 1) {
                            calcBgLayout.setBackgroundResource(R.color.nightcolor);
                            mainBgLayout.setBackgroundResource(R.color.nightcolor);
                        }
                    }
                    // Same last-seen pattern as "buju": a change of "wabg" since "chbg" was
                    // written recreates the activity once and records the new value.
                    if (settingsPrefs.getInt("chbg", 0) != settingsPrefs.getInt("wabg", 0)) {
                        recreateActivity(false);
                        settingsEditor.putInt("chbg", settingsPrefs.getInt("wabg", 0)).commit();
                    }
                    // Compares the theme index kept by ThemePrefs with "chth" and, when they
                    // differ, copies it over and recreates; the default 8 matches the other
                    // readers.
                    int currentTheme = (Integer) ThemePrefs.getValue(MainActivity.this, getResources().getString(R.string.change_theme_key), 8);
                    if (settingsPrefs.getInt("chth", 8) != currentTheme) {
                        settingsEditor.putInt("chth", currentTheme).commit();
                        recreateActivity(false);
                    }
                    // Applies navigation-bar padding directly when the device is configured with
                    // one, without waiting for the next layout callback.
                    if (isNavigationBarConfigured(MainActivity.this)) {
                        onGlobalLayout();
                    }
                }
            }, 188L);
            // Icons are refreshed 1688 ms after startup, reading "speech" and "v".
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    refreshIcons();
                }
            }, 1688L);
        }
    };

    /**
     * 刷新图标状态。
     */
    private void refreshIcons() {
        speechEnabled = settingsPrefs.getInt("speech", speechEnabled);
        if (speechEnabled == 1) {
            speechIcon.setBackgroundResource(R.drawable.volume_on);
        } else {
            speechIcon.setBackgroundResource(R.drawable.volume_off);
        }
        vibrateEnabled = settingsPrefs.getInt("v", vibrateEnabled);
        // The vibrate icon is hidden rather than swapped, while the speech icon switches between
        // two drawables.
        if (vibrateEnabled == 1) {
            vibrateIcon.setVisibility(View.VISIBLE);
        } else {
            vibrateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 检测是否有导航栏。
     */
    public boolean hasNavigationBar(Activity activity) {
        // getRealSize includes space taken by system bars while getSize excludes it; a real height
        // of 1920 against a usable 1794 returns true.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y != size.y;
    }

    /**
     * 全局布局监听，处理导航栏高度。
     */
    @Override
    public void onGlobalLayout() {
        // Refreshes slidingMenu from the base class before padding it.
        slidingMenu = getSlidingMenu();
        // On API 21 exactly, the layout-hide-navigation flag is set before the bar check; later
        // versions set it only in the no-bar branch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        // A visible navigation bar pads the menu bottom by the bar height, except on three
        // manufacturers checked by name, where the padding is reset to 0.
        if (hasNavigationBar(this)) {
            slidingMenu.setPadding(0, 0, 0, getNavigationBarHeight(this));
            if (isXiaomi() || isHuawei() || isMeizu()) {
                slidingMenu.setPadding(0, 0, 0, 0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            slidingMenu.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Manufacturer checks compare Build.MANUFACTURER ignoring case.
     */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isNavigationBarConfigured(Context context) {
        Resources res = context.getResources();
        // Starts from the framework's "config_showNavigationBar" boolean, false when the resource
        // id is not found.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = id > 0 && res.getBoolean(id);
        try {
            // Reads the "qemu.hw.mainkeys" system property through reflection on
            // android.os.SystemProperties; "1" forces false, "0" forces true, and any other value
            // or a reflection failure keeps the resource answer.
            Class<?> c = Class.forName("android.os.SystemProperties");
            // The Class object is passed as receiver, which a static method ignores.
            String value = (String) c.getMethod("get", String.class).invoke(c, "qemu.hw.mainkeys");
            if ("1".equals(value)) {
                hasNav = false;
            } else {
                if ("0".equals(value)) {
                    hasNav = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNav;
    }

    /**
     * 获取导航栏高度。
     */
    private int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Reads the framework "navigation_bar_height" dimension in pixels.
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /**
     * 应用销毁时的清理工作。
     */
    @Override
    protected void onDestroy() {
        // Undoes the bindService from bindClickListeners and releases the speech engine created in
        // onCreate.
        unbindService(soundConnection);
        tts.shutdown();
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 清空输入（长按删除键）。
     */
    private void clearInput() {
        // Performs the same resets as the C key plus a click sound; entryLocked false makes the
        // next key treat the field as a fresh start.
        soundService.playSound(this, "C");
        memoryView.setText("");
        inputField.setText("0");
        replaceNext = true;
        tokenCount = 0;
        digitEntryAllowed = true;
        entryLocked = false;
    }

    // ==================== 输入合法性检查 ====================
    private static final String OPERATORS = "+-×÷";
    private static final String FUNCTIONS = "sincostanloglnn!";

    /**
     * 检查前一个token与当前输入的组合是否合法。
     */
    private void checkOperatorState(String prev, String curr) {
        // Count of missing ")" reported by error 9.
        int parenCount = 0;
        int errorCode = 0;

        // After restoreState inputReady is true, and with a non-empty field only ")" is refused as
        // the first token. Otherwise an empty buffer, marked "#", also refuses ÷, ×, +, √ and ^,
        // while "-" may still start a negative number.
        if (inputReady && !inputField.getText().toString().equals("")) {
            if (prev.compareTo("#") == 0 && curr.compareTo(")") == 0) {
                errorCode = -1;
            }
        } else if (prev.compareTo("#") == 0 && (curr.compareTo("÷") == 0 || curr.compareTo("×") == 0 || curr.compareTo("+") == 0 || curr.compareTo(")") == 0 || curr.compareTo("√") == 0 || curr.compareTo("^") == 0)) {
            errorCode = -1;
        }

        // Each token maps to a class: 1 "(", 2 ")", 3 ".", 4 digit, e or π, 5 + - × ÷, 6 √ or ^, 7
        // function name. The previous class decides which current classes are refused; "(" then
        // "×" gives classes 1 and 5 and error 1, while "(" then "-" is allowed.
        if (prev.compareTo("#") != 0) {
            int prevState = prevTokenClass(prev);
            int currState = currTokenClass(curr);
            switch (prevState) {
                case 1:
                    if (currState == 2 || (currState == 5 && curr.compareTo("-") != 0) || currState == 6) {
                        errorCode = 1;
                    }
                    break;
                case 2:
                    if (currState == 1 || currState == 3 || currState == 4 || currState == 7) {
                        errorCode = 2;
                    }
                    break;
                case 3:
                    if (currState == 1 || currState == 7) {
                        errorCode = 3;
                    }
                    // Two decimal points in a row, class 3 after class 3, report the
                    // duplicate-point message.
                    if (currState == 3) {
                        errorCode = 8;
                    }
                    break;
                case 4:
                    if (currState == 1 || currState == 7) {
                        errorCode = 4;
                    }
                    break;
                case 5:
                    if (currState == 2 || currState == 5 || currState == 6) {
                        errorCode = 5;
                    }
                    break;
                case 6:
                    if (currState == 2 || currState == 5 || currState == 6 || currState == 7) {
                        errorCode = 6;
                    }
                    break;
                case 7:
                    if (currState == 2 || currState == 5 || currState == 6 || currState == 7) {
                        errorCode = 7;
                    }
                    break;
                default:
                    break;
            }
        }

        // Counts "." tokens since the last operator, function or bracket token. With tokens 1 . 5
        // a new "." finds one and fails with error 8; with 1 . 5 + 2 the "+" resets the count and
        // the point is accepted.
        if (errorCode == 0 && curr.compareTo(".") == 0) {
            int decimalCount = 0;
            for (int i = 0; i < tokenCount; i++) {
                String token = tokenBuffer[i];
                if (token.compareTo(".") == 0) {
                    decimalCount++;
                }
                if (token.compareTo("sin") == 0 || token.compareTo("cos") == 0 || token.compareTo("tan") == 0 || token.compareTo("log") == 0 || token.compareTo("ln") == 0 || token.compareTo("n!") == 0 || token.compareTo("√") == 0 || token.compareTo("^") == 0 || token.compareTo("÷") == 0 || token.compareTo("×") == 0 || token.compareTo("-") == 0 || token.compareTo("+") == 0 || token.compareTo("(") == 0 || token.compareTo(")") == 0) {
                    decimalCount = 0;
                }
            }
            if (decimalCount + 1 > 1) {
                errorCode = 8;
            }
        }

        // A ")" with no unmatched "(" before it is refused; after "(2)" the depth is 0, so another
        // ")" gives error 10.
        if (errorCode == 0 && curr.compareTo(")") == 0) {
            int parenDepth = 0;
            for (int i = 0; i < tokenCount; i++) {
                String token = tokenBuffer[i];
                if (token.compareTo("(") == 0) {
                    parenDepth++;
                }
                if (token.compareTo(")") == 0) {
                    parenDepth--;
                }
            }
            if (parenDepth == 0) {
                errorCode = 10;
            }
        }

        // "=" is refused while brackets are open, reporting how many; "((2+3" leaves depth 2 and
        // the tip asks for 2 more ")". With brackets balanced, "=" straight after √, ^ or a
        // function fails with error 6.
        if (errorCode == 0 && curr.compareTo("=") == 0) {
            int parenDepth = 0;
            for (int i = 0; i < tokenCount; i++) {
                String token = tokenBuffer[i];
                if (token.compareTo("(") == 0) {
                    parenDepth++;
                }
                if (token.compareTo(")") == 0) {
                    parenDepth--;
                }
            }
            if (parenDepth > 0) {
                parenCount = parenDepth;
                errorCode = 9;
            } else if (parenDepth == 0 && "\u221a^sincostanloglnn!".indexOf(prev) != -1) {
                errorCode = 6;
            }
        }

        // Called with code 0 as well, where it changes nothing.
        showInputError(parenCount, errorCode, 0, prev, curr);
    }

    /**
     * 获取前一个token的状态标号。
     */
    private int prevTokenClass(String s) {
        // The three exact matches come first; the remaining sets are tested by substring, so this
        // order decides the class whenever a text appears in more than one set.
        if (s.compareTo("(") == 0) return 1;
        if (s.compareTo(")") == 0) return 2;
        if (s.compareTo(".") == 0) return 3;
        if ("0123456789e\u03c0".indexOf(s) != -1) return 4;
        if (OPERATORS.indexOf(s) != -1) return 5;
        if ("\u221a^".indexOf(s) != -1) return 6;
        if (FUNCTIONS.indexOf(s) != -1) return 7;
        return 0;
    }

    /**
     * 获取当前token的状态标号。
     */
    private int currTokenClass(String s) {
        // Uses the same classes as prevTokenClass; the two must stay identical because the rules
        // compare their results.
        if (s.compareTo("(") == 0) return 1;
        if (s.compareTo(")") == 0) return 2;
        if (s.compareTo(".") == 0) return 3;
        if ("0123456789e\u03c0".indexOf(s) != -1) return 4;
        if (OPERATORS.indexOf(s) != -1) return 5;
        if ("\u221a^".indexOf(s) != -1) return 6;
        if (FUNCTIONS.indexOf(s) != -1) return 7;
        return 0;
    }

    /**
     * 显示输入错误提示。
     */
    private void showInputError(int parenCount, int errorCode, int param, String prev, String curr) {
        // Any non-zero code clears digitEntryAllowed; the click listener then skips storing the
        // token, appending it and running "=", and sets the flag back at the end of the press.
        if (errorCode != 0) {
            digitEntryAllowed = false;
        }
        switch (errorCode) {
            case 1:
                // Each message names the refused previous token and what may follow it.
                showTip(prev + "  后应输入：数字、函数、小数点、( 和 -");
                return;
            case 2:
                showTip(prev + "  后应输入：运算符、)");
                return;
            case 3:
                showTip(prev + "  后应输入：数字、运算符 和 )");
                return;
            case 4:
                showTip(prev + "  后应输入：数字、运算符、小数点 和 )");
                return;
            case 5:
                showTip(prev + "  后应输入：数字、函数、小数点 和 (");
                return;
            case 6:
                showTip(prev + "  后应输入：数字、小数点 和 (");
                return;
            case 7:
                showTip(prev + "  后应输入：数字、小数点 和 )");
                return;
            case 8:
                showTip("小数点重复");
                return;
            case 9:
                showTip("不能计算，缺少 " + parenCount + " 个 )");
                return;
            case 10:
                showTip("不需要  )");
                return;
            case -1:
                // This case names the current token, since there is no previous one.
                showTip(curr + "  不能作为第一个算符");
                return;
            default:
                return;
        }
    }

    /**
     * 追加输入字符串。
     */
    private void appendInput(String input) {
        // When replaceNext is set, the key replaces the whole field. After "=" shows 12, pressing
        // 3 gives "3", while pressing + first loads the old text as tokens, clears replaceNext and
        // gives "12+".
        if (replaceNext) {
            inputField.setText(input);
        } else {
            inputField.append(input);
        }
        replaceNext = false;
    }

    /**
     * 获取末尾功能符号的 token 长度。
     */
    private int getFunctionTokenLength(String expr) {
        // Each test checks the last character before earlier ones and && stops at the first
        // mismatch, so inputs such as "5" or "ln" never index below 0. "12+sin" returns 3 and
        // "3n!" returns 2.
        if (expr.charAt(expr.length() - 1) == 'n' && expr.charAt(expr.length() - 2) == 'i' && expr.charAt(expr.length() - 3) == 's' || expr.charAt(expr.length() - 1) == 's' && expr.charAt(expr.length() - 2) == 'o' && expr.charAt(expr.length() - 3) == 'c' || expr.charAt(expr.length() - 1) == 'n' && expr.charAt(expr.length() - 2) == 'a' && expr.charAt(expr.length() - 3) == 't' || expr.charAt(expr.length() - 1) == 'g' && expr.charAt(expr.length() - 2) == 'o' && expr.charAt(expr.length() - 3) == 'l') {
            return 3;
        }
        if (expr.charAt(expr.length() - 1) == 'n' && expr.charAt(expr.length() - 2) == 'l' || expr.charAt(expr.length() - 1) == '!' && expr.charAt(expr.length() - 2) == 'n') {
            return 2;
        }
        // Anything else, including digits and one-symbol operators, counts as one character.
        return 1;
    }

    /**
     * 检查表达式是否只含允许的字符。
     */
    private boolean isValidExpression(String expr) {
        // Walks the string and stops at the first character outside the allowed set; the result is
        // true only when the walk reached the end, so "" and "2+3" pass while "Error" or a quoted
        // evaluation message fails.
        int i = 0;
        while (i < expr.length()) {
            char c = expr.charAt(i);
            if (c != '0' && c != '1' && c != '2' && c != '3' && c != '4'
                && c != '5' && c != '6' && c != '7' && c != '8' && c != '9'
                && c != '.' && c != '-' && c != '+' && c != '\u00d7' && c != '\u00f7'
                && c != '\u221a' && c != '^' && c != 's' && c != 'i' && c != 'n'
                && c != 'c' && c != 'o' && c != 't' && c != 'a' && c != 'l'
                && c != 'g' && c != '(' && c != ')' && c != 'e' && c != '\u03c0'
                && c != ',' && c != '\u8001' && c != '\u516c' && c != '\u5a46'
                && c != '!') {
                break;
            }
            i++;
        }
        return i == expr.length();
    }

    /**
     * 显示提示信息。
     */
    public void showTip(String tip) {
        // The tip stays visible for 2800 ms after each call, through a new Handler on the main
        // thread.
        tipView.setText(tip);
        tipLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tipLayout.setVisibility(View.GONE);
            }
        }, 2800L);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Chinese (PRC) speech is tried first and US English is used when its data is missing
            // or unsupported; after a failed init no language is set.
            int result = tts.setLanguage(Locale.PRC);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.US);
            }
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 朗读结果：仅当设置 "re_speech" 为 1（默认，同设置页）时朗读。
     */
    public void speakResult(String text) {
        if (settingsPrefs.getInt("re_speech", 1) == 1) {
            speakText(text);
        }
    }

    public void speakText(String text) {
        // QUEUE_FLUSH drops anything still being spoken, so a new result cuts off the previous
        // one.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public int getThemeColor() {
        return ThemeHelper.getThemeColor(this);
    }

    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    public int getStatusBarHeight() {
        // Returns 0 when the framework dimension is not found.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Activity 停止时自动保存状态。
     */
    @Override
    protected void onStop() {
        super.onStop();
        // saveState also runs in onPause, so both hooks write the same two values.
        saveState();
    }

    /**
     * 切换结果弹窗显示/隐藏。
     */
    public void toggleResultPopup() {
        // resultPopup starts null, so this must follow buildResultPopup, as it does in onClick.
        if (resultPopup.isShowing()) {
            dismissResultPopup();
        } else {
            showResultPopupAt();
        }
    }

    /**
     * 创建结果弹窗（转中文等操作）。
     */
    public void buildResultPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.showzh, null);
        // Full-screen and not focusable, so key events keep going to the activity, where onKeyDown
        // closes it on Back.
        resultPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        resultPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.tm));
        resultPopup.setOutsideTouchable(true);
        resultPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        TextView resultText = (TextView) popupView.findViewById(R.id.show);
        resultText.setTextIsSelectable(true);
        String rawText = inputField.getText().toString();
        // Separators are removed before parsing, so "1,234.5" is read as 1234.5.
        rawText = rawText.replaceAll(",", "");
        try {
            if (rawText.equals("")) {
                resultText.setText("没有数字");
                resultText.setTextColor(Color.RED);
            }
            int posE = rawText.indexOf("e");
            int posPi = rawText.indexOf("\u03c0");
            if (posE != -1) {
                resultText.setText("不是数字");
                resultText.setTextColor(Color.RED);
            }
            if (posPi != -1) {
                resultText.setText("不是数字");
                resultText.setTextColor(Color.RED);
            }
            // The formatter's text is used once the number parses: negatives get the "负" prefix in
            // red, others are black. For "-12" the popup shows "负" before the formatter's text for
            // "-12", and "整" is added because the input has at most 16 characters and no fraction.
            String chineseText = ChineseAmountFormatter.formatAmount(rawText);
            try {
                double value = Double.parseDouble(rawText);
                if (value < 0.0d) {
                    resultText.setText("负" + chineseText);
                    resultText.setTextColor(Color.RED);
                } else {
                    resultText.setText(chineseText);
                    resultText.setTextColor(Color.BLACK);
                }
                if (rawText.length() <= 16 && value % 1.0d == 0.0d) {
                    resultText.setText(resultText.getText() + "整");
                }
            } catch (Exception e) {
                resultText.setText("不是数字");
                resultText.setTextColor(Color.RED);
            }
        } catch (Exception e2) {
            try {
                Double.parseDouble(rawText);
                if (rawText.length() > 19) {
                    resultText.setText("数值太大，超出处理能力(最大支持16位整数)");
                    resultText.setTextColor(Color.BLACK);
                }
            } catch (Exception e3) {
                resultText.setText("不是数字");
                resultText.setTextColor(Color.RED);
            }
            e2.printStackTrace();
        }
        // The popup text is also copied to resultView, which the popup's copy and speak buttons
        // read.
        resultView.setText(resultText.getText());
        Button copyBtn = (Button) popupView.findViewById(R.id.zco);
        Button speakBtn = (Button) popupView.findViewById(R.id.spe);
        Button closeBtn = (Button) popupView.findViewById(R.id.hit);
        LinearLayout closeLayout = (LinearLayout) popupView.findViewById(R.id.hitt);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                    .setText(resultView.getText().toString());
                // The toast sits at the top, one seventh of the screen height down; on a
                // 1920-pixel screen that is 274 pixels.
                int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                Toast toast = Toast.makeText(MainActivity.this, "已复制", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, screenHeight / 7);
                toast.show();
                dismissResultPopup();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissResultPopup();
            }
        });
        speakBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speakText(resultView.getText().toString());
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissResultPopup();
            }
        });
    }

    public void showResultPopupAt() {
        // Anchored below the result line; the input popup uses the same anchor.
        resultPopup.showAsDropDown(findViewById(R.id.re));
    }

    public void dismissResultPopup() {
        resultPopup.dismiss();
        // Restores full window opacity after closing; dismissInputPopup does the same.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    public void toggleInputPopup() {
        if (inputPopup.isShowing()) {
            dismissInputPopup();
        } else {
            showInputPopupAt();
        }
    }

    @SuppressLint("WrongConstant")
    public void buildInputPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.shownum, null);
        // Same full-screen shape as the result popup, but focusable, so it takes key input while
        // shown.
        inputPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        inputPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.tm));
        inputPopup.setOutsideTouchable(true);
        inputPopup.setFocusable(true);
        inputPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        TextView inputText = (TextView) popupView.findViewById(R.id.snum);
        TextView lengthText = (TextView) popupView.findViewById(R.id.stn);
        // The shown text keeps separators while the count uses the stripped text: "1,234" is shown
        // as is and counted as 4 characters.
        String inputValue = inputField.getText().toString();
        inputValue = inputValue.replaceAll(",", "");
        try {
            inputText.setText(inputField.getText().toString());
            lengthText.setText("当前字数为：" + inputValue.length() + "个");
        } catch (Exception e) {
            inputText.setText("错误");
            inputText.setTextColor(Color.RED);
            lengthText.setText("错误");
            Toast.makeText(getApplicationContext(), "呈现错误，请及时反馈给我们！", 800).show();
            e.printStackTrace();
        }
        Button copyBtn = (Button) popupView.findViewById(R.id.zco);
        Button closeBtn = (Button) popupView.findViewById(R.id.hit);
        LinearLayout closeLayout = (LinearLayout) popupView.findViewById(R.id.hitt);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Same separator rule as the copy button in onClick, driven by "codq".
                String text = inputField.getText().toString();
                if (settingsPrefs.getInt("codq", 0) == 0) {
                    text = text.replaceAll(",", "");
                }
                clipboard.setText(text);
                int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                Toast toast = Toast.makeText(MainActivity.this, "已复制", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, screenHeight / 7);
                toast.show();
                dismissInputPopup();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissInputPopup();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissInputPopup();
            }
        });
    }

    public void showInputPopupAt() {
        inputPopup.showAsDropDown(findViewById(R.id.re));
    }

    public void dismissInputPopup() {
        inputPopup.dismiss();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    /**
     * 保存当前状态到SharedPreferences。
     */
    public void saveState() {
        String mem = memoryView.getText().toString();
        String input = inputField.getText().toString();
        // Each value is committed separately; restoreState reads "mem" and "input" back with
        // defaults "" and "0".
        memoryEditor.putString("mem", mem).commit();
        memoryEditor.putString("input", input).commit();
    }

    /**
     * 从SharedPreferences恢复状态。
     */
    public void restoreState() {
        EncryptedPreferences prefs = memoryPrefs;
        // The saved input fills both resultView and inputField.
        memoryView.setText(prefs.getString("mem", ""));
        resultView.setText(prefs.getString("input", "0"));
        evaluatedExpression = resultView.getText().toString();
        inputField.setText(evaluatedExpression);
        // Same resets as a clear, plus inputReady true, which narrows the first-token check in
        // checkOperatorState.
        replaceNext = true;
        tokenCount = 0;
        digitEntryAllowed = true;
        entryLocked = false;
        inputReady = true;
        inputField.setSelection(inputField.length());
        // The text watcher is added here, which runs once from onCreate; the watcher itself
        // removes and re-adds itself inside its callback.
        inputField.addTextChangedListener(inputWatcher);
        disableSoftKeyboard();
    }

    /**
     * 禁用软键盘。
     */
    private void disableSoftKeyboard() {
        // The window mode hides the soft keyboard, and the reflective call stops the field from
        // raising it on focus; if setShowSoftInputOnFocus is not found, the stack trace is printed
        // and only the window mode applies.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(inputField, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存当前计算记录到历史数据库，并递增计算次数统计。
     */
    public void saveHistoryRecord() {
        // The counter is committed before the record is built.
        calcCount++;
        configEditor.putInt("cal", calcCount).commit();
        historyRecord = new HistoryRecord();
        // The equation comes from the memory line and the result from the input field, so evaluate
        // must set both before calling this.
        historyRecord.setEquation(memoryView.getText().toString());
        historyRecord.setResult(inputField.getText().toString());
        historyRecord.setDatetime(formatNow());
        historyRecord.setRemark("");
        historyDb.insert(historyRecord);
        // Reloads the list so the new row appears.
        loadHistory();
    }

    /**
     * 格式化当前时间用于历史记录。
     * 输出格式：年-月-日 时:分:秒
     *
     * @return 格式化后的当前时间字符串
     */
    public String formatNow() {
        // Uses the default locale with 24-hour time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void setupSlidingMenu() {
        // Fills the menu's behind-view with LMenuFragment and sets fade, shadow and scroll scale;
        // the mode and touch values are passed to the library as plain numbers.
        setBehindContentView(R.layout.main_left_layout);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_left_fragment, new LMenuFragment());
        transaction.commit();
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(0);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setBehindScrollScale(0.333f);
    }

    /**
     * 显示分享弹窗。
     */
    private void showShareDialog() {
        // The builder call sets shareDialogView, which the next lines search for the confirm
        // button.
        final AlertDialog dialog = buildShareDialog(this).show();
        // Neither Back nor an outside tap closes it; only the confirm button does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button confirmBtn = (Button) shareDialogView.findViewById(R.id.ok);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "感谢您的支持，祝您生活愉快！么么哒！", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, Share.class));
            }
        });
    }

    protected AlertDialog.Builder buildShareDialog(MainActivity mainActivity) {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
        shareDialogView = inflater.inflate(R.layout.say, null);
        return dialog.setView(shareDialogView);
    }

    /**
     * 物理按键事件。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled here; other keys go to the base class.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back first closes the sliding menu, then an open input popup, then an open result popup.
        // Otherwise a first press saves state and shows a toast, and a second press within 2000 ms
        // starts the home screen without finishing this activity.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle(false);
        } else if (inputPopup != null && inputPopup.isShowing()) {
            dismissInputPopup();
        } else if (resultPopup != null && resultPopup.isShowing()) {
            dismissResultPopup();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            saveState();
            Toast.makeText(getApplication(), "再按一次返回桌面", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            startActivity(homeIntent);
        }
        // Back is consumed on every path, so the base class never finishes the activity from it.
        return true;
    }

    /**
     * 格式化数字输出。
     */
    public String formatNumber(double value) {
        String result = "";
        // "bn" defaults to 10. Each pattern groups by thousands and allows up to that many
        // fraction digits, dropping trailing zeros; with 2 and a comma-grouping default locale,
        // 1234.5678 becomes "1,234.57". Any value other than 0 to 20 or -1 returns "".
        decimalPlaces = settingsPrefs.getInt("bn", 10);
        if (decimalPlaces == 0) {
            result = new DecimalFormat("#,###").format(value);
        } else if (decimalPlaces == 1) {
            result = new DecimalFormat("#,###.#").format(value);
        } else if (decimalPlaces == 2) {
            result = new DecimalFormat("#,###.##").format(value);
        } else if (decimalPlaces == 3) {
            result = new DecimalFormat("#,###.###").format(value);
        } else if (decimalPlaces == 4) {
            result = new DecimalFormat("#,###.####").format(value);
        } else if (decimalPlaces == 5) {
            result = new DecimalFormat("#,###.#####").format(value);
        } else if (decimalPlaces == 6) {
            result = new DecimalFormat("#,###.######").format(value);
        } else if (decimalPlaces == 7) {
            result = new DecimalFormat("#,###.#######").format(value);
        } else if (decimalPlaces == 8) {
            result = new DecimalFormat("#,###.########").format(value);
        } else if (decimalPlaces == 9) {
            result = new DecimalFormat("#,###.#########").format(value);
        } else if (decimalPlaces == 10) {
            result = new DecimalFormat("#,###.##########").format(value);
        } else if (decimalPlaces == 11) {
            result = new DecimalFormat("#,###.###########").format(value);
        } else if (decimalPlaces == 12) {
            result = new DecimalFormat("#,###.############").format(value);
        } else if (decimalPlaces == 13) {
            result = new DecimalFormat("#,###.#############").format(value);
        } else if (decimalPlaces == 14) {
            result = new DecimalFormat("#,###.##############").format(value);
        } else if (decimalPlaces == 15) {
            result = new DecimalFormat("#,###.###############").format(value);
        } else if (decimalPlaces == 16) {
            result = new DecimalFormat("#,###.################").format(value);
        } else if (decimalPlaces == 17) {
            result = new DecimalFormat("#,###.#################").format(value);
        } else if (decimalPlaces == 18) {
            result = new DecimalFormat("#,###.##################").format(value);
        } else if (decimalPlaces == 19) {
            result = new DecimalFormat("#,###.###################").format(value);
        } else if (decimalPlaces == 20) {
            result = new DecimalFormat("#,###.####################").format(value);
        } else if (decimalPlaces == -1) {
            // -1 allows up to 29 fraction digits.
            result = new DecimalFormat("#,###.#############################").format(value);
        }
        return result;
    }

    /**
     * 加载历史记录。
     */
    private void loadHistory() {
        historyList = (ListView) findViewById(R.id.ListView2);
        // Every call creates a new HistoryDao and cursor, replacing the previous ones; the previous
        // cursor is closed first.
        if (historyCursor != null) {
            historyCursor.close();
        }
        historyDb = new HistoryDao(this);
        // Rows come in ascending order, and selecting the last row below opens the list at its
        // end.
        historyCursor = historyDb.queryAllAscending();
        historyAdapter = new SimpleCursorAdapter(
            this,
            R.layout.main_list_row,
            historyCursor,
            new String[]{"EQUATION", "RESULT", "REMARK", "DATETIME"},
            new int[]{R.id.equation, R.id.result, R.id.remark, R.id.date});
        historyList.setAdapter(historyAdapter);
        historyList.setSelection(historyAdapter.getCount() - 1);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 清空历史记录。
     */
    public void clearHistory() {
        // Column 1 of whatever row the cursor currently points at is tested; a single row whose
        // column 1 is "么么哒" is refused as the default one.
        Integer count = historyCursor.getCount();
        if (count.equals(0)) {
            showToast("当前没有记录！");
        } else {
            String firstResult = historyCursor.getString(1);
            if (count.equals(1) && firstResult.equals("么么哒")) {
                showToast("当前记录是默认的，不能清空！");
            } else {
                // Building the dialog sets deleteDialogView, where the confirm and cancel buttons
                // are found.
                final AlertDialog dialog = buildClearAllDialog(this).show();
                dialog.setCanceledOnTouchOutside(false);
                Button confirmBtn = (Button) deleteDialogView.findViewById(R.id.das);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Deleting the database file removes every record at once, and a welcome
                        // record is then added and listed.
                        deleteDatabase("history.db");
                        // This loadHistory replaces historyDb with a new HistoryDao after the file
                        // is deleted, so insertWelcome writes through that new instance; the
                        // second loadHistory then shows the result.
                        loadHistory();
                        historyDb.insertWelcome();
                        loadHistory();
                        dialog.dismiss();
                    }
                });
                Button cancelBtn = (Button) deleteDialogView.findViewById(R.id.dac);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    protected AlertDialog.Builder buildClearAllDialog(MainActivity mainActivity) {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
        deleteDialogView = inflater.inflate(R.layout.delectall, null);
        return dialog.setView(deleteDialogView);
    }

    protected AlertDialog.Builder buildDeleteDialog(MainActivity mainActivity) {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
        // Writes the same deleteDialogView field as buildClearAllDialog.
        deleteDialogView = inflater.inflate(R.layout.delect, null);
        return dialog.setView(deleteDialogView);
    }

    /**
     * 设置历史记录监听器。
     */
    private void setupHistoryListeners() {
        historyList = (ListView) findViewById(R.id.ListView2);
        // Click and long click behave the same: the cursor moves to the tapped row, column 0
        // becomes the record id, and an empty column 3 labels the first menu item "备注" instead of
        // "编辑". The menu then reads the cursor at that row.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uid = null;
                try {
                    historyCursor.moveToPosition(position);
                    uid = historyCursor.getString(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (historyCursor.getString(3).equals("")) {
                    showHistoryMenu(uid, "备注");
                } else {
                    showHistoryMenu(uid, "编辑");
                }
            }
        });
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String uid = null;
                try {
                    historyCursor.moveToPosition(position);
                    uid = historyCursor.getString(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (historyCursor.getString(3).equals("")) {
                    showHistoryMenu(uid, "备注");
                } else {
                    showHistoryMenu(uid, "编辑");
                }
                return true;
            }
        });
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // At rest the bar shows when the last row is visible and hides when the first
                    // is; when both are visible, as in a short list, the later check wins and the
                    // bar stays hidden.
                    case SCROLL_STATE_IDLE:
                        isScrolling = false;
                        if (historyList.getLastVisiblePosition() == historyList.getCount() - 1) {
                            menuBarLayout.setVisibility(View.VISIBLE);
                        }
                        if (historyList.getFirstVisiblePosition() == 0) {
                            menuBarLayout.setVisibility(View.GONE);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                        isScrolling = true;
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isScrolling) {
                    return;
                }
                // While scrolling, the bar hides when scrolling toward the top and shows when
                // scrolling toward the bottom. lastFirstVisibleItem changes only when the first
                // visible row changes.
                if (firstVisibleItem < lastFirstVisibleItem) {
                    menuBarLayout.setVisibility(View.GONE);
                } else {
                    if (firstVisibleItem <= lastFirstVisibleItem) {
                        return;
                    }
                    menuBarLayout.setVisibility(View.VISIBLE);
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    private void showHistoryMenu(final String recordId, String remark) {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        final CustomDialog customDialog = new CustomDialog(this);
        // The title joins columns 1 and 2 of the row the cursor was moved to.
        customDialog.setTitle(historyCursor.getString(1) + historyCursor.getString(2));
        List<String> listItems = new ArrayList<>();
        // Menu positions 0 to 8 follow this order, and the switch below relies on it.
        listItems.add(remark);
        listItems.add("分段求和↓");
        listItems.add("求和");
        listItems.add("复制算式");
        listItems.add("复制结果");
        listItems.add("复制(算式+结果)");
        listItems.add("删除该行");
        listItems.add("清空所有");
        listItems.add("使用");
        customDialog.setItems(listItems, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id1) {
                switch (position) {
                    case 0:
                        try {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Opens Update_His with the row's column 0 under "UID".
                            bundle.putString("UID", historyCursor.getString(0));
                            intent.setClass(MainActivity.this, Update_His.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            customDialog.dismiss();
                            break;
                        } catch (Exception e) {
                            showToast("操作失败" + e);
                            Log.e(BaseFragActivity.TAG, e.getMessage());
                            break;
                        }
                    case 1:
                        try {
                            if (historyCursor.getString(1).equals("么么哒")) {
                                showToast("当前记录不能执行分段求和操作");
                            } else {
                                // Sums results from the cursor's current position through the DAO
                                // and shows them with formatNumber; a sum above 7.3E306 is shown
                                // with a "数字太大:" prefix and the dialog stays open.
                                double totalSum = historyDb.sumResultsFrom(historyCursor.getPosition());
                                if (totalSum > 7.3E306d) {
                                    inputField.setText("数字太大:" + formatNumber(totalSum));
                                } else {
                                    inputField.setText(formatNumber(totalSum));
                                    showToast("操作成功");
                                    customDialog.dismiss();
                                }
                            }
                            break;
                        } catch (Exception e2) {
                            showToast("操作失败" + e2);
                            Log.e(BaseFragActivity.TAG, e2.getMessage());
                            break;
                        }
                    case 2:
                        try {
                            // The whole-list sum passes 1 where the row variant passes the cursor
                            // position.
                            double totalSum = historyDb.sumResultsFrom(1);
                            if (totalSum > 7.3E306d) {
                                inputField.setText("数字太大:" + formatNumber(totalSum));
                            } else {
                                inputField.setText(formatNumber(totalSum));
                                showToast("操作成功");
                                customDialog.dismiss();
                            }
                            break;
                        } catch (Exception e3) {
                            showToast("操作失败" + e3);
                            Log.e(BaseFragActivity.TAG, e3.getMessage());
                            break;
                        }
                    case 3:
                        try {
                            // "=" and separators are removed, so a column 1 text of "2+3=" copies
                            // as "2+3"; an empty text still gets copied after the toast.
                            String expr = historyCursor.getString(1).replace("=", "").replace(",", "");
                            if (expr.equals("")) {
                                showToast("没有算式");
                            }
                            clipboard.setText(expr);
                            showToast("已复制算式：" + expr);
                            customDialog.dismiss();
                            break;
                        } catch (Exception e4) {
                            showToast("操作失败" + e4);
                            Log.e(BaseFragActivity.TAG, e4.getMessage());
                            break;
                        }
                    case 4:
                        try {
                            String result = historyCursor.getString(2).replace(",", "");
                            if (result.equals("")) {
                                showToast("没有结果");
                            }
                            clipboard.setText(result);
                            showToast("已复制结果：" + result);
                            customDialog.dismiss();
                            break;
                        } catch (Exception e5) {
                            showToast("操作失败" + e5);
                            Log.e(BaseFragActivity.TAG, e5.getMessage());
                            break;
                        }
                    case 5:
                        try {
                            String combined = (historyCursor.getString(1) + historyCursor.getString(2)).replace(",", "");
                            if (combined.equals("")) {
                                showToast("没有结果");
                            }
                            clipboard.setText(combined);
                            showToast("已复制算式+结果：" + combined);
                            customDialog.dismiss();
                            break;
                        } catch (Exception e6) {
                            showToast("操作失败" + e6);
                            Log.e(BaseFragActivity.TAG, e6.getMessage());
                            break;
                        }
                    case 6:
                        try {
                            final AlertDialog dialog = buildDeleteDialog(MainActivity.this).show();
                            dialog.setCanceledOnTouchOutside(false);
                            Button confirmBtn = (Button) deleteDialogView.findViewById(R.id.dsd);
                            confirmBtn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // recordId is the column 0 text captured when the row was
                                    // tapped, parsed as an int.
                                    historyDb.deleteById(Integer.valueOf(Integer.parseInt(recordId)));
                                    showToast("该记录删除成功！");
                                    dialog.dismiss();
                                    customDialog.dismiss();
                                    loadHistory();
                                }
                            });
                            Button cancelBtn = (Button) deleteDialogView.findViewById(R.id.dc);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            break;
                        } catch (Exception e7) {
                            showToast("操作失败" + e7);
                            Log.e(BaseFragActivity.TAG, e7.getMessage());
                            break;
                        }
                    case 7:
                        try {
                            clearHistory();
                            customDialog.dismiss();
                            break;
                        } catch (Exception e8) {
                            showToast("操作失败" + e8);
                            Log.e(BaseFragActivity.TAG, e8.getMessage());
                            break;
                        }
                    case 8:
                        try {
                            // Puts the row's column 1 on the memory line and column 2 in the input
                            // field.
                            memoryView.setText(historyCursor.getString(1));
                            inputField.setText(historyCursor.getString(2));
                            showToast("操作成功");
                            customDialog.dismiss();
                            break;
                        } catch (Exception e9) {
                            showToast("操作失败" + e9);
                            Log.e(BaseFragActivity.TAG, e9.getMessage());
                            break;
                        }
                    default:
                        return;
                }
            }
        });
        customDialog.setNegativeButton("取消", null);
        customDialog.show();
    }

    // ==================== 内部类：表达式求值器 ====================

    public class ExpressionEvaluator {
        /**
         * All three stacks hold 500 entries.
         */
        final int capacity = 500;

        /**
         * 求值：按优先级栈计算表达式，并显示结果。
         */
        public void evaluate(String expr) {
            // priorityStack and opStack are parallel and share priorityTop; valueStack has its own
            // top.
            int[] priorityStack = new int[capacity];
            double[] valueStack = new double[capacity];
            char[] opStack = new char[capacity];
            // The delimiters are every operator character and letter code, and they are not
            // returned, so nextToken yields the numbers in order: "12×3.5" gives "12" then "3.5".
            // Because "-" is a delimiter, a leading minus is applied through sign instead.
            StringTokenizer tokenizer = new StringTokenizer(expr, "+-" + "\u00d7\u00f7()sctgl!\u221a^");
            int priorityTop = 0;
            int valueTop = 0;
            int parenDepth = 0;
            // sign becomes -1 for a "-" at the start or right after "(", and that minus is then
            // not pushed as an operator; in "(-1×3)" the 1 is pushed as -1.
            int sign = 1;
            for (int i = 0; i < expr.length(); i++) {
                char c = expr.charAt(i);
                if (i == 0) {
                    if (c == '-') {
                        sign = -1;
                    }
                } else if (expr.charAt(i - 1) == '(' && c == '-') {
                    sign = -1;
                }
                // A number may start with a digit, ".", "E", "e" or π; each start consumes the
                // next tokenizer token.
                if ((c <= '9' && c >= '0') || c == '.' || c == 'E' || c == 'e' || c == '\u03c0') {
                    String numStr = tokenizer.nextToken();
                    char cc = c;
                    // 跳过整个数字，循环结束时 i 指向数字后第一个字符的下一位
                    while (i < expr.length() && ((cc <= '9' && cc >= '0') || cc == '.' || cc == 'E' || cc == 'e' || cc == '\u03c0')) {
                        cc = expr.charAt(i);
                        i++;
                    }
                    if (i >= expr.length()) {
                        i--;
                    } else {
                        i -= 2;
                    }
                    // A lone "." token counts as 0.
                    if (numStr.compareTo(".") == 0) {
                        valueStack[valueTop] = 0.0d;
                        valueTop++;
                    } else {
                        valueStack[valueTop] = Double.parseDouble(numStr) * sign;
                        valueTop++;
                        sign = 1;
                    }
                }
                if (c == '(') {
                    // Brackets are not pushed; each level adds 4 to every priority inside, lifting
                    // them above any outside. In "2×(3+4)" × has 2 and the inner + has 5, so 3+4
                    // is applied first when the stack drains, then × gives 14.
                    parenDepth += 4;
                }
                if (c == ')') {
                    parenDepth -= 4;
                }
                // A "-" counts as an operator only when sign is 1, so a unary minus handled above
                // is not pushed.
                if (c == '-' && sign == 1 || c == '+' || c == '\u00d7' || c == '\u00f7' || c == 's' || c == 'c' || c == 't' || c == 'g' || c == 'l' || c == '!' || c == '\u221a' || c == '^') {
                    // Base priorities: + and - 1, × and ÷ 2, functions and ! 3, √ and ^ 4.
                    int prio;
                    if (c == '!') {
                        prio = parenDepth + 3;
                    } else if (c == '+' || c == '-') {
                        prio = parenDepth + 1;
                    } else if (c == 's' || c == 'c' || c == 't' || c == 'g' || c == 'l') {
                        prio = parenDepth + 3;
                    } else if (c == '\u00d7' || c == '\u00f7') {
                        prio = parenDepth + 2;
                    } else {
                        prio = parenDepth + 4;
                    }
                    // A strictly higher priority is pushed directly; otherwise every stacked
                    // operator with equal or higher priority is applied first, left to right. In
                    // "8÷4÷2" the second ÷ applies 8÷4 = 2, then the end applies 2÷2 = 1.
                    if (priorityTop == 0 || priorityStack[priorityTop - 1] < prio) {
                        priorityStack[priorityTop] = prio;
                        opStack[priorityTop] = c;
                        priorityTop++;
                    } else {
                        while (priorityTop > 0 && priorityStack[priorityTop - 1] >= prio) {
                            // Binary operators combine the top two values into one; functions and
                            // ! replace the top value in place.
                            switch (opStack[priorityTop - 1]) {
                                case '+':
                                    valueStack[valueTop - 2] = valueStack[valueTop - 2] + valueStack[valueTop - 1];
                                    valueTop--;
                                    break;
                                case '-':
                                    valueStack[valueTop - 2] = valueStack[valueTop - 2] - valueStack[valueTop - 1];
                                    valueTop--;
                                    break;
                                case '\u00d7':
                                    valueStack[valueTop - 2] = valueStack[valueTop - 2] * valueStack[valueTop - 1];
                                    valueTop--;
                                    break;
                                case '\u00f7':
                                    // Division by zero stops with error 1 and no result is shown.
                                    if (valueStack[valueTop - 1] == 0.0d) {
                                        showEvalError(1, lastExpression);
                                        return;
                                    }
                                    valueStack[valueTop - 2] = valueStack[valueTop - 2] / valueStack[valueTop - 1];
                                    valueTop--;
                                    break;
                                case '^':
                                    valueStack[valueTop - 2] = Math.pow(valueStack[valueTop - 2], valueStack[valueTop - 1]);
                                    valueTop--;
                                    break;
                                case '!':
                                    // The factorial is refused above 170 with error 3 and below 0
                                    // with error 2.
                                    if (valueStack[valueTop - 1] > 170.0d) {
                                        showEvalError(3, lastExpression);
                                        return;
                                    }
                                    if (valueStack[valueTop - 1] < 0.0d) {
                                        showEvalError(2, lastExpression);
                                        return;
                                    }
                                    valueStack[valueTop - 1] = factorial(valueStack[valueTop - 1]);
                                    break;
                                case 'c':
                                    // In degree mode the angle is converted with x ÷ 180 × π, so
                                    // cos 60 uses π/3.
                                    if (degreeMode) {
                                        valueStack[valueTop - 1] = Math.cos((valueStack[valueTop - 1] / 180.0d) * piValue);
                                    } else {
                                        valueStack[valueTop - 1] = Math.cos(valueStack[valueTop - 1]);
                                    }
                                    break;
                                case 'g':
                                    // log10 and ln need a positive argument; 0 or less gives error
                                    // 2.
                                    if (valueStack[valueTop - 1] <= 0.0d) {
                                        showEvalError(2, lastExpression);
                                        return;
                                    }
                                    valueStack[valueTop - 1] = Math.log10(valueStack[valueTop - 1]);
                                    break;
                                case 'l':
                                    if (valueStack[valueTop - 1] <= 0.0d) {
                                        showEvalError(2, lastExpression);
                                        return;
                                    }
                                    valueStack[valueTop - 1] = Math.log(valueStack[valueTop - 1]);
                                    break;
                                case 's':
                                    if (degreeMode) {
                                        valueStack[valueTop - 1] = Math.sin((valueStack[valueTop - 1] / 180.0d) * piValue);
                                    } else {
                                        valueStack[valueTop - 1] = Math.sin(valueStack[valueTop - 1]);
                                    }
                                    break;
                                case 't':
                                    if (degreeMode) {
                                        // Odd multiples of 90 degrees, or of π/2 in radians, are
                                        // refused as tangent poles: 90 ÷ 90 = 1 and 1 % 2 = 1, so
                                        // tan 90 fails, while 180 gives 2 % 2 = 0 and passes.
                                        if ((Math.abs(valueStack[valueTop - 1]) / 90.0d) % 2.0d == 1.0d) {
                                            showEvalError(2, lastExpression);
                                            return;
                                        }
                                        valueStack[valueTop - 1] = Math.tan((valueStack[valueTop - 1] / 180.0d) * piValue);
                                    } else {
                                        if ((Math.abs(valueStack[valueTop - 1]) / (piValue / 2.0d)) % 2.0d == 1.0d) {
                                            showEvalError(2, lastExpression);
                                            return;
                                        }
                                        valueStack[valueTop - 1] = Math.tan(valueStack[valueTop - 1]);
                                    }
                                    break;
                                case '\u221a':
                                    // √ is binary: the left value is the radicand and the right
                                    // value the index, so 8√3 gives 8^(1/3), about 2. An index of
                                    // 0, or a negative radicand with an even index, gives error 2.
                                    if (valueStack[valueTop - 1] == 0.0d || (valueStack[valueTop - 2] < 0.0d && (valueStack[valueTop - 1] % 2.0d) == 0.0d)) {
                                        showEvalError(2, lastExpression);
                                        return;
                                    } else {
                                        valueStack[valueTop - 2] = Math.pow(valueStack[valueTop - 2], 1.0d / valueStack[valueTop - 1]);
                                        valueTop--;
                                    }
                                    break;
                            }
                            priorityTop--;
                        }
                        // After popping, the new operator is pushed at its own priority.
                        priorityStack[priorityTop] = prio;
                        opStack[priorityTop] = c;
                        priorityTop++;
                    }
                }
            }
            // Remaining operators are applied from the top down with the same rules. For "s30+1"
            // in degree mode, sin is pushed, 30 is read, "+" applies sin 30 to get about 0.5, and
            // this loop then adds 1 for about 1.5.
            while (priorityTop > 0) {
                switch (opStack[priorityTop - 1]) {
                    case '+':
                        valueStack[valueTop - 2] = valueStack[valueTop - 2] + valueStack[valueTop - 1];
                        valueTop--;
                        break;
                    case '-':
                        valueStack[valueTop - 2] = valueStack[valueTop - 2] - valueStack[valueTop - 1];
                        valueTop--;
                        break;
                    case '\u00d7':
                        valueStack[valueTop - 2] = valueStack[valueTop - 2] * valueStack[valueTop - 1];
                        valueTop--;
                        break;
                    case '\u00f7':
                        if (valueStack[valueTop - 1] == 0.0d) {
                            showEvalError(1, lastExpression);
                            return;
                        }
                        valueStack[valueTop - 2] = valueStack[valueTop - 2] / valueStack[valueTop - 1];
                        valueTop--;
                        break;
                    case '^':
                        valueStack[valueTop - 2] = Math.pow(valueStack[valueTop - 2], valueStack[valueTop - 1]);
                        valueTop--;
                        break;
                    case '!':
                        if (valueStack[valueTop - 1] > 170.0d) {
                            showEvalError(3, lastExpression);
                            return;
                        }
                        if (valueStack[valueTop - 1] < 0.0d) {
                            showEvalError(2, lastExpression);
                            return;
                        }
                        valueStack[valueTop - 1] = factorial(valueStack[valueTop - 1]);
                        break;
                    case 'c':
                        if (degreeMode) {
                            valueStack[valueTop - 1] = Math.cos((valueStack[valueTop - 1] / 180.0d) * piValue);
                        } else {
                            valueStack[valueTop - 1] = Math.cos(valueStack[valueTop - 1]);
                        }
                        break;
                    case 'g':
                        if (valueStack[valueTop - 1] <= 0.0d) {
                            showEvalError(2, lastExpression);
                            return;
                        }
                        valueStack[valueTop - 1] = Math.log10(valueStack[valueTop - 1]);
                        break;
                    case 'l':
                        if (valueStack[valueTop - 1] <= 0.0d) {
                            showEvalError(2, lastExpression);
                            return;
                        }
                        valueStack[valueTop - 1] = Math.log(valueStack[valueTop - 1]);
                        break;
                    case 's':
                        if (degreeMode) {
                            valueStack[valueTop - 1] = Math.sin((valueStack[valueTop - 1] / 180.0d) * piValue);
                        } else {
                            valueStack[valueTop - 1] = Math.sin(valueStack[valueTop - 1]);
                        }
                        break;
                    case 't':
                        if (degreeMode) {
                            if ((Math.abs(valueStack[valueTop - 1]) / 90.0d) % 2.0d == 1.0d) {
                                showEvalError(2, lastExpression);
                                return;
                            }
                            valueStack[valueTop - 1] = Math.tan((valueStack[valueTop - 1] / 180.0d) * piValue);
                        } else {
                            if ((Math.abs(valueStack[valueTop - 1]) / (piValue / 2.0d)) % 2.0d == 1.0d) {
                                showEvalError(2, lastExpression);
                                return;
                            }
                            valueStack[valueTop - 1] = Math.tan(valueStack[valueTop - 1]);
                        }
                        break;
                    case '\u221a':
                        if (valueStack[valueTop - 1] == 0.0d || (valueStack[valueTop - 2] < 0.0d && (valueStack[valueTop - 1] % 2.0d) == 0.0d)) {
                            showEvalError(2, lastExpression);
                            return;
                        } else {
                            valueStack[valueTop - 2] = Math.pow(valueStack[valueTop - 2], 1.0d / valueStack[valueTop - 1]);
                            valueTop--;
                        }
                        break;
                }
                priorityTop--;
            }
            // Results above 7.3E306 are reported with error 3 instead of being shown.
            if (valueStack[0] > 7.3E306d) {
                showEvalError(3, lastExpression);
                return;
            }
            String resultStr = formatNumber(valueStack[0]);
            // With "qian" at 0 the grouping commas from formatNumber are removed.
            thousandsSeparatorMode = settingsPrefs.getInt("qian", thousandsSeparatorMode);
            if (thousandsSeparatorMode == 0) {
                resultStr = resultStr.replaceAll(",", "");
            }
            // Only texts with a point are trimmed: trailing zeros go, then a bare trailing point,
            // so "2.50" becomes "2.5" and "3.0" becomes "3", while "1,200" keeps its zeros.
            if (resultStr.indexOf(".") > 0) {
                resultStr = resultStr.replaceAll("0+?$", "").replaceAll("[.]$", "");
            }
            // The result goes to the result line and the input field, and the memory line shows
            // the original text plus "=".
            resultView.setText(resultStr);
            memoryView.setText(inputField.getText() + "=");
            inputField.setText(resultStr);
            errorState = true;
            inputField.setTextColor(getThemeColor());
            memoryView.setTextColor(getThemeColor());
            errorState = false;
            // Speaking, saving state and the history row come last, because saveHistoryRecord
            // reads the memory line and input field just set.
            speakResult(inputField.getText().toString());
            saveState();
            saveHistoryRecord();
        }

        /**
         * 阶乘计算。
         */
        public double factorial(double n) {
            double result = 1.0d;
            // The loop runs for each integer up to n, so a fraction is cut down: 4.5 gives 1×2×3×4
            // = 24, and 0 gives 1.
            for (int i = 1; i <= n; i++) {
                result *= i;
            }
            return result;
        }

        /**
         * 显示求值错误。
         */
        public void showEvalError(int errorCode, String expr) {
            String msg = "";
            switch (errorCode) {
                case 1:
                    msg = "零不能作除数";
                    break;
                case 2:
                    msg = "函数格式错误";
                    break;
                case 3:
                    msg = "值太大了，超出范围";
                    break;
            }
            // The message quotes lastExpression, the text before rewriting; the quote marks are
            // outside isValidExpression's set, so the next input key resets the field to "0".
            inputField.setText("\"" + expr + "\": " + msg);
            showTip(inputField.getText().toString());
            speakResult(msg);
        }
    }

    // ==================== 按钮点击监听器 ====================

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The click counter is committed on every press.
            clickCount++;
            configEditor.putInt("click", clickCount).commit();
            // Everything below branches on this label, so button texts in the layouts must match
            // the strings here.
            String btnText = ((Button) v).getText().toString();

            // 音效与震动反馈
            try {
                soundService.playSound(MainActivity.this, btnText);
                vibrateEnabled = settingsPrefs.getInt("v", vibrateEnabled);
                if (vibrateEnabled == 1 && vibrator.hasVibrator()) {
                    // Vibrates for 100 ms when "v" is 1 and the device has a vibrator.
                    vibrator.vibrate(100L);
                }
            } catch (Exception e) {
                showToast("加载音效中，稍等...");
            }

            String inputVal = inputField.getText().toString();

            // 计算或清空后的第一次输入
            if (!entryLocked) {
                // Membership again uses indexOf on one string, so labels such as "sin", "log" or
                // "n!" match as substrings.
                if ("0123456789e\u03c0.,()sincostanlnlogn!+-\u00d7\u00f7\u221a^\u8001\u516c\u5a46".indexOf(btnText) != -1) {
                    if (isValidExpression(inputVal)) {
                        if ("+-\u00d7\u00f7\u221a^)".indexOf(btnText) != -1) {
                            for (int i = 0; i < inputVal.length(); i++) {
                                try {
                                    tokenBuffer[tokenCount] = String.valueOf(inputVal.charAt(i));
                                    tokenCount++;
                                } catch (Exception e) {
                                    showToast("Hold on 小心玩坏了");
                                }
                            }
                            replaceNext = false;
                        }
                    } else {
                        inputField.setText("0");
                        replaceNext = true;
                        tokenCount = 0;
                        digitEntryAllowed = true;
                    }
                    entryLocked = true;
                }
            }

            // 运算符状态检查
            if (tokenCount > 0) {
                try {
                    checkOperatorState(tokenBuffer[tokenCount - 1], btnText);
                } catch (Exception e) {
                    showToast("Hold on 小心玩坏了");
                }
            } else if (tokenCount == 0) {
                checkOperatorState("#", btnText);
            }

            // Token 管理
            if ("0123456789e\u03c0.,()sincostanlnlogn!+-\u00d7\u00f7\u221a^\u8001\u516c\u5a46".indexOf(btnText) != -1 && digitEntryAllowed) {
                try {
                    tokenBuffer[tokenCount] = btnText;
                } catch (Exception e) {
                    showToast("Hold on 小心玩坏了");
                }
                tokenCount++;
            }

            // 执行各按钮操作
            if ("0123456789e\u03c0.,()sincostanlnlogn!+-\u00d7\u00f7\u221a^\u8001\u516c\u5a46".indexOf(btnText) != -1 && digitEntryAllowed) {
                appendInput(btnText);
            } else if (btnText.compareTo("角度制") == 0 || (btnText.compareTo("弧度制") == 0 && digitEntryAllowed)) {
                if (degreeMode) {
                    degreeMode = false;
                    degreeButton.setText("弧度制");
                    degreeLabel.setText("⌒");
                    showTip("已选择弧度制⌒");
                } else {
                    degreeMode = true;
                    degreeButton.setText("角度制");
                    degreeLabel.setText("∠");
                    showTip("已选择角度制∠");
                }
            } else if (btnText.compareTo("DEL") == 0 && entryLocked) {
                if (inputVal.equals("0") || (inputVal.equals("") && entryLocked)) {
                    inputField.setText("");
                    replaceNext = true;
                    tokenCount = 0;
                } else if (getFunctionTokenLength(inputVal) == 3) {
                    if (inputVal.length() > 3) {
                        inputField.setText(inputVal.substring(0, inputVal.length() - 3));
                    } else if (inputVal.length() == 3) {
                        inputField.setText("0");
                        replaceNext = false;
                        tokenCount = 0;
                        digitEntryAllowed = true;
                    }
                } else if (getFunctionTokenLength(inputVal) == 2) {
                    if (inputVal.length() > 2) {
                        inputField.setText(inputVal.substring(0, inputVal.length() - 2));
                    } else if (inputVal.length() == 2) {
                        inputField.setText("0");
                        replaceNext = false;
                        tokenCount = 0;
                        digitEntryAllowed = true;
                    }
                } else if (getFunctionTokenLength(inputVal) == 1) {
                    // Text that fails isValidExpression is reset to "0" rather than trimmed.
                    if (isValidExpression(inputVal)) {
                        if (inputVal.length() > 1) {
                            inputField.setText(inputVal.substring(0, inputVal.length() - 1));
                        } else if (inputVal.length() == 1) {
                            inputField.setText("0");
                            replaceNext = false;
                            tokenCount = 0;
                            digitEntryAllowed = true;
                        }
                    } else {
                        inputField.setText("0");
                        replaceNext = false;
                        tokenCount = 0;
                        digitEntryAllowed = true;
                    }
                }
                // A lone "-" left after deleting is replaced by "0".
                if (inputField.getText().toString().compareTo("-") == 0 || !entryLocked) {
                    inputField.setText("0");
                    replaceNext = false;
                    tokenCount = 0;
                    digitEntryAllowed = true;
                }
                digitEntryAllowed = true;
                if (tokenCount > 0) {
                    tokenCount--;
                }
            } else if (btnText.compareTo("DEL") == 0 && !entryLocked) {
                if (inputVal.equals("0") || inputVal.equals("")) {
                    if (entryLocked) {
                        inputField.setText("0");
                        replaceNext = false;
                        tokenCount = 0;
                        digitEntryAllowed = true;
                    } else {
                        inputField.setText("");
                        replaceNext = true;
                        tokenCount = 0;
                        digitEntryAllowed = false;
                    }
                } else {
                    inputField.setText("0");
                    replaceNext = false;
                    tokenCount = 0;
                    digitEntryAllowed = true;
                }
            } else if (btnText.compareTo("C") == 0) {
                memoryView.setText("");
                inputField.setText("0");
                replaceNext = true;
                tokenCount = 0;
                digitEntryAllowed = true;
                entryLocked = false;
            } else if (btnText.compareTo("MC") == 0) {
                memoryView.setText("0");
            } else if (btnText.compareTo("exit") == 0) {
                System.exit(0);
            } else if (btnText.compareTo("=") == 0 && digitEntryAllowed && isValidExpression(inputVal) && entryLocked) {
                try {
                    tokenCount = 0;
                    digitEntryAllowed = false;
                    entryLocked = false;
                    // Kept in raw form for evaluation error messages.
                    lastExpression = inputVal;

                    // 表达式预处理
                    String processedExpr = inputVal
                        .replaceAll("sin", "s")
                        .replaceAll("cos", "c")
                        .replaceAll("tan", "t")
                        .replaceAll("log", "g")
                        .replaceAll("ln", "l")
                        .replaceAll("n!", "!")
                        .replaceAll("(\\d)([e\u03c0])", "$1\u00d7$2")
                        .replaceAll("\u03c0e\u03c0e", piText + "\u00d7" + eulerText + "\u00d7" + piText + "\u00d7" + eulerText + "\u00d7")
                        .replaceAll("e\u03c0", eulerText + "\u00d7" + piText + "\u00d7")
                        .replaceAll("\u03c0e", piText + "\u00d7" + eulerText + "\u00d7")
                        .replaceAll("e\u03c0e\u03c0", "(" + eulerText + "\u00d7" + piText + "\u00d7" + eulerText + "\u00d7" + piText + ")");

                    // The chain above rewrites function names into the evaluator's one-letter
                    // codes. sin, tan and ln are handled before "n!", so their trailing n is
                    // already consumed. The chain also turns a digit before e or π, and adjacent
                    // e and π, into products.
                    // replaceAll takes a regular expression: the brackets here form groups and do
                    // not match literal brackets, so these patterns match plain "πe" and "eπ".
                    processedExpr = processedExpr
                        .replaceAll("(\u03c0e)", piText + "\u00d7" + eulerText)
                        .replaceAll("(e\u03c0)", eulerText + "\u00d7" + piText)
                        .replaceAll("ee", eulerText + "\u00d7" + eulerText + "\u00d7")
                        .replaceAll("\u03c0\u03c0", piText + "\u00d7" + piText + "\u00d7");

                    // The final pass turns every remaining e and π into the decimal text from
                    // eulerText and piText, so "2π", already "2×π", becomes "2×" followed by the
                    // digits of π.
                    processedExpr = processedExpr
                        .replaceAll("e", eulerText)
                        .replaceAll("\u03c0", piText)
                        .replaceAll("\u03c0", piText + "\u00d7")
                        .replaceAll("ee", eulerText + "\u00d7" + eulerText)
                        .replaceAll("\u03c0\u03c0", piText + "\u00d7" + piText);

                    // The next digit replaces the shown result rather than appending to it.
                    replaceNext = true;
                    evaluatedExpression = processedExpr.replaceAll(",", "");
                    // Each "-" becomes "-1×", so a minus is always followed by the literal 1 and a
                    // product: "5-3" becomes "5-1×3" = 2, and a leading "-3" becomes "-1×3", where
                    // the minus turns the 1 into -1.
                    evaluatedExpression = processedExpr.replaceAll("-", "-1\u00d7");

                    // Four fixed phrases skip evaluation and show and speak "么么哒" instead; no
                    // history row is written for them.
                    if (evaluatedExpression.equals("老公+老婆") || evaluatedExpression.equals("老婆+老公") || evaluatedExpression.equals("青果计算器") || evaluatedExpression.equals("欢迎使用青果计算器")) {
                        memoryView.setText(inputField.getText() + "=");
                        inputField.setText("么么哒");
                        inputField.setTextColor(getThemeColor());
                        memoryView.setTextColor(getThemeColor());
                        speakResult("么么哒");
                    } else {
                        evaluatedExpression = evaluatedExpression.replaceAll(",", "");
                        // A new evaluator is made per "=", and all its stacks are local to
                        // evaluate.
                        new ExpressionEvaluator().evaluate(evaluatedExpression);
                    }
                } catch (Exception e) {
                    errorState = true;
                    resultView.setText("Error");
                    memoryView.setText("");
                    inputField.setText(inputField.getText() + "=");
                    memoryView.setText(inputField.getText());
                    inputField.setText(resultView.getText());
                    int errorColor = getResources().getColor(R.color.calculator_error_color);
                    inputField.setTextColor(errorColor);
                    memoryView.setTextColor(errorColor);
                    speakResult("错误");
                    e.printStackTrace();
                }
            }

            // Reset so the next press is judged afresh.
            digitEntryAllowed = true;
            // Keeps the caret at the end after every key.
            inputField.setSelection(inputField.length());
        }
    };

    // ==================== EditText 监听器 ====================

    private TextWatcher inputWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        // On every text change the caret moves to the end and the field keeps focus; the watcher
        // removes itself around its first setSelection call and adds itself back.
        public void afterTextChanged(Editable s) {
            selectionStart = inputField.getSelectionStart();
            selectionEnd = inputField.getSelectionEnd();
            inputField.removeTextChangedListener(inputWatcher);
            inputField.setSelection(selectionStart);
            inputField.addTextChangedListener(inputWatcher);
            inputField.requestFocus();
            inputField.setSelection(inputField.getText().length());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    // ==================== 历史列表滚动状态 ====================
    private int lastFirstVisibleItem = 0;
    /**
     * True while the list is dragged or flung; onScroll ignores callbacks otherwise.
     */
    private boolean isScrolling = false;
}
