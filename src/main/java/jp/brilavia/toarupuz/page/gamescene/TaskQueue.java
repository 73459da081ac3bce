/*
 * Runs tasks one after another. add wraps each Task and appends it to a bounded queue. NextTask
 * takes one task and executes it with a callback that calls NextTask again. The chain continues
 * only while each task calls its onFinish, and it stops when the queue is empty until NextTask is
 * called again.
 */
package jp.brilavia.toarupuz.page.gamescene;

import java.util.concurrent.ArrayBlockingQueue;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;

/**
 * タスクを順番に実行するキュー
 */
public class TaskQueue{
    /**
     * Holds up to 32 tasks; add throws IllegalStateException when the queue is full.
     */
    private final ArrayBlockingQueue<QueuedTask> queue = new ArrayBlockingQueue<QueuedTask>(32);
    private QueuedTask lastTask;
    
    public static abstract  class Task{
        private String name;

        /**
         * 
         * @param name デバッグ用タスク名
         */
        public Task(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
        /**
         * 各タスクが終了したらonFinishを呼び出さないと次のタスクが実行されない
         */
        public abstract void Exec(Action.A0 onFinish);
    }
    
    public TaskQueue(){}
    public void add(Task t){ queue.add(new QueuedTask(t));}
    
    /**
     * 次のタスクを実行。タスクの終了は各タスクの責任
     */
    public void NextTask(){
        final QueuedTask next = queue.poll();
        if (next != null){
            lastTask = next;
            Log.d("Task", next.toString());
            // A task that calls onFinish right away runs the next task inside this call.
            next.Exec();
        }
    }
    
    /**
     * キューの中身がまだあるか。
     */
    public boolean hasQueue(){ return queue.size() > 0;}
    
    private class QueuedTask{
        private Task task;
        QueuedTask(Task t){
            task = t;
        }

        /**
         * タスクを実行し、終了時に次のタスクを実行する
         */
        public void Exec() {
            task.Exec(new Action.A0(){
                public void Exec() {
                    NextTask();
                }
            });
        }
        @Override
        public String toString(){
            return task.getName();
        }
    }
}
