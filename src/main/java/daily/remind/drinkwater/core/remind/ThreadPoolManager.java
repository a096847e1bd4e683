/*
 * Keeps executors by tag in a static map, so all tasks sent with one tag run one at a time on a
 * single thread. execute looks up or creates the executor for a tag and submits the task.
 * stopExecutor shuts that executor down and removes the tag, so the next execute with the same tag
 * builds a new executor.
 */
package daily.remind.drinkwater.core.remind;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public class ThreadPoolManager {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int maxPoolSize = cpuCount * 2 + 1;
    private  static HashMap<String, ThreadPoolExecutor> executors = new HashMap<String, ThreadPoolExecutor>();

    /**
     * Every tag gets one core thread, at most one thread, a queue of one task and a one-second
     * keep-alive.
     */
    public static ThreadPoolExecutor getExecutor(String threadTag){
         return createExecutor(threadTag, 1, 1,1,1);
    }

    private static ThreadPoolExecutor createExecutor(String threadTag, final int corePoolSize, final int maxPoolSize, final int maxTaskSize, long keepAliveSeconds){
        ThreadPoolExecutor executor = executors.get(threadTag);
        if(executor == null){
            // With one thread busy and one task queued, a third submission is rejected; execute
            // only prints that exception.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS
                    , new LinkedBlockingQueue<Runnable>(maxTaskSize));
            // With core timeout allowed, the idle thread exits after one second, so an unused
            // executor holds no thread while it stays in the map.
            executor.allowCoreThreadTimeOut(true);
            executors.put(threadTag, executor);
        }
        return executor;
    }

    /**
     * 提交任务给线程池执行
     */
    public static void execute(String taskTag, Runnable runnable){
        try {
            ThreadPoolExecutor executor = getExecutor(taskTag);
            executor.execute(runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 停止线程池
     */
    public static void shutdownExecutor(String threadTag, ThreadPoolExecutor executor){
        try {
            // An unknown tag gives a null executor; the map entry is still removed.
            if(executor != null){
                // shutdown lets the running and queued tasks finish without interrupting them, so
                // a task looping on its own flag continues until that flag changes.
                executor.shutdown();
            }
            if(executors.containsKey(threadTag)){
                executors.remove(threadTag);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static void stopExecutor(String threadTag){
        ThreadPoolExecutor executor = executors.get(threadTag);
        shutdownExecutor(threadTag,executor);
    }

}
