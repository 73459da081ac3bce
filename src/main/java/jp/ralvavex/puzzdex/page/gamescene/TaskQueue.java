/*
 * Runs named tasks one at a time. add only enqueues a task; NextTask takes the head task and
 * starts it. Each task's finish callback calls NextTask again, so the chain goes on only while
 * every task calls its callback. Nothing starts by itself, so something must call NextTask to
 * begin, or again after the queue has run empty.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.util.concurrent.ArrayBlockingQueue;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;

public class TaskQueue {
    /**
     * ArrayBlockingQueue.add throws IllegalStateException once 256 tasks are waiting.
     */
    private final ArrayBlockingQueue<QueuedTask> queue =
            new ArrayBlockingQueue<TaskQueue.QueuedTask>(256);
    private QueuedTask lastTask;

    private class QueuedTask {
        private TaskQueue.Task task;

        QueuedTask(Task task) {
            this.task = task;
        }

        public void Exec() {
            task.Exec(new Action.A0() {
                public void Exec() {
                    NextTask();
                }
            });
        }

        @Override
        public String toString() {
            return task.getName();
        }
    }

    public static abstract class Task {
        private String name;

        public Task(String name){
            this.name = name;
        }

        public String getName(){
            return this.name;
        }

        public abstract void Exec(Action.A0 onFinish);
    }

    public void add(Task task) {
        int size = queue.size();
        // More than 64 waiting tasks only logs a warning; the task is still added.
        if(size > 64){
            Log.e("Queue", "Too many tasks:" + queue.size() + " + " + task.getName());
        }
        queue.add(new QueuedTask(task));
    }

    public void NextTask() {
        QueuedTask task = queue.poll();
        // On an empty queue it does nothing and the chain stops until NextTask is called again.
        if (task != null) {
            lastTask = task;
            Log.d("Task", task.toString());
            task.Exec();
        }
    }

    public boolean hasQueue(){
        return queue.size() > 0;
    }
}
