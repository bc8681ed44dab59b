/*
 * Schedules BusinessObject jobs by priority and runs each one on its own thread. addTask starts a
 * job at once when the network is Wi-Fi; otherwise it puts the job in a blocking ready queue. A
 * background scheduler thread then moves tasks from the ready queue to the running queue. Off
 * Wi-Fi, a waiting task starts only if its priority is at least the highest running one, and a
 * strictly higher priority freezes all running tasks and requeues them. Finishing tasks remove
 * themselves from the running queue and signal the scheduler, and handTask changes a task's state
 * by id.
 */
package com.dalretra.wlan.net;

import android.content.Context;

import com.dalretra.wlan.utils.Debugger;

import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskEngine implements Runnable{
	
	/**
	 * Pairs a BusinessObject with an engine-assigned id; its state lives in the BusinessObject,
	 * and tasks are ordered so that a higher priority comes first in both queues.
	 */
	public class Task implements Runnable , Comparable<Task>{
		public static final int STATE_RUN = 0x00;
		public static final int STATE_STOP = 0x01;
		public static final int STATE_PAUSE = 0x02;
		public static final int STATE_CANCEL = 0x03;
		public static final int STATE_FROST = 0x04;
		public static final int STATE_INIT = -1;
		
		private BusinessObject bo;
		private long taskId;
		
		public Task(){}
		
		public Task( BusinessObject bo ){
			this.bo = bo;
		}

		@Override
		public void run() {
			// a task stopped or cancelled while it waited in the ready queue does not run
			if( bo.getmState() == STATE_STOP || bo.getmState() == STATE_CANCEL ){
				onTaskEnd();
				return;
			}
			onTaskStart();
			bo.execute();
			onTaskEnd();
		}
		
		private void onTaskStart(){
			bo.setmState( STATE_RUN );
		}

		public long getTaskId() {
			return taskId;
		}

		public void setTaskId(long taskId) {
			this.taskId = taskId;
		}
		
		public int getPriority(){
			return bo.getPriority();
		}
		
		public void setPriority( int priority ){
			bo.setPriority( priority );
		}
	
		/**
		 * Returns -1 when this priority is higher, so the queue head holds the highest priority;
		 * equal priorities give 0 only for the same task id and 1 otherwise. For example,
		 * priorities 5 vs 3 give -1, and 3 vs 3 with ids 2 and 4 give 1.
		 */
		@Override
		public int compareTo(Task object1 ) {
			if ( getPriority() == object1.getPriority() && this.equals( object1 )) {
				return 0;
			}else if (getPriority() > object1.getPriority()) {
				return -1;
			}
			return 1;
		}
		
		public void setState( int state ){
			bo.setmState( state );
			debuger.log("Set task " + bo.methodName  + " " +  taskId + " state " + state );
		}
		
		/**
		 * A frozen task was already moved out of the running queue by the scheduler, so it skips
		 * removal. Otherwise the task leaves the running queue under both locks and signals
		 * needSchedule, so a waiting scheduler checks again whether the next ready task may start.
		 */
		private void onTaskEnd(){
			debuger.log("task " + bo.methodName  + " " +  taskId + " End");
			if( bo.getmState() != STATE_FROST ){
				final ReentrantLock lock = TaskEngine.this.lock;
				lock.lock();
		        try {
		            synchronized (sheduleLock) {
		            	boolean removed = runningQueue.remove(this);
		            	assert removed;
		            }
		            debuger.log(bo.methodName + " " + taskId + " remove from runningQueue");
		            needSchedule.signal();
		        } finally {
		            lock.unlock();
		        }
			}
		}

		/**
		 * Equality is by task id only, which is what runningQueue.remove relies on to find this
		 * task.
		 */
		@Override
		public boolean equals(Object o) {
			boolean b = true;
			if( this != o ){
				if(o instanceof Task){
					b = (taskId == ((Task)o).taskId );
				}else{
					b = false;
				}		
			}
			return b;
		}
	}


	
	private static TaskEngine instance;
	private static Debugger debuger = new Debugger(TaskEngine.class);
	/**
	 * The first id handed out is 2, because incrementAndGet runs before the value is used.
	 */
	private final AtomicLong taskIdProducer = new AtomicLong(1);
	/**
	 * Guarded by sheduleLock because PriorityQueue is not thread-safe; it holds the tasks whose
	 * threads have been started.
	 */
	private PriorityQueue<Task> runningQueue;
	private PriorityBlockingQueue<Task> readyQueue;
	private Task currentTask;
	private Object sheduleLock = new Object();
	/**
	 * A fair lock whose needSchedule condition wakes the scheduler when a task is added or
	 * finishes.
	 */
	private final ReentrantLock lock = new ReentrantLock(true);
	private final Condition needSchedule = lock.newCondition();
	
	private Context mAppContext;
	/**
	 * Each construction starts its own scheduler thread.
	 */
	private TaskEngine( Context context ){
		this.mAppContext = context;
		runningQueue  		= new PriorityQueue<Task>();
		readyQueue   	    = new PriorityBlockingQueue<Task>();
		new Thread(this).start();
    debuger.log("shedule thread working");
	}
	
	
	/**
	 * On Wi-Fi the task skips scheduling and runs at once; otherwise it is queued and the
	 * scheduler is woken. Returns the id for later handTask calls.
	 */
	public long addTask(BusinessObject bo) throws NetworkNotConnectException{
		Task task = new Task(bo);
		long taskId = taskIdProducer.incrementAndGet();
		task.setTaskId(taskId);
		debuger.log("Add task with task id " + taskId + ", priority " + task.getPriority());
    if (isWifiNetWork()) {
      synchronized (sheduleLock) {
        runningQueue.add(task);
      }
      new Thread( task ).start();				
    } else {
      if (readyQueue.offer(task)) {
        debuger.log("add task " + task.bo.methodName + " " + task.taskId + " to ready queue" );
				final ReentrantLock lock = this.lock;
				lock.lock();
		        try {
		            needSchedule.signal();
		        } finally {
		            lock.unlock();
		        }
			}
		}		
		return taskId;
	}

	/**
	 * A new engine, with a new scheduler thread, is created whenever the application context
	 * differs from the one held.
	 */
	public static synchronized TaskEngine getInstance(Context context) {
		final Context appContext = context.getApplicationContext();
		if (instance == null || instance.mAppContext != appContext) {
			instance = new TaskEngine(appContext);
		}
		return instance;
	}
	
	protected boolean isWifiNetWork() throws NetworkNotConnectException{
		return NetworkManager.isWIFINetWork(mAppContext);
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {
		// On Wi-Fi every ready task starts at once with no priority check; take blocks until a
		// task arrives.
		if (isWifiNetWork()) {
					Task task = readyQueue.take();
					if (task!=null) {
						synchronized (sheduleLock) {
							runningQueue.add(task);
						}
						new Thread( task ).start();
			  }
		}else if( readyQueue.size() == 0 && runningQueue.size() ==0 ){

					// Nothing is queued or running, so the thread blocks until a task is added and
					// then runs it.
					currentTask = readyQueue.take();
					synchronized (sheduleLock) {
						runningQueue.add(currentTask);	
					}
					new Thread( currentTask ).start();
				}else if( readyQueue.size() > 0
						&& readyQueue.element().getPriority() >= getMaxPriority() ){
					// Example: with a running head of priority 3, a ready head of 5 freezes all
					// running tasks, a head of 3 runs alongside them, and a head of 2 falls
					// through to waiting.
					currentTask = readyQueue.take();
					if( currentTask.getPriority() > getMaxPriority() ){
						// freeze every running task and move it back to the ready queue
						synchronized (sheduleLock) {
							while( runningQueue.size() > 0 ){
								Task tt = runningQueue.remove();
								tt.setState( Task.STATE_FROST );
								readyQueue.add( tt );
							}
						}
					}


					synchronized (sheduleLock) {
						runningQueue.add(currentTask);
					}
					new Thread( currentTask ).start();
				}else{

					waitUntilNeedSchedule();
				}
			} catch( InterruptedException e ){
				// An interrupt or a lost network is only logged, and the loop evaluates the queues
				// again.
				debuger.log("Schedule error " + e.getMessage() );
			} catch (NetworkNotConnectException e) {
				e.printStackTrace();
			}

		}
	}
	

	/**
	 * Blocks while the next ready task is outranked by a running one, or while nothing is ready
	 * but tasks are still running; in these cases the scheduler cannot act. On interrupt it passes
	 * the signal to another waiter before rethrowing.
	 */
	private void waitUntilNeedSchedule() throws InterruptedException{
		final ReentrantLock lock = this.lock;
		lock.lockInterruptibly();
		try {
			while( (readyQueue.size() > 0 && readyQueue.element().getPriority() < getMaxPriority())
					|| (readyQueue.size() == 0 && runningQueue.size() > 0)  ){
				debuger.log("waiting sheduling........" );
				needSchedule.await();
			}
		}catch( InterruptedException ie){
			 needSchedule.signal();
			 throw ie;
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * A running task is taken out of the running queue before its state changes. A ready task
	 * stays queued with its new state, so STOP or CANCEL makes run skip execute. Returns false
	 * when no task has the id.
	 */
	public boolean handTask( long taskId , int handType){
		debuger.log("set task`s state with taskId " + taskId);
		synchronized (sheduleLock) {
			for( Task t : runningQueue ){
				if( t.getTaskId() == taskId ){
					runningQueue.remove(t);
					t.setState( handType );
					debuger.log("set runningQueue taskId = " + taskId + " state " + handType );
					return true;
				}
			}
			Iterator<Task> itr = readyQueue.iterator();
			Task task;
			while( itr.hasNext() ){
				task = itr.next();
				if(task.getTaskId() == taskId){
					task.setState( handType );
					debuger.log("set readyQueue taskId = " + taskId + " state " + handType );
					return true;
				}
			}
		}
		return false;
	}
	

	
	/**
	 * Returns -1 when nothing is running, so any ready priority of -1 or more may start; otherwise
	 * returns the running head, which compareTo makes the highest priority.
	 */
	private int getMaxPriority(){
		synchronized (sheduleLock) {
			return (runningQueue==null || runningQueue.size() == 0) ? -1  : runningQueue.element().getPriority();
		}
	}

}
