/*
 * Static helpers that attach input restrictions and validation to EditText fields. The name filter
 * is an InputFilter that rejects any inserted chunk containing disallowed characters. The float
 * filter is a TextWatcher that runs each edit through PerfectDecimal and restores the last
 * accepted text when the edit is rejected. The email, password and matching validators show errors
 * on the TextInputLayout found two levels above the EditText. Without that layout they only log
 * and return. Each call to the watcher helpers adds another watcher; only addNameFilter guards
 * against adding a duplicate.
 */
package com.garnolia.healthcare.utils.inputfilters;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garnolia.healthcare.utils.Utils;

/**
 * Custom InputFilters
 *
 */

public class InputFilters {

    private static final String TAG = "InputFilters";

    /**
     * Rejects an insertion as a whole: if any character in source[start, end) is not a letter,
     * digit, space or dot, it returns "" and nothing is inserted. Returning null keeps the input
     * as typed, so pasting "Kim!" inserts nothing at all.
     */
    private static final InputFilter NAME_INPUTFILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char tempChar = source.charAt(i);
                if (!Character.isLetterOrDigit(tempChar) && (tempChar != ' ' && tempChar != '.')) {
                    return "";
                }
            }

            return null;
        }

    };

    /**
     * Applies the same character rule as NAME_INPUTFILTER.
     */
    private static final InputFilter PASSWORD_INPUTFILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char tempChar = source.charAt(i);
                if (!Character.isLetterOrDigit(tempChar) && (tempChar != ' ' && tempChar != '.')) {
                    return "";
                }
            }

            return null;
        }

    };

    /**
     * Appends NAME_INPUTFILTER after the field's existing filters and keeps their order. If the
     * filter is already installed, it returns with no change, so repeated calls do not stack it.
     */
    public static void addNameFilter(final EditText et) {
        if (et == null)
            return;

        InputFilter[] filters = et.getFilters();
        // One slot larger than the current array; the last slot is for the new filter.
        InputFilter[] newFilters = new InputFilter[filters.length + 1];

        int i = 0;
        for (; i < filters.length; i++) {
            InputFilter iFilter = filters[i];
            // The anonymous filter does not override equals, so this matches only the shared
            // NAME_INPUTFILTER instance itself.
            if (iFilter.equals(NAME_INPUTFILTER))
                return;

            newFilters[i] = iFilter;
        }

        newFilters[i] = NAME_INPUTFILTER;
        et.setFilters(newFilters);
    }

    /**
     * Number를 유효성 검사하는 TextWatcher addTextChangedListener
     * @param et - EditText
     * @param maxVale - 사용 limit value
     */
    public static void addFloatFilter(final EditText et, final float maxVale) {
        // Allows two digits after the point by default.
        addFloatFilter(et, maxVale, 2);
    }

    /**
     * Number를 유효성 검사하는 TextWatcher addTextChangedListener
     * @param et - EditText
     * @param maxVale - 사용 limit value
     * @param maxAfterPoint - point 이하 사용 limit value
     */
    public static void addFloatFilter(final EditText et, final float maxVale, final int maxAfterPoint) {
        if (et == null)
            return;

        // The allowed number of integer digits is the digit count of maxVale's integer part. For
        // example, 100.0f becomes "100", which gives 3.
        final int maxBeforePoint = String.valueOf((int)maxVale).length();
        et.addTextChangedListener(new TextWatcher() {

            // The last accepted text, restored when an edit is rejected. It starts empty.
            String beforeText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String data = et.getText().toString();

                // An empty field is accepted without checks and does not update beforeText. A
                // later rejected edit therefore restores the last non-empty accepted text.
                if (data.isEmpty()) {
                    return;
                }

                String temp = PerfectDecimal(data, maxBeforePoint, maxAfterPoint, maxVale);

                // A zero that PerfectDecimal puts before a leading dot is written into the field;
                // any other change counts as a rejection, and the whole edit is reverted. The
                // cursor moves to the end. setText runs this watcher again with the new text.
                if (!temp.equals(data)) {
                    et.setText(temp.equals("0" + data) ? temp : beforeText);
                    int pos = et.getText().length();
                    et.setSelection(pos);
                } else {
                    // The edit passed unchanged, so it becomes the new fallback.
                    beforeText = et.getText().toString();
                }
            }
        });
    }

    /**
     * PerfectDecimal(str,num) : 소수점 이하 num 자리로
     * 제한, float 최대값 제한 ( 최대값 , maxVale)
     *
     * @param str
     * @param maxBeforePoint
     * @param maxAfterPoint
     * @return
     */
    public static String PerfectDecimal(String str, int maxBeforePoint, int maxAfterPoint, float maxVale) {
        // Precondition: str must be non-empty, because charAt(0) throws on "". The watcher returns
        // early on empty text before calling this. A leading dot gains a zero, so "." becomes
        // "0.".
        if (str.charAt(0) == '.') {
            str = "0" + str;
        }
        int max = str.length();

        String rFinal = "";
        boolean after = false;
        int beforePointCount = 0;
        int afterPointCount = 0;
        // Digits before the first dot are counted against maxBeforePoint and digits after it
        // against maxAfterPoint. At the first excess character, the prefix built so far is
        // returned without the range check. With limits 3 and 2, "12.345" gives "12.34".
        for (int i = 0; i < max; i++) {
            char tempChar = str.charAt(i);
            if (tempChar != '.' && !after) {
                beforePointCount++;
                if (beforePointCount > maxBeforePoint) {
                    // For example, "1234" with maxBeforePoint 3 returns "123". This differs from
                    // the input, so the watcher reverts the edit.
                    return rFinal;
                }
            } else if (tempChar == '.') {
                // A second dot also lands here and is appended without being counted. So "1.2.3"
                // reaches Float.valueOf, fails to parse, and yields "".
                after = true;
            } else {
                afterPointCount++;
                if (afterPointCount > maxAfterPoint)
                    return rFinal;
            }

            rFinal += tempChar;
        }

        try {
            // The value must be strictly below maxVale, so with maxVale 100, "100" gives "". A
            // trailing dot still parses: "12." is 12.0 and is kept.
            if (Float.valueOf(rFinal) < maxVale)
                return rFinal;
            else {
                return "";
            }
        } catch (NumberFormatException nfe) {
            // Text that is not a number, such as "1.2.3", gives "".
            return "";
        }
    }

    /**
     * 이메일 유효성 검사하는 TextWatcher addTextChangedListener
     * @param et - Email EditText
     * @param emptyMsgId - Email EditText 가 empty 일 때 띄어줄 메세지
     * @param invalidMsgId - Email EditText 가 invalid 일 때 띄어줄 메세지
     */
    public static void addEmailValidateFilter(final EditText et, final int emptyMsgId, final int invalidMsgId) {
        if (et == null) {
            Log.d(TAG, "addEmailValidateFilter EditText is null");
            return;
        }

        // The grandparent is checked because the design library's TextInputLayout holds its
        // EditText inside an inner frame.
        View parent = findTextInputLayout(et);
        if (!(parent instanceof TextInputLayout)) {
            Log.d(TAG, "addEmailValidateFilter EditText parent is not TextInputLayout");
            return;
        }

        final TextInputLayout til = getTextInputLayout(et);

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Runs on every change. If a message id is 0 or less, that case sets nothing, and
                // any earlier error stays shown.
                if (s.length() == 0) {
                    Log.d(TAG, "addEmailValidateFilter onTextChanged empty");
                    if (emptyMsgId > 0) {
                        til.setError(et.getContext().getString(emptyMsgId));
                        til.setErrorEnabled(true);
                    }
                } else if (Utils.isInvalidEmail(s)) {
                    Log.d(TAG, "addEmailValidateFilter onTextChanged invalid email");
                    if (invalidMsgId > 0) {
                        til.setError(et.getContext().getString(invalidMsgId));
                        til.setErrorEnabled(true);
                    }
                } else {
                    // Disabling the error also removes the error area from the layout.
                    til.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 비밀번호 fortmat 을 검증하는 TextWatcher addTextChangedListener
     * @param et
     * @param emptyMsgId - EditText가 empty 일때 오류 메세지
     * @param invalidMsgId - EditText가 invalid 한 format 일 때 오류 메세지
     */
    public static void addPasswordValidateFilter(final EditText et, final int emptyMsgId, final int invalidMsgId) {
        if (et == null) {
            Log.d(TAG, "addPasswordValidateFilter EditText is null");
            return;
        }

        View parent = findTextInputLayout(et);
        if (!(parent instanceof TextInputLayout)) {
            Log.d(TAG, "addPasswordValidateFilter EditText parent is not TextInputLayout");
            return;
        }

        final TextInputLayout til = getTextInputLayout(et);
        // The counter only shows the length against 20; it does not limit input.
        til.setCounterMaxLength(20);
        til.setCounterEnabled(true);
        // Errors are enabled once here, so the watcher below only sets or clears the message with
        // setError.
        til.setErrorEnabled(true);

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    Log.d(TAG, "addPasswordValidateFilter onTextChanged empty");
                    if (emptyMsgId > 0) {
                        til.setError(et.getContext().getString(emptyMsgId));
                    }
                } else if (Utils.isInvalidPassword(s)) {
                    Log.d(TAG, "addPasswordValidateFilter onTextChanged invalid password");
                    if (invalidMsgId > 0) {
                        til.setError(et.getContext().getString(invalidMsgId));
                    }
                } else {
                    til.setError(null);
                }
            }
        });
    }

    /**
     * 두 EditText의 내용이 같은지 비교하는 TextWatchaer addTextChanged
     * @param et - 비교하고자하는 EditText1
     * @param otherEt - 비교하고자하는 EditText2
     * @param emptyMsgId - EditText1가 공백일때 메세지
     * @param invalidMsgId - EditText1,2 가 다를 때 메세지
     */
    public static void addSameValidateFilter(final EditText et, final EditText otherEt, final int emptyMsgId, final int invalidMsgId) {
        if (et == null || otherEt == null) {
            Log.d(TAG, "addSameValidateFilter EditText is null");
            return;
        }

        View parent = findTextInputLayout(et);
        if (!(parent instanceof TextInputLayout)) {
            Log.d(TAG, "addSameValidateFilter EditText parent is not TextInputLayout");
            return;
        }

        final TextInputLayout til = getTextInputLayout(et);
        til.setErrorEnabled(true);

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks emptiness first, then compares against otherEt's current text, so the
                // message depends on which check fails first.
                if (s.length() == 0) {
                    Log.d(TAG, "onTextChanged empty");
                    if (emptyMsgId > 0) {
                        til.setError(et.getContext().getString(emptyMsgId));
                    }
                } else if (!s.toString().equals(otherEt.getText().toString())) {
                    Log.d(TAG, "onTextChanged invalid email");
                    if (invalidMsgId > 0) {
                        til.setError(et.getContext().getString(invalidMsgId));
                    }
                } else {
                    til.setError(null);
                }
            }
        });

        // Also watches the other field, so editing either one updates the error shown under et. It
        // does nothing while et is empty, so the empty-field message is not replaced.
        otherEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et.length() == 0) {
                    return;
                }
                if (!et.getText().toString().equals(s.toString())) {
                    if (invalidMsgId > 0) {
                        til.setError(et.getContext().getString(invalidMsgId));
                    }
                } else {
                    til.setError(null);
                }
            }
        });
    }

    /**
     * The cast throws ClassCastException if the grandparent is not a TextInputLayout. The
     * validators check with instanceof before calling this.
     */
    public static TextInputLayout getTextInputLayout(EditText et) {
        return (TextInputLayout) findTextInputLayout(et);
    }

    public static View findTextInputLayout(EditText et) {
        // et must sit at least two levels deep in an attached hierarchy. If it has no parent,
        // getParent() returns null and this throws.
        return (View) et.getParent().getParent();
    }

}
