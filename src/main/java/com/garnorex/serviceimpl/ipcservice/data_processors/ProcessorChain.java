/*
 * Runs each incoming event through a fixed list of PushProcessor handlers in the order they were
 * added, stopping at the first handler that claims the event. Only the list and its order are held
 * here; each handler decides for itself which events it takes.
 */
package com.garnorex.serviceimpl.ipcservice.data_processors;

import android.app.Activity;

import java.util.ArrayList;

public class ProcessorChain {

    public ArrayList<PushProcessor> processors;

    public ProcessorChain() {
        processors = new ArrayList<>();

        // Order matters: the splicing-page handler is asked first and FallbackProcessor last, so
        // an earlier handler that claims an event hides it from every later one.
        processors.add(new SplicingPagePushProcessor());
        processors.add(new LivePagePushProcessor());
        processors.add(new ShareProcessor());
        processors.add(new WebPageProcessor());
        processors.add(new PassThroughProcessor());
        processors.add(new FallbackProcessor());
    }

    /**
     * Each handler gets the same arguments unchanged, and the loop breaks on the first true, so at
     * most one handler claims an event.
     */
    public void dispatch(Activity activity, String id, String target, String action, String payload) {
        for (int i = 0; i < processors.size(); ++i) {
            if (processors.get(i).handle(activity, id, target, action, payload)) {
                break;
            }
        }
    }
}
