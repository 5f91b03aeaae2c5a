/*
 * Holds a start and an end Date as a mutable pair, which WeekUtility uses to return week ranges.
 * Either date may be null. Cloning copies both dates, and both string forms fall back to the
 * default Object text unless both dates are set.
 */
package com.zaltator.app.fragments.chart;

import java.util.Date;

public class Date2  implements Cloneable {
    private Date mStartDate;
    private Date mEndDate;

    public Date2() {
    }

    public Date2(Date startDate, Date endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Date startDate) {
        this.mStartDate = startDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        this.mEndDate = endDate;
    }

    @Override
    public Object clone() {
        Date2 date2 = null;
        try {
            date2 = (Date2) super.clone();
            if(mStartDate != null) {
                date2.setStartDate((Date) mStartDate.clone());
            }
            if(mEndDate != null) {
                date2.setEndDate((Date) mEndDate.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return date2;
    }

    @Override
    public String toString() {
        if(mStartDate != null && mEndDate != null) {
            return String.format("%s ~ %s", mStartDate, mEndDate);
        }
        return super.toString();
    }

    public String toSimpleString() {
        if(mStartDate != null && mEndDate != null) {
            // Both dates are printed as epoch milliseconds, for example "0 ~ 86400000" for a
            // one-day span starting at the epoch.
            return String.format("%d ~ %d", mStartDate.getTime(), mEndDate.getTime());
        }
        return super.toString();
    }
}
