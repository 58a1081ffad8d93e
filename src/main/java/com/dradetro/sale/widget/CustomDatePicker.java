/*
 * Shows a bottom dialog of five number wheels (year, month, day, hour, minute) held between a
 * start and an end time, and passes the chosen moment to a ResultHandler as a "yyyy-MM-dd HH:mm"
 * string. The constructor parses both limits, builds the dialog and sets each wheel's range.
 * show(String) then places the wheels on a parsed, clamped time and opens the dialog. Pressing OK
 * reads the wheels through selected(), clamps the result into the range again and formats it. Call
 * setIsLoop before show, because show applies wrapping to the wheels.
 */
package com.dradetro.sale.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.dradetro.sale.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择器
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Formats the string given to the handler, and parses any input longer than ten characters.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private ResultHandler handler;
    /**
     * Both limits start as the current moment and keep it when their string is null or does not
     * parse.
     */
    private Calendar startTime = Calendar.getInstance(); //开始时间
    private Calendar endTime = Calendar.getInstance(); //结束时间
    /**
     * Only show() reads this, and applies it to every wheel.
     */
    private boolean isLoop = true; //循环滚动
    private Dialog dialog;
    private NumberPicker np_year, np_month, np_day, np_hour, np_minute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        startTime.setTime(parse(startDate, startTime));
        endTime.setTime(parse(endDate, endTime));
        dialog = AreaDatePicker.bottomDialog(context, R.layout.dialog_date_picker);
        np_year = (NumberPicker) dialog.findViewById(R.id.np_year);
        np_month = (NumberPicker) dialog.findViewById(R.id.np_month);
        np_day = (NumberPicker) dialog.findViewById(R.id.np_day);
        np_hour = (NumberPicker) dialog.findViewById(R.id.np_hour);
        np_minute = (NumberPicker) dialog.findViewById(R.id.np_minute);
        // Only the year wheel depends on the limits. Month and day use fixed full ranges, so
        // selected() cuts back a combination the month cannot hold.
        initPicker(np_year, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR));
        initPicker(np_month, 1, 12);
        initPicker(np_day, 1, 31);
        initPicker(np_hour, 0, 23);
        initPicker(np_minute, 0, 59);

        dialog.findViewById(R.id.tv_ok_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (handler != null) {
                    // The dialog closes even when no handler was given.
                    handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(selected().getTime()));
                }
            }
        });
    }

    private void initPicker(NumberPicker picker, int min, int max) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Pads single digits, so 5 is displayed as "05".
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
    }

    //解析时间,失败用默认值
    private java.util.Date parse(String time, Calendar def) {
        if (time != null) {
            try {
                // A trimmed length above ten counts as including a time. A 16-character string
                // uses FORMAT; a 10-character date-only string uses "yyyy-MM-dd" and gets
                // midnight.
                String format = time.trim().length() > 10 ? FORMAT : "yyyy-MM-dd";
                return new SimpleDateFormat(format, Locale.CHINA).parse(time.trim());
            } catch (ParseException e) {
                // Parse errors are only printed; the fallback below covers them.
                e.printStackTrace();
            }
        }
        return def.getTime();
    }

    //滚轮选中的时间,限制在开始和结束之间
    private Calendar selected() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds that getInstance() would carry over from the
        // current time.
        c.clear();
        // Calendar months are zero-based, hence the minus one. The month is set before the day so
        // the month's length is known.
        c.set(np_year.getValue(), np_month.getValue() - 1, 1);
        // Caps the day at the month's length: 31 in a 30-day month becomes 30, and in a non-leap
        // February becomes 28.
        c.set(Calendar.DAY_OF_MONTH, Math.min(np_day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, np_hour.getValue());
        c.set(Calendar.MINUTE, np_minute.getValue());
        // A wheel time outside the range falls back to the nearer limit.
        if (c.before(startTime)) {
            return startTime;
        }
        if (c.after(endTime)) {
            return endTime;
        }
        return c;
    }

    //是否显示时和分
    public void showSpecificTime(boolean show) {
        np_hour.setVisibility(show ? View.VISIBLE : View.GONE);
        np_minute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    //是否循环滚动
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void show(String time) {
        Calendar c = Calendar.getInstance();
        // A null or unreadable time opens the wheels on the end limit.
        c.setTime(parse(time, endTime));
        if (c.before(startTime)) {
            c.setTime(startTime.getTime());
        } else if (c.after(endTime)) {
            c.setTime(endTime.getTime());
        }
        np_year.setValue(c.get(Calendar.YEAR));
        // Adding one turns the zero-based Calendar month into the 1..12 wheel value.
        np_month.setValue(c.get(Calendar.MONTH) + 1);
        np_day.setValue(c.get(Calendar.DAY_OF_MONTH));
        np_hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        np_minute.setValue(c.get(Calendar.MINUTE));
        for (NumberPicker picker : new NumberPicker[]{np_year, np_month, np_day, np_hour, np_minute}) {
            picker.setWrapSelectorWheel(isLoop);
        }
        dialog.show();
    }
}
