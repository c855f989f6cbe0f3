/*
 * A small stand-in for the DateSlider library's DateTimeSlider dialog, written for this project.
 * It has only the members the app calls: a DatePicker and a 24-hour TimePicker that set the date
 * and time of the held Calendar.
 */
package com.bralaria.dateslider;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime);

        DatePicker datePicker = new DatePicker(context);
        datePicker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        mTime.set(year, month, day);
                    }
                });

        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mTime.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(mTime.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                mTime.set(Calendar.HOUR_OF_DAY, hour);
                mTime.set(Calendar.MINUTE, minute);
            }
        });

        mContent.addView(datePicker);
        mContent.addView(timePicker);
    }
}
