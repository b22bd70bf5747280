/*
 * Lets the user pick a date range, loads the blood-pressure readings in that range, writes them to
 * an Excel workbook on external storage and then offers to email the file. The two date buttons
 * open pickers whose listeners replace startCalendar and endCalendar, and the next button starts a
 * worker thread that queries DataManager into bpDataList. When that list is non-empty,
 * exportAndNotify builds the workbook through writeBpDataToExcel and writeAverageSheet, both of
 * which read the shared bpDataList. After the file is written, the email dialog is shown on the UI
 * thread. A confirmed send sets exitRequested so that onResume leaves the screen once the mail app
 * returns.
 */
package com.garnolia.healthcare.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fragment itself listens only to the next button; each date button gets its own anonymous
 * listener in initViews.
 */
public class DataExportFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "g";

    public static DataExportFragment newInstance() {
        return new DataExportFragment();
    }

    /**
     * Set in onAttach only when the host activity implements FabController; otherwise it stays
     * null, and every use below checks for that first.
     */
    protected FabController callback = null;
    protected Button nextButton = null;
    private Button startDateButton = null;
    private Button endDateButton = null;
    /**
     * Range bounds passed to the query; each picker listener replaces its bound with a fresh
     * Calendar rather than changing the existing one.
     */
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();

    /**
     * Filled by the worker thread started in onClick and read on that same thread by
     * writeBpDataToExcel and writeAverageSheet, so it must be set before either writer runs.
     */
    private ArrayList<BpData> bpDataList = null;
    /**
     * Set to true once an email has been sent, so that the next onResume pops this screen.
     */
    private Boolean exitRequested = false;
    /**
     * First day of the current month; it supplies both the start button's initial label and the
     * date the start picker opens on.
     */
    private Calendar firstDayCalendar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_data_export, container, false);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        startDateButton = (Button)view.findViewById(R.id.rec_start_date);
        endDateButton = (Button)view.findViewById(R.id.rec_end_date);
        firstDayCalendar = Calendar.getInstance();
        // Only the day is moved to 1, so the year and month remain the current ones.
        firstDayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startDateButton.setText(DateFormatUtils.getFullDateString(getContext(), firstDayCalendar));

        // Uses midnight of the first day as the initial lower bound, so readings from that whole
        // day fall inside the range.
        startCalendar.set(firstDayCalendar.get(Calendar.YEAR), firstDayCalendar.get(Calendar.MONTH), firstDayCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        Calendar today = Calendar.getInstance();
        endDateButton.setText(DateFormatUtils.getFullDateString(getContext(), today));

        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        nextButton = (Button)view.findViewById(R.id.btn_next);

        nextButton.setOnClickListener(this);

        // The floating button is hidden only if the host provides one.
        if (callback != null &&
            callback.getFab() != null) {
            callback.hideActionButton();
        }

        startDateButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        endDateButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Sets the title, hides the floating button and locks the drawer, but only when the host
        // implements FabController.
        if (callback != null) {
            callback.setTitleRes(R.string.data_export);
            callback.hideActionButton();
            callback.setDrawerEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the mail app returns, this leaves the screen instead of showing the export form
        // again.
        if (exitRequested) {
            getActivity().onBackPressed();
        }

        // Hides the soft keyboard after 500 ms; any failure inside the runnable is only printed,
        // such as a NullPointerException when no view has focus.
        android.os.Handler keyboardHandler = new android.os.Handler();
        keyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    android.view.inputmethod.InputMethodManager inputManager =
                            (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 500);
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);

        // A host that is not a FabController leaves callback null, which quietly disables the
        // title, drawer and button calls.
        if (context instanceof FabController) {
            callback = (FabController)context;
        }
    }

    @Override
    public void onClick(View v) {
        // Shows a prompt to set the time instead of querying when either bound is null.
        if (startCalendar == null || endCalendar == null) {
            BPToast.showToast(getContext(), getString(R.string.set_time));
            return;
        }

        // The query and the file writing run off the UI thread, so every toast and dialog from
        // here on is posted back with runOnUiThread.
        new Thread() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void run() {
                try {
                    // The end bound is passed first and the start bound second; the result
                    // replaces any list from an earlier click.
                    bpDataList = DataManager.getAndroidDataManager().getBPM(endCalendar, startCalendar);
                    // Only a non-empty result reaches the export, so neither sheet writer ever
                    // sees an empty list from this path.
                    if (bpDataList.size() != 0) {
                        exportAndNotify();
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BPToast.showToast(getContext(), getString(R.string.no_data));
                            }
                        });
                    }
                } catch (SqliteBaseException | NullPointerException ex) {
                    // A null result from getBPM fails at size() with a NullPointerException, which
                    // is caught here and only printed, so the user sees no message.
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    public void showStartDatePicker() {
        // Always opens on the first of the current month, whatever start date was picked before.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                startDateListener,
                firstDayCalendar.get(Calendar.YEAR),
                firstDayCalendar.get(Calendar.MONTH),
                firstDayCalendar.get(Calendar.DAY_OF_MONTH)
        );

        // The limit is the current moment, so no start date later than today can be picked.
        dpd.setMaxDate(Calendar.getInstance());
        dpd.vibrate(false);
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.setStyle(R.style.MyDatetimeDialogTheme, R.style.MyDatetimeDialogTheme);
        // TAG doubles as the fragment tag for the picker dialog.
        dpd.show(getActivity().getFragmentManager(), TAG);
    }

    public void showEndDatePicker() {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                endDateListener,
                today.get(Calendar.YEAR),
                today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH)
        );

        // Today is also the end picker's upper limit.
        dpd.setMaxDate(today);
        dpd.vibrate(false);
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.setStyle(R.style.MyDatetimeDialogTheme, R.style.MyDatetimeDialogTheme);
        dpd.show(getActivity().getFragmentManager(), TAG);
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            startCalendar = Calendar.getInstance();
            // The start of the chosen day, so that readings from that day are included.
            startCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            startDateButton.setText(DateFormatUtils.getFullDateString(getContext(), startCalendar));
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            endCalendar = Calendar.getInstance();
            // Setting 23:59:59 makes the chosen end day inclusive down to its last second.
            endCalendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            endDateButton.setText(DateFormatUtils.getFullDateString(getContext(), endCalendar));
        }
    };

    /**
     * Runs on the worker thread from onClick. It returns true only when the workbook was written
     * and closed, and only in that case does it queue the toast and the send dialog on the UI
     * thread.
     */
    public boolean exportAndNotify() {
        // Calendar.MONTH is 0-based, hence the + 1. HOUR_OF_DAY is on the 24-hour clock, so only
        // exports within the same minute share a name, and the delete below then replaces the
        // earlier file.
        String bpDataFileName = Calendar.getInstance().get(Calendar.YEAR)
                + "_" + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                + "_" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                + "_" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                + "_" + Calendar.getInstance().get(Calendar.MINUTE);


        // The file goes in a folder named after the package under external storage, e.g. hour 14
        // and minute 5 give a name ending in "_14_5_bp_data.xls".
        final File bpDataFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                getActivity().getPackageName(), bpDataFileName + "_bp_data.xls");

        // Only an existing regular file is deleted, so a directory with the same name is left
        // alone.
        if (bpDataFile.isFile()) {
            bpDataFile.delete();
        }
        // Creates the package folder on first export; when it already exists, nothing changes.
        bpDataFile.getParentFile().mkdirs();

        try {
            // On false the method returns with no toast and no dialog, so the user gets no
            // feedback.
            boolean isSuccess = writeBpDataToExcel(bpDataFile);
            if (!isSuccess) {
                return false;
            }

            // Dialogs and toasts must be shown on the UI thread, and this method runs on the
            // worker thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BPToast.showToast(getContext(), getString(R.string.data_export_completed));

                    SendEmailDialog dialog = new SendEmailDialog();
                    dialog.setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any button other than positive or negative does nothing.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    sendEmail(bpDataFileName, bpDataFile);
                                    // The flag is set after startActivity, so the onResume that
                                    // follows the mail app's return sees it and goes back.
                                    exitRequested = true;
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    // Declining the email leaves the screen at once, and the file
                                    // stays on storage.
                                    getActivity().onBackPressed();
                                    break;
                            }
                        }
                    });
                    // The commit runs from a posted runnable that may come after the activity
                    // saved its state, and commitAllowingStateLoss avoids the
                    // IllegalStateException a plain commit would throw then.
                    getChildFragmentManager().beginTransaction().add(dialog, "notification_send").commitAllowingStateLoss();
                }
            });

            return isSuccess;
        } catch (IOException | jxl.write.WriteException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    private void sendEmail(String fileName, File bpDataFile) {
        // Builds a send intent with the recipient taken from the stored user info, plus the
        // workbook attached as a FileProvider content URI.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        try {
            String emailAddress = DataManager.getAndroidDataManager().getUserInfo().getEmail();
            // The authority string has to match a provider declared for the app, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(getContext(), "com.garnolia.healthcare.provider", bpDataFile);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Restricts the intent to the package named here; if that app is missing,
            // startActivity throws ActivityNotFoundException, which is only printed.
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.email_title));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.email_message));
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(emailIntent);
        } catch (SqliteBaseException | android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes one row per reading to a "BP DATA" sheet, adds the per-day sheet and then writes and
     * closes the book. It returns false only when the final write or close fails, while errors
     * from creating the book or adding the data sheet's header cells reach the caller as
     * exceptions.
     */
    public boolean writeBpDataToExcel(File bpDataFile) throws jxl.write.WriteException, IOException {

        jxl.write.WritableWorkbook bpDataBook = jxl.Workbook.createWorkbook(bpDataFile);
        // This sheet starts at index 0, but writeAverageSheet later inserts its own sheet at index
        // 0, which pushes this one to second place.
        jxl.write.WritableSheet bpDataSheet = bpDataBook.createSheet("BP DATA", 0);

        // Column widths are in characters: 15 for the counter, 35 for the date and time, and 20
        // for each measured value.
        bpDataSheet.setColumnView(0, 15);
        bpDataSheet.setColumnView(1, 35);
        bpDataSheet.setColumnView(2, 20);
        bpDataSheet.setColumnView(3, 20);
        bpDataSheet.setColumnView(4, 20);
        bpDataSheet.setColumnView(5, 20);

        // Both formats get a thin border and centred text. The second uses the TEXT number format,
        // so measured values stay text cells.
        jxl.write.WritableCellFormat numberCellFormat = new jxl.write.WritableCellFormat();
        jxl.write.WritableCellFormat stringCellFormat = new jxl.write.WritableCellFormat(jxl.write.NumberFormats.TEXT);

        numberCellFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
        numberCellFormat.setAlignment(jxl.format.Alignment.CENTRE);

        stringCellFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
        stringCellFormat.setAlignment(jxl.format.Alignment.CENTRE);

        // Row 0 holds the header, with column 0 left blank above the counter column.
        bpDataSheet.addCell(new jxl.write.Label(0, 0, "", numberCellFormat));
        bpDataSheet.addCell(new jxl.write.Label(1, 0, getString(R.string.measu_date), numberCellFormat));
        bpDataSheet.addCell(new jxl.write.Label(2, 0, "SYS (mmHg)", numberCellFormat));
        bpDataSheet.addCell(new jxl.write.Label(3, 0, "MEAN (mmHg)", numberCellFormat));
        bpDataSheet.addCell(new jxl.write.Label(4, 0, "DIA (mmHg)", numberCellFormat));
        bpDataSheet.addCell(new jxl.write.Label(5, 0, "PULSE (bpm)", numberCellFormat));

        Log.d(TAG, "TOTAL BPDATA SIZE " + bpDataList.size());
        // i walks the list, while row is the next sheet row and starts at 1, just below the
        // header.
        for (int i = 0, row = 1 ; i < bpDataList.size(); i++) {

            String date = DateFormatUtils.getFullDateTimeString(getContext(), bpDataList.get(i).getCheckDate());
            // For the mean column, e.g. SYS 120 and DIA 80 give (120 + 160) / 3f = 93.33, which
            // the "#" pattern rounds to "93"; SYS 121 gives 93.67 and so "94".
            String sbp = bpDataList.get(i).getSystolic().toString();
            // mean arterial pressure: (SYS + 2 * DIA) / 3
            String meanbp = new DecimalFormat("#").format(
                    (bpDataList.get(i).getSystolic().intValue() + bpDataList.get(i).getDiastolic().intValue() * 2) / 3f
            );
            String dbp = bpDataList.get(i).getDiastolic().toString();
            String pulse = bpDataList.get(i).getHeartrate().toString();


            // Column 0 numbers the readings by list position, i + 1, not by sheet row.
            bpDataSheet.addCell(new jxl.write.Label(0, row, String.valueOf(i + 1), numberCellFormat));
            bpDataSheet.addCell(new jxl.write.Label(1, row, date, numberCellFormat));
            // row advances only after all four value cells were added, so if one throws
            // IndexOutOfBoundsException, the next reading reuses that row.
            try {
                bpDataSheet.addCell(new jxl.write.Label(2, row, sbp, stringCellFormat));
                bpDataSheet.addCell(new jxl.write.Label(3, row, meanbp, stringCellFormat));
                bpDataSheet.addCell(new jxl.write.Label(4, row, dbp, stringCellFormat));
                bpDataSheet.addCell(new jxl.write.Label(5, row, pulse, stringCellFormat));
                row++;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Must run before write(), since the workbook is written out once and then closed.
        writeAverageSheet(bpDataBook);
        try {
            // close follows write, so the file is complete on disk before true is returned.
            bpDataBook.write();
            bpDataBook.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (jxl.write.WriteException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    // Adds a sheet with one row of averaged values per day of month
    private void writeAverageSheet(jxl.write.WritableWorkbook bpDataBook) {
        // index counts the readings already summed for the current day, the three sums collect
        // that day's values, and average is the divisor for the day's row.
        int index = 0;
        int sbpsum = 0;
        int dbpsum= 0;
        int pulsesum = 0;
        int average = 0;
        int average_sbp = 0;
        int average_dbp = 0;
        int average_pulse = 0;

        try {
            // Inserted at index 0, so "Average" becomes the first sheet in the workbook, ahead of
            // "BP DATA".
            jxl.write.WritableSheet bpAverageSheet = bpDataBook.createSheet("Average", 0);

            bpAverageSheet.setColumnView(0, 15);
            bpAverageSheet.setColumnView(1, 35);
            bpAverageSheet.setColumnView(2, 20);
            bpAverageSheet.setColumnView(3, 20);
            bpAverageSheet.setColumnView(4, 20);
            bpAverageSheet.setColumnView(5, 20);
            bpAverageSheet.setColumnView(6, 20);

            jxl.write.WritableCellFormat numberCellFormat = new jxl.write.WritableCellFormat();
            jxl.write.WritableCellFormat stringCellFormat = new jxl.write.WritableCellFormat(jxl.write.NumberFormats.TEXT);

            numberCellFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            numberCellFormat.setAlignment(jxl.format.Alignment.CENTRE);

            stringCellFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            stringCellFormat.setAlignment(jxl.format.Alignment.CENTRE);

            bpAverageSheet.addCell(new jxl.write.Label(0, 0, "", numberCellFormat));
            bpAverageSheet.addCell(new jxl.write.Label(1, 0, getString(R.string.measu_date), numberCellFormat));
            bpAverageSheet.addCell(new jxl.write.Label(2, 0, "SYS (mmHg)", numberCellFormat));
            bpAverageSheet.addCell(new jxl.write.Label(3, 0, "MEAN (mmHg)", numberCellFormat));
            bpAverageSheet.addCell(new jxl.write.Label(4, 0, "DIA (mmHg)", numberCellFormat));
            bpAverageSheet.addCell(new jxl.write.Label(5, 0, "PULSE (bpm)", numberCellFormat));
            // Beyond the data sheet's columns, column 6 holds the number of readings averaged into
            // each row.
            bpAverageSheet.addCell(new jxl.write.Label(6, 0, "COUNT", numberCellFormat));

            Calendar currCal = Calendar.getInstance();
            Calendar tmpCal = Calendar.getInstance();
            // Readings are grouped by calendar day, so same-day readings must be adjacent in
            // bpDataList. count numbers the per-day rows in column 0, starting at 1.
            for (int i = 0, row = 1, count = 1; i < bpDataList.size(); i++) {
                // Every reading but the last is compared with the one after it, and the last
                // reading always closes the final day in the else branch.
                if (i+1 != bpDataList.size()) {
                    currCal = bpDataList.get(i).getCheckDate();
                    tmpCal = bpDataList.get(i + 1).getCheckDate();
                    // Year and day of year are compared together so that the same day number in
                    // two different years counts as two days.
                    if(currCal.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR) && currCal.get(Calendar.DAY_OF_YEAR) == tmpCal.get(Calendar.DAY_OF_YEAR)){
                        sbpsum += bpDataList.get(i).getSystolic();
                        dbpsum += bpDataList.get(i).getDiastolic();
                        pulsesum += bpDataList.get(i).getHeartrate();
                        index++;
                    }else {
                        // the next record is on another day: write the row for this day
                        if (currCal.get(Calendar.YEAR) != tmpCal.get(Calendar.YEAR) || currCal.get(Calendar.DAY_OF_YEAR) != tmpCal.get(Calendar.DAY_OF_YEAR)) {
                            // Both branches give index + 1, the readings already summed plus the
                            // current one: e.g. index 0 gives 1, and index 2 gives 3.
                            if (index == 0) {
                                average = 1;
                            } else {
                                average = index + 1;
                            }
                            sbpsum += bpDataList.get(i).getSystolic();
                            dbpsum += bpDataList.get(i).getDiastolic();
                            pulsesum += bpDataList.get(i).getHeartrate();
                            // Integer division truncates, e.g. SYS readings 120 and 131 sum to
                            // 251, and 251 / 2 gives 125.
                            average_sbp = sbpsum / average;
                            average_dbp = dbpsum / average;
                            average_pulse = pulsesum / average;

                            // The row is labelled with the current reading's date only, with no
                            // time, because it stands for the whole day.
                            String date = DateFormatUtils.getFullDateString(getContext(), bpDataList.get(i).getCheckDate());
                            String sbp = String.valueOf(average_sbp);
                            String dbp = String.valueOf(average_dbp);
                            String pulse = String.valueOf(average_pulse);
                            String avg_count = String.valueOf(average);

                            if (i == bpDataList.size()) {
                                Log.d(TAG, "end");
                            }
                            // The mean uses the already truncated averages, e.g. averages 125 and
                            // 85 give (125 + 170) / 3f = 98.33, which is "98".
                            String meanbp = new DecimalFormat("#").format(
                                    (average_sbp + average_dbp * 2) / 3f
                            );

                            // count numbers the day rows, whereas row is the sheet row and is held
                            // back when a value cell throws.
                            bpAverageSheet.addCell(new jxl.write.Label(0, row, String.valueOf(count), numberCellFormat));
                            bpAverageSheet.addCell(new jxl.write.Label(1, row, date, numberCellFormat));
                            try {
                                bpAverageSheet.addCell(new jxl.write.Label(2, row, sbp, stringCellFormat));
                                bpAverageSheet.addCell(new jxl.write.Label(3, row, meanbp, stringCellFormat));
                                bpAverageSheet.addCell(new jxl.write.Label(4, row, dbp, stringCellFormat));
                                bpAverageSheet.addCell(new jxl.write.Label(5, row, pulse, stringCellFormat));
                                bpAverageSheet.addCell(new jxl.write.Label(6, row, avg_count, stringCellFormat));
                                row++;
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            // Resetting here starts the next day's sums from zero; average is left
                            // as it is because it is recomputed before each use.
                            index = 0;
                            sbpsum = 0;
                            dbpsum = 0;
                            pulsesum = 0;
                            count++;
                        }
                    }
                } else {
                    // last record: write the row for the remaining day
                    sbpsum += bpDataList.get(i).getSystolic();
                    dbpsum += bpDataList.get(i).getDiastolic();
                    pulsesum += bpDataList.get(i).getHeartrate();
                    // Traced example: day one with (120, 80, 70) and (130, 90, 74), then day two
                    // with (110, 70, 60). The first reading only adds to the sums, and the second
                    // writes row 1 with 125, 85, 72 and count 2. Here the third reading writes row
                    // 2 with 110, 70, 60 and count 1.
                    average = index + 1;
                    average_sbp = sbpsum / average;
                    average_dbp = dbpsum / average;
                    average_pulse = pulsesum / average;

                    String date = DateFormatUtils.getFullDateString(getContext(), bpDataList.get(i).getCheckDate());
                    String sbp = String.valueOf(average_sbp);
                    String dbp = String.valueOf(average_dbp);
                    String pulse = String.valueOf(average_pulse);
                    String avg_count = String.valueOf(average);
                    String meanBP = new DecimalFormat("#").format(
                            (average_sbp + average_dbp * 2) / 3f
                    );

                    bpAverageSheet.addCell(new jxl.write.Label(0, row, String.valueOf(count), numberCellFormat));
                    bpAverageSheet.addCell(new jxl.write.Label(1, row, date, numberCellFormat));
                    try {
                        bpAverageSheet.addCell(new jxl.write.Label(2, row, sbp, stringCellFormat));
                        bpAverageSheet.addCell(new jxl.write.Label(3, row, meanBP, stringCellFormat));
                        bpAverageSheet.addCell(new jxl.write.Label(4, row, dbp, stringCellFormat));
                        bpAverageSheet.addCell(new jxl.write.Label(5, row, pulse, stringCellFormat));
                        bpAverageSheet.addCell(new jxl.write.Label(6, row, avg_count, stringCellFormat));
                        row++;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    // These resets only matter if the loop went on, and it ends right after the
                    // last reading.
                    index = 0;
                    average = 0;
                    sbpsum = 0;
                    dbpsum = 0;
                    pulsesum = 0;
                    count++;
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
