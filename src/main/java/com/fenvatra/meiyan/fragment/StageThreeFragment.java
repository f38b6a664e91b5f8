/*
 * Shows a three-month instalment plan for the order total passed in the fragment arguments under
 * "totalMoney". The total is split 30%, 50% and the remainder, with one line per month written
 * into a single TextView. getDate formats the month and day reached by adding a number of days to
 * a given date.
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
 * 分期付款界面
 */

public class StageThreeFragment extends BaseFragment {

    private TextView textView;
    private View view;
    private String rmb;
    private String firstMoney;
    private String secondMoney;
    private String thirdMoney;
    private String totalMoney;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_stage_three, container, false);
        textView = (TextView) view.findViewById(R.id.tv_frag_stage_three);
        Bundle arguments = getArguments();
        if (arguments != null) {
            totalMoney = arguments.getString("totalMoney");
        }
        // rmb is the currency prefix placed before each amount.
        rmb = getResources().getString(R.string.rmb);

        setStage();
        return view;
    }

    private void setStage() {
        // totalMoney must be a numeric string by now; parseDouble fails on a missing or
        // non-numeric value.
        double total = Double.parseDouble(totalMoney);
        firstMoney = String.format("%.2f", total * 0.3);
        secondMoney = String.format("%.2f", total * 0.5);
        // The third share is the total minus the other two unrounded shares; a total of 100 gives
        // lines of 30.00, 50.00 and 20.00.
        thirdMoney = String.format("%.2f", total - (total * 0.3 + total * 0.5));

        textView.setText("下单起第一个月内需支付" + rmb + firstMoney + "\n" +
                "下单起第二个月内需支付" + rmb + secondMoney + "\n" +
                "下单起第三个月内需支付" + rmb + thirdMoney);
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
    public String getDate(int currentYear, int currentMonth, int currentDay, int nextMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, currentYear);
        // Calendar months are zero-based, so the 1-based currentMonth is shifted here and shifted
        // back when formatting.
        c.set(Calendar.MONTH, currentMonth - 1);
        c.set(Calendar.DAY_OF_MONTH, currentDay);
        // nextMonth is added as days and rolls over month ends; month 2 day 27 in a non-leap year
        // plus 3 gives "3月2日".
        c.add(Calendar.DAY_OF_MONTH, nextMonth);
        return c.get(Calendar.MONTH) + 1 + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
    }
}
