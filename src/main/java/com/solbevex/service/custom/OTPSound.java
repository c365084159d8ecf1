/*
 * Collects a four-digit code, or a six-digit one once addAdditionalCode has run, through an
 * on-screen digit keypad that is part of this view's own layout rather than the system keyboard.
 * Tapping any field shows the keypad, first scrolling the attached ScrollView down if the keypad
 * was hidden. Digit keys fill the fields in order, tracked by mPosition, and the clear key steps
 * backward; every press of either vibrates and plays a click. submitCode checks the required
 * fields and hands the joined digits to the registered OnCodeListener, which must be registered
 * before submitCode is called.
 */
package com.solbevex.service.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.solbevex.service.R;
import com.solbevex.service.helper.Utils;

public class OTPSound extends ConstraintLayout {

    private Button mBtnNum0;
    private Button mBtnNum1;
    private Button mBtnNum2;
    private Button mBtnNum3;
    private Button mBtnNum4;

    private Button mBtnNum5;
    private Button mBtnNum6;
    private Button mBtnNum7;
    private Button mBtnNum8;
    private Button mBtnNum9;
    private LinearLayout mLlAdditionalCode;

    private Button mBtnDone;

    private EditText mEtNo1;
    private EditText mEtNo2;
    private EditText mEtNo3;
    private EditText mEtNo4;
    private EditText mEtNo5;
    private EditText mEtNo6;

    private FrameLayout mFlClearKeyboard;
    private LinearLayout mLLKeyBoard;

    /**
     * One-based index of the field the next digit goes into: 1 to 4, or 1 to 6 in additional mode.
     * It stays at 4 (or 6) once the last field is filled, so further digits overwrite that field
     * and the clear key starts from there.
     */
    private int mPosition = 1;
    /**
     * Stays false until addAdditionalCode runs; while false, keyClicked, the clear handler and
     * submitCode all ignore fields 5 and 6.
     */
    private boolean mIsAdditionalCode = false;

    /**
     * Optional; while null, showing the keypad does not scroll anything.
     */
    private ScrollView mScrollView;

    private OnCodeListener mCallback;
    /**
     * Holds a single listener, so each call replaces the previous one.
     */
    public void addOnCodeListener(OnCodeListener callback) {
        this.mCallback = callback;
    }

    public void addScrollView(ScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    public OTPSound(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children to it, so the
        // lookups in initView find them under v.
        View v = View.inflate(context, R.layout.custom_otp_sound, this);
        initView(v);
    }

    private void initView(View v) {
        mEtNo1 = v.findViewById(R.id.c1);
        mEtNo2 = v.findViewById(R.id.c2);
        mEtNo3 = v.findViewById(R.id.c3);
        mEtNo4 = v.findViewById(R.id.c4);
        mEtNo5 = v.findViewById(R.id.c5);
        mEtNo6 = v.findViewById(R.id.c6);
        mLlAdditionalCode = v.findViewById(R.id.llAdditionalCode);

        mLLKeyBoard = v.findViewById(R.id.keyBoard_Layout);

        mBtnNum0 = v.findViewById(R.id.integer_0);
        mBtnNum1 = v.findViewById(R.id.integer_1);
        mBtnNum2 = v.findViewById(R.id.integer_2);
        mBtnNum3 = v.findViewById(R.id.integer_3);
        mBtnNum4 = v.findViewById(R.id.integer_4);
        mBtnNum5 = v.findViewById(R.id.integer_5);
        mBtnNum6 = v.findViewById(R.id.integer_6);
        mBtnNum7 = v.findViewById(R.id.integer_7);
        mBtnNum8 = v.findViewById(R.id.integer_8);
        mBtnNum9 = v.findViewById(R.id.integer_9);

        mBtnDone = v.findViewById(R.id.Done_Keyboard_2);
        mFlClearKeyboard = v.findViewById(R.id.clear_keyboard_2_4);

        initKeyboard();
    }
    private void initKeyboard(){
        mEtNo1.setOnClickListener(v -> {
            keyBoardShow();
        });
        mEtNo2.setOnClickListener(v -> {
            keyBoardShow();
        });
        mEtNo3.setOnClickListener(v -> {
            keyBoardShow();
        });
        mEtNo4.setOnClickListener(v -> {
            keyBoardShow();
        });
        mEtNo5.setOnClickListener(v -> {
            keyBoardShow();
        });
        mEtNo6.setOnClickListener(v -> {
            keyBoardShow();
        });
        // Clear key: if the field at mPosition has text, only that text is cleared; if it is
        // empty, mPosition steps back one and the previous field is cleared. Example: fields 1–3
        // filled, mPosition 4, field 4 empty, so one press sets mPosition to 3 and clears field 3.
        // At position 1 with an empty field, nothing changes.
        mFlClearKeyboard.setOnClickListener(v -> {
            startSound();
            // Positions 5 and 6 are handled first with early returns because the chain below only
            // covers 1 to 4; from an empty field 5 this steps back into field 4.
            if (mIsAdditionalCode && (mPosition == 6 || mPosition == 5)){
                if (mPosition == 6) {
                    if (!mEtNo6.getText().toString().isEmpty()) {
                        mEtNo6.setText("");
                        return;
                    }
                    mPosition = 5;
                    mEtNo5.setText("");
                    return;

                }else {
                    if (!mEtNo5.getText().toString().isEmpty()){
                        mEtNo5.setText("");
                        return;
                    }
                    mPosition = 4;
                    mEtNo4.setText("");
                    return;
                }
            }
            if (mPosition == 4) {
                if (!mEtNo4.getText().toString().isEmpty()) {
                    mEtNo4.setText("");
                } else {
                    mPosition = 3;
                    mEtNo3.setText("");
                }
            } else if (mPosition == 3) {
                if (!mEtNo3.getText().toString().isEmpty()) {
                    mEtNo3.setText("");
                } else {
                    mPosition = 2;
                    mEtNo2.setText("");
                }
            } else if (mPosition == 2) {
                if (!mEtNo2.getText().toString().isEmpty()) {
                    mEtNo2.setText("");
                } else {
                    mPosition = 1;
                    mEtNo1.setText("");
                }
            } else if (mPosition == 1) {
                if (!mEtNo1.getText().toString().isEmpty()) {
                    mEtNo1.setText("");
                }
            }
        });
        // Done only hides the keypad; it does not submit the code.
        mBtnDone.setOnClickListener(v -> {
            mLLKeyBoard.setVisibility(GONE);
        });

        // Each button passes itself, so its label text becomes the digit that is entered.
        mBtnNum0.setOnClickListener(v -> {
            keyClicked(mBtnNum0);
        });
        mBtnNum1.setOnClickListener(v -> {
            keyClicked(mBtnNum1);
        });
        mBtnNum2.setOnClickListener(v -> {
            keyClicked(mBtnNum2);
        });
        mBtnNum3.setOnClickListener(v -> {
            keyClicked(mBtnNum3);
        });
        mBtnNum4.setOnClickListener(v -> {
            keyClicked(mBtnNum4);
        });
        mBtnNum5.setOnClickListener(v -> {
            keyClicked(mBtnNum5);
        });
        mBtnNum6.setOnClickListener(v -> {
            keyClicked(mBtnNum6);
        });
        mBtnNum7.setOnClickListener(v -> {
            keyClicked(mBtnNum7);
        });
        mBtnNum8.setOnClickListener(v -> {
            keyClicked(mBtnNum8);
        });
        mBtnNum9.setOnClickListener(v -> {
            keyClicked(mBtnNum9);
        });



    }

    private void keyBoardShow() {
        focusOnView();
        mLLKeyBoard.setVisibility(VISIBLE);

    }

    /**
     * Writes the key's label into the field at mPosition and advances. On the last field it hides
     * the keypad instead. Example in four-field mode: pressing 7, 3, 9, 1 fills fields 1–4,
     * mPosition ends at 4 and the keypad hides.
     */
    private void keyClicked(Button key) {
        startSound();
        if (mPosition == 1) {
            mEtNo1.setText(key.getText().toString());
            mPosition = 2;
        } else if (mPosition == 2) {
            mEtNo2.setText(key.getText().toString());
            mPosition = 3;
        } else if (mPosition == 3) {
            mEtNo3.setText(key.getText().toString());
            mPosition = 4;
        } else if (mPosition == 4) {
            mEtNo4.setText(key.getText().toString());
            if (mIsAdditionalCode){
                mPosition = 5;
            }else {
                mLLKeyBoard.setVisibility(GONE);
            }
        }else if (mIsAdditionalCode){
            if (mPosition == 5){
                mEtNo5.setText(key.getText().toString());
                mPosition = 6;
            }else if (mPosition == 6){
                mEtNo6.setText(key.getText().toString());
                mLLKeyBoard.setVisibility(GONE);
            }
        }
    }

    /**
     * A new MediaPlayer is created for every press and releases itself when playback completes, so
     * quick presses each get their own player. It is built from the application context, so it is
     * not tied to this view's context. The vibration lasts 100 ms.
     */
    private void startSound() {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);

        MediaPlayer mp = MediaPlayer.create(getContext().getApplicationContext(), R.raw.button_click_sound);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
    }

    private void focusOnView() {
        // Scrolls only when the keypad is hidden, so tapping another field while it is open does
        // not scroll again. The 500 ms delay lets the keypad, which is made visible right after
        // this returns, be laid out before the view scrolls to the bottom.
        if (mLLKeyBoard.getVisibility() == GONE) {
            if (mScrollView != null) {
                mScrollView.postDelayed(() -> mScrollView.fullScroll(View.FOCUS_DOWN), 500);
            }
        }
    }

    /**
     * Fields that are empty or hold only whitespace count as missing, and fields 5 and 6 are
     * required only in additional mode. If a field is missing, a snackbar is shown and the
     * listener is not called.
     */
    public void submitCode() {

            if (isEmpty(mEtNo1) || isEmpty(mEtNo2) || isEmpty(mEtNo3) || isEmpty(mEtNo4) || (mIsAdditionalCode && (isEmpty(mEtNo5) || isEmpty(mEtNo6)))) {
                Snackbar.make(this, R.string.full_code_must, Snackbar.LENGTH_SHORT).show();
            }else {
                // Trimmed field texts are joined in order, e.g. "4", "0", "2", "7" give "4027".
                // additionalCode is built from fields 5 and 6 in either mode.
                String code = value(mEtNo1) + value(mEtNo2) + value(mEtNo3) + value(mEtNo4);
                String additionalCode = value(mEtNo5) + value(mEtNo6);

                mCallback.onCode(code,additionalCode);

        }

    }

    private boolean isEmpty(EditText editText){
        return editText.getText().toString().trim().isEmpty();
    }

    private String value(EditText editText){
        return editText.getText().toString().trim();
    }

    /**
     * Gives all six fields wrap_content size with 10 px left and right margins; a single params
     * object is shared by all of them. It is applied when the two extra fields appear.
     */
    private void setMargins(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(10,0,10,0);
        mEtNo1.setLayoutParams(params);
        mEtNo2.setLayoutParams(params);
        mEtNo3.setLayoutParams(params);
        mEtNo4.setLayoutParams(params);
        mEtNo5.setLayoutParams(params);
        mEtNo6.setLayoutParams(params);
    }

    /**
     * Only re-enables the fields; their text and mPosition are left as they were.
     */
    public void enableOtp(){
        mEtNo1.setEnabled(true);
        mEtNo2.setEnabled(true);
        mEtNo3.setEnabled(true);
        mEtNo4.setEnabled(true);
        mEtNo5.setEnabled(true);
        mEtNo6.setEnabled(true);
    }

    /**
     * Hides the system keyboard through field 1 before disabling the fields. The on-screen
     * keypad's visibility is not changed.
     */
    public void disableOtp(){
        Utils.hideKeyboard(mEtNo1);
        mEtNo1.setEnabled(false);
        mEtNo2.setEnabled(false);
        mEtNo3.setEnabled(false);
        mEtNo4.setEnabled(false);
        mEtNo5.setEnabled(false);
        mEtNo6.setEnabled(false);
    }

    /**
     * Switches to six fields; nothing in this class switches back.
     */
    public void addAdditionalCode(){
        mIsAdditionalCode = true;
        mLlAdditionalCode.setVisibility(VISIBLE);
        setMargins();
    }

}
