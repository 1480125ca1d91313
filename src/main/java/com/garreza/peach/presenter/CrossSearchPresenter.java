/*
 * Runs one title search across each registered search service and keeps track of the running
 * tasks. searchAll starts one IO-pool SearchTask per service. Each service answers through its own
 * callback, which counts the finish and forwards either the result or an error map naming the
 * service to the caller's IKvCallback. When that count reaches the number of services, a
 * CrossSearchCompleteEvent is posted on RxBus2. The sources list holds display entries for the
 * same services, matched to them by the name key.
 */
package com.garreza.peach.presenter;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.VideoApp;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.parse.callback.IKvCallback;
import com.garreza.peach.rxjava.CrossSearchCompleteEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.search.DaiXiongSearchImpl;
import com.garreza.peach.search.IReleasedListener;
import com.garreza.peach.search.ISearchService;
import com.garreza.peach.search.S1090Impl;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrossSearchPresenter implements IReleasedListener {

    private static CrossSearchPresenter instance;
    /**
     * Keys are the server names that callers pass to searchByService, queryService and queryMore,
     * and they match the name entries in sources.
     */
    private Map<String,ISearchService> services = new HashMap<String,ISearchService>(){{
        put("daixiong",new DaiXiongSearchImpl());
        put("1090s", new S1090Impl());
    }};
    /**
     * Counts finished search callbacks since the last reset by searchAll or searchByService;
     * onTaskFinished compares it with services.size().
     */
    private int completedCount;
    /**
     * Display metadata per source; col, row and gridType are layout values carried as they are,
     * and status is removed by searchAll.
     */
    private List<Kv> sources = new ArrayList<Kv>(){{
        add(Kv.by("title","小熊视频").set("name","daixiong").set("description","高速线路,推荐使用").set("col",10).set("row",3).set("gridType", 30));
        add(Kv.by("title","90高清").set("name","1090s").set("description","解析线路,高清画质播放流畅").set("col",10).set("row",3).set("gridType", 30));
    }};
    /**
     * Copy-on-write, so tasks can remove themselves through onReleased while cancelAll is
     * iterating over the list.
     */
    private List<ThreadUtils.Task> tasks = new CopyOnWriteArrayList<>();
    /**
     * Set to true by either outcome of the app list load; the only read is in the constructor.
     */
    private boolean ready = false;

    private CrossSearchPresenter(){
        // ready is still false when an instance is built, so the app list load always starts here.
        if(!ready){
            initVideoApp();
        }
    }

    public static CrossSearchPresenter getInstance(){
        if(ObjectUtils.isEmpty(instance)){
            instance = new CrossSearchPresenter();
        }
        return instance;
    }

    private void initVideoApp(){
        // Success and failure are treated the same and mark ready either way; the success data is
        // cast to String.
        VideoApp.loadAppList(new IAppCallback() {
            @Override
            public void onSuccess(Object data) {
                onVideoAppLoaded((String) data);
            }

            public void onVideoAppLoaded(String data) {
                ready = true;
            }

            @Override
            public void onError(String errorMsg) {
                ready = true;
            }
        });
    }

    public void searchAll(String title, IKvCallback<Kv> kvCallback){
        // Resetting here lets the complete event fire once for this round; with the two services
        // registered, it fires on the second callback.
        completedCount = 0;
        // The screens write each site's count onto its source: a new search starts without them.
        for (Kv source : sources) source.remove("status");
        for (ISearchService service : services.values()) {
            // Each service gets its own params map with page 1 and pageSize 6.
            SearchTask task = new SearchTask(service,Kv.by("title", title).set("page", 1).set("pageSize", 6),kvCallback,this);
            tasks.add(task);
            task.execute();
        }
    }

    public void searchByService(String server, String title, IKvCallback<Kv> kvCallback){
        // Only one task starts, so the counter reaches 1 but never services.size(), which is 2,
        // and no complete event is posted; an unknown server starts nothing at all.
        completedCount = 0;
        if(services.containsKey(server)){
            ISearchService service = services.get(server);
            SearchTask task = new SearchTask(service,Kv.by("title", title).set("page", 1).set("pageSize", 6),kvCallback,this);
            tasks.add(task);
            task.execute();
        }
    }

    /**
     * Hands params straight to the named service's detail lookup; for an unknown server the
     * callback is never called.
     */
    public void queryService(String server, Kv params, IAppCallback<Kv> appCallback){
        if(services.containsKey(server)){
            services.get(server).resolveDetail(params,appCallback);
        }
    }

    /**
     * Same routing as queryService, but for the service's play list; an unknown server gets no
     * callback.
     */
    public void queryMore(String server, Kv params, IAppCallback<Kv> appCallback){
        if(services.containsKey(server)){
            services.get(server).resolvePlayList(params,appCallback);
        }
    }

    @Override
    public void onReleased(ThreadUtils.Task task) {
        tasks.remove(task);
    }

    /**
     * Cancels every task still listed, then empties the list.
     */
    public void cancelAll() {
        if(ObjectUtils.isNotEmpty(tasks)){
            for (ThreadUtils.Task task : tasks) {
                task.cancel();
            }
        }
        tasks.clear();
    }

    public List<Kv> getSources(){
        return sources;
    }

    public Kv getSource(int index){
        // Gives null for an index at or past the list size.
        return ObjectUtils.isNotEmpty(sources) && index < sources.size() ? sources.get(index) : null;
    }

    public Kv findSource(String name){
        if(ObjectUtils.isNotEmpty(sources)){
            for (Kv source : sources) {
                if(StringUtils.equals(source.getStr("name"), name)){
                    return source;
                }
            }
        }
        return null;
    }

    /**
     * Falls back to 0, the first source, when no name matches, so a miss looks the same as a match
     * on the first entry.
     */
    public int indexOfSource(String name){
        if(ObjectUtils.isNotEmpty(sources)){
            for(int i=0;i<sources.size();i++){
                if(StringUtils.equals(sources.get(i).getStr("name"), name)){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Runs on whichever thread the service calls back on; the event is posted only when the count
     * equals services.size() exactly.
     */
    private void onTaskFinished() {
        completedCount++;
        if(completedCount == services.size()){
            RxBus2.getInstance().post(new CrossSearchCompleteEvent());
        }
    }

    /**
     * Background job wrapping one service search; the service answers through its own callback, so
     * doInBackground returning only means the search call was made.
     */
    public class SearchTask extends ThreadUtils.SimpleTask<Void> {

        private ISearchService service;
        private Kv params;
        private IKvCallback<Kv> callback;
        private IReleasedListener listener;

        public SearchTask(ISearchService service, Kv params, IKvCallback<Kv> callback, IReleasedListener listener) {
            this.service = service;
            this.params = params;
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        public Void doInBackground() throws Throwable {
            return doSearch();
        }

        public Void doSearch() {
            // page and pageSize fall back to 1 and 6 when params lacks them.
            service.search(params.getStr("title"),params.getToInt("page",1), params.getToInt("pageSize",6), new IAppCallback<Kv>() {
                @Override
                public void onSuccess(Kv data) {
                    // The finish is counted before the result is forwarded, so the complete event
                    // can be posted before the last result reaches the caller.
                    onTaskFinished();
                    callback.onResult(data);
                }
                @Override
                public void onError(String errorMsg) {
                    onTaskFinished();
                    // A failure becomes an ordinary result map: line is the service name, plus
                    // errorMsg and error set to 1, so the caller handles one callback type for
                    // both outcomes.
                    callback.onResult(Kv.by("line",service.getName()).set("errorMsg",errorMsg).set("error",1));
                }
            });
            return null;
        }

        @Override
        public void onSuccess(Void result) {
            onTaskDone(result);
        }

        /**
         * Releases the task from the presenter's list once doInBackground has returned.
         */
        public void onTaskDone(Void result) {
            listener.onReleased(this);
        }

        public void execute(){
            // Runs the task on the ThreadUtils IO pool.
            ThreadUtils.executeByIo(this);
        }

    }

}
