package com.doomonafireball.betterpickers.calendardatepicker;

/**
 * The day picker's controller (CalendarDatePickerController), which betterpickers 1.5.4 keeps
 * package-private, made public so the app's own date dialogs can drive a SimpleDayPickerView.
 */
public interface DatePickerController extends CalendarDatePickerController {
}
