package com.garnorex.base.beans;

/** A feedback report (BusinessService.reportIssues); nothing in the app fills or reads its fields. */
public class FeedbackRequestBean {
}
