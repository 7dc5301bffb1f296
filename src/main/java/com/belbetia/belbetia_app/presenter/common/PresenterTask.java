/*
 * Builds an activity's or fragment's presenter on a worker thread. The constructor submits a
 * PresenterCaller to a new fixed pool; the UI side later either blocks in get() for the result or
 * calls cancel(). The presenter class is found by a naming convention and created by reflection
 * through a public constructor that takes Activity or BaseFragment. A failed construction or a
 * cancelled task makes get() return null.
 */
package com.belbetia.belbetia_app.presenter.common;

import android.app.Activity;
import android.os.Looper;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.AppHelper;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.DateTime;

/**
 * Class         : PresenterTask
 * Description   : This class will be used for invoking presenter on ui activity on a background thread so we can skip UI thread to create presenter
 */
public class PresenterTask {
    private String parentName;
    private ExecutorService pool;
    private Future<Object> presenterCaller;
    /**
     * Set when the task is created, so the logged timings include time spent waiting in the pool
     * queue as well as construction.
     */
    private long started = DateTime.now().getMillis();

    public PresenterTask(Object parent) {
        this.parentName = parent.getClass().getSimpleName();
        // The pool size is whatever AppHelper.getNextThreadIndex returns; cancel() calls
        // AppHelper.reduceTaskThreadIndex to pair with it.
        this.pool = Executors.newFixedThreadPool(AppHelper.getNextThreadIndex());
        try {
            // If submission throws, presenterCaller stays null, so get() returns null and
            // isCancelled() reports true.
            this.presenterCaller = this.pool.submit(new PresenterCaller(parent));
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public boolean isCancelled() {
        // False only while the pool is still open and a call was submitted.
        return !(this.pool != null && !this.pool.isShutdown() && !this.pool.isTerminated() && this.presenterCaller != null);

    }

    /**
     * shutdown() does not interrupt a construction already running, but dropping the pool
     * reference makes every later get() return null.
     */
    public PresenterTask cancel() {
        if (this.pool != null && !this.pool.isShutdown()) {
            this.pool.shutdown();
        }
        AppHelper.reduceTaskThreadIndex();
        this.pool = null;
        return this;
    }

    /**
     * Blocks the calling thread until the presenter is built. Exceptions from Future.get, such as
     * interruption, are logged and turned into null.
     */
    public Object get() {
        if (this.pool == null || this.pool.isShutdown() || this.presenterCaller == null) {
            return null;
        }
        try {
            return this.presenterCaller.get();
        } catch (Exception e2) {
            Log.e(e2);
            return null;
        }
    }

    private class PresenterCaller implements Callable<Object> {
        private Object caller;
        private Object presenter = null;
        private String presenterName;

        public PresenterCaller(Object caller) {
            this.caller = caller;
        }

        @Override
        public Object call() {
            // Pool threads can be reused, and preparing a Looper twice on one thread throws. The
            // check lets code run during construction that needs a Looper, such as creating a
            // Handler, work on this thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // A caller that is neither an Activity nor a BaseFragment gets null.
            if (this.caller instanceof Activity) {
                setupPresenter((Activity) this.caller);
            } else if (this.caller instanceof BaseFragment) {
                setupPresenter((BaseFragment) this.caller);
            }
            return this.presenter;
        }

        private void setupPresenter(Activity parent) {
            this.presenterName = getPresenterName(parent);
            try {
                Class<?> presenterClass = Class.forName(this.presenterName);
                // getConstructor matches only a public constructor whose single parameter type is
                // exactly Activity; a constructor declaring a subtype parameter is not found.
                Constructor<?> presenterConstructor = presenterClass.getConstructor(new Class[]{Activity.class});
                // The worker thread is renamed to the presenter's simple name, for example
                // HomeActivityPresenter.
                Thread.currentThread().setName(presenterClass.getSimpleName());
                this.presenter = presenterConstructor.newInstance(new Object[]{parent});
                Log.d("Presenter instance created (%s ms) : %s", Long.valueOf(DateTime.now().getMillis() - PresenterTask.this.started), this.presenterName);
            } catch (Exception e) {
                Log.d("Presenter instance NOT created (%s ms) : %s", Long.valueOf(DateTime.now().getMillis() - PresenterTask.this.started), this.presenterName);
                Log.e(e);
            }
        }

        private void setupPresenter(BaseFragment parent) {
            this.presenterName = getPresenterName(parent);
            try {
                Class<?> presenterClass = Class.forName(this.presenterName);
                // Same lookup as for activities, except the public constructor must take exactly
                // BaseFragment.
                Constructor<?> presenterConstructor = presenterClass.getConstructor(new Class[]{BaseFragment.class});
                Thread.currentThread().setName(presenterClass.getSimpleName());
                this.presenter = presenterConstructor.newInstance(new Object[]{parent});
                Log.d("Presenter instance created (%s ms) : %s", Long.valueOf(DateTime.now().getMillis() - PresenterTask.this.started), this.presenterName);
            } catch (Exception e) {
                Log.d("Presenter instance NOT created (%s ms) : %s", Long.valueOf(DateTime.now().getMillis() - PresenterTask.this.started), this.presenterName);
                Log.e(e);
            }
        }

        /**
         * A class name without ".ui." keeps its package and only gains the "Presenter" suffix.
         */
        private String getPresenterName(Object parent) {
            // E.g. com.belbetia.belbetia_app.ui.home.activities.HomeActivity becomes
            // com.belbetia.belbetia_app.presenter.home.activities.HomeActivityPresenter; every ".ui."
            // occurrence is replaced.
            return parent.getClass().getName().replace(".ui.", ".presenter.") + "Presenter";
        }
    }
}
