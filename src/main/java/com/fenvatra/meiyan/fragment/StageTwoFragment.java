/*
 * Shows a two-month instalment plan for the order total passed in the arguments under
 * "totalMoney", charging half in each month and writing both lines into one TextView. getDate
 * gives the month and day reached by adding a number of days to a given date.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.R;

import java.util.Calendar;

/**
 *  分期付款界面
 */

public class StageTwoFragment extends BaseFragment {

    private TextView textView;
    private View view;
    private String rmb;
    private String firstMoney;
    private String secondMoney;
    private String totalMoney;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_stage_two, container, false);

        Bundle arguments = getArguments();
        if (arguments != null){
            totalMoney = arguments.getString("totalMoney");
        }
        rmb = getResources().getString(R.string.rmb);
        setStage();
        return view;
    }

    private void setStage() {
        textView = (TextView) view.findViewById(R.id.tv_frag_stage_two);
        // parseDouble needs a numeric totalMoney, which stays null when no arguments were
        // supplied.
        double total = Double.parseDouble(totalMoney);
        firstMoney = String.format("%.2f", total / 2);
        // Both months show the same rounded half; a total of 100 gives 50.00 and 50.00.
        secondMoney = firstMoney;

        textView.setText(
                        "下单起第一个月内需支付" + rmb + firstMoney + "\n" +
                        "下单起第二个月内需支付" + rmb + secondMoney);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    /**
     * 获取指定日期加上若干天后的"X月X日"
     */
    public String getDate(int currentYear, int currentMonth, int currentDay, int nextMonth){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,currentYear);
        // Converts the 1-based month to Calendar's zero-based month; the return line adds 1 back.
        c.set(Calendar.MONTH, currentMonth -1);
        c.set(Calendar.DAY_OF_MONTH,currentDay);
        // Adds nextMonth as a count of days, rolling over month ends: month 1 day 30 plus 5 gives
        // "2月4日".
        c.add(Calendar.DAY_OF_MONTH, nextMonth);
        return c.get(Calendar.MONTH)+1 +"月"+c.get(Calendar.DAY_OF_MONTH)+"日";
    }
}
