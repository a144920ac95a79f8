/*
 * Wraps the platform SpeechRecognizer: the constructor creates it with a free-form en-US intent
 * and registers the listener, after which the owner calls startListening, stopListening and
 * finally destroy. Final results accumulate in voiceText; the callback's isPaused decides whether
 * to restart listening and keep buffering or to deliver the buffer through onTextReady and clear
 * it. Errors either flush buffered text as a result, restart on no-match while paused, or are
 * reported, with errors arriving within 800 ms of a delivery ignored.
 */
package com.garnorex.aichat.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * 语音识别管理类
 */
public class SpeechRecognizerHelper {

    Context context;
    SpeechRecognizer speechRecognizer;
    Intent recognizerIntent;
    RecognitionCallback callback;
    public SpeechRecognizerHelper(Context context, RecognitionCallback callback) {
        this.context=context;
        this.callback=callback;
        initRecognizer();
    }



    /**
     * Collects recognized text across sessions while the callback reports paused; it is replaced
     * by an empty builder after every delivery so the next utterance starts fresh.
     */
    private StringBuilder voiceText=new StringBuilder();
    /**
     * Time of the last onTextReady delivery; 0 until the first one, and used to drop errors that
     * follow a delivery within 800 ms.
     */
    private long lastSendTime;

    private void initRecognizer() {
        log("initSpeechRecognizer");

        // 初始化语音识别器
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        // 配置识别参数
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form model with a fixed en-US language, whatever the device locale.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

        // 设置识别监听器
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {    // 开始识别
                log( "onReadyForSpeech");
            }

            @Override
            public void onBeginningOfSpeech() {
                log("onBeginningOfSpeech");
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                if (callback!=null) callback.onRmsChanged(rmsdB);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                log( "onEndOfSpeech voiceTextAppend:" + voiceText.toString());
            }

            @Override
            public void onError(int error) {
                String merror = "";
                // Codes not listed leave merror empty, so the reported message then has nothing
                // after "recognizer failed:".
                switch (error) {
                    case SpeechRecognizer.ERROR_AUDIO://音频问题
                        merror = " audio";
                        break;
                    case SpeechRecognizer.ERROR_SERVER://其它服务器错误
                        merror = " server";
                        break;
                    case SpeechRecognizer.ERROR_CLIENT://其它客户端错误
                        merror = " client";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT://网络连接超时错误
                        merror = " network timeout";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK://其它网络错误
                        merror = " network error";
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT://没有检测到用户的语音输入
                        merror = " speech time out";
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH://无法识别用户的语音输入  可能没说话
                        merror = " no match";
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY://识别的服务繁忙
                        merror = " recogniser busy";
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS://权限不足，需要申请
                        merror = " insufficient permissions";
                        break;
                }
                log( "onError merror:" + merror);
                // A no-match while paused restarts listening so the paused session keeps running;
                // the paused check below then stops any delivery or error report.
                if(error==SpeechRecognizer.ERROR_NO_MATCH&&callback.isPaused()){
                    startListening();
                }

                if (callback!=null) {
                    if (callback.isPaused()) return;//暂停时不执行任何操作
                    if (TextUtils.isEmpty(voiceText.toString())){
                        // Errors right after a send are ignored: with a send at t=1000 ms, an
                        // error at 1500 ms is dropped (500 < 800) while one at 1900 ms is
                        // reported.
                        if(lastSendTime!=0&&System.currentTimeMillis()-lastSendTime<800){
                            log("已发送识别数据,800ms内又来了onError不处理");
                        }else{//没有识别结果，直接回调错误
                            callback.onError(error,  "recognizer failed: " + merror+",Please try it again");
                        }

                    }else{
                        // Text buffered from earlier paused sessions is delivered instead of an
                        // error, so a session ending in an error does not lose it.
                        log("onError sendText:" + voiceText);
                        lastSendTime=System.currentTimeMillis();
                        callback.onTextReady(voiceText.toString());
                        voiceText = new StringBuilder("");
                    }

                }

            }

            @Override
            public void onResults(Bundle results) {
                // 获取识别结果
                ArrayList<String> res = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (res != null && res.size() > 0) {
                    // Only the first hypothesis is used; the appended space separates sessions, so
                    // "hello" then "world" yields "hello world " including a trailing space.
                    String text = res.get(0);
                    if (!TextUtils.isEmpty(text))  voiceText.append(text).append(" ");
                    log("onRecognize voiceTextAppend:" + voiceText);
                    // While paused, the result stays buffered and listening restarts; once not
                    // paused, the whole buffer is sent and cleared.
                    if(callback.isPaused()){
                        startListening();
                    }else{
                        log("onRecognize sendText:" + voiceText);
                        lastSendTime=System.currentTimeMillis();
                        callback.onTextReady(voiceText.toString());
                        voiceText = new StringBuilder("");
                    }
                }else{
                    log("onRecognize result matches null");
                }

            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        });

    }
    public void log(String msg){
        Timber.tag("SpeechRecognizerHelper").i(msg);
    }


    public void startListening() {
        log( "startListening2");
        speechRecognizer.startListening(recognizerIntent);
    }

    /**
     * Ends audio capture; the final outcome still arrives through onResults or onError in the
     * listener above.
     */
    public void stopListening(){
        log( "stopListen speechRecognizer voiceTextAppend:" + voiceText.toString());
        speechRecognizer.stopListening();
    }

    /**
     * Releases the recognizer service connection. Call from the owner's onDestroy.
     */
    public void destroy(){
        log( "destroy speechRecognizer");
        speechRecognizer.destroy();
    }



    /**
     * isPaused is queried on each result and error to choose between restarting the recognizer and
     * delivering text; onRmsChanged forwards input level updates.
     */
    public interface RecognitionCallback{
        void onTextReady(String text);
        boolean isPaused();
        void onError(int error,String text);
        void onRmsChanged(float rmsdB);
    }
}
