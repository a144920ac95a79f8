/*
 * Reports the outcome of sending AI feedback with a debug log and a success or failure toast. The
 * Boolean result is never inspected, so any delivered result counts as success.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.R;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.listener.OnHttpCallback;

class FeedbackCallback extends OnHttpCallback {
    final AiChatVoicePromptListener this$1;

    @Override
    public void onFail(int code, String msg) {
        // onFail here does not call super.onFail; it only logs and shows the failure toast.
        this.this$1.fragment.logDebug2("postAiFeedback fail code:" + code + ", msg:" + msg);
        ToastUtils2.showToastOnce(this.this$1.fragment.getContext(), this.this$1.fragment.getString(R.string.ai_chat_feedback_fail));
    }

    FeedbackCallback(AiChatVoicePromptListener this$1) {
        this.this$1 = this$1;
    }

    public void onFeedbackSent(Boolean value) {
        this.this$1.fragment.logDebug2("postAiFeedback success");
        ToastUtils2.showToastOnce(this.this$1.fragment.getContext(), this.this$1.fragment.getString(R.string.ai_chat_feedback_success));
    }

    @Override
    public void onResult(Object obj) {
        onFeedbackSent((Boolean) obj);
    }
}
